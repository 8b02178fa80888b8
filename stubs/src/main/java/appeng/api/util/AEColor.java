// Stand-in for AE2's AEColor: only the members this mod calls.
package appeng.api.util;

/** The 16 dye colours plus TRANSPARENT (uncoloured cable), as RGB ints in two shades. */
public enum AEColor {
    WHITE(0xF9FFFE), ORANGE(0xF9801D), MAGENTA(0xC74EBD), LIGHT_BLUE(0x3AB3DA), YELLOW(0xFED83D), LIME(0x80C71F),
    PINK(0xF38BAA), GRAY(0x474F52), LIGHT_GRAY(0x9D9D97), CYAN(0x169C9C), PURPLE(0x8932B8), BLUE(0x3C44AA),
    BROWN(0x835432), GREEN(0x5E7C16), RED(0xB02E26), BLACK(0x1D1D21), TRANSPARENT(0x9B6BD2);

    public final int mediumVariant;
    /** Darker shade: each channel at 60 %. */
    public final int blackVariant;

    AEColor(int rgb) {
        mediumVariant = rgb;
        blackVariant = shade(rgb, c -> c * 3 / 5);
    }

    private static int shade(int rgb, java.util.function.IntUnaryOperator f) {
        int r = f.applyAsInt(rgb >> 16 & 0xFF), g = f.applyAsInt(rgb >> 8 & 0xFF), b = f.applyAsInt(rgb & 0xFF);
        return r << 16 | g << 8 | b;
    }
}
