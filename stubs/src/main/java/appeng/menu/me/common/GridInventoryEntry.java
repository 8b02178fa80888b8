// Stand-in for AE2's GridInventoryEntry: only the members this mod calls.
package appeng.menu.me.common;

import appeng.api.stacks.AEKey;

/** One key of the grid with its stored amount. */
public class GridInventoryEntry {
    private final AEKey what;
    private final long storedAmount;

    public GridInventoryEntry(AEKey what, long storedAmount) {
        this.what = what;
        this.storedAmount = storedAmount;
    }

    public AEKey getWhat() { return what; }
    public long getStoredAmount() { return storedAmount; }
}
