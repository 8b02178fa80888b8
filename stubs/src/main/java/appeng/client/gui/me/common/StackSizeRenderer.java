// Stand-in for AE2's StackSizeRenderer: only the members this mod calls.
package appeng.client.gui.me.common;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public final class StackSizeRenderer {
    private StackSizeRenderer() { }

    /** Draws the amount label in a slot's corner; drawing does nothing here. */
    public static void renderSizeLabel(GuiGraphics guiGraphics, Font font, float x, float y, String text, boolean largeFonts) { }
}
