// Stand-in for AE2's NetworkToolItem: only the members this mod calls.
package appeng.items.tools;

import appeng.items.contents.NetworkToolMenuHost;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import org.jetbrains.annotations.Nullable;

/** A wrench that also carries upgrade cards for the machines it configures. */
public class NetworkToolItem extends Item {
    public NetworkToolItem(Item.Properties properties) { super(properties.stacksTo(1)); }

    /** The upgrade slots of the first network tool in the player's inventory, or null. */
    @Nullable
    public static NetworkToolMenuHost findNetworkToolInv(Player player) {
        var inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            var stack = inv.getItem(i);
            if (stack.getItem() instanceof NetworkToolItem) return new NetworkToolMenuHost(player, stack);
        }
        return null;
    }
}
