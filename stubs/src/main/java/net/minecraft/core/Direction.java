// Stand-in for Minecraft's Direction: the six block faces with their unit steps.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

/**
 * Keeps the faces in Minecraft's order, so getOpposite flips the ordinal's low bit: NORTH 2 ^ 1 =
 * 3, SOUTH.
 */
public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    /** Encoded as the lower-case name, e.g. "north". */
    public static final Codec<Direction> CODEC = Codec.STRING.comapFlatMap(s -> {
        for (Direction d : values()) if (d.getName().equals(s)) return DataResult.success(d);
        return DataResult.error(() -> "Unknown direction " + s);
    }, Direction::getName);

    private final Vec3i normal;

    Direction(int x, int y, int z) { normal = new Vec3i(x, y, z); }

    public Direction getOpposite() { return values()[ordinal() ^ 1]; }
    public int get3DDataValue() { return ordinal(); }
    public int getStepX() { return normal.getX(); }
    public int getStepY() { return normal.getY(); }
    public int getStepZ() { return normal.getZ(); }
    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }
    @Override public String toString() { return getName(); }
}
