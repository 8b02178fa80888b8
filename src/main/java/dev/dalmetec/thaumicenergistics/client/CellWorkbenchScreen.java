/*
 * Shows an essentia cell workbench as a 9-by-7 grid of aspect cells, plus a cell slot and two
 * buttons to the left of the panel, reading the aspect list from the menu's partition on every
 * frame. Drawing, hover and clicks all share the layout helpers widgetX, widgetY, widgetAt and
 * over, so layout changes made there move the hit boxes with the pictures. Clicks are sent to the
 * server as menu button ids.
 */
package dev.dalmetec.thaumicenergistics.client;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.block.CellWorkbenchMenu;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import thaumcraft.api.aspects.Aspect;

public final class CellWorkbenchScreen extends AbstractContainerScreen<CellWorkbenchMenu> {

    static final ResourceLocation BG = ThaumicEnergistics.id("textures/gui/essentia.cell.workbench.png");
    static final ResourceLocation IO_BUS = ThaumicEnergistics.id("textures/gui/essentia.io.bus.png");
    static final ResourceLocation STATES = ThaumicEnergistics.id("textures/gui/ae2_states.png");

    public CellWorkbenchScreen(CellWorkbenchMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 176;
        this.imageHeight = 251;
    }

    /**
     * Cells run left to right in rows of nine, 18 pixels apart; slot 20 is column 2, row 2, at
     * panel offset 43, 64.
     */
    int widgetX(int slot) {
        return leftPos + 7 + (slot % 9) * 18;
    }

    int widgetY(int slot) {
        return topPos + 28 + (slot / 9) * 18;
    }

    /**
     * Returns the first cell whose 17-by-17 box holds the point, or -1 if none does; the width of
     * 17 leaves a one-pixel gap between neighbouring cells.
     */
    int widgetAt(double mx, double my) {
        for (int i = 0; i < 63; i++) {
            if (mx >= widgetX(i) && mx < widgetX(i) + 17
                    && my >= widgetY(i) && my < widgetY(i) + 17) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Tests a 16-by-16 box offset from the panel corner; the negative x used for the buttons puts
     * them left of the panel.
     */
    boolean over(double mx, double my, int x, int y) {
        return mx >= leftPos + x && mx < leftPos + x + 16 && my >= topPos + y && my < topPos + y + 16;
    }

    @Override
    protected void renderBg(GuiGraphics gui, float partialTick, int mouseX, int mouseY) {
        gui.blit(BG, leftPos, topPos, 0, 0, imageWidth, imageHeight);
        gui.blit(STATES, leftPos + CellWorkbenchMenu.CELL_X, topPos + CellWorkbenchMenu.CELL_Y, 240, 0, 16, 16);
        // Button background, then its icon, for the partition and clear buttons.
        for (int[] button : new int[][]{{-18, 28, 32, 64}, {-18, 8, 96, 0}}) {
            gui.blit(STATES, leftPos + button[0], topPos + button[1], 240, 240, 16, 16);
            gui.blit(STATES, leftPos + button[0], topPos + button[1], button[2], button[3], 16, 16);
        }
        List<Aspect> partition = menu.partition();
        for (int i = 0; i < 63; i++) {
            gui.blit(IO_BUS, widgetX(i), widgetY(i), 79, 39, 18, 18);
            // Only the first partition.size() cells get an aspect, the rest stay empty backdrops,
            // and partition entries past 63 are never drawn.
            if (i < partition.size()) {
                drawAspect(gui, partition.get(i), widgetX(i) + 1, widgetY(i) + 1);
            }
        }
    }

    /**
     * Static so DistillationEncoderScreen draws aspects the same way; the colour goes back to
     * white after the blit so the tint does not reach later draws.
     */
    static void drawAspect(GuiGraphics gui, Aspect aspect, int x, int y) {
        int c = aspect.getColor();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor((c >> 16 & 0xFF) / 255f, (c >> 8 & 0xFF) / 255f, (c & 0xFF) / 255f, 1f);
        gui.blit(aspect.getImage(), x, y, 0.0F, 0.0F, 16, 16, 16, 16);
        RenderSystem.setShaderColor(1, 1, 1, 1);
    }

    @Override
    protected void renderLabels(GuiGraphics gui, int mouseX, int mouseY) {
        gui.drawString(font, title, 6, 6, 0, false);
    }

    @Override
    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        super.render(gui, mouseX, mouseY, partialTick);
        int slot = widgetAt(mouseX, mouseY);
        if (slot >= 0) {
            // Equal top and bottom colours make a flat half-transparent white over the hovered
            // cell, drawn even when it is empty; only filled cells get a tooltip.
            gui.fillGradient(widgetX(slot) + 1, widgetY(slot) + 1,
                    widgetX(slot) + 17, widgetY(slot) + 17, 0x80FFFFFF, 0x80FFFFFF);
            List<Aspect> partition = menu.partition();
            if (slot < partition.size()) {
                gui.renderComponentTooltip(font, List.of(
                        Component.literal(partition.get(slot).getName()),
                        Component.literal(partition.get(slot).getLocalizedDescription())), mouseX, mouseY);
            }
        } else if (over(mouseX, mouseY, -18, 28)) {
            gui.renderComponentTooltip(font, List.of(
                    Component.translatable("gui.tooltips.ae2.PartitionStorage"),
                    Component.translatable("gui.tooltips.ae2.PartitionStorageHint").withStyle(ChatFormatting.GRAY)),
                    mouseX, mouseY);
        } else if (over(mouseX, mouseY, -18, 8)) {
            gui.renderComponentTooltip(font, List.of(
                    Component.translatable("gui.tooltips.ae2.Clear"),
                    Component.translatable("gui.tooltips.ae2.ClearSettings").withStyle(ChatFormatting.GRAY)),
                    mouseX, mouseY);
        } else {
            renderTooltip(gui, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int slot = widgetAt(mouseX, mouseY);
        // Widget index, 100 for partition, 101 for clear.
        int id = slot >= 0 ? slot : over(mouseX, mouseY, -18, 28) ? CellWorkbenchMenu.BUTTON_TO_CONTENTS
                : over(mouseX, mouseY, -18, 8) ? CellWorkbenchMenu.BUTTON_CLEAR : -1;
        // Cell indices 0 to 62 double as button ids, so the menu's button constants must stay
        // outside that range; the click is consumed whichever mouse button made it.
        if (id >= 0) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
