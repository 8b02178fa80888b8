// Stand-in for AE2's MachineSource: only the members this mod calls.
package appeng.me.helpers;

import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;

/** An action caused by a machine. */
public class MachineSource implements IActionSource {
    public MachineSource(IActionHost via) {}
}
