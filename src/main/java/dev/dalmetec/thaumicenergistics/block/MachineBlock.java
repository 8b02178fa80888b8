package dev.dalmetec.thaumicenergistics.block;

import com.mojang.serialization.MapCodec;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A plain machine block whose entity is a {@link Host}: using it opens the host's menu, and
 * breaking it drops the host's items.
 */
public class MachineBlock<T extends BlockEntity> extends Block implements EntityBlock {

    /** The block entity side of a machine: what it drops and the menu it opens. */
    public interface Host {
        Container drops();

        AbstractContainerMenu menu(int id, Inventory inv);
    }

    final BiFunction<BlockPos, BlockState, T> factory;
    /** Translation key of the menu title. */
    final String title;

    public MachineBlock(BlockBehaviour.Properties properties, BiFunction<BlockPos, BlockState, T> factory,
            String title) {
        super(properties);
        this.factory = factory;
        this.title = title;
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        // The factory and title are not data, so the codec reuses this block's own.
        return simpleCodec(p -> new MachineBlock<>(p, factory, title));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return factory.apply(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // Only the server opens the menu; the client menus read the position back from the buffer.
        if (player instanceof ServerPlayer sp && level.getBlockEntity(pos) instanceof Host host) {
            sp.openMenu(new SimpleMenuProvider((id, inv, p) -> host.menu(id, inv), Component.translatable(title)),
                    buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // A state change of the same block (e.g. a new facing) keeps the entity and its items.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof Host host) {
            Containers.dropContents(level, pos, host.drops());
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
