// Stand-in for AE2's IStackWatcher: only the members this mod calls.
package appeng.api.networking;

import appeng.api.stacks.AEKey;

/** The keys a storage watcher node wants change reports for. */
public interface IStackWatcher {
    void add(AEKey what);

    void reset();
}
