/*
 * Builds a block whose entity is a new CellWorkbenchEntity at each position. Using it with an
 * empty hand on the server opens a workbench menu bound to that entity and sends the position with
 * the open request. When the block is replaced by a different block, the entity's inventory is
 * dropped before the base removal runs.
 */
package dev.dalmetec.thaumicenergistics.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The essentia cell workbench: opens {@link CellWorkbenchMenu} and drops its cell when broken. */
public class CellWorkbenchBlock extends Block implements EntityBlock {

    /**
     * simpleCodec rebuilds the block from its properties alone, which is enough because the block
     * keeps no other state.
     */
    public static final MapCodec<CellWorkbenchBlock> CODEC = simpleCodec(CellWorkbenchBlock::new);

    public CellWorkbenchBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CellWorkbenchEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // The server opens the menu; the client constructor reads the position from the buffer.
        if (player instanceof ServerPlayer sp && level.getBlockEntity(pos) instanceof CellWorkbenchEntity be) {
            sp.openMenu(new SimpleMenuProvider((id, inv, p) -> new CellWorkbenchMenu(id, inv, be),
                    Component.translatable("thaumicenergistics.gui.essentia.cell.workbench.title")),
                    buf -> buf.writeBlockPos(pos));
        }
        // sidedSuccess gives SUCCESS on the client, so the hand swings, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // A state change of this same block keeps the entity and its contents, so only a change to
        // another block drops anything.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof CellWorkbenchEntity be) {
            Containers.dropContents(level, pos, be.inventory);
        }
        // The base call comes last because it removes the block entity, and calling it first would
        // leave no inventory to drop.
        super.onRemove(state, level, pos, newState, moved);
    }
}
