// Stand-in for Minecraft's BlockEntity: type, level, position and state, with save/load hooks.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class BlockEntity {
    private final BlockEntityType<?> type;
    @Nullable protected Level level;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    protected boolean remove;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }
    @Nullable public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    public void setBlockState(BlockState state) { this.blockState = state; }

    public boolean isRemoved() { return remove; }
    public void setRemoved() { remove = true; }

    /** Marks the entity as needing a save; nothing is saved automatically here. */
    public void setChanged() {}

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {}
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {}

    /** Components the dropped block item should carry. */
    protected void collectImplicitComponents(DataComponentMap.Builder components) {}

    /** What the game puts on the block's item when it drops: the implicit components above. */
    public final DataComponentMap collectComponents() {
        DataComponentMap.Builder b = DataComponentMap.builder();
        collectImplicitComponents(b);
        return b.build();
    }

    /** The components of the item a block is placed from, by type. */
    public interface DataComponentInput {
        @Nullable <T> T get(DataComponentType<T> type);
    }

    /** Takes back what the item the block was placed from carries. */
    protected void applyImplicitComponents(DataComponentInput components) {}

    /** What the game calls when the block is placed from an item: its components go to the hook above. */
    public final void applyComponentsFromItemStack(ItemStack stack) {
        applyImplicitComponents(stack::get);
    }

    // How the game saves and loads a block entity: through the two hooks above.
    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        loadAdditional(tag, registries);
    }
}
