// Stand-in for AE2's AEBaseBlockEntity: only the members this mod calls.
package appeng.blockentity;

import appeng.block.AEBaseEntityBlock;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/** Base of AE2's block entities: save/load through loadTag/saveAdditional, onReady once placed in a level. */
public class AEBaseBlockEntity extends BlockEntity {
    private static final Map<BlockEntityType<?>, Item> ITEMS = new HashMap<>();

    public AEBaseBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    /** Ties a block entity type to the item it drops as. */
    public static void registerBlockEntityItem(BlockEntityType<?> type, Item item) { ITEMS.put(type, item); }

    @Nullable
    public Item getItemFromBlockEntity() { return ITEMS.get(getType()); }

    public boolean isClientSide() { return level == null || level.isClientSide(); }

    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        onReady();
    }

    /** Runs once the entity is in its level. */
    public void onReady() { }

    public void saveChanges() { setChanged(); }

    /** Resends the entity to clients and refreshes the block state its block derives from it. */
    public void markForUpdate() {
        if (level == null) return;
        var state = getBlockState();
        var updated = state.getBlock() instanceof AEBaseEntityBlock<?> b ? b.stateFor(state, this) : state;
        if (updated != state) level.setBlock(worldPosition, updated, 3);
        level.sendBlockUpdated(worldPosition, state, updated, 3);
    }

    protected void writeToStream(RegistryFriendlyByteBuf data) { }

    protected boolean readFromStream(RegistryFriendlyByteBuf data) { return false; }

    public void loadTag(CompoundTag data, HolderLookup.Provider registries) { }

    @Override
    protected void loadAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.loadAdditional(data, registries);
        loadTag(data, registries);
    }

    @Override
    public void saveAdditional(CompoundTag data, HolderLookup.Provider registries) { super.saveAdditional(data, registries); }

    /** What the block drops besides its own item. */
    public void addAdditionalDrops(Level level, BlockPos pos, List<ItemStack> drops) { }
}
