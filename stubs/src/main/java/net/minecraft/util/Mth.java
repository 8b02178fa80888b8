// Stand-in for Minecraft's Mth: only the members this mod calls.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI, TWO_PI = PI * 2;

    private Mth() {}
}
