/*
 * Base container screen for part configuration GUIs: subclasses add Button records, and this class
 * draws them, hit-tests them against leftPos/topPos, sends clicked ids to the server and shows the
 * hovered tooltip. Icon, tooltip and visibility are suppliers evaluated on every draw or hover, so
 * buttons follow menu state without rebuilding the list. Helpers draw upgrade-slot recesses,
 * essentia aspect slots and the void button, and build the redstone and void tooltips.
 */
package dev.dalmetec.thaumicenergistics.client;

import appeng.api.config.RedstoneMode;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.menu.PartMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.aspects.Aspect;

/**
 * Shared machinery for the part config GUIs: a list of buttons (16px buttons and 22px tabs),
 * drawn from ae2_states.png and sent to the server by their ids when clicked. Subclasses build
 * their list once and the shared machinery does input and drawing.
 */
public abstract class PartScreen<M extends PartMenu<?>> extends AbstractContainerScreen<M> {

    /**
     * Buttons, tabs, card slots and the void cross are all cut from this sheet.
     */
    static final ResourceLocation STATES = ThaumicEnergistics.id("textures/gui/ae2_states.png");
    static final ResourceLocation IO_BUS = ThaumicEnergistics.id("textures/gui/essentia.io.bus.png");

    /**
     * List order is both the draw order and the hit-test priority in buttonAt.
     */
    protected final List<Button> buttons = new ArrayList<>();

    protected PartScreen(M menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /**
     * x and y are relative to the GUI origin. w of 22 marks a tab in drawButtons. icon supplies
     * {u, v} in STATES.
     */
    protected record Button(int id, int x, int y, int w, int h, Supplier<int[]> icon,
            Supplier<List<Component>> tooltip, BooleanSupplier visible) {}

    protected void button(int id, int x, int y, Supplier<int[]> icon, Supplier<List<Component>> tooltip,
            BooleanSupplier visible) {
        // Plain buttons are fixed at 16×16; the caller's visible supplier controls when they
        // appear.
        buttons.add(new Button(id, x, y, 16, 16, icon, tooltip, visible));
    }

    /** A tab: a 22px button block with the icon inset inside. */
    protected void tab(int id, int x, int y, int[] icon, Component tooltip) {
        // The icon array is captured once and the tab is always visible.
        buttons.add(new Button(id, x, y, 22, 22, () -> icon, () -> List.of(tooltip), () -> true));
    }

    protected void drawButtons(GuiGraphics gui) {
        for (Button button : buttons) {
            if (!button.visible().getAsBoolean()) continue;
            // Tabs draw a 22-pixel frame from (208, 0) with the icon inset 3 px, so 3 + 16 + 3 =
            // 22 centres it. Tab icons are not null-checked.
            if (button.w() == 22) {
                gui.blit(STATES, leftPos + button.x(), topPos + button.y(), 208, 0, 22, 22);
                int[] icon = button.icon().get();
                gui.blit(STATES, leftPos + button.x() + 3, topPos + button.y() + 3, icon[0], icon[1], 16, 16);
            } else {
                gui.blit(STATES, leftPos + button.x(), topPos + button.y(), 240, 240, 16, 16);
                int[] icon = button.icon().get();
                // A plain button's icon may be null, which leaves only the blank background from
                // (240, 240).
                if (icon != null) gui.blit(STATES, leftPos + button.x(), topPos + button.y(), icon[0], icon[1], 16, 16);
            }
        }
    }

    @org.jetbrains.annotations.Nullable
    protected Button buttonAt(double mx, double my) {
        for (Button button : buttons) {
            if (button.visible().getAsBoolean()
                    && mx >= leftPos + button.x() && mx < leftPos + button.x() + button.w()
                    && my >= topPos + button.y() && my < topPos + button.y() + button.h()) {
                return button;
            }
        }
        return null;
    }

    /** Draws the recess behind each upgrade or tool slot. */
    protected void drawCardSlots(GuiGraphics gui) {
        for (Slot slot : menu.slots) {
            // menu.isUpgradeOrToolSlot decides which slots get the recess; all others are left to
            // the background.
            if (menu.isUpgradeOrToolSlot(slot)) gui.blit(STATES, leftPos + slot.x, topPos + slot.y, 240, 208, 16, 16);
        }
    }

    /** One essentia slot: the slot graphic and, if set, its aspect icon. */
    protected void aspectSlot(GuiGraphics gui, int x, int y, @org.jetbrains.annotations.Nullable Aspect aspect) {
        // The 18×18 slot frame comes from IO_BUS. The aspect icon is inset 1 px, inside the
        // border.
        gui.blit(IO_BUS, leftPos + x, topPos + y, 79, 39, 18, 18);
        if (aspect != null) CellWorkbenchScreen.drawAspect(gui, aspect, leftPos + x + 1, topPos + y + 1);
    }

    protected boolean overAspectSlot(double mx, double my, int x, int y) {
        // Same 18-pixel half-open square as the slot drawn by aspectSlot.
        return mx >= leftPos + x && mx < leftPos + x + 18 && my >= topPos + y && my < topPos + y + 18;
    }

    /** The 16-square highlight over a hovered aspect slot, with the aspect's tooltip. */
    protected void aspectHover(GuiGraphics gui, int x, int y, @org.jetbrains.annotations.Nullable Aspect aspect,
            int mx, int my) {
        // Covers the inner 16 pixels (x+1 to x+17) with half-alpha white. The tooltip appears only
        // when an aspect is set.
        gui.fillGradient(leftPos + x + 1, topPos + y + 1, leftPos + x + 17, topPos + y + 17,
                0x80FFFFFF, 0x80FFFFFF);
        if (aspect != null) gui.renderComponentTooltip(font, List.of(Component.literal(aspect.getName()),
                Component.literal(aspect.getLocalizedDescription()).withStyle(ChatFormatting.GRAY)), mx, my);
    }

    /**
     * Both arguments are translation keys. The explanation line is grey.
     */
    protected static List<Component> about(String title, String explanation) {
        return List.of(Component.translatable(title),
                Component.translatable(explanation).withStyle(ChatFormatting.GRAY));
    }

    /** Icon offsets in ae2_states.png for each redstone mode. */
    protected static int[] redstoneIcon(RedstoneMode mode) {
        return switch (mode) {
            case LOW_SIGNAL -> new int[] { 0, 0 };
            case HIGH_SIGNAL -> new int[] { 16, 0 };
            case SIGNAL_PULSE -> new int[] { 32, 0 };
            // Any mode not named above shares the last icon. A new array is returned on each call.
            default -> new int[] { 48, 0 };
        };
    }

    protected static List<Component> redstoneTooltip(RedstoneMode mode, boolean emitter) {
        // emitter changes only the low and high wording; pulse and the fallback read the same for
        // both.
        String key = switch (mode) {
            case LOW_SIGNAL -> emitter ? "gui.tooltips.ae2.EmitLevelsBelow" : "gui.tooltips.ae2.ActiveWithoutSignal";
            case HIGH_SIGNAL -> emitter ? "gui.tooltips.ae2.EmitLevelAbove" : "gui.tooltips.ae2.ActiveWithSignal";
            case SIGNAL_PULSE -> "gui.tooltips.ae2.ActiveOnPulse";
            default -> "gui.tooltips.ae2.AlwaysActive";
        };
        return about("gui.tooltips.ae2.RedstoneMode", key);
    }

    /** The void button: the void jar on a 16px button, crossed out when voiding is not allowed. */
    protected void voidButton(GuiGraphics gui, int x, int y, boolean allowed) {
        gui.blit(STATES, leftPos + x, topPos + y, 240, 240, 16, 16);
        // The void jar item is looked up by id on every draw and drawn 1 px inside the button.
        gui.renderItem(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("tc4modern:void_jar"))),
                leftPos + x + 1, topPos + y + 1);
        if (!allowed) {
            gui.pose().pushPose();
            // Lifting the cross in z places it over the item icon drawn just before.
            gui.pose().translate(0, 0, 200);
            gui.blit(STATES, leftPos + x + 1, topPos + y + 1, 0, 128, 16, 16);
            gui.pose().popPose();
        }
    }

    protected static List<Component> voidTooltip(boolean allowed) {
        return List.of(
                Component.translatable("thaumicenergistics.tooltip.button.void"),
                Component.translatable(allowed ? "thaumicenergistics.tooltip.button.void.allowed"
                        : "thaumicenergistics.tooltip.button.void.disabled").withStyle(ChatFormatting.GRAY),
                Component.translatable("thaumicenergistics.tooltip.button.void.note").withStyle(ChatFormatting.ITALIC));
    }

    protected void click(int id) {
        // Sends the id with this container's id. The server side passes it to the menu's
        // clickMenuButton.
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Any mouse button over a visible button fires it and consumes the event, so a slot
        // underneath is not clicked.
        Button clicked = buttonAt(mx, my);
        if (clicked != null) {
            click(clicked.id());
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    /**
     * Returns whether a tooltip was drawn, so a caller can skip its other tooltips.
     */
    protected boolean buttonTooltip(GuiGraphics gui, int mx, int my) {
        Button hovered = buttonAt(mx, my);
        if (hovered == null) return false;
        gui.renderComponentTooltip(font, hovered.tooltip().get(), mx, my);
        return true;
    }
}
