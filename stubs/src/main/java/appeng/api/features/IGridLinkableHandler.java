// Stand-in for AE2's IGridLinkableHandler: only the members this mod calls.
package appeng.api.features;

import net.minecraft.core.GlobalPos;
import net.minecraft.world.item.ItemStack;

/** Links an item to a wireless access point (and unlinks it). */
public interface IGridLinkableHandler {
    boolean canLink(ItemStack stack);

    void link(ItemStack stack, GlobalPos pos);

    void unlink(ItemStack stack);
}
