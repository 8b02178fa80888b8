// Stand-in for Minecraft's LightTexture: the packed full-brightness light value.
package net.minecraft.client.renderer;

public final class LightTexture {
    private LightTexture() {}

    /** Block and sky light 15, each shifted into its 16-bit half as 15 << 4. */
    public static final int FULL_BRIGHT = 15 << 4 | 15 << 20;
}
