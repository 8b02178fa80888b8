// Stand-in for AE2's StorageCells: only the members this mod calls.
package appeng.api.storage;

import appeng.api.storage.cells.ICellHandler;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** The registered cell handlers; a cell stack is opened by the first handler that claims it. */
public final class StorageCells {
    private static final List<ICellHandler> HANDLERS = new CopyOnWriteArrayList<>();

    private StorageCells() {}

    public static synchronized void addCellHandler(ICellHandler handler) {
        if (HANDLERS.contains(handler)) throw new IllegalArgumentException("Cell handler already registered: " + handler);
        HANDLERS.add(handler);
    }

    public static boolean isCellHandled(ItemStack stack) { return getHandler(stack) != null; }

    @Nullable
    public static ICellHandler getHandler(ItemStack stack) {
        if (stack.isEmpty()) return null;
        for (ICellHandler h : HANDLERS) if (h.isCell(stack)) return h;
        return null;
    }

    @Nullable
    public static StorageCell getCellInventory(ItemStack stack, @Nullable ISaveProvider host) {
        ICellHandler h = getHandler(stack);
        return h == null ? null : h.getCellInventory(stack, host);
    }
}
