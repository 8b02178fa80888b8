// Stand-in for AE2's IStorageService: only the members this mod calls.
package appeng.api.networking.storage;

import appeng.api.networking.IGridNode;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.IStorageProvider;
import appeng.api.storage.MEStorage;

/** The grid's storage: everything its nodes (and global providers) mount. */
public interface IStorageService {
    /** Routes insert/extract/listing over the mounted storage. */
    MEStorage getInventory();

    /** What the mounted storage holds, totalled per key. */
    KeyCounter getCachedInventory();

    void addGlobalStorageProvider(IStorageProvider provider);

    void refreshNodeStorageProvider(IGridNode node);
}
