// Stand-in for AE2's ITerminalHost: only the members this mod calls.
package appeng.api.storage;

import appeng.api.util.KeyTypeSelection;

/** Something a terminal menu shows the storage of. */
public interface ITerminalHost {
    MEStorage getInventory();

    KeyTypeSelection getKeyTypeSelection();
}
