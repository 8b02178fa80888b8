// Stand-in for Mojang's RenderTarget: only the size of the frame; nothing is drawn into it.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public final int width, height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
