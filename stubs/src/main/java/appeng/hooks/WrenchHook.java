// Stand-in for AE2's WrenchHook: only the members this mod calls.
package appeng.hooks;

import appeng.block.AEBaseBlock;
import appeng.blockentity.AEBaseBlockEntity;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.util.InteractionUtil;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Sneak-using a wrench on an AE2 block dismantles it: the block (or the part on the clicked face
 * of a cable bus) drops as an item with its contents.
 */
public final class WrenchHook {
    private WrenchHook() { }

    public static InteractionResult onPlayerUseBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        if (!InteractionUtil.isInAlternateUseMode(player) || !InteractionUtil.canWrenchRotate(player.getItemInHand(hand)))
            return InteractionResult.PASS;
        var pos = hit.getBlockPos();
        var state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof AEBaseBlock)) return InteractionResult.PASS;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        List<ItemStack> drops = new ArrayList<>();
        var be = level.getBlockEntity(pos);
        if (be instanceof CableBusBlockEntity bus) {
            var part = bus.getPart(hit.getDirection());
            if (part == null) part = bus.getPart(null);
            if (part == null) return InteractionResult.PASS;
            drops.addAll(bus.removePart(part, true));
        } else {
            var item = be instanceof AEBaseBlockEntity abe && abe.getItemFromBlockEntity() != null
                    ? abe.getItemFromBlockEntity() : state.getBlock().asItem();
            drops.add(new ItemStack(item));
            if (be instanceof AEBaseBlockEntity abe) abe.addAdditionalDrops(level, pos, drops);
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
        for (var stack : drops)
            if (!stack.isEmpty()) level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
        return InteractionResult.sidedSuccess(false);
    }
}
