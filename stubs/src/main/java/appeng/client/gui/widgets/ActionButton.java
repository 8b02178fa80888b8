// Stand-in for AE2's ActionButton: only the members this mod calls.
package appeng.client.gui.widgets;

import appeng.api.config.ActionItems;
import java.util.function.Consumer;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** A 16x16 icon button that runs an action; half size is 8x8. */
public class ActionButton extends Button {
    public ActionButton(ActionItems action, Consumer<ActionItems> onPress) {
        super(0, 0, 16, 16, Component.empty(), b -> onPress.accept(action), DEFAULT_NARRATION);
    }

    public void setHalfSize(boolean halfSize) { width = height = halfSize ? 8 : 16; }

    public void setDisableBackground(boolean disableBackground) {}
}
