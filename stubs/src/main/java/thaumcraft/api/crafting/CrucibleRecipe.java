// Stand-in for Thaumcraft 4's CrucibleRecipe: a catalyst dropped into a crucible holding the aspects gives the output.
package thaumcraft.api.crafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import thaumcraft.api.aspects.AspectList;

public class CrucibleRecipe {
    private final ItemStack output;
    private final Ingredient catalyst;
    public final AspectList aspects;

    public CrucibleRecipe(String research, ItemStack output, Ingredient catalyst, AspectList aspects) {
        this.output = output;
        this.catalyst = catalyst;
        this.aspects = aspects;
    }

    public ItemStack getRecipeOutput() { return output; }

    public boolean catalystMatches(ItemStack stack) { return catalyst.test(stack); }
}
