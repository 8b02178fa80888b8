// Stand-in for JEI's IRecipeTransferHandler: moves a shown recipe into an open menu (JEI calls transferRecipe).
package mezz.jei.api.recipe.transfer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public interface IRecipeTransferHandler<C extends AbstractContainerMenu, R> {
    Class<? extends C> getContainerClass();

    // Null when the transfer can be (or was) done.
    IRecipeTransferError transferRecipe(C container, R recipe, Player player, boolean maxTransfer, boolean doTransfer);
}
