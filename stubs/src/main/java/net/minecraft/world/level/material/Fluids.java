// Stand-in for Minecraft's Fluids: only the fluids this mod names.
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid WATER = new Fluid("minecraft:water");

    private Fluids() {}
}
