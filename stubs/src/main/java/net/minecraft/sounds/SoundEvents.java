// Stand-in for Minecraft's SoundEvents: only the sounds this mod names.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /**
     * A direct holder rather than Minecraft's registry reference; nothing here is registered.
     */
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = Holder.direct(of("ui.button.click"));
    public static final SoundEvent WOODEN_BUTTON_CLICK_ON = of("block.wooden_button.click_on");
    public static final SoundEvent GENERIC_SWIM = of("entity.generic.swim");
    public static final SoundEvent BOTTLE_FILL = of("item.bottle.fill");
    public static final SoundEvent BOTTLE_EMPTY = of("item.bottle.empty");

    private SoundEvents() {}

    private static SoundEvent of(String id) { return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(id)); }
}
