// Stand-in for AE2's ICrankable: only the members this mod calls.
package appeng.api.implementations.blockentities;

import appeng.api.AECapabilities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** A machine a crank (or gear box) can turn. */
public interface ICrankable {
    boolean canTurn();

    void applyTurn();

    /** The crankable at {@code pos} seen from {@code side}: the registered capability, else the block entity itself. */
    @Nullable
    static ICrankable get(Level level, BlockPos pos, Direction side) {
        ICrankable cap = level.getCapability(AECapabilities.CRANKABLE, pos, side);
        if (cap != null) return cap;
        return level.getBlockEntity(pos) instanceof ICrankable c ? c : null;
    }
}
