// Stand-in for AE2's IGridConnectedBlockEntity: only the members this mod calls.
package appeng.me.helpers;

import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionHost;
import net.minecraft.core.Direction;
import org.jetbrains.annotations.Nullable;

/** A block entity whose main grid node is its in-world node on every side. */
public interface IGridConnectedBlockEntity extends IInWorldGridNodeHost, IActionHost {
    IManagedGridNode getMainNode();

    @Nullable
    @Override
    default IGridNode getActionableNode() { return getMainNode().getNode(); }

    @Nullable
    @Override
    default IGridNode getGridNode(@Nullable Direction dir) { return getMainNode().getNode(); }
}
