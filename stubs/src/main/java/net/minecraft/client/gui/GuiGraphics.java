// Stand-in for Minecraft's GuiGraphics: every draw call does nothing; pose() is a real PoseStack.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    public PoseStack pose() {
        return pose;
    }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {}

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
            int texWidth, int texHeight) {}

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
            int uWidth, int vHeight, int texWidth, int texHeight) {}

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {}

    /**
     * Minecraft's drawString returns an int, the x position just past the drawn text, but this
     * stub's returns void, so code built on it cannot use that value.
     */
    public void drawString(Font font, String text, int x, int y, int color, boolean shadow) {}

    public void drawString(Font font, Component text, int x, int y, int color, boolean shadow) {}

    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {}

    public void renderOutline(int x, int y, int width, int height, int color) {}

    public void renderItem(ItemStack stack, int x, int y) {}

    public void renderFakeItem(ItemStack stack, int x, int y) {}

    public void renderTooltip(Font font, Component text, int x, int y) {}

    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) {}
}
