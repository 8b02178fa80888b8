package dev.dalmetec.thaumicenergistics.item;

import appeng.core.definitions.AEItems;
import appeng.hooks.WrenchHook;

import dev.dalmetec.tc4modern.FociContent;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

/**
 * AE2 wrench as a focus. Shift+use the focus on a block to apply a certus quartz wrench to it; the focus provides the
 * {@code [Fire10, Air10]} wand-cast cost, which is only consumed when the wrench acted.
 */
public class WrenchFocusItem extends FociContent.Focus {

    static final AspectList COST = new AspectList().add(Aspect.FIRE, 10).add(Aspect.AIR, 10);

    @Override public AspectList getVisCost(ItemStack focusstack) { return COST; }
    @Override public String getSortingHelperBase() { return "AEWRENCH"; }
    @Override public int getActivationCooldown(ItemStack focusstack) { return 1000; }
    @Override public int getFocusColor(ItemStack focusstack) { return Aspect.ENERGY.getColor(); }
    @Override public int[] getPossibleUpgradesByRank(ItemStack focusstack, int rank) { return new int[0]; }

    @Override
    public boolean onFocusRightClick(ItemStack wandstack, net.minecraft.world.level.Level world, Player player) {
        // Only a sneaking use wrenches. A plain use returns false and touches nothing.
        if (!player.isShiftKeyDown()) return false;
        Vec3 eye = player.getEyePosition();
        // The ray ends at the player's block interaction range along the look direction, so the
        // focus reaches the same blocks a bare hand could.
        Vec3 end = eye.add(player.getViewVector(1F).scale(player.blockInteractionRange()));
        // OUTLINE hits block outline shapes and Fluid.NONE ignores fluids, so the ray passes
        // through water to the block behind it.
        BlockHitResult hit = world.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (hit.getType() != HitResult.Type.BLOCK || !world.mayInteract(player, hit.getBlockPos())) return false;
        // Check cost without consuming it
        if (!FociContent.consumeAllVis(wandstack, player, COST, false)) return false;
        // The client stops after the cost check. Only the server runs the wrench and charges vis.
        if (world.isClientSide) return true;
        boolean acted = useAsWrench(world, player, hit);
        // Vis is charged only when the wrench reported acting, so a use that does nothing costs
        // nothing.
        if (acted) FociContent.consumeAllVis(wandstack, player, COST, true);
        return acted;
    }

    /**
     * Temporarily puts an AE wrench in the main hand and tries the AE wrench hook, then the block's item use, then the
     * wrench's own use. Counts as acted if any of them consumed the action or the block was removed.
     */
    static boolean useAsWrench(net.minecraft.world.level.Level world, Player player, BlockHitResult hit) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ItemStack held = player.getItemInHand(hand);
        ItemStack wrench = new ItemStack(AEItems.CERTUS_QUARTZ_WRENCH.asItem());
        // This is sampled before any handler runs, so a block that disappears still counts as
        // acted even if no result consumed the action.
        boolean airBefore = world.isEmptyBlock(hit.getBlockPos());
        try {
            // The finally block always puts the original stack back, even if a hook throws, so the
            // temporary wrench never stays in the hand.
            player.setItemInHand(hand, wrench);
            var hookResult = WrenchHook.onPlayerUseBlock(player, world, hand, hit);
            if (hookResult.consumesAction()) return true;
            BlockState state = world.getBlockState(hit.getBlockPos());
            ItemInteractionResult r = state.useItemOn(wrench, world, player, hand, hit);
            if (r.consumesAction()) return true;
            UseOnContext ctx = new UseOnContext(player, hand, hit);
            InteractionResult res = wrench.onItemUseFirst(ctx);
            // useOn runs only when onItemUseFirst did not consume the action.
            if (!res.consumesAction()) res = wrench.useOn(ctx);
            return res.consumesAction() || (!airBefore && world.isEmptyBlock(hit.getBlockPos()));
        } finally {
            player.setItemInHand(hand, held);
        }
    }
}
