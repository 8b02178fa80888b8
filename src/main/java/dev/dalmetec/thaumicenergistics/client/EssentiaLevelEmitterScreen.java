package dev.dalmetec.thaumicenergistics.client;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.menu.EssentiaLevelEmitterMenu;
import dev.dalmetec.thaumicenergistics.menu.ThresholdPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

public final class EssentiaLevelEmitterScreen extends PartScreen<EssentiaLevelEmitterMenu> {

    static final ResourceLocation BG = ThaumicEnergistics.id("textures/gui/essentia.level.emitter.png");
    /** Delta button labels, top row then bottom row. */
    static final String[] LABELS = { "+1", "+10", "+100", "-1", "-10", "-100" };
    static final String[] SHIFTED = { "+100", "+1000", "+10000", "-100", "-1000", "-10000" };

    final net.minecraft.client.gui.components.Button[] deltas = new net.minecraft.client.gui.components.Button[6];
    EditBox amount;
    /** Last threshold pushed to (or received from) the server; −1 = unknown. */
    long shown = -1L;

    public EssentiaLevelEmitterScreen(EssentiaLevelEmitterMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 184;
        this.inventoryLabelY = 1000;
        button(EssentiaLevelEmitterMenu.BUTTON_REDSTONE, -18, 2, () -> redstoneIcon(menu.mode()),
                () -> redstoneTooltip(menu.mode(), true), () -> true);
    }

    @Override
    protected void init() {
        super.init();
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 3; col++) {
                int index = row * 3 + col;
                // Rows sit at y 17 and 59 with a 50 px column pitch, leaving the gap between them
                // for the amount field at y 44.
                deltas[index] = addRenderableWidget(net.minecraft.client.gui.components.Button.builder(Component.literal(LABELS[index]), b -> {
                    boolean shift = Screen.hasShiftDown();
                    // Plain clicks send ids 1..6, shifted ones 11..16, e.g. shift on "-10" (index
                    // 4) sends 15.
                    click((shift ? 11 : 1) + index);
                }).bounds(leftPos + 15 + col * 50, topPos + 17 + row * 42, 42, 20).build());
            }
        }
        amount = new EditBox(font, leftPos + 25, topPos + 44, 80, 10, Component.empty());
        amount.setBordered(false);
        // At most ten digits, so the largest value, 9999999999, fits in a long.
        amount.setMaxLength(10);
        amount.setTextColor(0xFFFFFF);
        // Digits only, so no sign can be typed and thresholds stay non-negative.
        amount.setFilter(s -> s.chars().allMatch(Character::isDigit));
        amount.setResponder(s -> {
            // shown < 0 is the programmatic-update guard from containerTick
            if (shown < 0L) return;
            long v = 0L;
            try {
                // An emptied field is sent as 0.
                v = s.isEmpty() ? 0L : Long.parseLong(s);
            } catch (NumberFormatException ignored) {
            }
            // Only changed values are sent, so repeated responder calls with the same text cost no
            // packets.
            if (v != shown) {
                shown = v;
                PacketDistributor.sendToServer(new ThresholdPayload(v));
            }
        });
        addRenderableWidget(amount);
        // Focus starts in the field so typing goes straight to the threshold.
        setInitialFocus(amount);
    }

    /** Mirror threshold changes from the server unless the player is editing the field. */
    @Override
    protected void containerTick() {
        super.containerTick();
        long server = menu.threshold();
        // Starting from −1, the first tick always fills the field. While the field is focused, the
        // server value is not written back, so a value not yet synced can't overwrite what the
        // player types, and the player can clear the field and type afresh.
        if (server != shown && (!amount.isFocused() || shown < 0L)) {
            shown = -1L; // keep the responder from echoing the programmatic change
            amount.setValue(Long.toString(server));
            // Restored only after setValue, so later typing is compared against the server's
            // value.
            shown = server;
        }
    }

    @Override
    protected void renderBg(GuiGraphics gui, float partial, int mx, int my) {
        gui.blit(BG, leftPos, topPos, 0, 0, 176, 184);
        aspectSlot(gui, 123, 39, menu.tracked());
        drawButtons(gui);
    }

    @Override
    protected void renderLabels(GuiGraphics gui, int mx, int my) {
        gui.drawString(font, title, 8, 5, 0x000000, false);
    }

    @Override
    public void render(GuiGraphics gui, int mx, int my, float partial) {
        for (int i = 0; i < 6; i++) {
            // Labels follow Shift every frame and must be set before super.render draws the
            // buttons.
            deltas[i].setMessage(Component.literal(Screen.hasShiftDown() ? SHIFTED[i] : LABELS[i]));
        }
        super.render(gui, mx, my, partial);
        if (overAspectSlot(mx, my, 123, 39)) {
            aspectHover(gui, 123, 39, menu.tracked(), mx, my);
            return;
        }
        if (buttonTooltip(gui, mx, my)) return;
        renderTooltip(gui, mx, my);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (overAspectSlot(mx, my, 123, 39)) {
            // The tracked-aspect slot sends id 0, whatever the carried item.
            click(0);
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Route every key except Escape to the field while it is focused
        if (amount.isFocused() && key != GLFW.GLFW_KEY_ESCAPE) {
            // Always consumed while focused, so keys like the inventory key do not close the
            // screen mid-edit.
            amount.keyPressed(key, scan, mods);
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }
}
