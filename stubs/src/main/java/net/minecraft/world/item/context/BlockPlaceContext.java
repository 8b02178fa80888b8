// Stand-in for Minecraft's BlockPlaceContext: a block being placed by a player.
package net.minecraft.world.item.context;

import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(Player player, InteractionHand hand, BlockHitResult hit) { super(player, hand, hit); }

    /** The horizontal way the player faces, from its yaw (0 = south, 90 = west). */
    public Direction getHorizontalDirection() {
        int q = Math.floorMod(Math.round(getPlayer().getYRot() / 90f), 4);
        return new Direction[]{Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST}[q];
    }
}
