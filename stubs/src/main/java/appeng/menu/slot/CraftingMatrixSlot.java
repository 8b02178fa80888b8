// Stand-in for AE2's CraftingMatrixSlot: only the members this mod calls.
package appeng.menu.slot;

import appeng.api.inventories.InternalInventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** A crafting grid slot: every change tells the menu, which recomputes its result. */
public class CraftingMatrixSlot extends AppEngSlot {
    private final AbstractContainerMenu menu;

    public CraftingMatrixSlot(AbstractContainerMenu menu, InternalInventory inv, int invSlot) {
        super(inv, invSlot);
        this.menu = menu;
    }

    @Override
    public void setChanged() {
        super.setChanged();
        menu.slotsChanged(container);
    }
}
