/*
 * Defines the placeable block for VibrationChamberEntity. It faces horizontally and carries a MODE
 * state from 0 to 2, copied from the entity. The block glows at light level 12 whenever MODE is
 * above 0. When a player uses it with an empty hand, the server opens VibrationChamberMenu.
 */
package dev.dalmetec.thaumicenergistics.block;

import appeng.api.orientation.IOrientationStrategy;
import appeng.api.orientation.OrientationStrategies;
import appeng.block.AEBaseBlock;
import appeng.block.AEBaseEntityBlock;

import dev.dalmetec.thaumicenergistics.menu.VibrationChamberMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

public class VibrationChamberBlock extends AEBaseEntityBlock<VibrationChamberEntity> {
    /**
     * Mirrors the entity's mode so the block can render it and set its light level.
     */
    public static final IntegerProperty MODE = IntegerProperty.create("mode", 0, 2);

    public VibrationChamberBlock() {
        super(AEBaseBlock.defaultProps(MapColor.METAL, SoundType.METAL)
                .strength(1.0F)
                .lightLevel(s -> s.getValue(MODE) > 0 ? 12 : 0));
        // New blocks start in mode 0, so they give off no light.
        registerDefaultState(defaultBlockState().setValue(MODE, 0));
    }

    @Override
    public IOrientationStrategy getOrientationStrategy() {
        return OrientationStrategies.horizontalFacing();
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(MODE);
    }

    @Override
    protected BlockState updateBlockStateFromBlockEntity(final BlockState state, final VibrationChamberEntity be) {
        // Whatever be.mode() returns must lie in 0..2, or setValue throws.
        return state.setValue(MODE, be.mode());
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos,
                                               final Player player, final BlockHitResult hit) {
        // Only the server opens the menu, and only if the block entity at pos is a vibration
        // chamber.
        if (player instanceof ServerPlayer server && level.getBlockEntity(pos) instanceof VibrationChamberEntity be) {
            server.openMenu(new SimpleMenuProvider(
                    (id, inv, p) -> new VibrationChamberMenu(id, inv, be),
                    Component.translatable("block.thaumicenergistics.essentia_vibration_chamber")),
                    buf -> buf.writeBlockPos(pos));
        }
        // sidedSuccess gives success on the client, which swings the arm, and consumed on the
        // server, even when no menu was opened.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
