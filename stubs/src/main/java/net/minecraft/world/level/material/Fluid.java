// Stand-in for Minecraft's Fluid: a kind of fluid, known by identity.
package net.minecraft.world.level.material;

public class Fluid {
    private final String name;

    Fluid(String name) { this.name = name; }

    @Override public String toString() { return "Fluid[" + name + "]"; }
}
