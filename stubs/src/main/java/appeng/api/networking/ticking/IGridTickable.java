// Stand-in for AE2's IGridTickable: only the members this mod calls.
package appeng.api.networking.ticking;

import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeService;

public interface IGridTickable extends IGridNodeService {
    TickingRequest getTickingRequest(IGridNode node);

    TickRateModulation tickingRequest(IGridNode node, int ticksSinceLastCall);
}
