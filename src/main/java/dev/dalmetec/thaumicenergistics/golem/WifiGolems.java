package dev.dalmetec.thaumicenergistics.golem;

import appeng.api.config.Actionable;
import appeng.api.implementations.blockentities.IWirelessAccessPoint;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.StorageHelper;
import appeng.blockentity.networking.WirelessAccessPointBlockEntity;
import appeng.core.localization.GuiText;
import appeng.items.parts.FacadeItem;

import dev.dalmetec.tc4modern.AlembicEntity;
import dev.dalmetec.tc4modern.StrawGolem;
import dev.dalmetec.tc4modern.WardedJarEntity;
import dev.dalmetec.tc4modern.api.TC4Addons;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.item.GolemBackpackItem;
import dev.dalmetec.thaumicenergistics.me.EssentiaKey;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Locale;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.IEssentiaTransport;
import thaumcraft.common.tiles.essentia.VoidJarState;

/**
 * The golem Wi-Fi backpack. A golem wearing a backpack linked to a wireless access point works
 * against that ME network while one of the grid's active access points covers it:
 *
 * <ul>
 *   <li>an item fetching golem pulls its filtered stacks from the network</li>
 *   <li>an item carrying golem drops its carry into the network</li>
 *   <li>a fluid worker fills its carried tank with its filtered fluid</li>
 *   <li>an essentia worker fetches stocked essentia for its jars and returns its carry</li>
 * </ul>
 *
 * A facade matching a SKIN dresses the backpack. The link is stored on the golem itself and
 * handed back as a linked backpack item when the golem is removed.
 */
public final class WifiGolems implements TC4Addons.GolemHook {

	public static final WifiGolems INSTANCE = new WifiGolems();
	public static final String TAG = "thaumicenergistics:wifi";

	static boolean supported( int core ) {
		// These core numbers must match the cases in needed and start.
		return core == 0 || core == 2 || core == 5 || core == 6; // item fetch, item drop-off, fluid, essentia
	}

	public enum Skin {

		THAUMIUM   ( "Thaum",   "tc4modern:thaumium_block"  ),
		STONE      ( "Stone",   "minecraft:stone"           ),
		STRAW      ( "Straw",   "minecraft:hay_block"       ),
		GREATWOOD  ( "Wood",    "tc4modern:greatwood_log"   ),
		FLESH      ( "Flesh",   "tc4modern:flesh_block"     ),
		CLAY       ( "Clay",    "minecraft:bricks"          ),
		IRON       ( "Iron",    "minecraft:iron_block"      ),
		TALLOW     ( "Tallow",  "tc4modern:tallow_block"    ),
		GOLD       ( "Gold",    "minecraft:gold_block"      ),
		DIAMOND    ( "Diamond", "minecraft:diamond_block"   );

		public final ResourceLocation texture;
		final String block;

		// Skin dresses the backpack worn on the golem's back.
		Skin( String tex, String block ) {
			this.texture = ThaumicEnergistics.id( "textures/models/golem_backpack/" + tex.toLowerCase( Locale.ROOT ) + ".png" );
			this.block = block;
		}

		public static Skin byId( int id ) {
			// Unknown ids fall back to THAUMIUM. Skins are stored by ordinal, so reordering the
			// constants changes which skin saved golems show.
			return id >= 0 && id < values().length ? values()[id] : THAUMIUM;
		}

		@Nullable
		static Skin of( ItemStack facade ) {
			if( facade.getItem() instanceof FacadeItem facadeItem ) {
				// A facade matches a skin by the registry id of its texture item.
				var block = BuiltInRegistries.ITEM.getKey( facadeItem.getTextureItem( facade ).getItem() ).toString();
				for( Skin skin : values() ) if( skin.block.equals( block ) ) return skin;
			}
			return null;
		}

	}

	/** The link and facade stored on the golem, or null. */
	@Nullable
	public static CompoundTag data( StrawGolem g ) {
		var tag = g.addonData();
		return tag.contains( TAG ) ? tag.getCompound( TAG ) : null;
	}

	static void data( StrawGolem g, @Nullable CompoundTag wifi ) {
		var tag = g.addonData();
		// Changes are persisted only by writing the whole addon tag back to the golem.
		if( wifi == null ) tag.remove( TAG ); else tag.put( TAG, wifi );
		g.addonData( tag );
	}

	@Nullable
	static GlobalPos link( CompoundTag wifi ) {
		// A missing position or an unparseable dimension both read as unlinked.
		if( !wifi.contains( "pos" ) ) return null;
		var dim = ResourceLocation.tryParse( wifi.getString( "dim" ) );
		return dim == null ? null : GlobalPos.of( ResourceKey.create( Registries.DIMENSION, dim ), BlockPos.of( wifi.getLong( "pos" ) ) );
	}

	static void sound( StrawGolem g, String id ) {
		g.level().playSound( null, g, SoundEvent.createVariableRangeEvent( ResourceLocation.fromNamespaceAndPath( "tc4modern", id ) ), SoundSource.NEUTRAL, 0.5f, 1f );
	}

	@Override
	public void goals( StrawGolem golem, BiConsumer<Integer, Goal> add ) {
		add.accept( 1, new NetworkGoal( golem ) );
	}

	@Override
	public InteractionResult interact( StrawGolem g, Player p, InteractionHand hand ) {
		var held = p.getItemInHand( hand );
		var wifi = data( g );

		if( held.getItem() instanceof GolemBackpackItem ) { // only fitted once, on a supported core
			if( wifi != null || !supported( g.core() ) ) return InteractionResult.PASS;
			if( g.level().isClientSide ) return InteractionResult.SUCCESS;
			var link = GolemBackpackItem.link( held );
			// An unlinked backpack is not consumed, and the player is told why.
			if( link == null ) { p.displayClientMessage( GuiText.Unlinked.text(), true ); return InteractionResult.CONSUME; }
			var tag = new CompoundTag();
			tag.putString( "dim", link.dimension().location().toString() );
			tag.putLong( "pos", link.pos().asLong() );
			data( g, tag );
			sound( g, "upgrade" );
			// The backpack is used up even in creative mode, unlike a facade.
			held.shrink( 1 );
			return InteractionResult.CONSUME;
		}
		if( held.getItem() instanceof FacadeItem ) {
			if( wifi == null ) return InteractionResult.PASS;
			var skin = Skin.of( held );
			if( skin == null ) return InteractionResult.PASS;
			if( g.level().isClientSide ) return InteractionResult.SUCCESS;
			// The previous facade drops before being replaced, except in creative mode, where none
			// was consumed.
			if( wifi.contains( "facade" ) && !p.getAbilities().instabuild )
				g.spawnAtLocation( ItemStack.parseOptional( g.registryAccess(), wifi.getCompound( "facade" ) ), 0.5f );
			wifi.put( "facade", held.copyWithCount( 1 ).save( g.registryAccess() ) );
			wifi.putByte( "skin", (byte)skin.ordinal() );
			if( !p.getAbilities().instabuild ) held.shrink( 1 );
			data( g, wifi );
			sound( g, "cameraticks" );
			return InteractionResult.CONSUME;
		}
		return InteractionResult.PASS;
	}

	@Override
	public void removed( StrawGolem g, Player player, boolean dismantled ) {
		var wifi = data( g );
		if( wifi == null ) return;
		var backpack = new ItemStack( ThaumicEnergistics.GOLEM_WIFI_BACKPACK.get() );
		var link = link( wifi );
		// A link that cannot be read yields an unlinked backpack.
		if( link != null ) GolemBackpackItem.LINKABLE_HANDLER.link( backpack, link );
		g.spawnAtLocation( backpack, 0.5f );
		if( wifi.contains( "facade" ) )
			g.spawnAtLocation( ItemStack.parseOptional( g.registryAccess(), wifi.getCompound( "facade" ) ), 0.5f );
		// The data is cleared after dropping, so a second removal drops nothing.
		data( g, null );
	}

	// Amounts moved per transfer, indexed by upgrade level; advanced golems double them.
	static final int[] FLUID_RATES = { 100, 250, 500 };
	static final int[] ITEM_RATES = { 8, 24, 32 };
	static final int[] ESS_RATES = { 4, 12, 16 };

	/** The grid behind the link while its access point covers the golem. */
	record Connection( IGrid grid, IActionSource source ) {
	}

	@Nullable
	static Connection connect( StrawGolem g, CompoundTag wifi ) {
		var link = link( wifi );
		if( link == null || !( g.level() instanceof ServerLevel level ) ) return null;
		var wlevel = level.getServer().getLevel( link.dimension() );
		// Checking isLoaded first means an unloaded chunk simply counts as out of range.
		if( wlevel == null || !wlevel.isLoaded( link.pos() ) || !( wlevel.getBlockEntity( link.pos() ) instanceof IWirelessAccessPoint ap ) ) return null;
		var grid = ap.getGrid();
		if( grid == null ) return null;
		// Any active access point on the linked grid in the golem's level counts, not just the
		// linked one. Coverage is strictly within range, measured from the access point's block
		// corner.
		for( var wap : grid.getMachines( WirelessAccessPointBlockEntity.class ) ) {
			var at = wap.getLocation();
			if( at.getLevel() != g.level() || !wap.isActive() ) continue;
			double range = wap.getRange();
			double dx = at.getPos().getX() - g.getX(), dy = at.getPos().getY() - g.getY(), dz = at.getPos().getZ() - g.getZ();
			if( dx * dx + dy * dy + dz * dz < range * range )
				return new Connection( grid, IActionSource.ofMachine( wap::getActionableNode ) );
		}
		return null;
	}

	/**
	 * The network worker: while connected, fetch what the filters call for and drop the carry
	 * into the network.
	 */
	public static final class NetworkGoal extends Goal {

		final StrawGolem g;
		int timer;
		Connection connection;
		Aspect wanted; // fetch-mode essentia target
		BlockPos jar;

		public NetworkGoal( StrawGolem g ) {
			this.g = g;
		}

		int rate( int[] rates ) {
			// Upgrade levels above 2 use the last rate. For example, item level 1 on an advanced
			// golem gives 24 * 2 = 48.
			return rates[Math.min( 2, g.upgrades( 4 ) )] * ( g.advanced() ? 2 : 1 );
		}

		// Refresh the connection and the range flag only once every 20 polls.
		@Override
		public boolean canUse() {
			// After a check, the next 20 polls return false, so checks run on every 21st poll. A
			// fresh goal (timer 0) checks on its first poll.
			if( g.level().isClientSide || timer-- > 0 ) return false;
			timer = 20;
			var wifi = data( g );
			if( wifi == null ) return false;
			connection = supported( g.core() ) ? connect( g, wifi ) : null;
			// The range flag is written back only when it changes, so the golem's data is not
			// rewritten on every check.
			if( wifi.getBoolean( "range" ) != ( connection != null ) ) {
				wifi.putBoolean( "range", connection != null );
				data( g, wifi );
			}
			// Because canContinueToUse is false, start runs once per successful check, giving at
			// most one transfer each time.
			return connection != null && g.working() && needed();
		}

		@Override
		public boolean canContinueToUse() {
			return false;
		}

		BlockPos homeContainer() {
			return g.home.relative( g.homeFace.getOpposite() );
		}

		boolean needed() {
			return switch( g.core() ) {
				case 0 -> g.carried().isEmpty(); // an item to fetch
				case 2 -> !g.carried().isEmpty(); // a carry to drop off
				case 5 -> missingFluid() != null; // a filtered fluid the tank lacks
				case 6 -> essentiaNeeded();        // essentia to return or a target to bring
				default -> false;
			};
		}

		@Override
		public void start() {
			var source = connection.source();
			var storage = connection.grid().getStorageService().getInventory();
			var energy = connection.grid().getEnergyService();
			switch( g.core() ) {
				case 0 -> { // fetch the first filtered stack the home still needs
					var home = g.level().getCapability( Capabilities.ItemHandler.BLOCK, homeContainer(), g.homeFace );
					for( int i=0; i<g.filterCount(); i++ ) {
						var filter = g.filters.getItem( i );
						if( filter.isEmpty() ) continue;
						// With fillAny the golem fetches up to its carry limit; otherwise it
						// fetches the filter's count minus what the home holds. For example, a
						// filter of 16 with 10 stored and an item rate of 8 gives a need of 6. A
						// missing home leaves the full filter count.
						int need = g.fillAny ? g.carryLimit() : filter.getCount();
						if( !g.fillAny && home != null ) // count what the container still holds of this slot's filter
							for( int s=0; s<home.getSlots(); s++ )
								if( g.matches( filter, home.getStackInSlot( s ) ) ) need -= home.getStackInSlot( s ).getCount();
						need = Math.min( Math.min( need, g.carryLimit() ), rate( ITEM_RATES ) );
						if( need <= 0 ) continue;
						var key = AEItemKey.of( filter );
						long got = StorageHelper.poweredExtraction( energy, storage, key, need, source );
						// Only the first filter that yields anything is served per transfer.
						if( got > 0 ) { g.carried( key.toStack( (int)got ) ); g.act(); return; }
					}
				}
				case 2 -> { // drop the carry into the network; its leftovers stay carried
					var carry = g.carried();
					var key = AEItemKey.of( carry );
					long inserted = StorageHelper.poweredInsert( energy, storage, key, Math.min( carry.getCount(), rate( ITEM_RATES ) ), source );
					if( inserted > 0 ) {
						// A partial insert keeps the remainder carried, and the golem acts only
						// once its carry is empty.
						g.carried( carry.copyWithCount( carry.getCount() - (int)inserted ) );
						if( g.carried().isEmpty() ) g.act();
					}
				}
				case 5 -> { // top the tank up with its filtered fluid, held in carried
					var fluid = missingFluid();
					if( fluid == null ) break;
					var existing = g.fluidCarried();
					// Room is the tank's free space capped by the rate. For example, a limit of
					// 1000 holding 300 at a rate of 250 gives 250.
					int room = Math.min( g.fluidCarryLimit() - existing.getAmount(), rate( FLUID_RATES ) );
					if( room <= 0 ) break;
					long got = StorageHelper.poweredExtraction( energy, storage, AEFluidKey.of( fluid ), room, source );
					if( got > 0 ) g.fluidCarried( fluid.copyWithAmount( existing.getAmount() + (int)got ) );
				}
				case 6 -> { // essentia: fetch a target for the jar, or dump the carry into the network
					if( wanted != null ) {
						// The jar chosen during the check may be gone by now.
						if( !( g.level().getBlockEntity( jar ) instanceof WardedJarEntity j ) ) break;
						// Jars hold 64 essentia; a void jar always reports full space.
						int space = j.state instanceof VoidJarState ? 64 : 64 - j.state.amount;
						long got = StorageHelper.poweredExtraction( energy, storage, EssentiaKey.of( wanted ), Math.min( space, rate( ESS_RATES ) ), source );
						if( got > 0 ) g.essentia( wanted, (int)got );
					} else if( g.essentia() != null && g.essentiaAmount() > 0 ) {
						long put = StorageHelper.poweredInsert( energy, storage, EssentiaKey.of( g.essentia() ), Math.min( g.essentiaAmount(), rate( ESS_RATES ) ), source );
						if( put > 0 ) g.essentia( g.essentia(), g.essentiaAmount() - (int)put );
					}
				}
				default -> {}
			}
		}

		/**
		 * The single filtered fluid, one bucket of it, that the home tank can still absorb, or
		 * null: empty slots are ignored, and differing filtered fluids yield null.
		 */
		@Nullable
		FluidStack missingFluid() {
			FluidStack found = null;
			for( int i=0; i<g.filterCount(); i++ ) {
				var f = FluidUtil.getFluidContained( g.filters.getItem( i ) );
				if( f.isEmpty() ) continue;
				// The same fluid in several slots is fine, but two different fluids cancel
				// fetching altogether.
				if( found != null && !FluidStack.isSameFluidSameComponents( found, f.get() ) ) return null;
				// The amount is normalised to one bucket so the simulated fill below tests for any
				// room.
				found = f.get().copyWithAmount( FluidType.BUCKET_VOLUME );
			}
			if( found == null ) return null;
			// Skip fetching a different fluid once the carry holds something else.
			var carried = g.fluidCarried();
			if( !carried.isEmpty() && !FluidStack.isSameFluidSameComponents( carried, found ) ) return null;
			var tank = g.level().getCapability( Capabilities.FluidHandler.BLOCK, homeContainer(), g.homeFace );
			return tank != null && tank.fill( found, IFluidHandler.FluidAction.SIMULATE ) > 0 ? found : null;
		}

		/**
		 * Whether essentia work is due. A home that is an essentia transport, or has an alembic
		 * up to five blocks above it, takes the carry once the golem has stopped moving;
		 * otherwise an empty-handed golem looks for a jar to fill.
		 */
		boolean essentiaNeeded() {
			// These are cleared on every check, so start only sees a target from the latest check.
			wanted = null;
			jar = null;
			var c = homeContainer();
			boolean fill = !( g.level().getBlockEntity( c ) instanceof IEssentiaTransport );
			// Checks one to five blocks above the home container and stops at the first alembic.
			for( int i=1; i<6 && fill; i++ ) fill = !( g.level().getBlockEntity( c.above( i ) ) instanceof AlembicEntity );
			if( !fill )
				return g.getNavigation().isDone() && g.essentiaAmount() > 0; // dump the carry
			// A golem already carrying essentia does not fetch more while it is in jar-filling
			// mode.
			if( g.essentiaAmount() > 0 ) return false;
			findJar();
			return wanted != null;
		}

		void findJar() {
			var seen = new HashSet<BlockPos>(); // BFS through contiguous jars
			var pending = new ArrayDeque<BlockPos>();
			for( var marker : g.markers ) { // start from the marked jars
				var p = BlockPos.of( ( (CompoundTag)marker ).getLong( "pos" ) );
				if( g.level().getBlockEntity( p ) instanceof WardedJarEntity && seen.add( p ) ) pending.add( p );
			}
			// The range is squared in double so large ranges cannot overflow int; a range of 16
			// allows a squared distance of 256.
			double range = (double)g.range() * g.range(), best = Double.MAX_VALUE;
			boolean bestVoid = false;
			var storage = connection.grid().getStorageService().getInventory();
			// The cap counts every jar queued so far, not only those dequeued, so the search stops
			// once 200 positions have been seen even if some are still pending.
			while( !pending.isEmpty() && seen.size() < 200 ) { // cap on jars visited
				var p = pending.removeFirst();
				if( !( g.level().getBlockEntity( p ) instanceof WardedJarEntity j ) ) continue;
				for( var d : Direction.values() ) {
					var n = p.relative( d );
					if( g.level().getBlockEntity( n ) instanceof WardedJarEntity && seen.add( n ) )
						pending.add( n );
				}
				// Distance runs from the home block's corner to the jar's centre and is compared
				// squared, like the range.
				double x = p.getX() + 0.5 - g.home.getX(), y = p.getY() + 0.5 - g.home.getY(), z = p.getZ() + 0.5 - g.home.getZ();
				double dist = x * x + y * y + z * z;
				if( dist > range ) continue;
				boolean isVoid = j.state instanceof VoidJarState;
				// Skip only a farther jar, unless the current pick is a void jar and this one is
				// not. A nearer void jar can still replace a non-void pick, and at equal distance
				// the later jar wins.
				if( !( bestVoid && !isVoid ) && dist > best ) continue; // a non-void jar displaces a void pick, else nearer wins
				var aspect = j.state.aspectFilter != null ? j.state.aspectFilter : j.state.aspect;
				// A jar's aspect filter takes precedence over its contents. Void jars are never
				// treated as full, and other jars are skipped at 64.
				if( aspect == null || !isVoid && j.state.amount >= 64 ) continue;
				// A simulated extraction of one unit keeps only aspects the network actually
				// holds, without moving anything.
				if( storage.extract( EssentiaKey.of( aspect ), 1, Actionable.SIMULATE, connection.source() ) <= 0 ) continue;
				wanted = aspect; jar = p; best = dist; bestVoid = isVoid;
			}
		}

	}

}
