// Stand-in for Minecraft's UseOnContext: a player using an item on a block face.
package net.minecraft.world.item.context;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext {
    private final Player player;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hit) { this.player = player; }

    public Player getPlayer() { return player; }
}
