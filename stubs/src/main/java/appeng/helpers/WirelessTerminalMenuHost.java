// Stand-in for AE2's WirelessTerminalMenuHost: only the members this mod calls.
package appeng.helpers;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyTypes;
import appeng.api.storage.ILinkStatus;
import appeng.api.storage.ITerminalHost;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageHelper;
import appeng.api.util.KeyTypeSelection;
import appeng.blockentity.networking.WirelessAccessPointBlockEntity;
import appeng.items.tools.powered.WirelessTerminalItem;
import appeng.menu.ISubMenu;
import appeng.menu.locator.ItemMenuHostLocator;
import java.util.function.BiConsumer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * The host of a wireless terminal menu: the live stack the locator finds, and the grid of its
 * linked access point while the player is in range of one of that grid's access points and the
 * terminal has power.
 */
public class WirelessTerminalMenuHost<T extends WirelessTerminalItem> implements ITerminalHost, IActionHost {
    private final T item;
    private final Player player;
    private final ItemMenuHostLocator locator;
    private final BiConsumer<Player, ISubMenu> returnToMainMenu;
    private final KeyTypeSelection keyTypes = new KeyTypeSelection(() -> { }, t -> true);

    public WirelessTerminalMenuHost(T item, Player player, ItemMenuHostLocator locator, BiConsumer<Player, ISubMenu> returnToMainMenu) {
        this.item = item;
        this.player = player;
        this.locator = locator;
        this.returnToMainMenu = returnToMainMenu;
        for (var t : AEKeyTypes.getAll()) keyTypes.setEnabled(t, true);
    }

    /** What AE2 calls when the player goes back from a sub-menu: the callback the item gave. */
    public void returnToMainMenu(Player player, ISubMenu subMenu) { returnToMainMenu.accept(player, subMenu); }

    public ItemStack getItemStack() { return locator.locateItem(player); }

    /** The stack is still this terminal. */
    public boolean isValid() { return getItemStack().getItem() == item; }

    /** The node of an active access point of the linked grid within range, or null. */
    @Nullable
    @Override
    public IGridNode getActionableNode() {
        var stack = getItemStack();
        IGrid grid = stack.getItem() == item ? item.getLinkedGrid(stack, player.level(), null) : null;
        if (grid == null || item.getAECurrentPower(stack) <= 0) return null;
        for (var ap : grid.getMachines(WirelessAccessPointBlockEntity.class)) {
            var at = ap.getLocation();
            if (ap.isActive() && at.getLevel() == player.level()
                    && at.getPos().getCenter().distanceToSqr(player.position()) <= ap.getRange() * ap.getRange())
                return ap.getActionableNode();
        }
        return null;
    }

    public ILinkStatus getLinkStatus() {
        return getActionableNode() != null ? ILinkStatus.ofConnected() : ILinkStatus.ofDisconnected();
    }

    /** Called each tick while the menu is open; the link is looked up afresh on every use. */
    public void tick() { }

    @Override
    public MEStorage getInventory() {
        var node = getActionableNode();
        return node != null ? node.getGrid().getStorageService().getInventory() : () -> item.getDescription();
    }

    @Override
    public KeyTypeSelection getKeyTypeSelection() { return keyTypes; }

    /** Puts keys into the linked grid, paying with its power; 0 when not connected. */
    public long insert(Player player, AEKey what, long amount, Actionable mode) {
        var node = getActionableNode();
        if (node == null) return 0;
        var grid = node.getGrid();
        return StorageHelper.poweredInsert(grid.getEnergyService(), grid.getStorageService().getInventory(), what, amount,
                IActionSource.ofPlayer(player, this), mode);
    }
}
