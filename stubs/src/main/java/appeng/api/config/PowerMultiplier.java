// Stand-in for AE2's PowerMultiplier: only the members this mod calls.
package appeng.api.config;

/** Scales AE power requests by a configurable factor (1.0 unless changed). */
public enum PowerMultiplier {
    CONFIG;

    public double multiplier = 1.0;

    public double multiply(double in) { return in * multiplier; }

    public double divide(double in) { return in / multiplier; }
}
