// Stand-in for Minecraft's MapColor: only the constant this mod names.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor METAL = new MapColor();

    private MapColor() {}
}
