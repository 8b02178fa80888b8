/*
 * Presents an essentia cell item stack as an AE2 storage cell. The constructor loads stored aspect
 * slots and the partition from the stack's custom data into in-memory arrays. insert, extract and
 * setPartition change only those arrays and mark them dirty; persist later rebuilds the stack's
 * data from them. With a save provider the write is left to that provider; without one it happens
 * at once. Creative cells ignore stored slots: every partitioned aspect is reported available in a
 * fixed large amount, nothing can be inserted, and extraction of a partitioned aspect always
 * succeeds in full.
 */
package dev.dalmetec.thaumicenergistics.me;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.cells.CellState;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;

import dev.dalmetec.thaumicenergistics.item.EssentiaCellItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;

/**
 * Reads/writes an ME essentia storage cell ({@link EssentiaCellItem}). Aspect data lives on the stack as custom NBT
 * ({@code thaumicenergistics_cell}: {@code Essentia#0..n}, {@code Partition}) and is written back on
 * {@link #persist()}. Capacity: {@code essentia units = 2 × bytes}, {@code max types = fixed per tier}.
 */
public final class EssentiaCellInventory implements StorageCell {

    static final String TAG = "thaumicenergistics_cell";
    static final String ESSENTIA = "Essentia#";
    static final String PARTITION = "Partition";

    /** Amount reported for each partitioned aspect of a creative cell. */
    public static final long CREATIVE_AMOUNT = 2_000_000_000L;

    private final ItemStack stack;
    private final EssentiaStorageType type;
    private final @Nullable ISaveProvider container;
    private final Aspect[] aspects;       // parallel arrays: aspects[i] holds a stored type in amounts[i]
    private final long[] amounts;
    private final List<Aspect> partition = new ArrayList<>();
    private long used;                    // total essentia units stored
    /**
     * True while the arrays match what is on the stack; saveChanges clears it and persist sets it
     * again, so repeated persist calls without changes do nothing.
     */
    private boolean persisted = true;

    public EssentiaCellInventory(ItemStack stack, EssentiaStorageType type, @Nullable ISaveProvider container) {
        this.stack = stack;
        this.type = type;
        this.container = container;
        // Slot arrays are sized to the tier's type limit, so only keys Essentia#0 up to
        // Essentia#(maxStoredTypes-1) are ever read.
        this.aspects = new Aspect[type.maxStoredTypes];
        this.amounts = new long[type.maxStoredTypes];

        CompoundTag data = data(stack);
        // stored slots (keyed by slot index)
        for (int i = 0; i < aspects.length; i++) {
            // Absent slot keys leave gaps; the slot index is kept so persist writes each aspect
            // back under the same key.
            if (!data.contains(ESSENTIA + i)) continue;
            CompoundTag slot = data.getCompound(ESSENTIA + i);
            Aspect a = Aspect.getAspect(slot.getString("AspectTag"));
            long amt = slot.getLong("Amount");
            // Unknown aspect tags and non-positive amounts are dropped here and vanish from the
            // stack on the next persist, because persist rebuilds the whole compound.
            if (a != null && amt > 0) {
                aspects[i] = a;
                amounts[i] = amt;
                used += amt;
            }
        }
        // partition (list of aspect tags)
        ListTag list = data.getList(PARTITION, Tag.TAG_STRING);
        for (Tag t : list) {
            Aspect a = Aspect.getAspect(t.getAsString());
            // Unknown tags and repeated aspects are skipped while the list order is kept.
            if (a != null && !partition.contains(a)) partition.add(a);
        }
    }

    static CompoundTag data(ItemStack stack) {
        // copyTag works on a copy, so reading never alters the stack; a stack without cell data
        // yields an empty compound, which loads as an empty, unpartitioned cell.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getCompound(TAG);
    }

    public EssentiaStorageType type() { return type; }

    public long getTotalBytes() { return type.capacity; }
    public long getTotalEssentia() { return getTotalBytes() * EssentiaKeyType.ESSENTIA_PER_BYTE; }
    /**
     * Bytes round up from the essentia total, e.g. used = 5 gives ceil(2.5) = 3 bytes; creative
     * cells always report 0.
     */
    public long getUsedBytes() { return type.creative() ? 0 : (long) Math.ceil(used / 2.0); }
    public long getFreeBytes() { return getTotalBytes() - getUsedBytes(); }
    public int getTotalTypes() { return type.maxStoredTypes; }

    public int getUsedTypes() {
        // Creative cells count their partitioned aspects as their stored types.
        if (type.creative()) return partition.size();
        int n = 0;
        for (Aspect a : aspects) if (a != null) n++;
        return n;
    }

    /**
     * Returns an unmodifiable copy, so the partition can only change through setPartition, which
     * also saves.
     */
    public List<Aspect> getPartition() { return List.copyOf(partition); }
    public boolean isPartitioned() { return !partition.isEmpty(); }

    public List<Object[]> getStored() {
        ArrayList<Object[]> out = new ArrayList<>();
        if (type.creative()) {
            // Creative cells list each partitioned aspect with amount 1 here, while
            // getAvailableStacks reports CREATIVE_AMOUNT to the network.
            for (Aspect a : partition) out.add(new Object[]{a, 1L});
            return out;
        }
        for (int i = 0; i < aspects.length; i++) if (aspects[i] != null) out.add(new Object[]{aspects[i], amounts[i]});
        return out;
    }

    @Override
    public CellState getStatus() {
        // FULL is checked before TYPES_FULL, so a cell that is out of both bytes and type slots
        // shows FULL; creative cells always show TYPES_FULL.
        if (type.creative()) return CellState.TYPES_FULL;
        if (getUsedBytes() == getTotalBytes()) return CellState.FULL;
        if (getUsedTypes() == getTotalTypes()) return CellState.TYPES_FULL;
        return used == 0 ? CellState.EMPTY : CellState.NOT_EMPTY;
    }

    @Override public double getIdleDrain() { return type.idleAEPowerDrain; }

    @Override
    public boolean isPreferredStorageFor(AEKey what, IActionSource source) {
        // Preference comes only from the partition; an unpartitioned cell prefers nothing.
        return what instanceof EssentiaKey k && partition.contains(k.getAspect());
    }

    /** Slot already holding {@code aspect}, or the first free slot, or -1 if the cell is full of other aspects. */
    private int slotFor(Aspect aspect) {
        // The loop notes the first gap but keeps scanning, so a slot already holding the aspect
        // wins: with aspects = [null, FIRE], FIRE maps to 1 and AIR to 0.
        int firstEmpty = -1;
        for (int i = 0; i < aspects.length; i++) {
            if (aspects[i] == null) { if (firstEmpty == -1) firstEmpty = i; }
            else if (aspects[i] == aspect) return i;
        }
        return firstEmpty;
    }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        // Creative cells accept no insertion; non-positive amounts and non-essentia keys also
        // return 0.
        if (type.creative() || amount <= 0 || !(what instanceof EssentiaKey k)) return 0;
        Aspect aspect = k.getAspect();
        // A partitioned cell takes only listed aspects; an unpartitioned one takes any aspect.
        if (isPartitioned() && !partition.contains(aspect)) return 0;

        // Capped by remaining essentia capacity: with 100 total, 90 used and 25 offered, 10 is
        // inserted.
        long inserted = Math.min(amount, getTotalEssentia() - used);
        if (inserted <= 0) return 0;
        int slot = slotFor(aspect);
        // -1 means every slot holds some other aspect, so a new aspect is refused even when bytes
        // remain.
        if (slot == -1) return 0;
        // SIMULATE returns the same amount without touching the arrays or saving.
        if (mode == Actionable.MODULATE) {
            aspects[slot] = aspect;
            amounts[slot] += inserted;
            used += inserted;
            saveChanges();
        }
        return inserted;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        if (amount <= 0 || !(what instanceof EssentiaKey k)) return 0;
        Aspect aspect = k.getAspect();
        // Creative cells hand over the full request for partitioned aspects without ever running
        // down.
        if (type.creative()) return partition.contains(aspect) ? amount : 0;

        int slot = slotFor(aspect);
        // slotFor can return a free slot, so the aspect check makes sure only a slot actually
        // holding this aspect is drained.
        if (slot == -1 || aspects[slot] != aspect) return 0;
        long removed = Math.min(amounts[slot], amount);
        if (mode == Actionable.MODULATE) {
            amounts[slot] -= removed;
            used -= removed;
            // A drained slot is cleared so another aspect can take it.
            if (amounts[slot] <= 0) { amounts[slot] = 0; aspects[slot] = null; }
            saveChanges();
        }
        return removed;
    }

    @Override
    public void getAvailableStacks(KeyCounter out) {
        if (type.creative()) {
            for (Aspect a : partition) out.add(EssentiaKey.of(a), CREATIVE_AMOUNT);
            return;
        }
        for (int i = 0; i < aspects.length; i++) if (aspects[i] != null) out.add(EssentiaKey.of(aspects[i]), amounts[i]);
    }

    public void setPartition(List<Aspect> list) {
        partition.clear();
        // Null and repeated entries are skipped. Stored essentia of aspects left out of the new
        // list stays; the partition only limits later inserts.
        for (Aspect a : list) if (a != null && !partition.contains(a)) partition.add(a);
        saveChanges();
    }

    private void saveChanges() {
        // The flag is cleared before handing off, so a later persist call from the provider
        // actually writes.
        persisted = false;
        if (container != null) container.saveChanges();
        else persist();
    }

    @Override
    public void persist() {
        if (persisted) return;
        CompoundTag cellData = new CompoundTag();
        for (int i = 0; i < aspects.length; i++) {
            // Empty slots are omitted while the others keep their index keys, so gaps survive a
            // save and reload.
            if (aspects[i] == null || amounts[i] <= 0) continue;
            CompoundTag slot = new CompoundTag();
            slot.putString("AspectTag", aspects[i].getTag());
            slot.putLong("Amount", amounts[i]);
            cellData.put(ESSENTIA + i, slot);
        }
        if (!partition.isEmpty()) {
            ListTag list = new ListTag();
            for (Aspect a : partition) list.add(StringTag.valueOf(a.getTag()));
            cellData.put(PARTITION, list);
        }
        // Only the cell key inside custom data is replaced; when nothing is stored and there is no
        // partition the key is removed, leaving other custom data untouched.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            if (cellData.isEmpty()) tag.remove(TAG);
            else tag.put(TAG, cellData);
        });
        persisted = true;
    }

    @Override
    public Component getDescription() {
        return stack.getHoverName();
    }

    @Override
    public boolean canFitInsideCell() {
        // Only a cell with no essentia and no partition may be stored inside another cell.
        return used == 0 && partition.isEmpty();
    }

    /** Create an inventory handle for an essentia cell stack, or null if it isn't one. */
    public static @Nullable EssentiaCellInventory of(ItemStack stack, @Nullable ISaveProvider container) {
        // The storage tier comes from the cell item itself, so all capacity and type limits follow
        // the item.
        return stack.getItem() instanceof EssentiaCellItem cell
                ? new EssentiaCellInventory(stack, cell.type, container)
                : null;
    }
}
