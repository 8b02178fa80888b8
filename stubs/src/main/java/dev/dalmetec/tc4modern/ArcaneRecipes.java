// Stand-in for TC4 Modern's arcane recipe registry: the entries and matching a 3x3 grid against them.
package dev.dalmetec.tc4modern;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.ArcanePattern;

public final class ArcaneRecipes {
    private ArcaneRecipes() {}

    // ingredients: width * height, row-major, Ingredient.EMPTY for empty slots (for display);
    // pattern: the slot tests used for matching.
    public record Entry(String key, String research, int width, int height, List<Ingredient> ingredients,
                        ItemStack output, AspectList cost, ArcanePattern pattern) {}

    public static final List<Entry> ENTRIES = new ArrayList<>();

    public static List<Entry> entries() { return Collections.unmodifiableList(ENTRIES); }

    // The first recipe whose research is among the given keys and whose pattern fits the grid.
    public static Entry find(List<ItemStack> grid, Set<String> research) {
        if (grid.size() != 9) return null;
        for (Entry e : ENTRIES)
            if (research.contains(e.research()) && e.pattern().matches(grid)) return e;
        return null;
    }
}
