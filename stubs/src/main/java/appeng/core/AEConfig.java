// Stand-in for AE2's AEConfig: only the members this mod calls.
package appeng.core;

import java.util.function.DoubleSupplier;
import net.neoforged.neoforge.common.ModConfigSpec;

/** AE2's settings; the client ones sit in a ModConfigSpec section as in AE2. */
public final class AEConfig {
    private static final AEConfig INSTANCE = new AEConfig();

    private final ClientConfig client = new ClientConfig(new ModConfigSpec.Builder());
    private final double wirelessTerminalBattery = 1_600_000;

    private AEConfig() { }

    public static AEConfig instance() { return INSTANCE; }

    public boolean isUseLargeFonts() { return client.useLargeFonts.get(); }

    public DoubleSupplier getWirelessTerminalBattery() { return () -> wirelessTerminalBattery; }

    private static final class ClientConfig {
        final ModConfigSpec.BooleanValue useLargeFonts;

        ClientConfig(ModConfigSpec.Builder builder) { useLargeFonts = builder.define("useLargeFonts", false); }
    }
}
