// Stand-in for AE2's RedstoneMode: only the members this mod calls.
package appeng.api.config;

public enum RedstoneMode {
    IGNORE, LOW_SIGNAL, HIGH_SIGNAL, SIGNAL_PULSE
}
