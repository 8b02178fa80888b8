// Stand-in for AE2's ISaveProvider: only the members this mod calls.
package appeng.api.storage.cells;

/** The holder of a cell (a drive, a workbench) that persists it when told to. */
public interface ISaveProvider {
    void saveChanges();
}
