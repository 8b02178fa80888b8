// Stand-in for AE2's MEStorageScreen: only the members this mod calls.
package appeng.client.gui.me.common;

import appeng.client.gui.WidgetContainer;
import appeng.client.gui.style.ScreenStyle;
import appeng.menu.me.common.MEStorageMenu;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * A terminal screen laid out by its style: the image size (the terminal frame with a fixed number
 * of item rows), the slot groups (by slot semantic) and the widgets (by id). Drawing does nothing.
 */
public class MEStorageScreen<C extends MEStorageMenu> extends AbstractContainerScreen<C> {
    /** No window to fit, so the terminal always shows this many item rows. */
    private static final int ROWS = 3;
    protected final WidgetContainer widgets;
    private final ScreenStyle style;
    private final List<Button> leftToolbar = new ArrayList<>();

    public MEStorageScreen(C menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title);
        this.style = style;
        this.widgets = new WidgetContainer(style);
        var terminal = style.getTerminalStyle();
        if (terminal == null) throw new IllegalStateException("Screen style has no complete terminalStyle");
        this.imageWidth = terminal.width();
        this.imageHeight = terminal.height(ROWS);
    }

    protected <B extends Button> B addToLeftToolbar(B button) {
        leftToolbar.add(button);
        return button;
    }

    @Override
    protected void init() {
        super.init();
        widgets.populateScreen(this::addRenderableWidget, leftPos, topPos, imageWidth, imageHeight);
        int y = topPos + 8;
        for (var b : leftToolbar) {
            b.setPosition(leftPos - 18, y);
            addRenderableWidget(b);
            y += 18;
        }
        positionSlots();
    }

    /** Each slot group starts where the style puts its semantic and runs in rows of its column count. */
    private void positionSlots() {
        Map<String, Integer> seen = new HashMap<>();
        for (Slot slot : menu.slots) {
            var semantic = menu.getSlotSemantic(slot);
            var pos = semantic == null ? null : style.getSlotPosition(semantic.id());
            if (pos == null) continue;
            int i = seen.merge(semantic.id(), 1, Integer::sum) - 1;
            int cols = pos.columns();
            slot.x = pos.x(imageWidth) + 18 * (i % cols);
            slot.y = pos.y(imageHeight) + 18 * (i / cols);
        }
    }

    /** Foreground drawing in image coordinates; does nothing here. */
    public void drawFG(GuiGraphics guiGraphics, int offsetX, int offsetY, int mouseX, int mouseY) { }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) { drawFG(guiGraphics, leftPos, topPos, mouseX, mouseY); }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) { }
}
