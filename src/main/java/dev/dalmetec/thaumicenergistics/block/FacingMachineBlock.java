/*
 * Adds a horizontal facing property to MachineBlock, defaulting to NORTH. On placement the block
 * faces back toward the player: a player looking north places it facing south. The property is
 * added to the state definition during Block construction, which is why registerDefaultState can
 * already set it in the constructor.
 */
package dev.dalmetec.thaumicenergistics.block;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/** {@link MachineBlock} plus a horizontal facing that points toward the placing player. */
public class FacingMachineBlock<T extends BlockEntity> extends MachineBlock<T> {

    public FacingMachineBlock(BlockBehaviour.Properties properties, BiFunction<BlockPos, BlockState, T> factory,
            String title) {
        super(properties, factory, title);
        registerDefaultState(stateDefinition.any().setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HorizontalDirectionalBlock.FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // getHorizontalDirection is the way the placer is looking, so its opposite turns the
        // block's front toward them.
        return defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, ctx.getHorizontalDirection().getOpposite());
    }
}
