package dev.dalmetec.thaumicenergistics.block;

import appeng.api.implementations.blockentities.ICrankable;

import com.mojang.serialization.MapCodec;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.util.FakePlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Gear box that turns the crankables around it when used. The client spin goes through {@link GearBoxEntity};
 * the thaumium tier may also be cranked by fake players.
 */
public class GearBoxBlock extends Block implements EntityBlock {

    /**
     * Blocks built from the codec are always the non-thaumium tier.
     */
    public static final MapCodec<GearBoxBlock> CODEC = simpleCodec(p -> new GearBoxBlock(p, false));

    /** Thaumium tier: fake players may crank it too. */
    final boolean thaumium;

    /** Per block: the progress ticks for each side of the block. */
    private final Map<BlockPos, int[]> shafts = new HashMap<>();

    public GearBoxBlock(BlockBehaviour.Properties properties, boolean thaumium) {
        super(properties);
        this.thaumium = thaumium;
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GearBoxEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // The ticker runs only on the client and only drives the spin animation.
        return level.isClientSide && type == ThaumicEnergistics.GEARBOX_ENTITY.get()
                ? (l, pos, s, be) -> GearBoxEntity.clientTick(l, pos, s, (GearBoxEntity) be) : null;
    }

    @Override
    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) {
        // Event id 1 is the crank; returning true accepts only that id.
        if (id == 1 && level.getBlockEntity(pos) instanceof GearBoxEntity be) {
            be.cranked();
        }
        return id == 1;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // The client reports success without cranking; the server does the work.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // Only the thaumium tier may be cranked by fake players.
        if (player instanceof FakePlayer && !thaumium) return InteractionResult.PASS;
        return crank(level, pos) ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    public boolean crank(Level level, BlockPos pos) {
        // Find all neighbouring crankables that can turn.
        ICrankable[] turnable = new ICrankable[6];
        int count = 0;
        for (Direction side : Direction.values()) {
            ICrankable c = ICrankable.get(level, pos.relative(side), side.getOpposite());
            if (c != null && c.canTurn()) {
                turnable[side.ordinal()] = c;
                count++;
            }
        }
        if (count == 0) return false;

        // Split the progress among the connected sides.
        int power = 6 / count;
        // Copied with immutable() so a mutable position can't change the key afterwards.
        int[] shaft = shafts.computeIfAbsent(pos.immutable(), p -> new int[6]);
        for (int i = 0; i < 6; ++i) {
            if (turnable[i] == null) {
                // Reset progress if a side becomes disconnected.
                shaft[i] = 0;
                continue;
            }
            shaft[i] += power;
            // Turn the crankable once enough progress has been added.
            if (shaft[i] >= 18) {
                shaft[i] = 0;
                turnable[i].applyTurn();
            }
        }

        // The block event spins the gear box on the client via GearBoxEntity.cranked().
        level.blockEvent(pos, this, 1, 0);
        // A null player sends the click to everyone nearby.
        level.playSound(null, pos, SoundEvents.WOODEN_BUTTON_CLICK_ON, SoundSource.BLOCKS, 0.3F, 0.6F);
        return true;
    }
}
