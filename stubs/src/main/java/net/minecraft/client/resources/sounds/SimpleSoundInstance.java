// Stand-in for Minecraft's SimpleSoundInstance: a UI sound, which is never heard (nothing of it is kept).
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance {
    SimpleSoundInstance() {}

    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) {
        return new SimpleSoundInstance();
    }
}
