// Stand-in for AE2's BasicCellHandler: only the members this mod calls.
package appeng.me.cells;

import appeng.api.storage.cells.ICellHandler;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;
import appeng.items.storage.BasicStorageCell;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

/** Opens AE2's own item and fluid cells. */
public final class BasicCellHandler implements ICellHandler {
    public static final BasicCellHandler INSTANCE = new BasicCellHandler();

    private BasicCellHandler() { }

    @Override
    public boolean isCell(ItemStack stack) { return stack.getItem() instanceof BasicStorageCell; }

    @Nullable
    @Override
    public StorageCell getCellInventory(ItemStack stack, @Nullable ISaveProvider container) {
        return isCell(stack) ? new BasicCellInventory(stack, container) : null;
    }
}
