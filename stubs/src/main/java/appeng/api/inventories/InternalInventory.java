// Stand-in for AE2's InternalInventory: only the members this mod calls.
package appeng.api.inventories;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A fixed number of item slots; iterating yields the non-empty stacks. */
public interface InternalInventory extends Iterable<ItemStack> {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    /** Sets the slot without any checks. */
    void setItemDirect(int slot, ItemStack stack);

    default boolean isItemValid(int slot, ItemStack stack) { return true; }

    default int getSlotLimit(int slot) { return 64; }

    /** @return what did not fit */
    private ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        // insertItem and extractItem are private here, so outside code reaches them only through
        // addItems and the Container view. AE2 declares both as public members that callers use
        // directly.
        if (stack.isEmpty() || !isItemValid(slot, stack)) return stack;
        ItemStack current = getStackInSlot(slot);
        if (!current.isEmpty() && !ItemStack.isSameItemSameComponents(current, stack)) return stack;
        int room = Math.min(getSlotLimit(slot), stack.getMaxStackSize()) - current.getCount();
        int moved = Math.min(room, stack.getCount());
        if (moved <= 0) return stack;
        if (!simulate) setItemDirect(slot, stack.copyWithCount(current.getCount() + moved));
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    /** @return what was taken */
    private ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack current = getStackInSlot(slot);
        int taken = Math.min(amount, current.getCount());
        if (taken <= 0) return ItemStack.EMPTY;
        if (!simulate) setItemDirect(slot, current.getCount() == taken ? ItemStack.EMPTY : current.copyWithCount(current.getCount() - taken));
        return current.copyWithCount(taken);
    }

    /** Inserts into the slots in order; @return what did not fit */
    default ItemStack addItems(ItemStack stack) {
        ItemStack left = stack.copy();
        for (int i = 0; i < getSlots() && !left.isEmpty(); i++) left = insertItem(i, left, false);
        return left;
    }

    default void clear() {
        for (int i = 0; i < getSlots(); i++) setItemDirect(i, ItemStack.EMPTY);
    }

    @Override
    default Iterator<ItemStack> iterator() {
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < getSlots(); i++) if (!getStackInSlot(i).isEmpty()) out.add(getStackInSlot(i));
        return out.iterator();
    }

    /** A vanilla Container view onto these slots. */
    default Container toContainer() {
        InternalInventory inv = this;
        return new Container() {
            @Override public int getContainerSize() { return inv.getSlots(); }
            @Override public ItemStack getItem(int slot) { return inv.getStackInSlot(slot); }
            @Override public ItemStack removeItem(int slot, int amount) { return inv.extractItem(slot, amount, false); }

            @Override
            public ItemStack removeItemNoUpdate(int slot) {
                ItemStack s = inv.getStackInSlot(slot);
                inv.setItemDirect(slot, ItemStack.EMPTY);
                return s;
            }

            @Override public void setItem(int slot, ItemStack stack) { inv.setItemDirect(slot, stack); }
            @Override public void setChanged() {}
            @Override public int getMaxStackSize() { return inv.getSlots() == 0 ? 64 : inv.getSlotLimit(0); }
            @Override public boolean canPlaceItem(int slot, ItemStack stack) { return inv.isItemValid(slot, stack); }
        };
    }
}
