// Stand-in for AE2's UpgradeInventories: only the members this mod calls.
package appeng.api.upgrades;

import appeng.api.ids.AEComponents;

import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.ItemLike;

/** Upgrade inventories for machines (kept in memory, saved by the machine) and for items (kept on the stack). */
public final class UpgradeInventories {
    private UpgradeInventories() {}

    /** Cards kept in the stack's upgrades component; {@code changed} runs after each change. */
    public static IUpgradeInventory forItem(ItemStack stack, int maxUpgrades, BiConsumer<ItemStack, IUpgradeInventory> changed) {
        Slots inv = new Slots(stack.getItem(), maxUpgrades) {
            @Override
            void onChanged() {
                stack.set(AEComponents.UPGRADES, ItemContainerContents.fromItems(Arrays.asList(slots)));
                changed.accept(stack, this);
            }
        };
        NonNullList<ItemStack> stored = NonNullList.withSize(maxUpgrades, ItemStack.EMPTY);
        stack.getOrDefault(AEComponents.UPGRADES, ItemContainerContents.EMPTY).copyInto(stored);
        stored.toArray(inv.slots);
        return inv;
    }

    public static IUpgradeInventory forMachine(ItemLike machineType, int maxUpgrades, Runnable changed) {
        return new Slots(machineType.asItem(), maxUpgrades) {
            @Override
            void onChanged() { changed.run(); }
        };
    }

    private abstract static class Slots implements IUpgradeInventory {
        final Item owner;
        final ItemStack[] slots;

        Slots(Item owner, int size) {
            this.owner = owner;
            this.slots = new ItemStack[size];
            Arrays.fill(slots, ItemStack.EMPTY);
        }

        abstract void onChanged();

        @Override public int getSlots() { return slots.length; }
        @Override public ItemStack getStackInSlot(int slot) { return slots[slot]; }

        @Override
        public void setItemDirect(int slot, ItemStack stack) {
            slots[slot] = stack;
            onChanged();
        }

        @Override public int getSlotLimit(int slot) { return 1; }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            int max = Upgrades.getMaxInstallable(stack.getItem(), owner);
            int others = 0;
            for (int i = 0; i < slots.length; i++) if (i != slot && slots[i].is(stack.getItem())) others++;
            return others < max;
        }

        @Override
        public int getInstalledUpgrades(ItemLike card) {
            int n = 0;
            for (ItemStack s : slots) if (s.is(card.asItem())) n += s.getCount();
            return n;
        }

        /**
         * The registries argument is ignored in this stub, unlike AE2's own upgrade inventory,
         * which uses it to read and write the stored stacks.
         */
        @Override
        public void readFromNBT(CompoundTag data, String subtag, HolderLookup.Provider registries) {
            NonNullList<ItemStack> stored = NonNullList.withSize(slots.length, ItemStack.EMPTY);
            if (data.contains(subtag)) {
                ItemContainerContents.CODEC.read(data.get(subtag)).result().orElse(ItemContainerContents.EMPTY).copyInto(stored);
            }
            stored.toArray(slots);
        }

        /**
         * Here too the registries argument goes unused, unlike in AE2.
         */
        @Override
        public void writeToNBT(CompoundTag data, String subtag, HolderLookup.Provider registries) {
            data.put(subtag, ItemContainerContents.CODEC.write(ItemContainerContents.fromItems(List.of(slots))));
        }
    }
}
