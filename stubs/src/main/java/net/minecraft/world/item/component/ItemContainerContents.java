// Stand-in for Minecraft's ItemContainerContents: an immutable copy of a container's stacks.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());
    /** A list of {slot, item} for the non-empty slots. */
    public static final Codec<ItemContainerContents> CODEC = Codec.of(c -> {
        ListTag l = new ListTag();
        for (int i = 0; i < c.items.size(); i++) {
            if (c.items.get(i).isEmpty()) continue;
            CompoundTag e = new CompoundTag();
            e.putInt("slot", i);
            e.put("item", ItemStack.CODEC.write(c.items.get(i)));
            l.add(e);
        }
        return l;
    }, t -> {
        if (!(t instanceof ListTag l) || !l.isEmpty() && l.getElementType() != Tag.TAG_COMPOUND) return DataResult.error(() -> "Not a list: " + t);
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < l.size(); i++) {
            CompoundTag e = l.getCompound(i);
            int slot = e.getInt("slot");
            var stack = ItemStack.CODEC.read(e.get("item") == null ? new CompoundTag() : e.get("item"));
            if (stack.isError() || slot < 0 || slot > 255) return DataResult.error(() -> "Bad entry " + e);
            while (items.size() <= slot) items.add(ItemStack.EMPTY);
            items.set(slot, stack.result().orElseThrow());
        }
        return DataResult.success(new ItemContainerContents(items));
    });
    /**
     * The game sends the slots as a list of stacks with empty slots included, but this stub sends
     * CODEC's NBT form, which holds only the non-empty slots with their indices.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemContainerContents> STREAM_CODEC =
            StreamCodec.of(ByteBufCodecs.fromCodec(CODEC)::encode, ByteBufCodecs.fromCodec(CODEC)::decode);

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) { this.items = items; }

    /** Copies the stacks, dropping trailing empty slots. */
    public static ItemContainerContents fromItems(List<ItemStack> stacks) {
        int n = stacks.size();
        while (n > 0 && stacks.get(n - 1).isEmpty()) n--;
        if (n == 0) return EMPTY;
        List<ItemStack> copy = new ArrayList<>(n);
        for (int i = 0; i < n; i++) copy.add(stacks.get(i).copy());
        return new ItemContainerContents(copy);
    }

    /** Fills list from slot 0 with copies; slots past the stored ones become empty. */
    public void copyInto(NonNullList<ItemStack> list) {
        for (int i = 0; i < list.size(); i++) list.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
    }

    /** A copy of the stack in slot, empty past the stored slots. */
    public ItemStack getStackInSlot(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot).copy() : ItemStack.EMPTY; }

    @Override public boolean equals(Object o) {
        return o instanceof ItemContainerContents c && c.items.equals(items);
    }
    @Override public int hashCode() { return items.hashCode(); }
    @Override public String toString() { return "ItemContainerContents" + items; }
}
