// Stand-in for Minecraft's EditBox: holds its text with a cursor, filter, length limit and responder; draws nothing.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int cursor;
    private int maxLength = 32;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** Sets the text if the filter accepts it, cut to the length limit; the responder hears it. */
    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursor = Math.min(cursor, maxLength);
            changed();
        }
    }

    /** The border and colour only change drawing, which does nothing here. */
    public void setBordered(boolean bordered) {}

    public void setTextColor(int color) {}

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public boolean canConsumeInput() {
        return visible && isFocused();
    }

    void changed() {
        if (responder != null) responder.accept(value);
    }

    /** Inserts at the cursor within the length limit, if the filter accepts the result. */
    void insert(String text) {
        int room = maxLength - value.length();
        if (room <= 0) return;
        if (text.length() > room) text = text.substring(0, room);
        String next = value.substring(0, cursor) + text + value.substring(cursor);
        if (!filter.test(next)) return;
        value = next;
        cursor += text.length();
        changed();
    }

    void delete(int from, int to) {
        if (from < 0 || to > value.length() || from >= to) return;
        String next = value.substring(0, from) + value.substring(to);
        if (!filter.test(next)) return;
        value = next;
        cursor = from;
        changed();
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        // Control characters and the section sign are not typed into the text.
        if (!canConsumeInput() || c < ' ' || c == 127 || c == '\u00a7') return false;
        insert(String.valueOf(c));
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (!canConsumeInput()) return false;
        switch (key) {
            case GLFW.GLFW_KEY_BACKSPACE -> delete(cursor - 1, cursor);
            case GLFW.GLFW_KEY_DELETE -> delete(cursor, cursor + 1);
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            default -> { return false; }
        }
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {}

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {}
}
