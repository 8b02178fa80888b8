// Stand-in for AE2's CreativeEnergyCellBlockEntity: only the members this mod calls.
package appeng.blockentity.networking;

import appeng.api.config.Actionable;
import appeng.api.networking.PlainGrid;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Keeps the grid it joins full of power. */
public class CreativeEnergyCellBlockEntity extends AENetworkedBlockEntity {
    static final double POWER = 1e15;

    public CreativeEnergyCellBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    /**
     * AE2 makes it endless power storage; this stub only fills a PlainGrid whenever the grid
     * changes.
     */
    @Override
    protected void onGridChanged() {
        var grid = getMainNode().getGrid();
        if (grid instanceof PlainGrid plain) {
            var energy = grid.getEnergyService();
            if (energy.getMaxStoredPower() < POWER) plain.setPowerCapacity(POWER);
            energy.injectPower(POWER, Actionable.MODULATE);
        }
    }
}
