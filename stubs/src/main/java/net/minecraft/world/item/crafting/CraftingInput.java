// Stand-in for Minecraft's CraftingInput: a crafting grid trimmed to its filled rows and columns.
package net.minecraft.world.item.crafting;

import java.util.List;
import net.minecraft.world.item.ItemStack;

public class CraftingInput implements RecipeInput {
    private static final CraftingInput EMPTY = new CraftingInput(0, 0, List.of());

    private final int width, height;
    private final List<ItemStack> items;

    private CraftingInput(int width, int height, List<ItemStack> items) {
        this.width = width;
        this.height = height;
        this.items = items;
    }

    /** The grid (row by row) cut down to the smallest box holding every non-empty stack. */
    public static CraftingInput of(int width, int height, List<ItemStack> items) {
        return ofPositioned(width, height, items).input();
    }

    /** As {@link #of}, also telling where the box's top-left corner sat in the grid. */
    public static Positioned ofPositioned(int width, int height, List<ItemStack> items) {
        int left = width, right = -1, top = height, bottom = -1;
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                if (!items.get(x + y * width).isEmpty()) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
        if (right < 0) return new Positioned(EMPTY, 0, 0);
        int w = right - left + 1, h = bottom - top + 1;
        ItemStack[] cut = new ItemStack[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) cut[x + y * w] = items.get(left + x + (top + y) * width);
        return new Positioned(new CraftingInput(w, h, List.of(cut)), left, top);
    }

    public int width() { return width; }
    public int height() { return height; }
    public ItemStack getItem(int x, int y) { return items.get(x + y * width); }
    @Override public ItemStack getItem(int index) { return items.get(index); }
    @Override public int size() { return items.size(); }

    public record Positioned(CraftingInput input, int left, int top) {
    }
}
