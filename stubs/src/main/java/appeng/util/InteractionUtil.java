// Stand-in for AE2's InteractionUtil: only the members this mod calls.
package appeng.util;

import appeng.core.definitions.AEItems;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class InteractionUtil {
    private InteractionUtil() { }

    /** Sneaking switches tools and parts to their alternate use. */
    public static boolean isInAlternateUseMode(Player player) { return player.isShiftKeyDown(); }

    /** Whether the stack is a tool that wrenches AE2 things: the quartz wrench or the network tool. */
    public static boolean canWrenchRotate(ItemStack stack) {
        return stack.is(AEItems.CERTUS_QUARTZ_WRENCH.asItem()) || stack.is(AEItems.NETWORK_TOOL.asItem());
    }
}
