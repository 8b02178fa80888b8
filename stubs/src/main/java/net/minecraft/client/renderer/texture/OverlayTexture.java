// Stand-in for Minecraft's OverlayTexture: the packed "no overlay" value.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    private OverlayTexture() {}

    /** u 0 (no white flash), v 10 (no red hurt tint), packed as u | v << 16. */
    public static final int NO_OVERLAY = 10 << 16;
}
