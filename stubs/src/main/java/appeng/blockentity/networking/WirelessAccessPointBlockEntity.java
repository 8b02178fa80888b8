// Stand-in for AE2's WirelessAccessPointBlockEntity: only the members this mod calls.
package appeng.blockentity.networking;

import appeng.api.implementations.blockentities.IWirelessAccessPoint;
import appeng.api.networking.IGrid;
import appeng.api.util.DimensionalBlockPos;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/** Gives wireless terminals within {@link #RANGE} blocks access to its grid. */
public class WirelessAccessPointBlockEntity extends AENetworkedBlockEntity implements IWirelessAccessPoint {
    static final double RANGE = 16;

    public WirelessAccessPointBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        getMainNode().setIdlePowerUsage(1);
    }

    @Nullable
    @Override
    public IGrid getGrid() { return getMainNode().getGrid(); }

    public DimensionalBlockPos getLocation() { return new DimensionalBlockPos(level, worldPosition); }

    /**
     * A fixed 16 here; in AE2 the range grows with the wireless boosters inserted.
     */
    public double getRange() { return RANGE; }

    public boolean isActive() { return getMainNode().isActive(); }
}
