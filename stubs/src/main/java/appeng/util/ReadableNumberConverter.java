// Stand-in for AE2's ReadableNumberConverter: only the members this mod calls.
package appeng.util;

public final class ReadableNumberConverter {
    private static final String UNITS = "KMGTPE";

    private ReadableNumberConverter() { }

    /** The number in at most {@code width} characters, rounded down with K, M, G... suffixes (1234 -> "1.2K"). */
    public static String format(long number, int width) {
        String plain = Long.toString(number);
        if (plain.length() <= width) return plain;
        double value = number;
        for (int i = 0; i < UNITS.length(); i++) {
            value /= 1000;
            char unit = UNITS.charAt(i);
            int tenths = (int) Math.floor(value * 10) % 10;
            String decimal = (value < 1 ? "" : Long.toString((long) value)) + "." + tenths + unit;
            if (value < 10 && decimal.length() <= width) return decimal;
            String whole = (long) value + "" + unit;
            if (value >= 1 && whole.length() <= width) return whole;
        }
        return plain;
    }
}
