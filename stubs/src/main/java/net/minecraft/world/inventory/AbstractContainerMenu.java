// Stand-in for Minecraft's AbstractContainerMenu: slots, data slots, the carried stack and the
// click handling (pickup, shift-click via quickMoveStack, swap, throw, clone, pick-all).
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    private static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    @Nullable private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    private final java.util.List<DataSlot> dataSlots = new java.util.ArrayList<>();

    /** The game syncs data slots to the client: broadcastChanges reads each one. */
    protected DataSlot addDataSlot(DataSlot data) { dataSlots.add(data); return data; }

    public Slot getSlot(int index) { return slots.get(index); }
    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { carried = stack; }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public boolean clickMenuButton(Player player, int id) { return false; }

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) { return true; }

    /** A container behind the slots changed. */
    public void slotsChanged(Container container) { broadcastChanges(); }

    /** The game reads the data slots here to send changes to the client; one process plays both, so reading is all. */
    public void broadcastChanges() { for (DataSlot d : dataSlots) d.get(); }

    /** The menu closes: on the server the carried stack goes back to the player. */
    public void removed(Player player) {
        if (!player.level().isClientSide && !carried.isEmpty()) player.getInventory().placeItemBackInInventory(carried);
        carried = ItemStack.EMPTY;
    }

    /** Hands everything in the container back to the player. */
    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++)
            player.getInventory().placeItemBackInInventory(container.removeItemNoUpdate(i));
    }

    public void clicked(int slotId, int button, ClickType type, Player player) {
        switch (type) {
            case PICKUP -> pickup(slotId, button, player);
            case QUICK_MOVE -> {
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                if (!slot.mayPickup(player)) return;
                // Repeats while the move returns a stack of the item still in the slot.
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
            }
            case SWAP -> {
                if (slotId < 0 || (button < 0 || button > 8) && button != 40) return;
                Slot slot = slots.get(slotId);
                var inv = player.getInventory();
                ItemStack hotbar = inv.getItem(button), here = slot.getItem();
                if (!hotbar.isEmpty() && !slot.mayPlace(hotbar) || !here.isEmpty() && !slot.mayPickup(player)) return;
                if (hotbar.getCount() > slot.getMaxStackSize(hotbar)) return;
                inv.setItem(button, here);
                slot.set(hotbar);
                if (!here.isEmpty()) slot.onTake(player, here);
            }
            case THROW -> {
                if (slotId < 0 || !carried.isEmpty()) return;
                Slot slot = slots.get(slotId);
                ItemStack taken = slot.safeTake(button == 0 ? 1 : slot.getItem().getCount(), player);
                player.drop(taken, true);
            }
            case CLONE -> {
                if (slotId < 0 || !player.getAbilities().instabuild || !carried.isEmpty()) return;
                Slot slot = slots.get(slotId);
                if (slot.hasItem()) setCarried(slot.getItem().copyWithCount(slot.getItem().getMaxStackSize()));
            }
            case PICKUP_ALL -> {
                if (slotId < 0 || carried.isEmpty()) return;
                for (Slot s : slots) {
                    if (carried.getCount() >= carried.getMaxStackSize()) break;
                    ItemStack here = s.getItem();
                    if (here.isEmpty() || !ItemStack.isSameItemSameComponents(here, carried) || !canTakeItemForPickAll(here, s)) continue;
                    ItemStack taken = s.safeTake(carried.getMaxStackSize() - carried.getCount(), player);
                    carried.grow(taken.getCount());
                }
            }
            case QUICK_CRAFT -> {
                // Drag-splitting is not modelled.
            }
        }
    }

    // Left click (button 0) moves whole stacks, right click (1) one item or half a stack.
    private void pickup(int slotId, int button, Player player) {
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (carried.isEmpty()) return;
            player.drop(button == 0 ? carried : carried.split(1), true);
            if (button == 0) carried = ItemStack.EMPTY;
            return;
        }
        if (slotId < 0) return;
        Slot slot = slots.get(slotId);
        ItemStack here = slot.getItem();
        if (here.isEmpty()) {
            if (!carried.isEmpty()) carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
        } else if (carried.isEmpty()) {
            carried = slot.safeTake(button == 0 ? here.getCount() : (here.getCount() + 1) / 2, player);
        } else if (ItemStack.isSameItemSameComponents(here, carried)) {
            if (slot.mayPlace(carried)) carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
            else if (slot.mayPickup(player)) {
                // A slot that takes nothing in (a result slot) adds its stack to the carried one if it fits.
                if (carried.getCount() + here.getCount() <= carried.getMaxStackSize())
                    carried.grow(slot.safeTake(here.getCount(), player).getCount());
            }
        } else if (slot.mayPlace(carried) && slot.mayPickup(player) && carried.getCount() <= slot.getMaxStackSize(carried)) {
            ItemStack old = here;
            slot.set(carried);
            carried = old;
            slot.onTake(player, old);
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
        slot.setChanged();
    }

    /**
     * Moves the stack into slots start..end-1 (backwards when reverse): first onto equal stacks,
     * then into the first empty slot that accepts it. The stack shrinks by what moved; true when any did.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack here = slot.getItem();
                if (here.isEmpty() || !ItemStack.isSameItemSameComponents(stack, here)) continue;
                int room = slot.getMaxStackSize(here) - here.getCount();
                if (room <= 0) continue;
                int n = Math.min(room, stack.getCount());
                stack.shrink(n);
                here.grow(n);
                slot.setChanged();
                moved = true;
            }
        }
        for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
            Slot slot = slots.get(reverse ? end - 1 - k : start + k);
            if (slot.hasItem() || !slot.mayPlace(stack)) continue;
            slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
            moved = true;
            break;
        }
        return moved;
    }
}
