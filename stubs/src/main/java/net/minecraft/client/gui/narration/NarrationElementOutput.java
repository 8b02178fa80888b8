// Stand-in for Minecraft's NarrationElementOutput: an empty shell, nothing is narrated.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
