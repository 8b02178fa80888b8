/*
 * Draws one glowing square on the block face the part is mounted on, textured with the part's rune
 * texture and tinted with a packed RGB color read from the part on each call; a color of zero
 * draws nothing.
 */
package dev.dalmetec.thaumicenergistics.client;

import appeng.api.orientation.BlockOrientation;
import appeng.client.render.BlockEntityRenderHelper;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.dalmetec.thaumicenergistics.part.VisInterfacePart;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;

/**
 * Draws the runes on a vis interface's face, tinted with the part's current color. Translucent + emissive so they
 * glow.
 */
public final class VisInterfaceRenderer {

	private VisInterfaceRenderer() {
	}

	public static void render(VisInterfacePart part, PoseStack pose, MultiBufferSource buffers) {
		// The color is packed as 0xRRGGBB; zero is treated as "nothing to show" and ends the call
		// before any pose change.
		var color = part.drainColor();
		if (color == 0) {
			return;
		}

		pose.pushPose();
		// Moving to the block centre first makes the rotation below pivot around the middle of the
		// block, not a corner.
		pose.translate(0.5, 0.5, 0.5);
		BlockEntityRenderHelper.rotateToFace(pose, BlockOrientation.get(part.getSide(), 0));
		// Push the quad out towards the part's face.
		pose.translate(0f, 0f, 0.4395f);

		var consumer = buffers.getBuffer(RenderType.entityTranslucentEmissive(VisInterfacePart.RUNES));
		var m = pose.last();
		float s = 0.25f;
		// Unpacks the channels, e.g. 0x33CC99 gives r=51, g=204, b=153; alpha is always fully
		// opaque.
		int r = ((color >> 16) & 0xFF), g = ((color >> 8) & 0xFF), b = (color & 0xFF);
		// Corners of a 0.5 by 0.5 quad centred on the face, each with its UV; u runs from 1 on the
		// left to 0 on the right.
		float[][] v = {{-s, -s, 1, 1}, {s, -s, 0, 1}, {s, s, 0, 0}, {-s, s, 1, 0}};
		for (var rv : v) {
			consumer.addVertex(m, rv[0], rv[1], 0).setColor(r, g, b, 255)
					.setUv(rv[2], rv[3]).setOverlay(OverlayTexture.NO_OVERLAY)
					.setLight(LightTexture.FULL_BRIGHT).setNormal(m, 0, 0, 1);
		}

		pose.popPose();
	}

}
