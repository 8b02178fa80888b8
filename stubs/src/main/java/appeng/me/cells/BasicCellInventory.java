// Stand-in for AE2's BasicCellInventory: only the members this mod calls.
package appeng.me.cells;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyTypes;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.cells.CellState;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;
import appeng.items.storage.BasicStorageCell;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import org.jetbrains.annotations.Nullable;

/**
 * The contents of a basic cell, read from the stack's custom data ("keys": each key's type "#t",
 * its fields and amount "#n"). Changes are written back by persist(); the holder is told first.
 */
public class BasicCellInventory implements StorageCell {
    private final ItemStack stack;
    private final BasicStorageCell cell;
    @Nullable private final ISaveProvider container;
    private final KeyCounter stored = new KeyCounter();
    private boolean dirty;

    BasicCellInventory(ItemStack stack, @Nullable ISaveProvider container) {
        this.stack = stack;
        this.cell = (BasicStorageCell) stack.getItem();
        this.container = container;
        ListTag list = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getList("keys", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            var tag = list.getCompound(i);
            var type = AEKeyTypes.get(ResourceLocation.parse(tag.getString("#t")));
            if (type != null) type.codec().decode(tag).result().ifPresent(k -> stored.add(k, tag.getLong("#n")));
        }
    }

    private long total() {
        long n = 0;
        for (var e : stored) n += e.getLongValue();
        return n;
    }

    private int types() {
        int n = 0;
        for (var e : stored) n++;
        return n;
    }

    private long usedBytes() {
        int perByte = cell.getKeyType().getAmountPerByte();
        return (long) types() * cell.getBytesPerType() + (total() + perByte - 1) / perByte;
    }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        // Only the key type is checked before inserting; this stub has no partition list, upgrade
        // cards or void card, unlike AE2's basic cell.
        if (amount <= 0 || what.getType() != cell.getKeyType()) return 0;
        boolean known = stored.get(what) > 0;
        if (!known && types() >= cell.getTotalTypes()) return 0;
        long freeBytes = cell.getBytes() - usedBytes() - (known ? 0 : cell.getBytesPerType());
        int perByte = cell.getKeyType().getAmountPerByte();
        long spare = (perByte - total() % perByte) % perByte;
        long fit = Math.max(0, Math.min(amount, freeBytes * perByte + spare));
        if (fit > 0 && mode == Actionable.MODULATE) {
            stored.add(what, fit);
            changed();
        }
        return fit;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        long taken = Math.max(0, Math.min(amount, stored.get(what)));
        if (taken > 0 && mode == Actionable.MODULATE) {
            stored.add(what, -taken);
            stored.removeZeros();
            changed();
        }
        return taken;
    }

    private void changed() {
        dirty = true;
        if (container != null) container.saveChanges();
    }

    @Override
    public void getAvailableStacks(KeyCounter out) { for (var e : stored) out.add(e.getKey(), e.getLongValue()); }

    @Override
    public Component getDescription() { return stack.getHoverName(); }

    @Override
    public CellState getStatus() {
        if (stored.isEmpty()) return CellState.EMPTY;
        if (usedBytes() >= cell.getBytes()) return CellState.FULL;
        return types() >= cell.getTotalTypes() ? CellState.TYPES_FULL : CellState.NOT_EMPTY;
    }

    @Override
    public double getIdleDrain() { return cell.getIdleDrain(); }

    @Override
    public void persist() {
        if (!dirty) return;
        ListTag list = new ListTag();
        for (var e : stored) {
            var tag = new CompoundTag();
            tag.putString("#t", e.getKey().getType().getId().toString());
            encode(e.getKey().getType().codec(), e.getKey(), tag);
            tag.putLong("#n", e.getLongValue());
            list.add(tag);
        }
        CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> t.put("keys", list));
        dirty = false;
    }

    @SuppressWarnings("unchecked")
    private static <K extends AEKey> void encode(MapCodec<K> codec, AEKey key, CompoundTag into) { codec.encode((K) key, into); }
}
