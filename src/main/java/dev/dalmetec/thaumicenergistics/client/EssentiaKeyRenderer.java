package dev.dalmetec.thaumicenergistics.client;

import appeng.api.client.AEKeyRenderHandler;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.dalmetec.thaumicenergistics.me.EssentiaKey;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

/** Draws essentia keys for AE2: the aspect icon, tinted in its colour, in GUIs and on monitors. */
public final class EssentiaKeyRenderer implements AEKeyRenderHandler<EssentiaKey> {

    public static final EssentiaKeyRenderer INSTANCE = new EssentiaKeyRenderer();

    private EssentiaKeyRenderer() {
    }

    @Override
    public void drawInGui(Minecraft minecraft, GuiGraphics guiGraphics, int x, int y, EssentiaKey what) {
        CellWorkbenchScreen.drawAspect(guiGraphics, what.getAspect(), x, y);
    }

    @Override
    public void drawOnBlockFace(PoseStack poseStack, MultiBufferSource buffers, EssentiaKey what, float scale,
            int combinedLight, Level level) {
        int c = what.getAspect().getColor();
        int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
        var consumer = buffers.getBuffer(RenderType.entityTranslucent(what.getAspect().getImage()));
        poseStack.pushPose();
        // Lifted off the face against z-fighting; the pose is centred on the face already.
        poseStack.translate(0, 0, 0.01f);
        var m = poseStack.last();
        float s = scale / 2;
        // Each row is x, y, u, v; y runs up while v runs down.
        float[][] v = {{-s, -s, 0, 1}, {s, -s, 1, 1}, {s, s, 1, 0}, {-s, s, 0, 0}};
        for (var rv : v) {
            consumer.addVertex(m, rv[0], rv[1], 0).setColor(r, g, b, 255)
                    .setUv(rv[2], rv[3]).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(combinedLight).setNormal(m, 0, 0, 1);
        }
        poseStack.popPose();
    }

    @Override
    public Component getDisplayName(EssentiaKey what) {
        return what.getDisplayName();
    }
}
