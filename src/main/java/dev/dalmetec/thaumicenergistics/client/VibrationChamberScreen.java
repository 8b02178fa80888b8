/*
 * Draws the vibration chamber from values the menu reports. renderBg layers the background, power
 * strip, essentia tank and progress sprite. render then chooses one tooltip by hovered region and
 * falls back to the usual slot tooltip. The hover regions in render use the same rectangles as the
 * sprites drawn in renderBg.
 */
package dev.dalmetec.thaumicenergistics.client;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.menu.VibrationChamberMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * The vibration chamber screen, 176×82: the power indicator, the stored-essentia tank and the
 * processing progress, each with a hover tooltip.
 */
public final class VibrationChamberScreen extends AbstractContainerScreen<VibrationChamberMenu> {

    static final ResourceLocation BG = ThaumicEnergistics.id("textures/gui/essentia.vibration.chamber.png");
    /** Tank and progress sprites from the tc4modern alchemy furnace GUI. */
    static final ResourceLocation FURNACE = ResourceLocation.fromNamespaceAndPath(
            "tc4modern", "textures/gui/gui_alchemyfurnace.png");

    public VibrationChamberScreen(VibrationChamberMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 176;
        imageHeight = 82;
        // Moving both labels to y 1000 puts them far below the 82-pixel panel, so they are not
        // visible.
        inventoryLabelY = 1000;
        titleLabelY = 1000;
    }

    @Override
    protected void renderBg(GuiGraphics gui, float partialTick, int mouseX, int mouseY) {
        gui.blit(BG, leftPos, topPos, 0, 0, imageWidth, imageHeight);
        // Power indicator: the 18-tall strip, offset by the power fraction.
        int wind = (int) (18 * menu.powerPercent());
        // A power fraction of 0.5 gives wind 9: the bottom 9 rows of the strip are drawn, starting
        // 9 px lower. A fraction of 1 draws nothing.
        gui.blit(BG, leftPos + 96, topPos + 32 + wind, 51, 83 + wind, 6, 18 - wind);
        // The essentia tank, filled from the bottom for up to 64 essentia.
        int essentia = (int) (48 * (1 - menu.storedAmount() / 64f));
        // 32 stored gives 48 × (1 − 0.5) = 24, so the lower 24 of 48 rows are drawn. 0 stored
        // draws none.
        gui.blit(FURNACE, leftPos + 62, topPos + 16 + essentia, 200, essentia, 8, 48 - essentia);
        RenderSystem.enableBlend();
        // The 11×56 tank frame is blended over the fill.
        gui.blit(FURNACE, leftPos + 61, topPos + 12, 232, 0, 11, 56);
        // Processing progress, drawn from the top offset by the tick fraction.
        int progress = (int) (20 * menu.ticksPercent());
        if (menu.processing() != null) {
            // A fraction of 0.25 gives 5: the lower 15 of 20 rows are drawn. Nothing is drawn
            // while nothing is processing.
            gui.blit(FURNACE, leftPos + 78, topPos + 30 + progress, 177, progress, 15, 20 - progress);
        }
        RenderSystem.disableBlend();
    }

    boolean in(int x, int y, int w, int h, int mouseX, int mouseY) {
        // Half-open test in coordinates relative to the GUI origin.
        return mouseX >= leftPos + x && mouseX < leftPos + x + w && mouseY >= topPos + y && mouseY < topPos + y + h;
    }

    @Override
    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        super.render(gui, mouseX, mouseY, partialTick);
        if (in(61, 12, 11, 56, mouseX, mouseY)) {
            // Shows "Empty" when there is no stored aspect or the amount is 0.
            gui.renderTooltip(font, Component.literal(menu.stored() != null && menu.storedAmount() > 0
                    ? menu.stored().getName() + " x " + menu.storedAmount() : "Empty"), mouseX, mouseY);
        } else if (in(78, 30, 15, 20, mouseX, mouseY) && menu.processing() != null) {
            gui.renderComponentTooltip(font, List.of(
                    Component.translatable("thaumicenergistics.gui.vibration.chamber.processing",
                            menu.processing().getName()),
                    Component.literal(String.format("%.0fs", menu.ticksRemaining() / 20f))), mouseX, mouseY);
        } else if (in(96, 32, 6, 18, mouseX, mouseY)) {
            gui.renderTooltip(font, Component.literal(String.format("%.0f AE/t", menu.powerPerTick())), mouseX, mouseY);
        } else {
            // Outside the three regions, the normal slot and item tooltip applies.
            renderTooltip(gui, mouseX, mouseY);
        }
    }
}
