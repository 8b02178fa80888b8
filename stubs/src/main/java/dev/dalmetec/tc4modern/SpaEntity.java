// Stand-in for TC4 Modern's spa: a block entity with a tank of one fluid.
package dev.dalmetec.tc4modern;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class SpaEntity extends BlockEntity {
    // Holds up to its capacity of one fluid.
    public static final class Tank implements IFluidHandler {
        final int capacity;
        FluidStack fluid = FluidStack.EMPTY;

        Tank(int capacity) { this.capacity = capacity; }

        public FluidStack getFluid() { return fluid; }

        public int getFluidAmount() { return fluid.getAmount(); }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            if (resource.isEmpty() || !fluid.isEmpty() && !FluidStack.isSameFluidSameComponents(fluid, resource)) return 0;
            int put = Math.min(resource.getAmount(), capacity - getFluidAmount());
            if (put > 0 && action == FluidAction.EXECUTE) fluid = resource.copyWithAmount(getFluidAmount() + put);
            return put;
        }
    }

    public final Tank tank = new Tank(5000);

    public SpaEntity(BlockPos pos, BlockState state) {
        super(Content.SPA_TYPE, pos, state);
    }
}
