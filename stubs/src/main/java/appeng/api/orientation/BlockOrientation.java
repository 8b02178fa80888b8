// Stand-in for AE2's BlockOrientation: only the members this mod calls.
package appeng.api.orientation;

import net.minecraft.core.Direction;

/** The 24 orientations of a block: the side it faces and a spin (0-3) around that side. */
public enum BlockOrientation {
    DOWN_0, DOWN_1, DOWN_2, DOWN_3,
    UP_0, UP_1, UP_2, UP_3,
    NORTH_0, NORTH_1, NORTH_2, NORTH_3,
    SOUTH_0, SOUTH_1, SOUTH_2, SOUTH_3,
    WEST_0, WEST_1, WEST_2, WEST_3,
    EAST_0, EAST_1, EAST_2, EAST_3;

    public static BlockOrientation get(Direction facing, int spin) {
        return values()[facing.ordinal() * 4 + Math.floorMod(spin, 4)];
    }
}
