/*
 * Draws and handles the settings screen of an essentia storage bus part, sharing the 3x3 aspect
 * filter layout used by the IO bus. All nine filter slots are always shown and clickable. The
 * screen also has a priority tab, a void toggle at a fixed spot and an optional network tool
 * panel. Slot and void clicks are sent to the menu as button ids through click. Tooltips go in
 * order: aspect slot, buttons, void toggle, then the default item tooltip.
 */
package dev.dalmetec.thaumicenergistics.client;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.me.EssentiaTiles;
import dev.dalmetec.thaumicenergistics.menu.EssentiaStorageBusMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import thaumcraft.api.aspects.Aspect;

public final class EssentiaStorageBusScreen extends PartScreen<EssentiaStorageBusMenu> {

    static final ResourceLocation BG = ThaumicEnergistics.id("textures/gui/essentia.storage.bus.png");

    public EssentiaStorageBusScreen(EssentiaStorageBusMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // 246 makes room for the network tool panel; 210 covers the main panel and the small side
        // strip.
        this.imageWidth = menu.hasNetworkTool() ? 246 : 210;
        this.imageHeight = 184;
        this.inventoryLabelY = 1000;
        // Registers the priority tab under the menu's priority button id, so clicking it goes
        // through the same button-id path.
        tab(EssentiaStorageBusMenu.BUTTON_PRIORITY, 154, 0, new int[] { 32, 64 }, Component.translatable("gui.ae2.Priority"));
    }

    static int slotX(int i) {
        return 61 + (i % 3) * 18;
    }

    static int slotY(int i) {
        return 21 + (i / 3) * 18;
    }

    @Override
    protected void renderBg(GuiGraphics gui, float partial, int mx, int my) {
        gui.blit(BG, leftPos, topPos, 0, 0, 176, 222);
        // Side strip: a 32x32 area from texture x 179 drawn beside the main panel.
        gui.blit(BG, leftPos + 179, topPos, 179, 0, 32, 32);
        if (menu.hasNetworkTool()) {
            // Network tool panel, 68x68, drawn only when the menu reports the tool.
            gui.blit(BG, leftPos + 179, topPos + 93, 178, 93, 68, 68);
        }
        drawCardSlots(gui);
        for (int i = 0; i < 9; i++) {
            aspectSlot(gui, slotX(i), slotY(i), menu.aspect(i));
        }
        drawButtons(gui);
        voidButton(gui, -18, 8, menu.voidAllowed());
    }

    @Override
    protected void renderLabels(GuiGraphics gui, int mx, int my) {
        gui.drawString(font, title, 6, 5, 0x000000, false);
    }

    boolean overVoid(double mx, double my) {
        // An 18-pixel square from leftPos-18 to leftPos-1 and from topPos+8 to topPos+25, matching
        // voidButton(gui, -18, 8, ...).
        return mx >= leftPos - 18 && mx < leftPos && my >= topPos + 8 && my < topPos + 26;
    }

    @Override
    public void render(GuiGraphics gui, int mx, int my, float partial) {
        super.render(gui, mx, my, partial);
        for (int i = 0; i < 9; i++) {
            if (overAspectSlot(mx, my, slotX(i), slotY(i))) {
                aspectHover(gui, slotX(i), slotY(i), menu.aspect(i), mx, my);
                return;
            }
        }
        if (buttonTooltip(gui, mx, my)) return;
        if (overVoid(mx, my)) {
            gui.renderComponentTooltip(font, voidTooltip(menu.voidAllowed()), mx, my);
            return;
        }
        renderTooltip(gui, mx, my);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        for (int i = 0; i < 9; i++) {
            if (!overAspectSlot(mx, my, slotX(i), slotY(i))) continue;
            Aspect held = EssentiaTiles.filterAspect(menu.getCarried());
            // Consumes the click without a change when the carried aspect already fills any slot,
            // which keeps filters free of duplicates.
            for (int j = 0; j < 9; j++) if (held != null && menu.aspect(j) == held) return true;
            // The slot index 0–8 is sent as the button id.
            click(i);
            return true;
        }
        if (overVoid(mx, my)) {
            click(EssentiaStorageBusMenu.BUTTON_VOID);
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }
}
