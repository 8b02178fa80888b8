// Stand-in for JEI's RecipeTypes: only the vanilla crafting type this mod names.
package mezz.jei.api.constants;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class RecipeTypes {
    private RecipeTypes() {}

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static final RecipeType<RecipeHolder<CraftingRecipe>> CRAFTING =
            new RecipeType<>(ResourceLocation.fromNamespaceAndPath("minecraft", "crafting"), (Class) RecipeHolder.class);
}
