// Stand-in for AE2's ItemMenuHostLocator: only the members this mod calls.
package appeng.menu.locator;

import appeng.items.tools.powered.WirelessTerminalItem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import org.jetbrains.annotations.Nullable;

/** Locates an item stack held by the player; its item builds the menu host. */
public interface ItemMenuHostLocator extends MenuHostLocator {
    ItemStack locateItem(Player player);

    @Nullable
    default BlockHitResult hitResult() { return null; }

    @Nullable
    @Override
    default <T> T locate(Player player, Class<T> hostInterface) {
        if (locateItem(player).getItem() instanceof WirelessTerminalItem item) {
            var host = item.getMenuHost(player, this, hitResult());
            if (hostInterface.isInstance(host)) return hostInterface.cast(host);
        }
        return null;
    }
}
