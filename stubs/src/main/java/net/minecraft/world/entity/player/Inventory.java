// Stand-in for Minecraft's Inventory: 36 main slots (0..8 the hotbar), 4 armour slots and the offhand,
// in that order as container slots 0..40.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int SLOT_OFFHAND = 40;
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public final Player player;
    /** The hotbar slot in hand, 0..8. */
    public int selected;

    public Inventory(Player player) { this.player = player; }

    /**
     * Minecraft returns EMPTY when selected is outside 0..8; this stub reads items.get(selected)
     * with no check.
     */
    public ItemStack getSelected() { return items.get(selected); }

    @Override public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }

    @Override
    public ItemStack getItem(int slot) {
        for (var list : compartments) {
            if (slot < list.size()) return slot >= 0 ? list.get(slot) : ItemStack.EMPTY;
            slot -= list.size();
        }
        return ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        for (var list : compartments) {
            if (slot < list.size()) {
                if (slot >= 0) list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack s = getItem(slot);
        return s.isEmpty() || amount <= 0 ? ItemStack.EMPTY : s.split(amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return s;
    }

    /**
     * Does nothing; Minecraft's Inventory counts each change here in timesChanged.
     */
    @Override public void setChanged() {}

    public void clearContent() {
        for (var list : compartments) list.clear();
    }

    public int countItem(Item item) {
        int n = 0;
        for (var list : compartments) for (ItemStack s : list) if (s.is(item)) n += s.getCount();
        return n;
    }

    /**
     * Puts the stack into the main slots: first onto equal stacks, then into empty slots. The stack
     * shrinks by what went in; true when all of it did.
     */
    public boolean add(ItemStack stack) {
        // Unlike Minecraft, the selected slot and the offhand get no first turn at merging. A
        // creative player's leftover is not cleared with a true result either.
        if (stack.isEmpty()) return false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++)
            for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
                ItemStack here = items.get(i);
                if (pass == 0 && !here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                    int move = Math.min(stack.getCount(), Math.min(getMaxStackSize(), here.getMaxStackSize()) - here.getCount());
                    if (move > 0) {
                        here.grow(move);
                        stack.shrink(move);
                    }
                } else if (pass == 1 && here.isEmpty()) {
                    items.set(i, stack.split(Math.min(stack.getCount(), Math.min(getMaxStackSize(), stack.getMaxStackSize()))));
                }
            }
        return stack.isEmpty();
    }

    /** Adds the stack; what does not fit is dropped at the player. */
    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack) && !stack.isEmpty()) player.drop(stack, false);
    }
}
