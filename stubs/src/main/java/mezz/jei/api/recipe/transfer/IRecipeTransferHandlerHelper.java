// Stand-in for JEI's IRecipeTransferHandlerHelper: handed to transfer handlers; it builds their error results.
package mezz.jei.api.recipe.transfer;

import net.minecraft.network.chat.Component;

public interface IRecipeTransferHandlerHelper {
    IRecipeTransferError createUserErrorWithTooltip(Component tooltip);
}
