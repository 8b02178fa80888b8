// Stand-in for Minecraft's ShapedRecipe: a fixed pattern of ingredients, matched as is or mirrored.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    private final int width, height;
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;

    /** ingredients run row by row over width x height; Ingredient.EMPTY marks a gap. */
    public ShapedRecipe(int width, int height, NonNullList<Ingredient> ingredients, ItemStack result) {
        if (ingredients.size() != width * height) throw new IllegalArgumentException("Pattern is not " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.result = result;
    }

    @Override
    public boolean matches(CraftingInput in, Level level) {
        return in.width() == width && in.height() == height && (fits(in, false) || fits(in, true));
    }

    private boolean fits(CraftingInput in, boolean mirrored) {
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                Ingredient ing = ingredients.get((mirrored ? width - 1 - x : x) + y * width);
                if (!ing.test(in.getItem(x, y))) return false;
            }
        return true;
    }

    public int getWidth() { return width; }

    @Override public ItemStack assemble(CraftingInput in, HolderLookup.Provider registries) { return result.copy(); }
    @Override public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }
    @Override public NonNullList<Ingredient> getIngredients() { return ingredients; }
}
