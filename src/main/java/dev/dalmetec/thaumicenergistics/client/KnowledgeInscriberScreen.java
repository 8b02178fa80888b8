/*
 * Draws the inscriber screen: a research strip that changes colour and slides over time, the main
 * texture over it, a save-state button whose icon follows menu.saveState, and a half-size stash
 * button. Clicking either button sends button id 0 or 1 for this menu and consumes the click, and
 * hovering shows a matching tooltip. All animation comes from the wall clock.
 */
package dev.dalmetec.thaumicenergistics.client;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.menu.KnowledgeInscriberMenu;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public final class KnowledgeInscriberScreen extends AbstractContainerScreen<KnowledgeInscriberMenu> {
    static final ResourceLocation BG = ThaumicEnergistics.id("textures/gui/knowledge.inscriber.png");
    static final ResourceLocation RESEARCH = ThaumicEnergistics.id("textures/research/research_background.png");
    static final ResourceLocation STATES = ThaumicEnergistics.id("textures/gui/ae2_states.png");

    public KnowledgeInscriberScreen(KnowledgeInscriberMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 210;
        imageHeight = 244;
        // Pushes the inventory label far below the screen so it is never seen.
        inventoryLabelY = 1000;
    }

    @Override
    protected void renderBg(GuiGraphics gui, float partial, int mx, int my) {
        // t counts tenths of a second.
        long t = System.currentTimeMillis() / 100;
        // Drive the preview animation directly from render time.
        float cycle = 1 - (t % 50) / 50F * 2;
        // cycle goes from 1 down toward -1 every 5 seconds. With t % 50 = 0, r = 1 and g = 0; with
        // t % 50 = 25, cycle is 0, so r = 0 and g = 1. Blue stays at 1 throughout.
        float r = Math.abs(cycle);
        float g = 1 - r;
        RenderSystem.setShaderColor(r, g, 1, 1);
        // The source u moves from 55 down to 46 and repeats each second, sliding the strip.
        gui.blit(RESEARCH, leftPos + 80, topPos + 106, 55 - (int) (t % 10), 25, 35, 20);
        // The colour is reset before the main texture, which would otherwise be tinted too.
        RenderSystem.setShaderColor(1, 1, 1, 1);
        gui.blit(BG, leftPos, topPos, 0, 0, imageWidth, imageHeight);

        KnowledgeInscriberMenu.SaveState save = menu.saveState();
        // The frame is always drawn; an icon is added only for SAVE or DELETE, so other states
        // show an empty frame.
        gui.blit(STATES, leftPos + 141, topPos + 109, 240, 240, 16, 16);
        if (save == KnowledgeInscriberMenu.SaveState.SAVE) {
            gui.blit(STATES, leftPos + 141, topPos + 109, 0, 176, 16, 16);
        }
        if (save == KnowledgeInscriberMenu.SaveState.DELETE) {
            gui.blit(STATES, leftPos + 141, topPos + 109, 0, 192, 16, 16);
        }

        gui.pose().pushPose();
        // At half scale the 16-pixel stash button covers 8 pixels, which is why its hover and
        // click checks use size 8.
        gui.pose().translate(leftPos + 80, topPos + 89, 0);
        gui.pose().scale(0.5f, 0.5f, 1);
        gui.blit(STATES, 0, 0, 240, 240, 16, 16);
        gui.blit(STATES, 0, 0, 96, 0, 16, 16);
        gui.pose().popPose();
    }

    @Override
    protected void renderLabels(GuiGraphics gui, int mx, int my) {
        gui.drawString(font, title, 6, 6, 0x000000, false);
    }

    boolean over(double mx, double my, int x, int y, int size) {
        return mx >= leftPos + x && mx < leftPos + x + size && my >= topPos + y && my < topPos + y + size;
    }

    @Override
    public void render(GuiGraphics gui, int mx, int my, float partial) {
        super.render(gui, mx, my, partial);
        if (over(mx, my, 141, 109, 16)) {
            // Each save state maps to a tooltip key suffix; any state not listed uses "invalid".
            String key = switch (menu.saveState()) {
                case SAVE -> "save";
                case DELETE -> "delete";
                case FULL -> "full";
                case MISSING -> "missing";
                default -> "invalid";
            };
            gui.renderTooltip(font, Component.translatable("thaumicenergistics.tooltip.button.inscriber." + key), mx, my);
        } else if (over(mx, my, 80, 89, 8)) {
            gui.renderComponentTooltip(font, List.of(
                    Component.translatable("gui.tooltips.ae2.Stash"),
                    Component
                            .translatable("gui.tooltips.ae2.StashDesc").withStyle(ChatFormatting.GRAY)),
                    mx, my);
        } else {
            renderTooltip(gui, mx, my);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (over(mx, my, 141, 109, 16)) {
            // Sends the button id to the server for this open menu: 0 for the save-state button, 1
            // for the stash button.
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0);
            return true;
        }
        if (over(mx, my, 80, 89, 8)) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 1);
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }
}
