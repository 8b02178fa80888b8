// Stand-in for Minecraft's PartPose: a part's rotation (an offset is not kept: nothing is drawn).
package net.minecraft.client.model.geom;

public record PartPose(float xRot, float yRot, float zRot) {
    public static PartPose offset(float x, float y, float z) {
        return new PartPose(0, 0, 0);
    }

    public static PartPose rotation(float xRot, float yRot, float zRot) {
        return new PartPose(xRot, yRot, zRot);
    }
}
