// Stand-in for TC4 Modern's JEI transfer base: picks stacks for a recipe's 3x3 grid from what the player has.
package dev.dalmetec.tc4modern;

import java.util.ArrayList;
import java.util.List;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;

public abstract class ArcaneGridTransfer<C extends AbstractContainerMenu, R> implements IRecipeTransferHandler<C, R> {
    private final Class<C> menuClass;
    private final IRecipeTransferHandlerHelper helper;

    protected ArcaneGridTransfer(Class<C> menuClass, RecipeType<R> type, IRecipeTransferHandlerHelper helper) {
        this.menuClass = menuClass;
        this.helper = helper;
    }

    // Everything the player could draw from.
    protected abstract List<ItemStack> available(C menu, Player player);

    // Hands the chosen one-item templates (9, row-major) to the menu's side.
    protected abstract void send(C menu, List<ItemStack> templates);

    @Override public Class<? extends C> getContainerClass() { return menuClass; }

    @Override
    public IRecipeTransferError transferRecipe(C menu, R recipe, Player player, boolean maxTransfer, boolean doTransfer) {
        List<Ingredient> slots = slots(recipe);
        if (slots == null) return helper.createUserErrorWithTooltip(Component.literal("Unsupported recipe"));
        var pool = new ArrayList<ItemStack>();
        for (ItemStack s : available(menu, player)) pool.add(s.copy());
        var templates = new ArrayList<ItemStack>();
        for (Ingredient ing : slots) {
            ItemStack pick = ItemStack.EMPTY;
            if (ing != null && !ing.isEmpty()) {
                for (ItemStack s : pool)
                    if (!s.isEmpty() && ing.test(s)) { pick = s.copyWithCount(1); s.shrink(1); break; }
                if (pick.isEmpty()) return helper.createUserErrorWithTooltip(Component.literal("Missing ingredients"));
            }
            templates.add(pick);
        }
        if (doTransfer) send(menu, templates);
        return null;
    }

    // The recipe's ingredients on the 3x3 grid (null entries are empty slots).
    static List<Ingredient> slots(Object recipe) {
        var out = new ArrayList<Ingredient>();
        for (int i = 0; i < 9; i++) out.add(null);
        if (recipe instanceof ArcaneRecipes.Entry e) {
            for (int y = 0; y < e.height() && y < 3; y++)
                for (int x = 0; x < e.width() && x < 3; x++) out.set(y * 3 + x, e.ingredients().get(y * e.width() + x));
            return out;
        }
        if (recipe instanceof RecipeHolder<?> h) {
            var ings = h.value().getIngredients();
            // A shaped recipe runs row by row over its own width; any other fills the grid in order.
            int width = h.value() instanceof ShapedRecipe s ? s.getWidth() : 3;
            for (int i = 0; i < ings.size() && i < 9; i++) out.set(i / width * 3 + i % width, ings.get(i));
            return out;
        }
        return null;
    }
}
