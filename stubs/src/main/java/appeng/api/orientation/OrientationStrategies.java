// Stand-in for AE2's OrientationStrategies: only the members this mod calls.
package appeng.api.orientation;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

import org.jetbrains.annotations.Nullable;

public final class OrientationStrategies {
    private OrientationStrategies() {}

    /** Facing kept in one direction property (none: the block cannot turn). */
    private record Facing(@Nullable DirectionProperty property) implements IOrientationStrategy {
        @Override
        public BlockState setFacing(BlockState state, Direction facing) {
            return property != null && state.hasProperty(property) && property.getPossibleValues().contains(facing)
                    ? state.setValue(property, facing) : state;
        }
    }

    private static final IOrientationStrategy NONE = new Facing(null);
    private static final IOrientationStrategy HORIZONTAL = new Facing(HorizontalDirectionalBlock.FACING);

    public static IOrientationStrategy none() { return NONE; }

    public static IOrientationStrategy horizontalFacing() { return HORIZONTAL; }
}
