// Stand-in for AE2's ChargerBlockEntity: only the members this mod calls.
package appeng.blockentity.misc;

import appeng.api.implementations.blockentities.ICrankable;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.core.definitions.AEItems;
import appeng.util.inv.AppEngInternalInventory;
import appeng.util.inv.InternalInventoryHost;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Charges certus quartz into charged certus quartz. Power comes from turning it (a crank or a
 * gearbox): each turn adds {@link #POWER_PER_TURN} AE, and {@link #POWER_PER_ITEM} AE charge one crystal.
 */
public class ChargerBlockEntity extends AENetworkedBlockEntity implements ICrankable, InternalInventoryHost {
    static final double POWER_PER_TURN = 160, POWER_PER_ITEM = 1600;

    private final AppEngInternalInventory inv = new AppEngInternalInventory(this, 1, 1);
    private double power;

    public ChargerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    public AppEngInternalInventory getInternalInventory() { return inv; }

    /** A turn helps only while a crystal waits to be charged. */
    @Override
    public boolean canTurn() { return !isClientSide() && inv.getStackInSlot(0).is(AEItems.CERTUS_QUARTZ_CRYSTAL.asItem()); }

    @Override
    public void applyTurn() {
        if (!canTurn()) return;
        power += POWER_PER_TURN;
        if (power >= POWER_PER_ITEM) {
            power = 0;
            inv.setItemDirect(0, new ItemStack(AEItems.CERTUS_QUARTZ_CRYSTAL_CHARGED.asItem()));
        }
        saveChanges();
    }

    @Override
    public void saveChangedInventory(AppEngInternalInventory inv) { saveChanges(); }

    @Override
    public void loadTag(CompoundTag data, HolderLookup.Provider registries) {
        super.loadTag(data, registries);
        inv.readFromNBT(data, "inv", registries);
        power = data.getDouble("power");
    }

    @Override
    public void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
        inv.writeToNBT(data, "inv", registries);
        data.putDouble("power", power);
    }

    @Override
    public void addAdditionalDrops(Level level, BlockPos pos, List<ItemStack> drops) {
        if (!inv.getStackInSlot(0).isEmpty()) drops.add(inv.getStackInSlot(0).copy());
    }
}
