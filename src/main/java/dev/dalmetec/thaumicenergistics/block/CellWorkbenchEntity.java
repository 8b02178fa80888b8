/*
 * Block entity that holds one Essentia Cell in a one-slot container and edits that cell's
 * partition list through EssentiaCellInventory. Each edit copies the current partition, applies a
 * change, writes it back, and then marks the container changed. The container's listener marks the
 * block entity dirty, so the cell is saved under "EssentiaCell" and reloaded from that key.
 */
package dev.dalmetec.thaumicenergistics.block;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.item.EssentiaCellItem;
import dev.dalmetec.thaumicenergistics.me.EssentiaCellInventory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.api.aspects.Aspect;

/** Holds one Essentia Cell in a small inventory and edits its partition directly. */
public final class CellWorkbenchEntity extends BlockEntity {
    /**
     * The slot accepts only EssentiaCellItem stacks, one at a time.
     */
    public final SimpleContainer inventory = new SimpleContainer(1) {
        @Override public boolean canPlaceItem(int slot, ItemStack stack) { return stack.getItem() instanceof EssentiaCellItem; }
        @Override public int getMaxStackSize() { return 1; }
    };

    public CellWorkbenchEntity(BlockPos pos, BlockState state) {
        super(ThaumicEnergistics.CELL_WORKBENCH_ENTITY.get(), pos, state);
        inventory.addListener(c -> setChanged());
    }

    public ItemStack cell() { return inventory.getItem(0); }
    /**
     * A null inventory (no readable cell) yields an empty list, so callers never receive null.
     */
    public List<Aspect> partition() { EssentiaCellInventory inv = EssentiaCellInventory.of(cell(), null); return inv == null ? List.of() : inv.getPartition(); }

    /**
     * The change receives a mutable copy, so it may mutate it in place or return a new list.
     * Nothing happens when no cell inventory can be built. The final setChanged reaches the block
     * entity through the listener.
     */
    private void edit(UnaryOperator<List<Aspect>> change) {
        EssentiaCellInventory inv = EssentiaCellInventory.of(cell(), null);
        if (inv == null) return;
        inv.setPartition(change.apply(new ArrayList<>(inv.getPartition())));
        inventory.setChanged();
    }
    public boolean add(Aspect aspect) {
        // Rejects duplicates and caps the partition at 63 entries, so with 63 aspects already
        // listed, a 64th returns false.
        if (cell().isEmpty() || partition().contains(aspect) || partition().size() >= 63) return false;
        edit(list -> { list.add(aspect); return list; });
        return true;
    }
    public void remove(Aspect aspect) { edit(list -> { list.remove(aspect); return list; }); }
    /**
     * Keeps the position: [A,B,C] with B→D becomes [A,D,C]. It is skipped when from is absent or
     * to is already present, so B→C leaves the list unchanged.
     */
    public void replace(Aspect from, Aspect to) { edit(list -> { int i = list.indexOf(from); if (i >= 0 && !list.contains(to)) list.set(i, to); return list; }); }
    public void clear() { edit(list -> new ArrayList<>()); }
    public void toContents() {
        EssentiaCellInventory inv = EssentiaCellInventory.of(cell(), null);
        if (inv == null) return;
        ArrayList<Aspect> stored = new ArrayList<>();
        // The first element of each stored entry is taken as its aspect, so the partition follows
        // the order getStored returns.
        for (Object[] entry : inv.getStored()) stored.add((Aspect) entry[0]);
        edit(list -> stored);
    }

    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (!cell().isEmpty()) tag.put("EssentiaCell", cell().save(registries));
    }

    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key empties the slot instead of keeping whatever was there before loading.
        inventory.setItem(0, tag.contains("EssentiaCell") ? ItemStack.parseOptional(registries, tag.getCompound("EssentiaCell")) : ItemStack.EMPTY);
    }
}
