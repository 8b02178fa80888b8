/*
 * Draws the arcane crafting terminal on top of the AE2 storage screen and adds clear-grid,
 * armour-swap and magnet-mode buttons. On each foreground pass drawFG writes the terminal name and
 * asks costs for the vis price of the recipe in the grid. costs tries vanilla crafting first, then
 * arcane recipes, using the client's research. drawTag then draws one tinted aspect icon per
 * priced primal, and the icon pulses through pingPong when the held wand cannot pay. The nested
 * buttons read and change terminal state only through the menu.
 */
package dev.dalmetec.thaumicenergistics.client;

import appeng.api.config.ActionItems;
import appeng.client.gui.me.common.MEStorageScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.ActionButton;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.dalmetec.tc4modern.ArcaneRecipes;
import dev.dalmetec.tc4modern.ClientKnowledge;
import dev.dalmetec.tc4modern.ResearchProgress;
import dev.dalmetec.tc4modern.WandData;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.item.ArcaneMagnet;
import dev.dalmetec.thaumicenergistics.menu.ArcaneTermMenu;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;

import thaumcraft.api.aspects.Aspect;

public class ArcaneTermScreen extends MEStorageScreen<ArcaneTermMenu> {

    public ArcaneTermScreen(ArcaneTermMenu menu, Inventory playerInventory, Component title,
                            ScreenStyle style) {
        super(menu, playerInventory, title, style);

        // Clear-grid, swap-armour and magnet widgets; the magnet button hides itself when the
        // terminal has no magnet.
        var clearButton = new ActionButton(ActionItems.S_STASH,
                act -> menu.clearGrid());
        clearButton.setHalfSize(true);
        clearButton.setDisableBackground(true);
        widgets.add("clearCraftingGrid", clearButton);
        widgets.add("swapArmor", new SwapArmorButton(menu));
        addToLeftToolbar(new MagnetButton(menu));
    }

    // Vis cost per primal of the arcane recipe in the grid, as {primal index, cost in points,
    // 1 if the held wand has enough vis else 0}. Empty for plain crafting recipes or no match.
    // Research is read from the client's synced knowledge copy.
    public List<float[]> costs() {
        var empty = new ArrayList<float[]>();
        ClientLevel level = minecraft.level;
        List<ItemStack> grid = menu.gridItems();
        // A match with a vanilla 3x3 crafting recipe wins over any arcane recipe, so such a grid
        // shows no cost tags.
        if (level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING,
                CraftingInput.of(3, 3, grid), level).isPresent()) {
            return empty; // plain crafting recipe, no vis involved
        }
        // ResearchProgress.completed takes a tag, so a fresh tag is built around a copy of the
        // synced client knowledge, and nothing is written back to ClientKnowledge.
        CompoundTag data = new CompoundTag();
        data.put("tc4modern_knowledge", ClientKnowledge.knowledge.copy());
        var recipe = ArcaneRecipes.find(grid, ResearchProgress.completed(data));
        if (recipe == null) return empty;
        ItemStack wand = menu.wand();
        var primals = Aspect.getPrimalAspects();
        var out = new ArrayList<float[]>();
        // The index i is the primal's position in the list and becomes the first array element,
        // which drawFG uses to look the aspect up again; primals the recipe does not charge add no
        // entry.
        for (int i = 0; i < primals.size(); i++) {
            Aspect a = primals.get(i);
            int base = recipe.cost().getAmount(a);
            if (base <= 0) continue;
            // Costs move into a scale 100 times larger and stay there through the wand modifier
            // and the comparison with WandData.get: a base of 25 with a modifier of 0.9 gives 2500
            // * 0.9 = 2250.
            int amt = base * 100;
            boolean effective = false;
            // With no wand held, the amount stays unmodified and effective stays false, so every
            // tag pulses.
            if (WandData.isWand(wand)) {
                amt = (int) (amt * WandData.craftingModifier(wand, minecraft.player, a));
                effective = WandData.get(wand, a) >= amt;
            }
            // Divides by 100 again and rounds to one decimal: 2250 becomes 22.5, and 1234 becomes
            // 12.3.
            out.add(new float[]{i, Math.round(amt / 100f * 10f) / 10f, effective ? 1f : 0f});
        }
        return out;
    }

    /**
     * The pattern drops a zero fraction, so 5.0 prints as 5 while 22.5 stays 22.5.
     */
    static final DecimalFormat COST = new DecimalFormat("0.#");

    @Override
    public void drawFG(GuiGraphics guiGraphics, int offsetX, int offsetY, int mouseX, int mouseY) {
        super.drawFG(guiGraphics, offsetX, offsetY, mouseX, mouseY);

        // Terminal name, cut with an ellipsis to fit 72 pixels.
        String name = Component.translatable(menu.getType() == ArcaneTermMenu.WIRELESS_TYPE
                ? "item.thaumicenergistics.wireless_arcane_crafting_terminal"
                : "item.thaumicenergistics.arcane_crafting_terminal").getString();
        int max = 72;
        if (font.width(name) > max) {
            // Keeps the longest prefix that fits in 72 pixels minus the ellipsis width, so the
            // name with its ellipsis still fits in 72.
            name = font.plainSubstrByWidth(name, max - font.width("...")) + "...";
        }
        guiGraphics.drawString(font, name, 8, 6, 0x404040, false);

        // Cost tags, two per row; pulsing when the wand lacks the vis.
        int col = 0;
        // Tags sit in two columns at x 136 and 154, starting 153 pixels above the panel bottom and
        // moving 18 down per row, so the third tag begins the second row.
        int y = imageHeight - 153;
        var primals = Aspect.getPrimalAspects();
        for (float[] p : costs()) {
            Aspect aspect = primals.get((int) p[0]);
            float alpha = p[2] > 0 ? 1f : pingPong(0.5, 0.25f, 0.75f);
            drawTag(guiGraphics, 136 + col * 18, y, aspect, p[1], alpha);
            if (++col == 2) {
                col = 0;
                y += 18;
            }
        }
    }

    // Triangle wave between min and max over time.
    static float pingPong(double speed, float min, float max) {
        // Seconds times speed, wrapped to 0..1, so speed 0.5 gives a two-second cycle that climbs
        // for its first half and falls for its second; at 0.5 seconds x is 0.25, eased is 0.5, and
        // with min 0.25 and max 0.75 the result is 0.5.
        double x = ((double) System.currentTimeMillis() / 1000 * speed) % 1d;
        double eased = x < 0.5 ? x * 2 : 2 - x * 2;
        return (float) (min + (max - min) * eased);
    }

    void drawTag(GuiGraphics guiGraphics, int x, int y, Aspect aspect, float amount,
                 float alpha) {
        int color = aspect.getColor();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Tints the aspect sprite with the aspect's RGB colour at the given alpha; blending is
        // enabled first so the alpha takes effect.
        RenderSystem.setShaderColor((color >> 16 & 255) / 255f, (color >> 8 & 255) / 255f,
                (color & 255) / 255f, alpha);
        guiGraphics.blit(aspect.getImage(), x, y, 0f, 0f, 16, 16, 16, 16);
        RenderSystem.setShaderColor(1, 1, 1, 1);

        String text = COST.format(amount);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0f, 0f, 200f);
        guiGraphics.pose().scale(0.5f, 0.5f, 1f);
        // At half scale every coordinate is doubled, so the text's right edge lands on the icon's
        // right edge and its top sits 8 half-size units above the icon's bottom.
        int tx = (x + 16) * 2 - font.width(text);
        int ty = (y + 16) * 2 - 8;
        // A black copy one unit down and right serves as a hand-drawn shadow beneath the white
        // text.
        guiGraphics.drawString(font, text, tx + 1, ty + 1, 0x000000, false);
        guiGraphics.drawString(font, text, tx, ty, 0xFFFFFF, false);
        guiGraphics.pose().popPose();
    }

    /** Cycles the magnet mode; hidden when the terminal has no magnet. */
    static final class MagnetButton extends Button {
        final ArcaneTermMenu menu;

        MagnetButton(ArcaneTermMenu menu) {
            super(0, 0, 16, 16, Component.empty(), b -> menu.cycleMagnet(),
                    Button.DEFAULT_NARRATION);
            this.menu = menu;
        }

        @Override
        public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partial) {
            // Visibility is derived from the menu before drawing (a hidden widget is not drawn),
            // so the button hides when no magnet terminal is present and shows once one is.
            visible = !menu.magnetTerminal().isEmpty();
            super.render(guiGraphics, mouseX, mouseY, partial);
        }

        @Override
        protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partial) {
            ItemStack magnet = menu.magnetTerminal();

            // Any mode other than 0 or 2 draws only the backdrop and the card icon, with no
            // marker.
            int mode = ArcaneMagnet.mode(magnet);
            // Square backdrop, brighter while hovered.
            guiGraphics.fill(getX(), getY(), getX() + 16, getY() + 16,
                    isHovered() ? 0xFFB0B0C8 : 0xFF8B8BA0);
            Item icon = ArcaneMagnet.card();
            // When ArcaneMagnet.card returns null the icon is skipped and only the backdrop shows.
            if (icon != null) {
                guiGraphics.renderFakeItem(new ItemStack(icon), getX(), getY());
            }
            // Dash for mode 0, corner square for mode 2.
            if (mode == 0) {
                guiGraphics.fill(getX() + 1, getY() + 7, getX() + 15, getY() + 9, 0xFFD03030);
            } else if (mode == 2) {
                guiGraphics.fill(getX() + 10, getY() + 10, getX() + 15, getY() + 15, 0xFF30A0F0);
            }
            // The tooltip is rebuilt on every frame so that it follows the current mode.
            setTooltip(Tooltip.create(Component.translatable("thaumicenergistics.magnet.mode",
                    ArcaneMagnet.describe(mode))));
        }
    }

    /** Asks the menu to swap armour. */
    static final class SwapArmorButton extends AbstractWidget {
        static final ResourceLocation STATES =
                ThaumicEnergistics.id("textures/gui/states.png");
        static final ResourceLocation AE =
                ThaumicEnergistics.id("textures/gui/ae2_states.png");

        final ArcaneTermMenu menu;

        SwapArmorButton(ArcaneTermMenu menu) {
            super(0, 0, 8, 8, Component.translatable("thaumicenergistics.tooltip.button.swap.armor.title"));
            this.menu = menu;
            setTooltip(Tooltip.create(
                    Component.translatable("thaumicenergistics.tooltip.button.swap.armor.title")
                            .append("\n")
                            .append(Component.translatable("thaumicenergistics.tooltip.button.swap.armor")
                                    .withStyle(ChatFormatting.GRAY))));
        }

        @Override
        protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            // Both sprites are 16-by-16 texture regions squeezed into the 8-by-8 widget, the AE2
            // ring first and the states.png icon over it.
            guiGraphics.blit(AE, getX(), getY(), 8, 8, 240.0F, 240.0F, 16, 16, 256, 256);
            guiGraphics.blit(STATES, getX(), getY(), 8, 8, 0.0F, 0.0F, 16, 16, 256, 256);
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            menu.swapArmor();
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
            defaultButtonNarrationText(narrationElementOutput);
        }
    }
}
