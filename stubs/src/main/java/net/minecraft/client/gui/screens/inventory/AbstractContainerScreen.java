// Stand-in for Minecraft's AbstractContainerScreen: a screen over a menu, centred, with render hooks and slot clicks.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

import org.lwjgl.glfw.GLFW;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected final T menu;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos, topPos;
    protected int titleLabelY = 6;
    protected int inventoryLabelY = imageHeight - 94;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
    }

    public T getMenu() {
        return menu;
    }

    /** Centres the image in the screen. */
    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    public void tick() {
        containerTick();
    }

    protected void containerTick() {}

    protected abstract void renderBg(GuiGraphics gui, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics gui, int mouseX, int mouseY) {
        gui.drawString(font, title, 8, titleLabelY, 0x404040, false);
        gui.drawString(font, Component.translatable("container.inventory"), 8, inventoryLabelY, 0x404040, false);
    }

    /** Background, widgets, then the labels in panel coordinates. */
    @Override
    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        renderBg(gui, partialTick, mouseX, mouseY);
        super.render(gui, mouseX, mouseY, partialTick);
        gui.pose().pushPose();
        gui.pose().translate(leftPos, topPos, 0);
        renderLabels(gui, mouseX, mouseY);
        gui.pose().popPose();
    }

    /** Item tooltips are drawing only, which does nothing here. */
    protected void renderTooltip(GuiGraphics gui, int mouseX, int mouseY) {}

    /** A click on a slot goes to the menu: a pickup, or a quick move with Shift held. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        Slot slot = slotAt(mouseX, mouseY);
        if (slot == null || button != GLFW.GLFW_MOUSE_BUTTON_LEFT && button != GLFW.GLFW_MOUSE_BUTTON_RIGHT) return false;
        menu.clicked(menu.slots.indexOf(slot), button, hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP,
                minecraft.player);
        return true;
    }

    /** The slot whose 16px square, plus a 1px rim, holds the point. */
    Slot slotAt(double mouseX, double mouseY) {
        double x = mouseX - leftPos, y = mouseY - topPos;
        for (Slot slot : menu.slots) {
            if (x >= slot.x - 1 && x < slot.x + 17 && y >= slot.y - 1 && y < slot.y + 17) return slot;
        }
        return null;
    }

    /** Escape or the inventory key (E) closes the screen. */
    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (super.keyPressed(key, scan, modifiers)) return true;
        if (key == GLFW.GLFW_KEY_E) {
            onClose();
            return true;
        }
        return false;
    }

    @Override
    public void onClose() {
        minecraft.player.closeContainer();
        super.onClose();
    }
}
