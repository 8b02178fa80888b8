// Stand-in for AE2's LocalizationEnum: only the members this mod calls.
package appeng.core.localization;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** An enum of translation keys. */
public interface LocalizationEnum {
    String getTranslationKey();

    default MutableComponent text() { return Component.translatable(getTranslationKey()); }
}
