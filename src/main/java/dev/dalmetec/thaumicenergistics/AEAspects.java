/*
 * Assigns Thaumcraft aspects to AE2 items and to this mod's essentia storage cells. Fixed lists in
 * BASE are registered as object tags, and a provider handles every other item on request. For
 * other AE2 items, ae2() works out aspects from the first matching recipe, keeping each ingredient
 * aspect at its largest amount and then adding per-item bonuses. Results are cached per
 * RecipeManager, and a per-thread chain stops cycles by falling back to DESIGNED. Cells from this
 * mod reuse the 1k item cell's aspects with magic ones added.
 */
package dev.dalmetec.thaumicenergistics;

import dev.dalmetec.tc4modern.RecipeAspects;
import dev.dalmetec.tc4modern.api.TC4Addons;
import dev.dalmetec.thaumicenergistics.me.EssentiaStorageType;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

/**
 * Registers static Thaumcraft aspects for base AE2 items, and derives cached aspects for other AE2 items from
 * their recipes.
 */
public final class AEAspects
{
	/**
	 * Crystal amount given to raw certus items; CRYSTAL_PURE is not read anywhere in this class.
	 */
	private static final int CRYSTAL_BASE = 2;
	private static final int CRYSTAL_PURE = 5;
	private static final int FLUIX_CHARGE = 6;

	private AEAspects()
	{
	}

	/**
	 * Lists registered as fixed object tags in register() and returned directly by ae2() for their
	 * ids, with no recipe lookup.
	 */
	static final Map<String, AspectList> BASE = new LinkedHashMap<>();

	/**
	 * Hand-set lists that are never registered; ae2() uses them only when recipe derivation gives
	 * nothing or when a recipe cycle reaches the item.
	 */
	static final Map<String, AspectList> DESIGNED = new LinkedHashMap<>();

	/**
	 * Weak keys let a replaced RecipeManager and its per-item results be dropped, so reloaded
	 * recipes are derived again.
	 */
	private static final Map<RecipeManager, Map<Item, AspectList>> CACHE = new WeakHashMap<>();

	/**
	 * Items whose derivation is in progress on the current thread, used by ae2() to detect recipe
	 * cycles.
	 */
	private static final ThreadLocal<Set<Item>> CHAIN = ThreadLocal.withInitial(HashSet::new);

	/**
	 * Seventeen cable colour prefixes; the static block builds five cable variants for each one.
	 */
	static final String[] COLORS = {
			"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
			"light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black", "fluix"
	};

	/**
	 * Recipe types in priority order; derive() takes the first recipe, in this order, whose
	 * ingredients yield any aspects.
	 */
	static final List<String> RECIPE_ORDER = List.of(
			"ae2:inscriber", "minecraft:crafting", "ae2:transform", "ae2:charger");

	/**
	 * Reads alternating aspect and amount pairs, so tags(CRYSTAL, 2, ENERGY, 4) gives crystal 2
	 * and energy 4; an odd count or a mistyped value throws.
	 */
	static AspectList tags( final Object... kv )
	{
		final var list = new AspectList();
		for( var i = 0; i < kv.length; i += 2 )
			list.add( (Aspect) kv[i], (int) kv[i + 1] );
		return list;
	}

	static void base( final String path, final AspectList tags )
	{
		BASE.put( "ae2:" + path, tags );
	}

	static void designed( final String path, final AspectList tags )
	{
		DESIGNED.put( "ae2:" + path, tags );
	}

	static
	{
		// Each entry is keyed as "ae2:" plus the path; a repeated path would replace the earlier
		// list.
		base( "certus_quartz_crystal", tags( Aspect.CRYSTAL, CRYSTAL_BASE ) );
		base( "charged_certus_quartz_crystal", tags( Aspect.CRYSTAL, CRYSTAL_BASE, Aspect.ENERGY, 4 ) );
		base( "quartz_ore", tags( Aspect.CRYSTAL, CRYSTAL_BASE, Aspect.EARTH, 1 ) );
		base( "deepslate_quartz_ore", tags( Aspect.CRYSTAL, CRYSTAL_BASE, Aspect.EARTH, 1 ) );
		base( "certus_crystal_seed", tags( Aspect.CRYSTAL, 1, Aspect.EXCHANGE, 1 ) );
		base( "fluix_crystal", tags( Aspect.CRYSTAL, CRYSTAL_BASE, Aspect.ENERGY, FLUIX_CHARGE ) );
		base( "ender_dust", tags( Aspect.ELDRITCH, 2, Aspect.MOTION, 2, Aspect.MAGIC, 1, Aspect.ENTROPY, 1 ) );
		base( "silicon", tags( Aspect.FIRE, 1, Aspect.SENSES, 1, Aspect.ORDER, 1 ) );
		for( final var sky : List.of( "sky_stone_block", "smooth_sky_stone_block",
				"sky_stone_brick", "sky_stone_small_brick" ) )
			base( sky, tags( Aspect.ELDRITCH, 2, Aspect.EARTH, 1, Aspect.DARKNESS, 1 ) );
		base( "matter_ball", tags( Aspect.SLIME, 4, Aspect.EARTH, 4, Aspect.FLIGHT, 4 ) );
		base( "facade", tags( Aspect.METAL, 1 ) );
		final AspectList cable = tags( Aspect.CRYSTAL, 1, Aspect.ENERGY, 2 );
		// Every variant starts from a copy because add changes the list it is called on, and
		// sharing cable would make all variants pile up the same additions.
		for( final var color : COLORS )
		{
			base( color + "_glass_cable", cable.copy() );
			base( color + "_covered_cable", cable.copy().add( Aspect.CLOTH, 1 ) );
			// Adding energy to the copied crystal 1 and energy 2 base gives a smart cable energy 3
			// in total.
			base( color + "_smart_cable", cable.copy().add( Aspect.CLOTH, 1 ).add( Aspect.LIGHT, 1 ).add( Aspect.ENERGY, 1 ) );
			base( color + "_smart_dense_cable", cable.copy().add( Aspect.CLOTH, 1 ).add( Aspect.LIGHT, 2 ).add( Aspect.ENERGY, 3 ) );
			base( color + "_covered_dense_cable", cable.copy().add( Aspect.CLOTH, 2 ).add( Aspect.ENERGY, 3 ) );
		}
		base( "cable_anchor", tags( Aspect.METAL, 1 ) );
		// Each tunnel gets its own copy of this shared list, so the extra aspects stay on the
		// tunnel they were added to.
		final AspectList p2p = tags( Aspect.METAL, 6, Aspect.ENERGY, 6, Aspect.CRYSTAL, 4,
				Aspect.GREED, 4, Aspect.ORDER, 4, Aspect.SENSES, 4 );
		base( "me_p2p_tunnel", p2p.copy() );
		base( "item_p2p_tunnel", p2p.copy() );
		base( "fluid_p2p_tunnel", p2p.copy().add( Aspect.WATER, 4 ) );
		base( "light_p2p_tunnel", p2p.copy().add( Aspect.LIGHT, 4 ) );
		base( "redstone_p2p_tunnel", p2p.copy().add( Aspect.ENERGY, 2 ) );
		base( "fe_p2p_tunnel", p2p.copy().add( Aspect.ENERGY, 2 ) );
		base( "singularity", tags( Aspect.DARKNESS, 10, Aspect.VOID, 10, Aspect.ENTROPY, 10 ) );
		base( "quantum_entangled_singularity", tags( Aspect.ENERGY, 8, Aspect.EXCHANGE, 8, Aspect.MOTION, 4, Aspect.ELDRITCH, 4 ) );
		for( final var pattern : List.of( "crafting_pattern", "processing_pattern",
				"smithing_table_pattern", "stonecutting_pattern" ) )
			base( pattern, tags( Aspect.CRAFT, 3, Aspect.MIND, 3 ) );

		for( final var press : List.of( "calculation_processor_press", "engineering_processor_press",
				"logic_processor_press", "silicon_press" ) )
			designed( press, tags( Aspect.METAL, 6, Aspect.ORDER, 4, Aspect.CRAFT, 3, Aspect.ELDRITCH, 1 ) );
		designed( "name_press", tags( Aspect.METAL, 6, Aspect.ORDER, 2, Aspect.MIND, 2 ) );
		designed( "flawless_budding_quartz", tags( Aspect.CRYSTAL, 8, Aspect.LIFE, 4, Aspect.EARTH, 2 ) );
		designed( "flawed_budding_quartz", tags( Aspect.CRYSTAL, 6, Aspect.LIFE, 2, Aspect.EARTH, 2 ) );
		designed( "chipped_budding_quartz", tags( Aspect.CRYSTAL, 4, Aspect.LIFE, 1, Aspect.EARTH, 2 ) );
		designed( "damaged_budding_quartz", tags( Aspect.CRYSTAL, 3, Aspect.EARTH, 2, Aspect.ENTROPY, 1 ) );
		designed( "small_quartz_bud", tags( Aspect.CRYSTAL, 1 ) );
		designed( "medium_quartz_bud", tags( Aspect.CRYSTAL, 1, Aspect.LIFE, 1 ) );
		designed( "large_quartz_bud", tags( Aspect.CRYSTAL, 2, Aspect.LIFE, 1 ) );
		designed( "quartz_cluster", tags( Aspect.CRYSTAL, 3 ) );
		designed( "sky_dust", tags( Aspect.ELDRITCH, 1, Aspect.EARTH, 1, Aspect.ENTROPY, 1 ) );
		designed( "creative_energy_cell", tags( Aspect.ENERGY, 32, Aspect.MAGIC, 8, Aspect.VOID, 8 ) );
		designed( "creative_storage_cell", tags( Aspect.VOID, 32, Aspect.MAGIC, 8, Aspect.CRYSTAL, 8 ) );
		designed( "mysterious_cube", tags( Aspect.ELDRITCH, 6, Aspect.MIND, 4, Aspect.MECHANISM, 4 ) );
		designed( "paint", tags( Aspect.SENSES, 1, Aspect.ENTROPY, 1 ) );
		designed( "missing_content", tags( Aspect.ENTROPY, 1, Aspect.VOID, 1 ) );
		designed( "wrapped_generic_stack", tags( Aspect.VOID, 1, Aspect.EXCHANGE, 1 ) );
		designed( "guide", tags( Aspect.MIND, 3, Aspect.MECHANISM, 1 ) );
		for( final var debug : List.of( "debug_card", "debug_cube_gen", "debug_energy_gen", "debug_eraser",
				"debug_item_gen", "debug_meteorite_placer", "debug_phantom_node", "debug_replicator_card" ) )
			designed( debug, tags( Aspect.MAGIC, 1, Aspect.MECHANISM, 1 ) );
	}

	/**
	 * Registers the static object tags and the dynamic aspect provider.
	 */
	public static void register()
	{
		// Keys were built as "ae2:" plus a path, so parse gets a full namespaced id.
		for( final var entry : BASE.entrySet() )
			TC4Addons.registerObjectTag( ResourceLocation.parse( entry.getKey() ), entry.getValue() );

		// Items without a fixed tag are left to this provider when aspects are asked for.
		TC4Addons.registerAspectProvider( AEAspects::provide );
	}

	/**
	 * Provides dynamic aspects for AE2 items and for this mod's essentia storage cells.
	 */
	@Nullable
	static AspectList provide( final ItemStack stack, final Level level )
	{
		// Items outside the two handled namespaces get null, leaving their aspects to other
		// sources.
		final var id = BuiltInRegistries.ITEM.getKey( stack.getItem() );
		if( id.getNamespace().equals( "thaumicenergistics" ) )
			return thaumicEnergistics( stack.getItem(), level );
		if( !id.getNamespace().equals( "ae2" ) )
			return null;
		return ae2( stack.getItem(), level );
	}

	@Nullable
	static AspectList thaumicEnergistics( final Item item, final Level level )
	{
		for( final var type : EssentiaStorageType.values() )
		{
			// Creative cell types and types whose registered cell is a different item are skipped,
			// so only the matching non-creative cell returns aspects.
			if( type.creative() || ThaumicEnergistics.CELLS.get( type ).get() != item )
				continue;
			// Based on the 1k item cell, with its weakest aspects dropped to make room for the magic ones.
			final AspectList cell = map( RecipeAspects.get( new ItemStack(
					BuiltInRegistries.ITEM.get( ResourceLocation.parse( "ae2:item_storage_cell_1k" ) ) ), level ) );
			// With no aspects for the 1k cell there is nothing to base this on, so null is
			// returned.
			if( cell.size() == 0 )
				return null;
			final int size = cell.size();
			// With five aspects the weakest one is dropped, and with six the two weakest, so four
			// are left; the magic and aura additions then bring the total to at most six.
			if( size > 4 )
			{
				final Aspect[] sorted = cell.getAspectsSortedAmount();
				cell.remove( sorted[size - 1] );
				if( size > 5 )
					cell.remove( sorted[size - 2] );
			}
			// If the cell already has magic or aura, add raises those amounts instead of adding
			// new aspects.
			return cell.add( Aspect.MAGIC, 3 ).add( Aspect.AURA, 5 );
		}
		return null;
	}

	/**
	 * Turns aspect names into an AspectList, skipping unknown names and amounts of zero or less.
	 */
	static AspectList map( final Map<String, Integer> tags )
	{
		final var list = new AspectList();
		tags.forEach( ( key, value ) -> {
			final var aspect = Aspect.getAspect( key );
			if( aspect != null && value > 0 )
				list.add( aspect, value );
		} );
		return list;
	}

	@Nullable
	static synchronized AspectList ae2( final Item item, final Level level )
	{
		final var id = BuiltInRegistries.ITEM.getKey( item ).toString();
		if( BASE.containsKey( id ) )
			return BASE.get( id ).copy();

		final var cache = CACHE.computeIfAbsent( level.getRecipeManager(),
				manager -> new HashMap<>() );
		if( cache.containsKey( item ) )
			return copy( cache.get( item ) );

		// Guards against recipe cycles while deriving aspects recursively.
		final var chain = CHAIN.get();
		// A cycle returns the DESIGNED list or null without caching, so the outer call of the
		// cycle still stores its own finished result.
		if( chain.contains( item ) )
			return copy( DESIGNED.get( id ) );
		chain.add( item );
		try
		{
			var result = derive( item, id, level );
			// Fallback order is derived, then DESIGNED, then a minimal mechanism 1 and crystal 1,
			// so anything reaching cache.put is non-empty.
			if( ( result == null || result.size() == 0 ) && DESIGNED.containsKey( id ) )
				result = DESIGNED.get( id ).copy();
			if( result == null || result.size() == 0 )
				result = tags( Aspect.MECHANISM, 1, Aspect.CRYSTAL, 1 );
			cache.put( item, result );
			return result.copy();
		}
		finally
		{
			// Runs even if derivation throws, so a failed item is not left marked as in progress.
			chain.remove( item );
		}
	}

	@Nullable
	static AspectList copy( @Nullable final AspectList list )
	{
		return list == null ? null : list.copy();
	}

	@Nullable
	static AspectList derive( final Item item, final String id, final Level level )
	{
		for( final var typeId : RECIPE_ORDER )
		{
			// Recipe types missing from the registry are skipped.
			final var type = BuiltInRegistries.RECIPE_TYPE.get( ResourceLocation.parse( typeId ) );
			if( type == null )
				continue;
			for( final var holder : allOf( level.getRecipeManager(), type ) )
			{
				final var recipe = holder.value();
				final var output = recipe.getResultItem( level.registryAccess() );
				// Only recipes whose result item matches are used; stack size is ignored.
				if( output.isEmpty() || output.getItem() != item )
					continue;
				final var ingredientAspects = new AspectList();
				for( final var ingredient : recipe.getIngredients() )
				{
					// Only the first accepted item of each ingredient counts; empty ingredients
					// are skipped.
					final ItemStack[] choices = ingredient.getItems();
					if( choices.length == 0 )
						continue;
					final var tags = map( RecipeAspects.get( choices[0], level ) );
					for( final var aspect : tags.getAspects() )
					{
						// Keeps each aspect's largest single-ingredient amount rather than a sum:
						// crystal 2 with energy 4, then crystal 3, gives crystal 3 and energy 4.
						final int have = ingredientAspects.getAmount( aspect );
						final int amount = tags.getAmount( aspect );
						if( have < amount )
							ingredientAspects.add( aspect, amount - have );
					}
				}
				// A recipe with no ingredient aspects does not stop the search; later recipes and
				// types are tried.
				if( ingredientAspects.size() == 0 )
					continue;
				final var bonus = new AspectList();
				bonuses( id, ingredientAspects, bonus );
				// The first usable recipe decides the result, so recipe order inside a type
				// matters.
				return finalAspects( ingredientAspects, bonus );
			}
		}
		return null;
	}

	@SuppressWarnings( { "unchecked", "rawtypes" } )
	static Collection<RecipeHolder<?>> allOf( final RecipeManager manager, final RecipeType<?> type )
	{
		// The raw cast lets one wildcard-typed recipe type be queried and its holders returned as
		// a wildcard collection.
		return (Collection) manager.getAllRecipesFor( (RecipeType) type );
	}

	/**
	 * Can remove aspects from ingredients in place, and puts item-specific extras into bonus for
	 * finalAspects to add.
	 */
	static void bonuses( final String id, final AspectList ingredients, final AspectList bonus )
	{
		switch( id )
		{
			case "ae2:molecular_assembler" -> bonus.add( Aspect.CRAFT, 4 )
					.add( Aspect.ENERGY, 6 ).add( Aspect.MECHANISM, 2 ).add( Aspect.CRYSTAL, 1 );
			case "ae2:sky_stone_block" -> bonus.add( Aspect.DARKNESS, 3 );
			case "ae2:sky_stone_chest", "ae2:smooth_sky_stone_chest" ->
			{
				bonus.add( Aspect.VOID, 4 );
				// Earth from the stone ingredients is dropped before void is added.
				ingredients.remove( Aspect.EARTH );
			}
			case "ae2:quartz_glass" -> bonus.add( Aspect.CRYSTAL, 4 );
			case "ae2:controller" ->
			{
				bonus.add( Aspect.MECHANISM, 3 ).add( Aspect.SENSES, 1 ).add( Aspect.MIND, 9 );
				ingredients.remove( Aspect.FIRE );
				ingredients.remove( Aspect.ORDER );
			}
			case "ae2:drive", "ae2:chest" ->
			{
				bonus.add( Aspect.VOID, 4 );
				strip( ingredients );
			}
			case "ae2:io_port" ->
			{
				bonus.add( Aspect.EXCHANGE, 4 );
				strip( ingredients );
			}
			case "ae2:condenser" -> bonus.add( Aspect.VOID, 10 );
			case "ae2:redstone_card" -> bonus.add( Aspect.SENSES, 2 );
			case "ae2:cell_workbench" -> bonus.add( Aspect.CLOTH, 2 );
			case "ae2:interface" -> bonus.add( Aspect.EXCHANGE, 6 );
			case "ae2:logic_processor" ->
			{
				processor( ingredients );
				bonus.add( Aspect.MIND, 3 ).add( Aspect.METAL, 1 );
			}
			case "ae2:calculation_processor" ->
			{
				processor( ingredients );
				bonus.add( Aspect.MIND, 6 ).add( Aspect.METAL, 1 );
			}
			case "ae2:engineering_processor" ->
			{
				processor( ingredients );
				bonus.add( Aspect.MIND, 9 );
			}
			default ->
			{
			}
		}
	}

	/**
	 * Removes fire, order, senses and mechanism, which storage and I/O blocks get from their
	 * ingredients.
	 */
	static void strip( final AspectList list )
	{
		list.remove( Aspect.FIRE );
		list.remove( Aspect.ORDER );
		list.remove( Aspect.SENSES );
		list.remove( Aspect.MECHANISM );
	}

	/**
	 * Removes aspects the processors get from ingredients, before their mind bonus is added.
	 */
	static void processor( final AspectList list )
	{
		list.remove( Aspect.METAL );
		list.remove( Aspect.FIRE );
		list.remove( Aspect.ORDER );
	}

	/**
	 * Sums ingredient and bonus amounts, so energy 4 plus a bonus of 6 gives energy 10.
	 */
	static AspectList finalAspects( final AspectList ingredients, final AspectList bonus )
	{
		final var result = new AspectList();
		for( final var aspect : ingredients.getAspects() )
			if( aspect != null )
				result.add( aspect, ingredients.getAmount( aspect ) );
		for( final var aspect : bonus.getAspects() )
			if( aspect != null )
				result.add( aspect, bonus.getAmount( aspect ) );
		// Keeps only the six strongest aspects.
		if( result.size() > 6 )
		{
			// Sorted by amount from the largest, so removing from index six on keeps the six
			// strongest.
			final Aspect[] sorted = result.getAspectsSortedAmount();
			for( var i = 6; i < sorted.length; i++ )
				result.remove( sorted[i] );
		}
		return result;
	}
}
