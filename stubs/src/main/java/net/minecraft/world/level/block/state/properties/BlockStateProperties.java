// Stand-in for Minecraft's BlockStateProperties: only the properties this mod names.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final DirectionProperty FACING = new DirectionProperty("facing", Direction.values());
    public static final DirectionProperty HORIZONTAL_FACING = new DirectionProperty("facing",
            Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);

    private BlockStateProperties() {}
}
