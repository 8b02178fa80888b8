// Stand-in for AE2's AppEngInternalInventory: only the members this mod calls.
package appeng.util.inv;

import appeng.api.inventories.InternalInventory;
import java.util.function.BiPredicate;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import org.jetbrains.annotations.Nullable;

/** N slots with a per-slot stack limit and an optional filter; every change tells the host. */
public class AppEngInternalInventory implements InternalInventory {
    private final NonNullList<ItemStack> stacks;
    private final int maxStack;
    @Nullable private final InternalInventoryHost host;
    @Nullable private BiPredicate<Integer, ItemStack> filter;

    public AppEngInternalInventory(@Nullable InternalInventoryHost host, int size) { this(host, size, 64); }

    public AppEngInternalInventory(@Nullable InternalInventoryHost host, int size, int maxStack) {
        this.host = host;
        this.stacks = NonNullList.withSize(size, ItemStack.EMPTY);
        this.maxStack = maxStack;
    }

    /** Only stacks the filter allows can be inserted. */
    public void setFilter(BiPredicate<Integer, ItemStack> filter) { this.filter = filter; }

    @Override
    public int getSlots() { return stacks.size(); }

    @Override
    public int getSlotLimit(int slot) { return maxStack; }

    @Override
    public ItemStack getStackInSlot(int slot) { return stacks.get(slot); }

    @Override
    public void setItemDirect(int slot, ItemStack stack) {
        stacks.set(slot, stack);
        if (host != null) {
            host.onChangeInventory(this, slot);
            host.saveChangedInventory(this);
        }
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) { return filter == null || filter.test(slot, stack); }

    public void writeToNBT(CompoundTag data, String name, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (var stack : stacks) list.add(stack.saveOptional(registries));
        data.put(name, list);
    }

    public void readFromNBT(CompoundTag data, String name, HolderLookup.Provider registries) {
        ListTag list = data.getList(name, Tag.TAG_COMPOUND);
        for (int i = 0; i < getSlots(); i++)
            stacks.set(i, i < list.size() ? ItemStack.parseOptional(registries, list.getCompound(i)) : ItemStack.EMPTY);
    }

    public ItemContainerContents toItemContainerContents() { return ItemContainerContents.fromItems(stacks); }

    /** Loads without telling the host. */
    public void fromItemContainerContents(ItemContainerContents contents) {
        for (int i = 0; i < getSlots(); i++) stacks.set(i, ItemStack.EMPTY);
        contents.copyInto(stacks);
    }
}
