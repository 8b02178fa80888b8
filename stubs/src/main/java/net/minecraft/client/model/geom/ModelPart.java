// Stand-in for Minecraft's ModelPart: a baked part with its rotation and named children; render draws nothing.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Keeps only rotations and named children: render draws nothing, unlike Minecraft's ModelPart,
 * which draws its cubes.
 */
public final class ModelPart {
    private final Map<String, ModelPart> children;
    public float xRot, yRot, zRot;

    public ModelPart(Map<String, ModelPart> children, PartPose pose) {
        this.children = children;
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
