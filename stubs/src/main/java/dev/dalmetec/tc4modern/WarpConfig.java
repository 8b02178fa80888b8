// Stand-in for TC4 Modern's config switches this mod reads; tests may flip them.
package dev.dalmetec.tc4modern;

public final class WarpConfig {
    private WarpConfig() {}

    public static boolean wardedStone = true;
    public static boolean allowMirrors = true;

    public static boolean wardedStone() { return wardedStone; }

    public static boolean allowMirrors() { return allowMirrors; }
}
