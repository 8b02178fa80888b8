// Stand-in for Minecraft's SoundType: only the constant this mod names; sounds do nothing here.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType METAL = new SoundType();

    private SoundType() {}
}
