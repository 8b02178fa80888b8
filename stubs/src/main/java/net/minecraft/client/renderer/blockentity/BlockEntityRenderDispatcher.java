// Stand-in for Minecraft's BlockEntityRenderDispatcher: an empty shell, handed to item renderers.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {
}
