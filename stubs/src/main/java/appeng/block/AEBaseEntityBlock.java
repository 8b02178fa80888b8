// Stand-in for AE2's AEBaseEntityBlock: only the members this mod calls.
package appeng.block;

import appeng.blockentity.AEBaseBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/** An AE2 block with a block entity; the type and its tickers are handed over after registration. */
public class AEBaseEntityBlock<T extends AEBaseBlockEntity> extends AEBaseBlock implements EntityBlock {
    private BlockEntityType<T> blockEntityType;
    @Nullable private BlockEntityTicker<T> clientTicker, serverTicker;

    public AEBaseEntityBlock(Properties props) { super(props); }

    public void setBlockEntity(Class<T> entityClass, BlockEntityType<T> type,
            @Nullable BlockEntityTicker<T> clientTicker, @Nullable BlockEntityTicker<T> serverTicker) {
        this.blockEntityType = type;
        this.clientTicker = clientTicker;
        this.serverTicker = serverTicker;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return blockEntityType == null ? null : blockEntityType.create(pos, state);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityTicker<E> getTicker(Level level, BlockState state, BlockEntityType<E> type) {
        if (type != blockEntityType) return null;
        return (BlockEntityTicker<E>) (level.isClientSide() ? clientTicker : serverTicker);
    }

    /** The state the block entity's data implies; the entity calls this when it changes. */
    protected BlockState updateBlockStateFromBlockEntity(BlockState state, T be) { return state; }

    @SuppressWarnings("unchecked")
    public BlockState stateFor(BlockState state, AEBaseBlockEntity be) { return updateBlockStateFromBlockEntity(state, (T) be); }
}
