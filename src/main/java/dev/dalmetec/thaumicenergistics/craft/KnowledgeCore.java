package dev.dalmetec.thaumicenergistics.craft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

/**
 * The arcane patterns stored on a knowledge core item.
 */
public final class KnowledgeCore {

	/** The most patterns one core holds. */
	public static final int MAX = 21;

	private KnowledgeCore() {
	}

	public static List<ArcanePattern> read(ItemStack core, HolderLookup.Provider registries) {
		var out = new ArrayList<ArcanePattern>();
		// A core with no custom data holds no patterns.
		var data = core.get(DataComponents.CUSTOM_DATA);
		if (data == null) {
			return out;
		}
		var list = data.copyTag().getList("Patterns", Tag.TAG_COMPOUND);
		for (int i = 0; i < list.size(); i++) {
			// Entries that fail to load are skipped. Since add and remove rewrite the list from
			// this result, those entries are dropped on the next write.
			var p = ArcanePattern.load(list.getCompound(i), registries);
			if (p != null) {
				out.add(p);
			}
		}
		return out;
	}

	static void write(ItemStack core, List<ArcanePattern> patterns, HolderLookup.Provider registries) {
		var list = new ListTag();
		for (var p : patterns) {
			list.add(p.save(registries));
		}
		// Only the "Patterns" key is changed and other custom data keys are kept.
		CustomData.update(DataComponents.CUSTOM_DATA, core, tag -> {
			if (list.isEmpty()) {
				tag.remove("Patterns");
			} else {
				tag.put("Patterns", list);
			}
		});
		// An empty tag must not linger: a core carrying one would stop stacking with fresh ones.
		if (core.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).isEmpty()) {
			core.remove(DataComponents.CUSTOM_DATA);
		}
	}

	@Nullable
	public static ArcanePattern forOutput(ItemStack core, ItemStack output, HolderLookup.Provider registries) {
		for (var p : read(core, registries)) {
			// The first pattern whose output matches in item and components is returned. add keeps
			// outputs unique, so at most one should match.
			if (ItemStack.isSameItemSameComponents(p.output(), output)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Binds {@code pattern}. False if the core is full or already knows a recipe with that output.
	 */
	public static boolean add(ItemStack core, ArcanePattern pattern, HolderLookup.Provider registries) {
		var list = read(core, registries);
		// Refusing duplicate outputs keeps forOutput and remove unambiguous.
		if (list.size() >= MAX || list.stream().anyMatch(p -> ItemStack.isSameItemSameComponents(p.output(), pattern.output()))) {
			return false;
		}
		list.add(pattern);
		write(core, list, registries);
		return true;
	}

	/** Unbinds the pattern for {@code output}. False if the core has none. */
	public static boolean remove(ItemStack core, ItemStack output, HolderLookup.Provider registries) {
		var list = read(core, registries);
		// Every pattern with a matching output is removed, not just the first.
		if (!list.removeIf(p -> ItemStack.isSameItemSameComponents(p.output(), output))) {
			return false;
		}
		write(core, list, registries);
		return true;
	}

}
