// Stand-in for TC4 Modern's arcane grid fill: an arcane recipe laid out on the 3x3 grid, one item per slot.
package dev.dalmetec.tc4modern;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public final class ArcaneGridFill {
    private ArcaneGridFill() {}

    // Nine stacks, row-major; the first item of each ingredient, EMPTY where the recipe has none.
    public static List<ItemStack> grid(ArcaneRecipes.Entry recipe) {
        var out = new ArrayList<ItemStack>();
        for (int i = 0; i < 9; i++) out.add(ItemStack.EMPTY);
        for (int y = 0; y < recipe.height() && y < 3; y++)
            for (int x = 0; x < recipe.width() && x < 3; x++) {
                var ing = recipe.ingredients().get(y * recipe.width() + x);
                ItemStack[] items = ing.getItems();
                if (!ing.isEmpty() && items.length > 0) out.set(y * 3 + x, items[0].copyWithCount(1));
            }
        return out;
    }
}
