// Stand-in for AE2's IPart: only the members this mod calls.
package appeng.api.parts;

import appeng.api.util.AECableType;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

/** A part on a part host; the host calls these. Defaults do nothing. */
public interface IPart {
    IPartModel getStaticModels();

    default void getBoxes(IPartCollisionHelper helper) {}

    /** How far the cable reaches toward this part, in sixteenths. */
    default float getCableConnectionLength(AECableType cable) { return 3; }

    default boolean onUseWithoutItem(Player player, Vec3 pos) { return false; }

    default boolean onUseItemOn(ItemStack heldItem, Player player, InteractionHand hand, Vec3 pos) { return false; }

    default boolean onClicked(Player player, Vec3 pos) { return false; }

    default boolean onShiftClicked(Player player, Vec3 pos) { return false; }

    default void onNeighborChanged(BlockGetter level, BlockPos pos, BlockPos neighbor) {}

    default int isProvidingWeakPower() { return 0; }

    default boolean requireDynamicRender() { return false; }

    /** Draws the part's moving bits each frame (renderers are empty shells here). */
    default void renderDynamic(float partialTicks, PoseStack poseStack, MultiBufferSource buffers, int combinedLight,
            int combinedOverlay) {}
}
