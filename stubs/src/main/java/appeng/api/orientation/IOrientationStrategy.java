// Stand-in for AE2's IOrientationStrategy: only the members this mod calls.
package appeng.api.orientation;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/** How a block keeps its facing in its block state. */
public interface IOrientationStrategy {
    /** The state turned to {@code facing}, or unchanged when this strategy cannot face that way. */
    BlockState setFacing(BlockState state, Direction facing);

    static IOrientationStrategy get(BlockState state) {
        return state.getBlock() instanceof IOrientableBlock b ? b.getOrientationStrategy() : OrientationStrategies.none();
    }
}
