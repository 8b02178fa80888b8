// Stand-in for NeoForge's IFluidHandler: only the members this mod calls.
package net.neoforged.neoforge.fluids.capability;

import net.neoforged.neoforge.fluids.FluidStack;

public interface IFluidHandler {
    enum FluidAction { EXECUTE, SIMULATE }

    /** Returns how much of resource was (or, simulated, would be) filled. */
    int fill(FluidStack resource, FluidAction action);
}
