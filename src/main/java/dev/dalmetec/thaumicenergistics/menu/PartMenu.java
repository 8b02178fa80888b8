package dev.dalmetec.thaumicenergistics.menu;

import appeng.api.upgrades.IUpgradeInventory;
import appeng.items.tools.NetworkToolItem;

import dev.dalmetec.thaumicenergistics.part.PartMenus;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Base of the cable-part menus: the player inventory, an upgrade column, the network tool's
 * 3x3 inventory when the player carries one, and int values synced from the part. Both sides
 * must add the same slots in the same order, so a missing part gets placeholders.
 */
public abstract class PartMenu<P extends PartMenus.Host> extends AbstractContainerMenu {

    /** A value read from the part; only the server reads it. */
    @FunctionalInterface
    protected interface IntSource {
        int get();
    }

    /** Null when the client found no such part at the menu's position. */
    @Nullable public final P part;
    final Player player;
    /** The values registered with {@link #track}, as last read (server) or received (client). */
    public int[] data = new int[0];
    int playerStart = -1, invY;
    int upgradeStart = -1, upgradeCount;
    int toolStart = -1;

    protected PartMenu(MenuType<?> type, int id, Inventory inventory, @Nullable P part) {
        super(type, id);
        this.part = part;
        this.player = inventory.player;
    }

    /**
     * Adds one data slot per value. On the server each slot reads its source from the part; the
     * client only stores what arrives, so the sources may assume a part.
     */
    protected void track(int count, IntSource... sources) {
        data = new int[count];
        for (int i = 0; i < count; i++) {
            final int idx = i;
            addDataSlot(new DataSlot() {
                @Override
                public int get() {
                    if (part != null && !player.level().isClientSide) data[idx] = sources[idx].get();
                    return data[idx];
                }

                @Override
                public void set(int value) {
                    data[idx] = value;
                }
            });
        }
    }

    /** The 27 main-inventory slots at invY, then the hotbar at hotbarY. */
    protected void bindPlayer(Inventory inventory, int invY, int hotbarY) {
        playerStart = slots.size();
        this.invY = invY;
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                addSlot(new Slot(inventory, 9 + r * 9 + c, 8 + c * 18, invY + r * 18));
        for (int c = 0; c < 9; c++)
            addSlot(new Slot(inventory, c, 8 + c * 18, hotbarY));
    }

    /** A column of count upgrade slots from (x, y); placeholders that take nothing when there are no upgrades. */
    protected void addUpgrades(@Nullable IUpgradeInventory upgrades, int count, int x, int y) {
        upgradeStart = slots.size();
        upgradeCount = count;
        var container = upgrades != null ? upgrades.toContainer() : new SimpleContainer(count);
        for (int i = 0; i < count; i++) {
            final int idx = i;
            addSlot(new Slot(container, i, x, y + i * 18) {
                @Override
                public boolean mayPlace(ItemStack s) {
                    return upgrades != null && upgrades.isItemValid(idx, s);
                }

                @Override
                public int getMaxStackSize() {
                    return 1;
                }
            });
        }
    }

    /**
     * The network tool's 3x3 inventory beside the player inventory, when the player carries one.
     * The client learns that from the open buffer (PartMenus.HAS_NETWORK_TOOL); the server looks it up.
     */
    protected void addNetworkTool() {
        boolean tool = player.level().isClientSide ? PartMenus.HAS_NETWORK_TOOL.get()
                : NetworkToolItem.findNetworkToolInv(player) != null;
        if (!tool) return;
        // If the tool is gone by now, an empty nine-slot container keeps the layout.
        var host = NetworkToolItem.findNetworkToolInv(player);
        var toolInv = host != null ? host.getInventory() : null;
        var container = toolInv != null ? toolInv.toContainer() : new SimpleContainer(9);
        toolStart = slots.size();
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 3; c++) {
                final int idx = c + r * 3;
                addSlot(new Slot(container, idx, 187 + c * 18, invY + r * 18) {
                    @Override
                    public boolean mayPlace(ItemStack s) {
                        return toolInv == null || toolInv.isItemValid(idx, s);
                    }

                    @Override
                    public int getMaxStackSize() {
                        return 1;
                    }
                });
            }
    }

    public boolean hasNetworkTool() {
        return toolStart >= 0;
    }

    /** Whether the slot is an upgrade slot or one of the network tool's. */
    public boolean isUpgradeOrToolSlot(Slot slot) {
        int i = slots.indexOf(slot);
        return (upgradeStart >= 0 && i >= upgradeStart && i < upgradeStart + upgradeCount)
                || (toolStart >= 0 && i >= toolStart && i < toolStart + 9);
    }

    /** Shift-click of a player stack: true when its aspect went into the part's settings, leaving the stack. */
    protected boolean quickMoveAspect(ItemStack stack) {
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player p, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem() || !slot.mayPickup(p)) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        if (index >= playerStart && index < playerStart + 36) {
            // An aspect-bearing stack sets the part on the server and stays where it is; otherwise
            // upgrades go in, and anything else moves between the main inventory and the hotbar.
            if (!p.level().isClientSide && quickMoveAspect(stack)) return ItemStack.EMPTY;
            if (upgradeCount == 0 || !moveItemStackTo(stack, upgradeStart, upgradeStart + upgradeCount, false)) {
                int hotbar = playerStart + 27;
                if (index < hotbar ? !moveItemStackTo(stack, hotbar, playerStart + 36, false)
                        : !moveItemStackTo(stack, playerStart, hotbar, false))
                    return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, playerStart, playerStart + 36, true))
            return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        // Always EMPTY, so a shift-click performs at most one move.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player p) {
        return part != null && part.stillValid(p);
    }
}
