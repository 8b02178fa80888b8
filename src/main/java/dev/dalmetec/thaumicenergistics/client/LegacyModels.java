/*
 * Builds the gearbox and arcane assembler geometry once, as baked model parts held in static
 * fields, and draws them by pushing PoseStack transforms around each part. The two block entity
 * renderers and the item renderer all funnel into the shared gearbox and assembler methods.
 * Because each part is one shared instance, its rotation is overwritten by rot immediately before
 * every draw, and those rotation values persist between calls. A gearbox is a central cube plus a
 * shaft on every side, with spokes only on sides that have no crankable neighbour. An assembler is
 * cutout frame bars followed by translucent glass panes.
 */
package dev.dalmetec.thaumicenergistics.client;

import appeng.api.implementations.blockentities.ICrankable;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.block.ArcaneAssemblerEntity;
import dev.dalmetec.thaumicenergistics.block.GearBoxEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Gearbox and arcane-assembler renders, with the geometry written inline as model parts in
 * pixel units and scaled down when drawn.
 */
public final class LegacyModels {

    /**
     * Only static members are used, so instances are never created.
     */
    private LegacyModels() {}

    /**
     * QUARTER_TURN is π/2 radians (90°). EIGHTH_TURN is π/4 (45°), the step between spokes.
     */
    static final float QUARTER_TURN = (float) Math.PI / 2;
    static final float EIGHTH_TURN = (float) Math.PI / 4;
    /**
     * Offset of each shaft from the gearbox centre, in the 0.12-scaled pose space: 3.12 × 0.12 ≈
     * 0.374 blocks.
     */
    static final float EDGE = 3.12f;

    /**
     * Bound through entityCutoutNoCull; gearbox picks IRON or THAUMIUM by its flag.
     */
    static final ResourceLocation IRON = ThaumicEnergistics.id("textures/models/gearbox_iron.png");
    static final ResourceLocation THAUMIUM = ThaumicEnergistics.id("textures/models/gearbox_thaumium.png");
    static final ResourceLocation ASSEMBLER = ThaumicEnergistics.id("textures/models/arcane_assembler.png");

    // Render counters for diagnostics.
    public static int gearboxes;
    public static int assemblers;

    /**
     * Builds a one-cube mesh whose child is named "box", bakes it with the given texture size and
     * returns that child. u,v is the texture origin, x,y,z the cube's minimum corner, w,h,d its
     * size in pixels, and px,py,pz the pivot. Each call bakes a new part, so every static field
     * below is a separate instance.
     */
    static ModelPart box(int texWidth, int texHeight, int u, int v,
            float x, float y, float z, int w, int h, int d, float px, float py, float pz) {
        var mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("box",
                CubeListBuilder.create().texOffs(u, v).addBox(x, y, z, w, h, d),
                PartPose.offset(px, py, pz));
        return LayerDefinition.create(mesh, texWidth, texHeight).bakeRoot().getChild("box");
    }

    /**
     * Sets absolute angles in radians rather than adding to them, so the last call before a render
     * decides the pose.
     */
    static void rot(ModelPart part, float x, float y, float z) {
        part.xRot = x;
        part.yRot = y;
        part.zRot = z;
    }

    /**
     * Draws a part shifted by (ox, oy, oz) in the current pose units, restoring the stack
     * afterwards.
     */
    static void render(ModelPart part, PoseStack pose, VertexConsumer vc, int light, int overlay,
            float ox, float oy, float oz) {
        pose.pushPose();
        pose.translate(ox, oy, oz);
        part.render(pose, vc, light, overlay);
        pose.popPose();
    }

    // ===== Gearbox =====
    static final ModelPart TRANSMISSION = box(32, 32, 1, 0, 0, 0, 0, 7, 7, 7, -3.5f, -3.5f, -3.5f);
    /**
     * A 3×1×1 bar running -1.5..1.5 along x through its pivot, so xRot spins it about its own
     * length.
     */
    static final ModelPart SHAFT = box(32, 32, 1, 15, -1.5f, -0.5f, -0.5f, 3, 1, 1, 0, 0, 0);
    /**
     * A 1×7×1 bar through its pivot, symmetric about it, so each spoke draws two opposite arms.
     */
    static final ModelPart SPOKE = box(32, 32, 1, 18, -0.5f, -3.5f, -0.5f, 1, 7, 1, 0, 0, 0);

    /**
     * Returns {yRot, zRot, x, y, z} for a side: two angles that orient the shaft and an EDGE
     * offset along that side's axis. The switch covers all six directions.
     */
    static float[] side(Direction d) {
        return switch (d) {
            case DOWN -> new float[] { 0, QUARTER_TURN, 0, -EDGE, 0 };
            case UP -> new float[] { 0, QUARTER_TURN, 0, EDGE, 0 };
            case NORTH -> new float[] { QUARTER_TURN, 0, 0, 0, -EDGE };
            case SOUTH -> new float[] { QUARTER_TURN, 0, 0, 0, EDGE };
            case WEST -> new float[] { 0, 0, -EDGE, 0, 0 };
            case EAST -> new float[] { 0, 0, EDGE, 0, 0 };
        };
    }

    /**
     * rotation is in radians and becomes xRot of shaft and spokes. crankable is indexed by
     * Direction.ordinal, so it needs at least six entries.
     */
    static void gearbox(PoseStack pose, MultiBufferSource buffers, int light, boolean thaumium, float rotation,
            boolean[] crankable) {
        gearboxes++;
        var vc = buffers.getBuffer(RenderType.entityCutoutNoCull(thaumium ? THAUMIUM : IRON));
        int overlay = OverlayTexture.NO_OVERLAY;
        pose.pushPose();
        pose.translate(0.5, 0.5, 0.5);
        // With the ×10 applied before each part, the total scale is 1.2. ModelPart works in
        // sixteenths, so the 7-pixel transmission spans 7 × 1.2 / 16 = 0.525 blocks.
        pose.scale(0.12f, 0.12f, 0.12f);

        pose.pushPose();
        pose.scale(10, 10, 10);
        TRANSMISSION.render(pose, vc, light, overlay);
        pose.popPose();

        for (Direction d : Direction.values()) {
            float[] s = side(d);
            pose.pushPose();
            // Translated before the ×10 scale, so the offset stays in 0.12 space.
            pose.translate(s[2], s[3], s[4]);
            pose.scale(10, 10, 10);
            rot(SHAFT, rotation, s[0], s[1]);
            SHAFT.render(pose, vc, light, overlay);
            pose.popPose();

            // A side with a crankable neighbour shows only its shaft, without spokes.
            if (!crankable[d.ordinal()]) {
                // i = 1..4 turns the spokes 45°, 90°, 135° and 180° past the shaft angle. Since
                // each spoke has two arms, this makes an eight-armed star.
                for (int i = 1; i <= 4; i++) {
                    pose.pushPose();
                    // 1.2 × EDGE ≈ 3.74, or about 0.449 blocks, puts the spokes beyond the shaft.
                    pose.translate(s[2] * 1.2f, s[3] * 1.2f, s[4] * 1.2f);
                    pose.scale(10, 10, 10);
                    rot(SPOKE, rotation + EIGHTH_TURN * i, s[0], s[1]);
                    SPOKE.render(pose, vc, light, overlay);
                    pose.popPose();
                }
            }
        }
        pose.popPose();
    }

    // ===== Arcane assembler =====
    static final ModelPart OUTER = box(64, 64, 0, 0, -17, -17, -15, 34, 2, 2, 0, 0, 0);
    static final ModelPart OUTER_BOTTOM = box(64, 64, 0, 0, -17, 15, -15, 34, 2, 2, 0, 0, 0);
    /**
     * A 26×26×1 pane at z -14..-13, inside the frame bars.
     */
    static final ModelPart GLASS = box(64, 64, 0, 37, -13, -13, -14, 26, 26, 1, 0, 0, 0);
    static final ModelPart INNER = box(64, 64, 0, 4, -15, -15, -15, 30, 2, 2, 0, 0, 0);
    static final ModelPart INNER_BOTTOM = box(64, 64, 0, 4, -15, 13, -15, 30, 2, 2, 0, 0, 0);

    static void assembler(PoseStack pose, MultiBufferSource buffers, int light) {
        assemblers++;
        int overlay = OverlayTexture.NO_OVERLAY;
        pose.pushPose();
        pose.translate(0.5, 0.5, 0.5);
        pose.scale(0.46999997f, 0.46999997f, 0.46999997f);
        var vc = buffers.getBuffer(RenderType.entityCutoutNoCull(ASSEMBLER));

        // For each of four yaws, the top and bottom bars are swung to that side. Two more OUTER
        // bars are set upright by the quarter turn about z, with xRot taken from the angle.
        for (float angle : new float[] { 0, QUARTER_TURN, -QUARTER_TURN, (float) Math.PI }) {
            rot(OUTER, 0, angle, 0);
            OUTER.render(pose, vc, light, overlay);
            rot(OUTER_BOTTOM, 0, angle, 0);
            OUTER_BOTTOM.render(pose, vc, light, overlay);
            rot(OUTER, -angle, 0, -1.570796f);
            OUTER.render(pose, vc, light, overlay);
            rot(OUTER, angle, 0, 1.570796f);
            OUTER.render(pose, vc, light, overlay);
        }
        // {yaw, pitch} pairs: four yaws around the vertical axis, plus two ±90° pitches for top
        // and bottom, giving one entry per cube face. rot reads r[1] as xRot and r[0] as yRot.
        float[][] rings = {
                { 0, 0 }, { QUARTER_TURN, 0 }, { -QUARTER_TURN, 0 }, { (float) Math.PI, 0 },
                { 0, QUARTER_TURN }, { 0, -QUARTER_TURN }
        };
        for (float[] r : rings) {
            rot(INNER, r[1], r[0], 0);
            INNER.render(pose, vc, light, overlay);
            rot(INNER_BOTTOM, r[1], r[0], 0);
            INNER_BOTTOM.render(pose, vc, light, overlay);
            rot(INNER, r[1], r[0], -1.570796f);
            INNER.render(pose, vc, light, overlay);
            rot(INNER, r[1], r[0], 1.570796f);
            INNER.render(pose, vc, light, overlay);
        }
        // The glass is drawn after all cutout parts, using the same texture but a translucent
        // render type so its alpha blends.
        vc = buffers.getBuffer(RenderType.entityTranslucent(ASSEMBLER));
        for (float[] r : rings) {
            rot(GLASS, r[1], r[0], 0);
            GLASS.render(pose, vc, light, overlay);
        }
        pose.popPose();
    }

    public static final class GearboxRenderer implements BlockEntityRenderer<GearBoxEntity> {
        @Override
        public void render(GearBoxEntity be, float partialTick, PoseStack pose, MultiBufferSource buffers,
                int light, int overlay) {
            // Each frame, every neighbour is asked for an ICrankable on the face pointing back at
            // this gearbox.
            var crankable = new boolean[6];
            for (Direction d : Direction.values()) {
                crankable[d.ordinal()] = ICrankable.get(be.getLevel(), be.getBlockPos().relative(d),
                        d.getOpposite()) != null;
            }
            // Interpolate the shaft rotation back over the partial tick, never below zero.
            float visual = be.shaftRotation == 0 ? 0 : Math.max(0, be.shaftRotation - 0.2f * partialTick);
            gearbox(pose, buffers, light, be.thaumium(), visual, crankable);
        }
    }

    public static final class AssemblerRenderer implements BlockEntityRenderer<ArcaneAssemblerEntity> {
        @Override
        public void render(ArcaneAssemblerEntity be, float partialTick, PoseStack pose,
                MultiBufferSource buffers, int light, int overlay) {
            // Block entity state and partialTick are not used, so every assembler looks the same.
            assembler(pose, buffers, light);
        }
    }

    public static final class ItemRenderer extends BlockEntityWithoutLevelRenderer {
        /**
         * Creating the singleton reads the running client's block entity dispatcher and entity
         * models.
         */
        public static final ItemRenderer INSTANCE = new ItemRenderer();

        ItemRenderer() {
            super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
                    Minecraft.getInstance().getEntityModels());
        }

        @Override
        public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose,
                MultiBufferSource buffers, int light, int overlay) {
            if (stack.is(ThaumicEnergistics.ARCANE_ASSEMBLER_ITEM.get())) {
                assembler(pose, buffers, light);
            } else {
                // Any other stack draws as a gearbox, using the thaumium texture only for that
                // item. It has rotation 0 and no crankable sides, so all spokes show.
                gearbox(pose, buffers, light, stack.is(ThaumicEnergistics.THAUMIUM_GEARBOX_ITEM.get()), 0, new boolean[6]);
            }
        }
    }
}
