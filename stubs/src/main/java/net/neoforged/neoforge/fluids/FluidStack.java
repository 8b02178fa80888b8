// Stand-in for NeoForge's FluidStack: a fluid and an amount in millibuckets.
package net.neoforged.neoforge.fluids;

import net.minecraft.world.level.material.Fluid;

public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(null, 0);
    private final Fluid fluid;
    private final int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public Fluid getFluid() { return fluid; }

    public int getAmount() { return isEmpty() ? 0 : amount; }

    public boolean isEmpty() { return fluid == null || amount <= 0; }

    public boolean is(Fluid f) { return !isEmpty() && fluid == f; }

    public FluidStack copyWithAmount(int n) { return isEmpty() ? EMPTY : new FluidStack(fluid, n); }

    /** Same fluid; these stacks carry no data components, so those always agree. */
    public static boolean isSameFluidSameComponents(FluidStack a, FluidStack b) {
        return a.isEmpty() ? b.isEmpty() : !b.isEmpty() && a.fluid == b.fluid;
    }

    @Override public String toString() { return isEmpty() ? "FluidStack.EMPTY" : amount + " mB " + fluid; }
}
