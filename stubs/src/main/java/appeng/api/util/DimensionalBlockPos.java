// Stand-in for AE2's DimensionalBlockPos: only the members this mod calls.
package appeng.api.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** A block position in a given level. */
public final class DimensionalBlockPos {
    private final Level level;
    private final BlockPos pos;

    public DimensionalBlockPos(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos.immutable();
    }

    public Level getLevel() { return level; }

    public BlockPos getPos() { return pos; }

    @Override public boolean equals(Object o) { return o instanceof DimensionalBlockPos d && d.level == level && d.pos.equals(pos); }
    @Override public int hashCode() { return 31 * System.identityHashCode(level) + pos.hashCode(); }
    @Override public String toString() { return pos + "@" + level; }
}
