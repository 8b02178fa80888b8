// Stand-in for AE2's IGrid: only the members this mod calls.
package appeng.api.networking;

import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.storage.IStorageService;
import appeng.api.networking.ticking.ITickManager;

import java.util.Set;

/** A network of grid nodes and its services. See {@link PlainGrid} for the stand-in's grid. */
public interface IGrid {
    IStorageService getStorageService();

    IEnergyService getEnergyService();

    ITickManager getTickManager();

    ICraftingService getCraftingService();

    /** The owners of this grid's nodes whose class is exactly {@code machineClass}. */
    <T> Set<T> getMachines(Class<T> machineClass);

    int size();
}
