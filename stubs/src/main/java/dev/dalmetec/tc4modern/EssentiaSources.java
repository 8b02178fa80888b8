// Stand-in for TC4 Modern's infusion-style essentia draw: one unit from the nearest aspect source in range.
package dev.dalmetec.tc4modern;

import dev.dalmetec.tc4modern.api.AspectSource;
import java.util.ArrayList;
import java.util.Comparator;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import thaumcraft.api.aspects.Aspect;

public final class EssentiaSources {
    private EssentiaSources() {}

    static int sq(int v) { return v * v; }

    // Sources within range blocks (each axis) of the drawing block entity, nearest first.
    public static boolean drain(BlockEntity at, Aspect aspect, int range) {
        var level = at.getLevel();
        BlockPos c = at.getBlockPos();
        if (level == null) return false;
        var found = new ArrayList<BlockPos>();
        for (int x = -range; x <= range; x++)
            for (int y = -range; y <= range; y++)
                for (int z = -range; z <= range; z++) {
                    BlockPos p = c.offset(x, y, z);
                    if ((x != 0 || y != 0 || z != 0) && level.getBlockEntity(p) instanceof AspectSource) found.add(p);
                }
        found.sort(Comparator.comparingInt(p -> sq(p.getX() - c.getX()) + sq(p.getY() - c.getY()) + sq(p.getZ() - c.getZ())));
        for (BlockPos p : found)
            if (((AspectSource) level.getBlockEntity(p)).takeFromContainer(aspect, 1)) return true;
        return false;
    }
}
