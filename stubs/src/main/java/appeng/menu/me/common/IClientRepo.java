// Stand-in for AE2's IClientRepo: only the members this mod calls.
package appeng.menu.me.common;

import java.util.Set;

/** The grid entries a terminal menu shows. */
public interface IClientRepo {
    Set<GridInventoryEntry> getAllEntries();
}
