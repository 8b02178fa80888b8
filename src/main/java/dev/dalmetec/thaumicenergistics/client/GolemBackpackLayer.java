/*
 * Draws, for straw golems whose wifi data is present, a small pack model plus four aspect quads
 * above it, all from the texture of the skin stored in that data. The quads spin only while the
 * golem is in range, bound to a core and not paused, and turn red when it is out of range. Golems
 * without wifi data get nothing drawn.
 */
package dev.dalmetec.thaumicenergistics.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.dalmetec.tc4modern.StrawGolem;
import dev.dalmetec.thaumicenergistics.golem.WifiGolems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.nbt.CompoundTag;

/**
 * Straw golem wifi backpack: a small pack with an antenna and a spinning aspect above it,
 * tinted red when the golem is out of range.
 */
public final class GolemBackpackLayer<M extends EntityModel<StrawGolem>> extends RenderLayer<StrawGolem, M> {
    /**
     * Counts render calls that found wifi data; it only increases.
     */
    public static int rendered;

    // pack back, pack front and antenna
    static final ModelPart PACK = build();

    // UV rect of the aspect faces
    static final float MIN_U = 32.0F / 64.0F;
    /**
     * The aspect faces sample a 22-pixel square (32..54) of a 64-pixel texture.
     */
    static final float MAX_U = 54.0F / 64.0F;
    static final float MIN_V = 24.0F / 64.0F;
    static final float MAX_V = 46.0F / 64.0F;

    static final float SCALE = 0.2F;
    static final float WIDTH = 0.32F;
    static final float FD = -0.065F;
    static final float FD2 = -0.13F;

    /**
     * Baked once at class load into the shared PACK. The mesh uses a 16×16 texture size, and a
     * rotation of about π around X turns each box over.
     */
    static ModelPart build() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition r = mesh.getRoot();
        // every part is flipped upright
        PartPose flip = PartPose.rotation(3.14F, 0.0F, 0.0F);
        r.addOrReplaceChild("pack_back", CubeListBuilder.create().texOffs(0, 0).addBox(-1, -3, -3, 2, 6, 6), flip);
        r.addOrReplaceChild("pack_front", CubeListBuilder.create().texOffs(2, 0).addBox(-1.5f, -1, -2, 1, 2, 4), flip);
        r.addOrReplaceChild("antenna", CubeListBuilder.create().texOffs(10, 0).addBox(-0.5f, -6, -0.5f, 1, 3, 1), flip);
        return LayerDefinition.create(mesh, 16, 16).bakeRoot();
    }

    public GolemBackpackLayer(RenderLayerParent<StrawGolem, M> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, StrawGolem golem,
                       float limb, float amount, float partial, float age, float yaw, float pitch) {
        // Null means the golem carries no wifi data, so nothing is drawn.
        CompoundTag wifi = WifiGolems.data(golem);
        if (wifi == null) return;
        rendered++;

        boolean inRange = wifi.getBoolean("range");
        // active only when in range, bound to a core and not paused
        boolean active = inRange && golem.core() >= 0 && !golem.paused;
        // The skin byte picks the texture used for both the pack and the aspect faces.
        WifiGolems.Skin skin = WifiGolems.Skin.byId(wifi.getByte("skin"));
        // The overlay takes the golem's hurt state with no white flash.
        int overlay = LivingEntityRenderer.getOverlayCoords(golem, 0);
        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(skin.texture));

        pose.pushPose();
        // Lifts, turns and scales the pose onto the golem; the aspect quads below inherit this
        // transform because they are drawn inside the same push.
        pose.translate(0, 0.8609999999999999, 0);
        pose.mulPose(Axis.ZP.rotationDegrees(180));
        pose.mulPose(Axis.YP.rotationDegrees(90));
        pose.translate(-0.16F, 0, 0);
        pose.scale(0.8F, 0.8F, 0.8F);
        PACK.render(pose, vc, light, overlay);

        // the spinning aspect - frozen on paused frames, still when inactive
        float spin = active && !Minecraft.getInstance().isPaused() ? (age * 3) % 360 : 0;
        // Spin is age*3 degrees wrapped at 360: age 130 gives 390, so 30°.
        pose.mulPose(Axis.YP.rotationDegrees(spin));
        pose.translate(-0.0955F, 0.275F, -0.045F);
        pose.scale(SCALE, SCALE, SCALE);

        // Opaque white when in range, opaque red when not, in ARGB.
        int color = inRange ? 0xFFFFFFFF : 0xFFFF0000;
        // The first pair of faces sits 0.45 apart, and the far face swaps its U ends, mirroring it
        // relative to the near one.
        face(pose, vc, MIN_U, MAX_U, color, light, overlay);
        pose.translate(0, 0, 0.45F);
        face(pose, vc, MAX_U, MIN_U, color, light, overlay);
        // The second pair is turned 90° and shifted so it crosses the first pair at right angles.
        pose.mulPose(Axis.YP.rotationDegrees(90));
        pose.translate(-0.255F, 0, 0.255F);
        face(pose, vc, MAX_U, MIN_U, color, light, overlay);
        pose.translate(0, 0, 0.45F);
        face(pose, vc, MIN_U, MAX_U, color, light, overlay);
        pose.popPose();
    }

    // a unit quad over u[minU..maxU] x v[MIN_V..MAX_V]
    static void face(PoseStack pose, VertexConsumer vc, float minU, float maxU, int color, int light, int overlay) {
        PoseStack.Pose last = pose.last();
        // Corners go around from (0,0). U runs from maxU at x=0 to minU at x=1, and MAX_V sits at
        // the bottom edge.
        float[][] v = {{0, 0, maxU, MAX_V}, {1, 0, minU, MAX_V}, {1, 1, minU, MIN_V}, {0, 1, maxU, MIN_V}};
        for (float[] p : v) {
            // Each vertex takes the face's colour, light and overlay, with a +Z normal in the
            // current pose.
            vc.addVertex(last, p[0], p[1], 0).setColor(color).setUv(p[2], p[3])
                    .setOverlay(overlay).setLight(light).setNormal(last, 0, 0, 1);
        }
    }
}
