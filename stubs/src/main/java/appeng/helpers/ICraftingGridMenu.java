// Stand-in for AE2's ICraftingGridMenu: only the members this mod calls.
package appeng.helpers;

import appeng.api.inventories.InternalInventory;

/** A menu with a crafting grid that recipe transfer can fill. */
public interface ICraftingGridMenu {
    InternalInventory getCraftingMatrix();
}
