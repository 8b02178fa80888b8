// Stand-in for AE2's IGridNode: only the members this mod calls.
package appeng.api.networking;

import java.util.Set;

import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

public interface IGridNode {
    /** The grid, or null while the node is on none. */
    @Nullable
    IGrid getGrid();

    /** On a grid that has power. */
    boolean isActive();

    /** The sides on which this node is connected to a neighbouring block's node. */
    Set<Direction> getConnectedSides();
}
