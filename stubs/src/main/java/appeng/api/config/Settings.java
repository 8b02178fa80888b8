// Stand-in for AE2's Settings: only the members this mod calls.
package appeng.api.config;

/** The config manager keys. */
public final class Settings {
    private Settings() {}

    public static final Setting<RedstoneMode> REDSTONE_CONTROLLED = new Setting<>("redstone_controlled", RedstoneMode.class,
            RedstoneMode.IGNORE, RedstoneMode.LOW_SIGNAL, RedstoneMode.HIGH_SIGNAL, RedstoneMode.SIGNAL_PULSE);
    public static final Setting<RedstoneMode> REDSTONE_EMITTER = new Setting<>("redstone_emitter", RedstoneMode.class,
            RedstoneMode.LOW_SIGNAL, RedstoneMode.HIGH_SIGNAL);
}
