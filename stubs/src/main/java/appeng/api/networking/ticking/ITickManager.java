// Stand-in for AE2's ITickManager: only the members this mod calls.
package appeng.api.networking.ticking;

import appeng.api.networking.IGridNode;

public interface ITickManager {
    boolean wakeDevice(IGridNode node);
}
