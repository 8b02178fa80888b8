// Stand-in for Minecraft's SimpleSoundInstance: the sound and pitch of a UI sound, which is never heard.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance {
    final Holder<SoundEvent> sound;
    final float pitch;

    SimpleSoundInstance(Holder<SoundEvent> sound, float pitch) {
        this.sound = sound;
        this.pitch = pitch;
    }

    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) {
        return new SimpleSoundInstance(sound, pitch);
    }
}
