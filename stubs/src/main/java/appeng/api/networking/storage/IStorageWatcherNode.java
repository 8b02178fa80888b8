// Stand-in for AE2's IStorageWatcherNode: only the members this mod calls.
package appeng.api.networking.storage;

import appeng.api.networking.IGridNodeService;
import appeng.api.networking.IStackWatcher;
import appeng.api.stacks.AEKey;

/** A node service told when the stored amount of a watched key changes. */
public interface IStorageWatcherNode extends IGridNodeService {
    void updateWatcher(IStackWatcher newWatcher);

    void onStackChange(AEKey what, long amount);
}
