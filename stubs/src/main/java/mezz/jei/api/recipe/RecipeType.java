// Stand-in for JEI's RecipeType: a recipe category key, compared by identity (its id and class are not kept).
package mezz.jei.api.recipe;

import net.minecraft.resources.ResourceLocation;

public final class RecipeType<T> {
    public RecipeType(ResourceLocation uid, Class<? extends T> recipeClass) {}
}
