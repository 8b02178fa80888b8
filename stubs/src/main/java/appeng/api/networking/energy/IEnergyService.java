// Stand-in for AE2's IEnergyService: only the members this mod calls.
package appeng.api.networking.energy;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;

/** A grid's power: one stored figure, capped by the grid's capacity. */
public interface IEnergyService {
    /** @return the AE actually taken (or that could be, on SIMULATE) */
    double extractAEPower(double amount, Actionable mode, PowerMultiplier multiplier);

    double getStoredPower();

    double getMaxStoredPower();

    /** @return the part of {@code amount} that did not fit */
    double injectPower(double amount, Actionable mode);
}
