// Stand-in for AE2's StorageHelper: only the members this mod calls.
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;

/**
 * Moves keys while paying AE power: one AE per operation unit of the key's type (per item, per
 * essentia, per 125 mB). Only what both the storage and the power allow is moved.
 */
public final class StorageHelper {
    private StorageHelper() {}

    public static long poweredInsert(IEnergyService energy, MEStorage inv, AEKey what, long amount, IActionSource src) {
        return poweredInsert(energy, inv, what, amount, src, Actionable.MODULATE);
    }

    public static long poweredInsert(IEnergyService energy, MEStorage inv, AEKey what, long amount, IActionSource src,
            Actionable mode) {
        long possible = Math.min(inv.insert(what, amount, Actionable.SIMULATE, src), affordable(energy, what, amount));
        if (possible <= 0 || mode == Actionable.SIMULATE) return Math.max(0, possible);
        long inserted = inv.insert(what, possible, Actionable.MODULATE, src);
        pay(energy, what, inserted);
        return inserted;
    }

    public static long poweredExtraction(IEnergyService energy, MEStorage inv, AEKey what, long amount, IActionSource src) {
        return poweredExtraction(energy, inv, what, amount, src, Actionable.MODULATE);
    }

    public static long poweredExtraction(IEnergyService energy, MEStorage inv, AEKey what, long amount, IActionSource src,
            Actionable mode) {
        long possible = Math.min(inv.extract(what, amount, Actionable.SIMULATE, src), affordable(energy, what, amount));
        if (possible <= 0 || mode == Actionable.SIMULATE) return Math.max(0, possible);
        long extracted = inv.extract(what, possible, Actionable.MODULATE, src);
        pay(energy, what, extracted);
        return extracted;
    }

    private static double cost(AEKey what, long amount) {
        return (double) amount / Math.max(1, what.getType().getAmountPerOperation());
    }

    /** How much of {@code amount} the available power pays for. */
    private static long affordable(IEnergyService energy, AEKey what, long amount) {
        if (amount <= 0) return 0;
        double need = cost(what, amount);
        double have = energy.extractAEPower(need, Actionable.SIMULATE, PowerMultiplier.CONFIG);
        if (have >= need - 1e-9) return amount;
        return (long) Math.floor(have * Math.max(1, what.getType().getAmountPerOperation()) + 1e-9);
    }

    private static void pay(IEnergyService energy, AEKey what, long amount) {
        if (amount > 0) energy.extractAEPower(cost(what, amount), Actionable.MODULATE, PowerMultiplier.CONFIG);
    }
}
