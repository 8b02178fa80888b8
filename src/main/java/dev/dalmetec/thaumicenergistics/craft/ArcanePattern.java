package dev.dalmetec.thaumicenergistics.craft;

import dev.dalmetec.tc4modern.ArcaneRecipes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.AspectList;

/**
 * An arcane crafting recipe as AE2 sees it: which items each of the <strong>9</strong> grid slots accepts, the item
 * produced, and the vis cost.
 */
public record ArcanePattern(List<List<ItemStack>> slots, ItemStack output, AspectList cost) {

	public static final int SIZE = 9;

	/** A recipe-valid stack for the slot: what to actually place and pull from the network. */
	public ItemStack preferred(int slot) {
		var s = slots.get(slot);
		// of() puts the stack the player placed first, so that stack is the one returned here.
		return s.isEmpty() ? ItemStack.EMPTY : s.get(0);
	}

	public boolean valid() {
		// A valid pattern needs a non-empty output, exactly SIZE slots, and at least one filled
		// slot.
		return !output.isEmpty() && slots.size() == SIZE && slots.stream().anyMatch(s -> !s.isEmpty());
	}

	/**
	 * Builds the pattern for a recipe filled from {@code grid}, one option list per slot. Null if the result is not
	 * {@link #valid()}.
	 */
	@Nullable
	public static ArcanePattern of(List<ItemStack> grid, ArcaneRecipes.Entry recipe) {
		var slots = new ArrayList<List<ItemStack>>();
		// The result has one slot per grid entry, so a grid that is not 9 long yields null.
		for (var placed : grid) {
			if (placed.isEmpty()) {
				slots.add(List.of());
				continue;
			}
			// The placed stack leads the list, so it is the preferred one; the other items of the first ingredient
			// that accepts it follow as alternatives.
			var options = new ArrayList<ItemStack>();
			// Each slot consumes exactly one item, so every option has a count of 1.
			options.add(placed.copyWithCount(1));
			for (Ingredient ing : recipe.ingredients()) {
				// Ingredients are tried in order and only the first that accepts the stack adds
				// alternatives. If none accepts it, the placed item is the only option.
				if (ing.isEmpty() || !ing.test(placed)) {
					continue;
				}
				for (var alt : ing.getItems()) {
					// This skips the placed item so it is not listed twice.
					if (!ItemStack.isSameItemSameComponents(alt, placed)) {
						options.add(alt.copyWithCount(1));
					}
				}
				break;
			}
			slots.add(List.copyOf(options));
		}
		// Copies keep the pattern from sharing the recipe's output and cost objects.
		var p = new ArcanePattern(List.copyOf(slots), recipe.output().copy(), recipe.cost().copy());
		return p.valid() ? p : null;
	}

	public CompoundTag save(HolderLookup.Provider registries) {
		var tag = new CompoundTag();
		var grid = new ListTag();
		for (var s : slots) {
			var list = new ListTag();
			for (var stack : s) {
				list.add(stack.save(registries));
			}
			grid.add(list);
		}
		tag.put("Grid", grid);
		tag.put("Output", output.save(registries));
		var c = new CompoundTag();
		cost.writeToNBT(c);
		tag.put("Cost", c);
		return tag;
	}

	@Nullable
	public static ArcanePattern load(CompoundTag tag, HolderLookup.Provider registries) {
		// If "Grid" is missing, there are zero slots, so the pattern is invalid and load returns
		// null.
		var grid = tag.getList("Grid", Tag.TAG_LIST);
		var slots = new ArrayList<List<ItemStack>>();
		for (int i = 0; i < grid.size(); i++) {
			var options = new ArrayList<ItemStack>();
			var list = grid.getList(i);
			for (int j = 0; j < list.size(); j++) {
				// Stacks that fail to parse are dropped, which can leave a slot with fewer options
				// or none.
				ItemStack.parse(registries, list.getCompound(j)).ifPresent(options::add);
			}
			slots.add(List.copyOf(options));
		}
		// A missing or unreadable output parses as empty and makes the pattern invalid.
		var output = ItemStack.parseOptional(registries, tag.getCompound("Output"));
		var cost = new AspectList();
		cost.readFromNBT(tag.getCompound("Cost"));
		var p = new ArcanePattern(List.copyOf(slots), output, cost);
		return p.valid() ? p : null;
	}

}
