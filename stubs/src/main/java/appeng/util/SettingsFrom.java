// Stand-in for AE2's SettingsFrom: only the members this mod calls.
package appeng.util;

/** Where exported or imported settings come from. */
public enum SettingsFrom {
    MEMORY_CARD
}
