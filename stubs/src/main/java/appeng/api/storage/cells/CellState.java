// Stand-in for AE2's CellState: only the members this mod calls.
package appeng.api.storage.cells;

public enum CellState {
    EMPTY, NOT_EMPTY, TYPES_FULL, FULL
}
