// Stand-in for TC4 Modern's JEI plugin: only the arcane recipe type this mod names.
package dev.dalmetec.tc4modern;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.resources.ResourceLocation;

public final class TC4JeiPlugin {
    private TC4JeiPlugin() {}

    public static final RecipeType<ArcaneRecipes.Entry> ARCANE =
            new RecipeType<>(ResourceLocation.fromNamespaceAndPath("tc4modern", "arcane"), ArcaneRecipes.Entry.class);
}
