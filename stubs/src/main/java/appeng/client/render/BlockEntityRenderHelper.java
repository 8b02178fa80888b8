// Stand-in for AE2's BlockEntityRenderHelper: only the members this mod calls.
package appeng.client.render;

import appeng.api.orientation.BlockOrientation;
import com.mojang.blaze3d.vertex.PoseStack;

public final class BlockEntityRenderHelper {
    private BlockEntityRenderHelper() { }

    /** Turns the pose toward the orientation's front; rendering does nothing here. */
    public static void rotateToFace(PoseStack poseStack, BlockOrientation orientation) { }
}
