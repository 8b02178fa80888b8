// Stand-in for AE2's ICellHandler: only the members this mod calls.
package appeng.api.storage.cells;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public interface ICellHandler {
    boolean isCell(ItemStack stack);

    @Nullable
    StorageCell getCellInventory(ItemStack stack, @Nullable ISaveProvider container);
}
