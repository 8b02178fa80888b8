// Stand-in for AE2's IStorageProvider: only the members this mod calls.
package appeng.api.storage;

import appeng.api.networking.IGridNodeService;
import appeng.api.networking.IManagedGridNode;

/** A node service that mounts storage into its grid's storage service. */
public interface IStorageProvider extends IGridNodeService {
    void mountInventories(IStorageMounts mounts);

    /** Asks the grid of {@code node} to mount this node's storage again. */
    static void requestUpdate(IManagedGridNode node) {
        node.ifPresent((grid, n) -> grid.getStorageService().refreshNodeStorageProvider(n));
    }
}
