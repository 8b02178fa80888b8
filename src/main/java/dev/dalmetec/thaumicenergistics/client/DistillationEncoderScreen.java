/*
 * Draws the distillation encoder: six aspect rows, the selected aspect with its amount, and an
 * encode button, all read from the menu on every frame. The same row and button boxes drive
 * drawing, tooltips and clicks through over. Each click goes to the server as a menu button id,
 * and aspect sprites come from CellWorkbenchScreen.drawAspect.
 */
package dev.dalmetec.thaumicenergistics.client;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.menu.DistillationEncoderMenu;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import thaumcraft.api.aspects.Aspect;

public final class DistillationEncoderScreen extends AbstractContainerScreen<DistillationEncoderMenu> {

    static final ResourceLocation BG =
            ThaumicEnergistics.id("textures/gui/distillation.encoder.png");
    static final ResourceLocation STATES = ThaumicEnergistics.id("textures/gui/ae2_states.png");

    public DistillationEncoderScreen(DistillationEncoderMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 176;
        this.imageHeight = 234;
        this.inventoryLabelY = 1000;
    }

    boolean over(double mx, double my, int x, int y) {
        return mx >= leftPos + x && mx < leftPos + x + 16 && my >= topPos + y && my < topPos + y + 16;
    }

    @Override
    protected void renderBg(GuiGraphics gui, float partialTick, int mouseX, int mouseY) {
        gui.blit(BG, leftPos, topPos, 0, 0, imageWidth, imageHeight);
        // Rows start at y 24 and step down by 18, so row 5 sits at y 114.
        for (int i = 0; i < 6; i++) {
            Aspect aspect = menu.aspect(i);
            if (aspect != null) {
                aspect(gui, aspect, menu.amount(i), 65, 24 + i * 18);
            } else if (!menu.source().isEmpty() && i == 0 && !menu.scanned()) {
                gui.blit(ResourceLocation.fromNamespaceAndPath(
                                "tc4modern", "textures/aspects/_unknown.png"),
                        leftPos + 65, topPos + 24, 0.0F, 0.0F, 16, 16, 16, 16);
            }
        }
        Aspect sel = menu.selected();
        if (sel != null) {
            aspect(gui, sel, menu.selectedAmount(), 116, 69);
        }
        // Encode button: AE2 ring + matching sprite.
        gui.blit(STATES, leftPos + 146, topPos + 94, 240, 240, 16, 16);
        gui.blit(STATES, leftPos + 146, topPos + 94, 128, 0, 16, 16);
    }

    // Aspect sprite with its amount drawn at the bottom right.
    void aspect(GuiGraphics gui, Aspect aspect, int amount, int x, int y) {
        // The amount is drawn after the sprite at z 200 so it sits on top. It is right-aligned to
        // one pixel past the sprite's right edge and placed 9 pixels down, so at x 65 the text
        // ends at panel x 82.
        CellWorkbenchScreen.drawAspect(gui, aspect, leftPos + x, topPos + y);
        gui.pose().pushPose();
        gui.pose().translate(0, 0, 200);
        String s = String.valueOf(amount);
        gui.drawString(font, s, leftPos + x + 17 - font.width(s), topPos + y + 9, 0xFFFFFF, true);
        gui.pose().popPose();
    }

    @Override
    protected void renderLabels(GuiGraphics gui, int mouseX, int mouseY) {
        gui.drawString(font, title, 6, 6, 0, false);
    }

    @Override
    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        super.render(gui, mouseX, mouseY, partialTick);
        for (int i = 0; i < 6; i++) {
            // Only filled rows get a tooltip, and returning straight after it keeps the encode or
            // slot tooltip from drawing over it.
            if (over(mouseX, mouseY, 65, 24 + i * 18) && menu.aspect(i) != null) {
                Aspect aspect = menu.aspect(i);
                gui.renderComponentTooltip(font, List.of(Component.literal(aspect.getName()),
                        Component.literal(aspect.getLocalizedDescription())
                                .withStyle(ChatFormatting.GRAY)), mouseX, mouseY);
                return;
            }
        }
        if (over(mouseX, mouseY, 146, 94)) {
            gui.renderComponentTooltip(font, List.of(
                    Component.translatable("gui.tooltips.ae2.Encode"),
                    Component.translatable("gui.tooltips.ae2.EncodeDescription")
                            .withStyle(ChatFormatting.GRAY)), mouseX, mouseY);
            return;
        }
        renderTooltip(gui, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (int i = 0; i < 6; i++) {
            // Row i sends id 10 + i, which maps the rows to 10 through 15; the click is sent
            // whether or not the row holds an aspect.
            if (over(mouseX, mouseY, 65, 24 + i * 18)) {
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 10 + i);
                return true;
            }
        }
        if (over(mouseX, mouseY, 146, 94)) {
            // Returning true ends the click here, so the normal click handling does not also run.
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, DistillationEncoderMenu.BUTTON_ENCODE);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
