// Stand-in for Minecraft's ModelPart: a baked part with its boxes, pose and named children; render draws nothing.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public final class ModelPart {
    /** Each box as {u, v, x, y, z, width, height, depth}, in pixels. */
    public final List<float[]> cubes;
    private final Map<String, ModelPart> children;
    public float x, y, z;
    public float xRot, yRot, zRot;

    public ModelPart(List<float[]> cubes, Map<String, ModelPart> children, PartPose pose) {
        this.cubes = cubes;
        this.children = children;
        x = pose.x();
        y = pose.y();
        z = pose.z();
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public void render(PoseStack pose, VertexConsumer consumer, int light, int overlay) {}
}
