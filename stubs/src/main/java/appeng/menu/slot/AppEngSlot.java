// Stand-in for AE2's AppEngSlot: only the members this mod calls.
package appeng.menu.slot;

import appeng.api.inventories.InternalInventory;
import net.minecraft.world.inventory.Slot;

/** A menu slot over one slot of an internal inventory; the screen style positions it. */
public class AppEngSlot extends Slot {
    public AppEngSlot(InternalInventory inv, int invSlot) { super(inv.toContainer(), invSlot, 0, 0); }
}
