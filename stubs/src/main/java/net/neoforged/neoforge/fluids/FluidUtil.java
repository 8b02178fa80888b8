// Stand-in for NeoForge's FluidUtil: only the lookup this mod calls.
package net.neoforged.neoforge.fluids;

import java.util.Optional;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;

public final class FluidUtil {
    private FluidUtil() {}

    /** The fluid a filled container item holds: a water bucket holds one bucket of water, as NeoForge's bucket wrapper says. */
    public static Optional<FluidStack> getFluidContained(ItemStack stack) {
        if (!stack.isEmpty() && stack.is(Items.WATER_BUCKET))
            return Optional.of(new FluidStack(Fluids.WATER, FluidType.BUCKET_VOLUME));
        return Optional.empty();
    }
}
