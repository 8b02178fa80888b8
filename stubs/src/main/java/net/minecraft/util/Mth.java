// Stand-in for Minecraft's Mth: only the members this mod calls.
package net.minecraft.util;

public final class Mth {
    public static final float TWO_PI = (float) Math.PI * 2;

    private Mth() {}
}
