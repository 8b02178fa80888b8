// Stand-in for AE2's AENetworkedBlockEntity: only the members this mod calls.
package appeng.blockentity.grid;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;
import appeng.blockentity.AEBaseBlockEntity;
import appeng.me.helpers.IGridConnectedBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A block entity with an in-world grid node, created once it is in a server level. */
public class AENetworkedBlockEntity extends AEBaseBlockEntity implements IGridConnectedBlockEntity {
    private final IManagedGridNode mainNode;

    public AENetworkedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        mainNode = GridHelper.createManagedNode(this, new IGridNodeListener<AENetworkedBlockEntity>() {
            @Override public void onSaveChanges(AENetworkedBlockEntity owner, IGridNode node) { owner.saveChanges(); }
            @Override public void onStateChanged(AENetworkedBlockEntity owner, IGridNode node, State state) { owner.onMainNodeStateChanged(state); }
            @Override public void onGridChanged(AENetworkedBlockEntity owner, IGridNode node) { owner.onGridChanged(); }
        }).setInWorldNode(true).setTagName("proxy");
    }

    @Override
    public IManagedGridNode getMainNode() { return mainNode; }

    protected void onMainNodeStateChanged(IGridNodeListener.State reason) { markForUpdate(); }

    protected void onGridChanged() { }

    @Override
    public void onReady() {
        super.onReady();
        if (!isClientSide() && !mainNode.isReady()) mainNode.create(level, worldPosition);
    }

    /**
     * Only removal destroys the node here, while AE2's own class also destroys it when the chunk
     * unloads.
     */
    @Override
    public void setRemoved() {
        super.setRemoved();
        if (mainNode.isReady()) mainNode.destroy();
    }

    @Override
    public void loadTag(CompoundTag data, HolderLookup.Provider registries) {
        super.loadTag(data, registries);
        mainNode.loadFromNBT(data);
    }

    @Override
    public void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
        mainNode.saveToNBT(data);
    }
}
