// Stand-in for Minecraft's SoundSource: the sound categories this mod names.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS, NEUTRAL, PLAYERS
}
