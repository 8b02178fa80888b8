// Stand-in for AE2's Tooltips: only the members this mod calls.
package appeng.core.localization;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.MutableComponent;

public final class Tooltips {
    public static final ChatFormatting RED = ChatFormatting.RED;
    public static final ChatFormatting GREEN = ChatFormatting.GREEN;

    private Tooltips() { }

    public static MutableComponent of(LocalizationEnum text, ChatFormatting color) { return text.text().withStyle(color); }
}
