/*
 * Draws the Arcane Assembler panel and reads every live value from the menu on each frame.
 * renderBg lays down a background whose width depends on whether the menu reports a network tool,
 * then fills six vis bars and a progress bar through bar, then the slot backdrops. render runs the
 * normal screen pass first, then checks the bar areas, so a vis tooltip takes the place of the
 * item tooltip.
 */
package dev.dalmetec.thaumicenergistics.client;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.block.ArcaneAssemblerEntity;
import dev.dalmetec.thaumicenergistics.menu.ArcaneAssemblerMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import thaumcraft.api.aspects.Aspect;

/**
 * Arcane Assembler GUI. Six vis bars with tooltips, a progress bar and, with a network tool,
 * the 3x3 slot backdrops of its panel.
 */
public final class ArcaneAssemblerScreen extends AbstractContainerScreen<ArcaneAssemblerMenu> {

    static final ResourceLocation BG = ThaumicEnergistics.id("textures/gui/arcane.assembler.png");
    static final ResourceLocation STATES = ThaumicEnergistics.id("textures/gui/ae2_states.png");
    static final int[] BAR_X = {41, 59, 77, 95, 113, 131};

    public ArcaneAssemblerScreen(ArcaneAssemblerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The extra 13 pixels (247 against 234) hold the network tool panel; renderBg makes the
        // same check to choose which background strips to copy.
        this.imageWidth = menu.hasNetworkTool() ? 247 : 234;
        this.imageHeight = 197;
        this.inventoryLabelY = 1000;
    }

    /**
     * Fills a 4-pixel-wide groove to floor(pct * 16) pixels, taking the texture strip from the
     * same column x; pct 0.5 gives 8 pixels drawn from y 95 to 102, and anything under 1/16 draws
     * nothing.
     */
    void bar(GuiGraphics gui, int x, float pct) {
        int h = (int) Math.floor(pct * 16);
        if (h > 0) {
            // filled part grows upward from the bottom of the 4x16 groove
            gui.blit(BG, leftPos + x, topPos + 87 + 16 - h, x, 218 - h, 4, h);
        }
    }

    @Override
    protected void renderBg(GuiGraphics gui, float partialTick, int mouseX, int mouseY) {
        if (menu.hasNetworkTool()) {
            gui.blit(BG, leftPos, topPos, 0, 0, 247, imageHeight);
        } else {
            gui.blit(BG, leftPos, topPos, 0, 0, 176, imageHeight);
            gui.blit(BG, leftPos + 176, topPos, 176, 0, 58, 104);
        }
        for (int i = 0; i < 6; i++) {
            // The raw value over 1500 gives the fill fraction; 1500 is what the tooltip shows as
            // 150.0, so 375 fills floor(0.25 * 16) = 4 pixels.
            bar(gui, BAR_X[i], menu.vis(i) / 1500.0F);
        }
        bar(gui, 149, menu.progress());
        for (int i = 0; i < 4; i++) {
            gui.blit(STATES, leftPos + 187, topPos + 26 + i * 18, 240, 208, 16, 16);
        }
        if (menu.hasNetworkTool()) {
            // 3x3 slot backdrops for the network tool's inventory
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    gui.blit(STATES, leftPos + 187 + c * 18, topPos + 137 + r * 18, 240, 208, 16, 16);
                }
            }
        }
    }

    @Override
    protected void renderLabels(GuiGraphics gui, int mouseX, int mouseY) {
        gui.drawString(font, title, 6, 6, 0x000000, false);
    }

    @Override
    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        super.render(gui, mouseX, mouseY, partialTick);
        for (int i = 0; i < 6; i++) {
            // The hit box is six pixels wide and 18 tall, one pixel past each side of the groove;
            // returning after the vis tooltip keeps the slot tooltip from drawing too.
            if (mouseX >= leftPos + BAR_X[i] - 1 && mouseX < leftPos + BAR_X[i] + 5
                    && mouseY >= topPos + 86 && mouseY < topPos + 104) {
                Aspect aspect = ArcaneAssemblerEntity.PRIMALS[i];
                gui.renderTooltip(font, Component.literal(aspect.getName() + ": "
                        + String.format("%.1f", menu.vis(i) / 10f) + " / 150"), mouseX, mouseY);
                return;
            }
        }
        renderTooltip(gui, mouseX, mouseY); // item-slot tooltips
    }
}
