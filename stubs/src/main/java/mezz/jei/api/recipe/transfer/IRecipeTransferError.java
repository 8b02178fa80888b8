// Stand-in for JEI's IRecipeTransferError: why a recipe cannot be moved into a menu.
package mezz.jei.api.recipe.transfer;

import net.minecraft.network.chat.Component;

public interface IRecipeTransferError {
    Component getTooltip();
}
