/*
 * Draws and handles the settings screen of an essentia IO bus part, built on PartScreen helpers
 * for slots, buttons and tooltips. Filter slots sit in a 3x3 grid, and only those the menu reports
 * open are drawn, hovered or clicked. A redstone button appears when the menu is redstone
 * controlled. Export buses also get a void toggle, which moves down to clear that button. Clicks
 * are forwarded to the menu as button ids through click. Tooltips go in order: aspect slot,
 * buttons, void toggle, then the default item tooltip.
 */
package dev.dalmetec.thaumicenergistics.client;

import dev.dalmetec.thaumicenergistics.me.EssentiaTiles;
import dev.dalmetec.thaumicenergistics.menu.EssentiaIOBusMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import thaumcraft.api.aspects.Aspect;

public final class EssentiaIOBusScreen extends PartScreen<EssentiaIOBusMenu> {

    public EssentiaIOBusScreen(EssentiaIOBusMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // 246 covers the full side strip with the network tool panel; 211 is the 176-wide main
        // panel plus the 35-wide strip.
        this.imageWidth = menu.hasNetworkTool() ? 246 : 211;
        this.imageHeight = 184;
        // Moves the player inventory label far below the panel so it is not seen.
        this.inventoryLabelY = 1000;
        button(EssentiaIOBusMenu.BUTTON_REDSTONE, -18, 2, () -> redstoneIcon(menu.redstoneMode()),
                () -> redstoneTooltip(menu.redstoneMode(), false), menu::redstoneControlled);
    }

    /** Void button y, moved below the redstone button while that one is shown. */
    int voidY() { return menu.redstoneControlled() ? 20 : 2; }

    /**
     * Maps slot index 0–8 row by row onto the grid; e.g. i=4 gives x 61+18=79, y 21+18=39.
     */
    static int slotX(int i) { return 61 + (i % 3) * 18; }
    static int slotY(int i) { return 21 + (i / 3) * 18; }

    @Override
    protected void renderBg(GuiGraphics gui, float partial, int mx, int my) {
        // Without the network tool only the left part of the side strip is drawn
        if (menu.hasNetworkTool()) {
            gui.blit(IO_BUS, leftPos, topPos, 0, 0, 246, 184);
        } else {
            gui.blit(IO_BUS, leftPos, topPos, 0, 0, 176, 184);
            // Copies only the top 86 rows of the 35-wide strip, from texture x 176.
            gui.blit(IO_BUS, leftPos + 176, topPos, 176, 0, 35, 86);
        }
        drawCardSlots(gui);

        for (int i = 0; i < 9; i++) {
            if (menu.slotOpen(i)) {
                aspectSlot(gui, slotX(i), slotY(i), menu.aspect(i));
            }
        }
        drawButtons(gui);
        if (menu.isExport()) {
            voidButton(gui, -19, voidY(), menu.voidAllowed());
        }
    }

    @Override
    protected void renderLabels(GuiGraphics gui, int mx, int my) {
        gui.drawString(font, title, 6, 5, 0x000000, false);
    }

    @Override
    public void render(GuiGraphics gui, int mx, int my, float partial) {
        super.render(gui, mx, my, partial);
        for (int i = 0; i < 9; i++) {
            // Only the first hovered open slot gets a tooltip, and return skips every later
            // tooltip.
            if (menu.slotOpen(i) && overAspectSlot(mx, my, slotX(i), slotY(i))) {
                aspectHover(gui, slotX(i), slotY(i), menu.aspect(i), mx, my);
                return;
            }
        }
        if (buttonTooltip(gui, mx, my)) return;
        if (menu.isExport() && overVoid(mx, my)) {
            gui.renderComponentTooltip(font, voidTooltip(menu.voidAllowed()), mx, my);
            return;
        }
        renderTooltip(gui, mx, my);
    }

    boolean overVoid(double mx, double my) {
        // An 18-pixel square from leftPos-19 to leftPos-2, matching the voidButton x of -19 and
        // the shifting voidY.
        return mx >= leftPos - 19 && mx < leftPos - 1 && my >= topPos + voidY() && my < topPos + voidY() + 18;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        for (int i = 0; i < 9; i++) {
            if (!menu.slotOpen(i) || !overAspectSlot(mx, my, slotX(i), slotY(i))) continue;
            Aspect held = EssentiaTiles.filterAspect(menu.getCarried());
            // If the carried item's aspect already fills any slot, the click is consumed without a
            // change, so one aspect cannot be set twice. A null aspect always reaches click.
            for (int j = 0; j < 9; j++) if (held != null && menu.aspect(j) == held) return true;
            // The slot index doubles as the menu button id.
            click(i);
            return true;
        }
        if (menu.isExport() && overVoid(mx, my)) {
            click(EssentiaIOBusMenu.BUTTON_VOID);
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }
}
