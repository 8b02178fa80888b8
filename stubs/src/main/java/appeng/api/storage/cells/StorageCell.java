// Stand-in for AE2's StorageCell: only the members this mod calls.
package appeng.api.storage.cells;

import appeng.api.storage.MEStorage;

/** The opened inventory of a storage cell stack. */
public interface StorageCell extends MEStorage {
    CellState getStatus();

    double getIdleDrain();

    /** Writes pending changes back to the cell stack. */
    void persist();

    default boolean canFitInsideCell() { return false; }
}
