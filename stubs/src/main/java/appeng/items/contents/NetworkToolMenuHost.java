// Stand-in for AE2's NetworkToolMenuHost: only the members this mod calls.
package appeng.items.contents;

import appeng.api.ids.AEComponents;
import appeng.core.definitions.AEItems;
import appeng.util.inv.AppEngInternalInventory;
import appeng.util.inv.InternalInventoryHost;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/** The nine upgrade card slots of a carried network tool, kept on its stack. */
public class NetworkToolMenuHost implements InternalInventoryHost {
    private final Player player;
    private final ItemStack stack;
    private final AppEngInternalInventory inventory = new AppEngInternalInventory(this, 9);

    public NetworkToolMenuHost(Player player, ItemStack stack) {
        this.player = player;
        this.stack = stack;
        inventory.setFilter((slot, s) -> AEItems.isUpgradeCard(s));
        inventory.fromItemContainerContents(stack.getOrDefault(AEComponents.UPGRADES, ItemContainerContents.EMPTY));
    }

    public AppEngInternalInventory getInventory() { return inventory; }

    @Override
    public void saveChangedInventory(AppEngInternalInventory inv) { stack.set(AEComponents.UPGRADES, inv.toItemContainerContents()); }

    @Override
    public boolean isClientSide() { return player.level().isClientSide(); }
}
