// Stand-in for AE2's WidgetContainer: only the members this mod calls.
package appeng.client.gui;

import appeng.client.gui.style.ScreenStyle;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.client.gui.components.AbstractWidget;

/** The screen's widgets by id; each id must have a position in the screen style. */
public class WidgetContainer {
    private final ScreenStyle style;
    private final Map<String, AbstractWidget> widgets = new LinkedHashMap<>();

    public WidgetContainer(ScreenStyle style) { this.style = style; }

    public void add(String id, AbstractWidget widget) {
        if (style.getWidget(id) == null) throw new IllegalStateException("Screen style has no widget " + id);
        if (widgets.putIfAbsent(id, widget) != null) throw new IllegalStateException("Duplicate widget id " + id);
    }

    /** Places each widget where the style says, relative to the image at (left, top), and adds it to the screen. */
    public void populateScreen(Consumer<AbstractWidget> addWidget, int left, int top, int imageWidth, int imageHeight) {
        widgets.forEach((id, w) -> {
            var pos = style.getWidget(id);
            w.setPosition(left + pos.x(imageWidth), top + pos.y(imageHeight));
            addWidget.accept(w);
        });
    }
}
