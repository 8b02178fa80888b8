// Stand-in for AE2's DriveBlockEntity: only the members this mod calls.
package appeng.blockentity.storage;

import appeng.api.storage.IStorageMounts;
import appeng.api.storage.IStorageProvider;
import appeng.api.storage.StorageCells;
import appeng.api.storage.cells.StorageCell;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.util.inv.AppEngInternalInventory;
import appeng.util.inv.InternalInventoryHost;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Ten cell slots; each cell is mounted into the grid's storage. */
public class DriveBlockEntity extends AENetworkedBlockEntity implements IStorageProvider, InternalInventoryHost {
    private final AppEngInternalInventory inv = new AppEngInternalInventory(this, 10, 1);
    private final StorageCell[] cells = new StorageCell[10];

    public DriveBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        inv.setFilter((slot, stack) -> StorageCells.isCellHandled(stack));
        getMainNode().setIdlePowerUsage(2).addService(IStorageProvider.class, this);
    }

    public AppEngInternalInventory getInternalInventory() { return inv; }

    @Override
    public void mountInventories(IStorageMounts mounts) {
        for (int i = 0; i < cells.length; i++) {
            var stack = inv.getStackInSlot(i);
            var cell = cells[i] = stack.isEmpty() ? null : StorageCells.getCellInventory(stack, this::persistCells);
            // Always priority 0 here; AE2 mounts with the drive's own priority, which players set
            // in its menu.
            if (cell != null) mounts.mount(cell, 0);
        }
    }

    /** Writes the cells' contents back into their stacks. */
    private void persistCells() {
        for (var cell : cells) if (cell != null) cell.persist();
        saveChanges();
    }

    @Override
    public void onChangeInventory(AppEngInternalInventory inv, int slot) {
        saveChanges();
        IStorageProvider.requestUpdate(getMainNode());
    }

    @Override
    public void saveChangedInventory(AppEngInternalInventory inv) { saveChanges(); }

    @Override
    public void loadTag(CompoundTag data, HolderLookup.Provider registries) {
        super.loadTag(data, registries);
        inv.readFromNBT(data, "inv", registries);
    }

    @Override
    public void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
        inv.writeToNBT(data, "inv", registries);
    }

    @Override
    public void addAdditionalDrops(Level level, BlockPos pos, List<ItemStack> drops) {
        for (var stack : inv) if (!stack.isEmpty()) drops.add(stack.copy());
    }
}
