package dev.dalmetec.thaumicenergistics.block;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Gear box entity: owns the client spin animation and resolves the thaumium tier from its own block.
 * {@link GearBoxBlock} forwards the crank event + ticker here.
 */
public class GearBoxEntity extends BlockEntity {

    /** Spun up when cranked; the client decays it toward 0. Not persisted. */
    public float shaftRotation;

    public GearBoxEntity(BlockPos pos, BlockState state) {
        super(ThaumicEnergistics.GEARBOX_ENTITY.get(), pos, state);
    }

    public boolean thaumium() {
        return getBlockState().getBlock() instanceof GearBoxBlock g && g.thaumium;
    }

    /** A crank block event landed on this gear box: spin it up. */
    void cranked() {
        // Adds a full turn only when nearly stopped, so fast cranking doesn't pile up spin.
        if (shaftRotation < 1f) shaftRotation += Mth.TWO_PI;
    }

    static void clientTick(Level level, BlockPos pos, BlockState state, GearBoxEntity be) {
        if (be.shaftRotation != 0f) {
            // Decays 0.2 per tick, so 2π (about 6.28) winds down in about 32 ticks.
            be.shaftRotation -= 0.2f;
            // Also catches values pushed below zero, e.g. 0.1 - 0.2, and pins them to 0.
            if (be.shaftRotation < 1e-3f) be.shaftRotation = 0f;
        }
    }
}
