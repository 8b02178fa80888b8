// Stand-in for AE2's AEBasePart: only the members this mod calls.
package appeng.parts;

import appeng.api.ids.AEComponents;
import appeng.api.implementations.items.IMemoryCard;
import appeng.api.implementations.items.MemoryCardMessages;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;
import appeng.util.InteractionUtil;
import appeng.util.SettingsFrom;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class AEBasePart implements IPart, IActionHost {
    private final IPartItem<?> partItem;
    private final IManagedGridNode mainNode;
    private IPartHost host;
    private BlockEntity blockEntity;
    private Direction side;

    public AEBasePart(IPartItem<?> partItem) {
        this.partItem = partItem;
        this.mainNode = GridHelper.createManagedNode(this, new IGridNodeListener<AEBasePart>() {
            public void onSaveChanges(AEBasePart owner, IGridNode node) { owner.saveChanges(); }
            public void onStateChanged(AEBasePart owner, IGridNode node, IGridNodeListener.State state) {
                owner.onMainNodeStateChanged(state);
            }
        });
    }

    public IManagedGridNode getMainNode() { return mainNode; }
    public IGridNode getActionableNode() { return mainNode.getNode(); }
    public IPartHost getHost() { return host; }
    public Direction getSide() { return side; }
    public BlockEntity getBlockEntity() { return blockEntity; }
    public IPartItem<?> getPartItem() { return partItem; }
    @Nullable public Level getLevel() { return blockEntity == null ? null : blockEntity.getLevel(); }
    public boolean isClientSide() { return getLevel() == null || getLevel().isClientSide(); }
    public boolean isActive() { return mainNode.isActive(); }
    public boolean isPowered() { return mainNode.isPowered(); }

    public void setPartHostInfo(@Nullable Direction side, IPartHost host, BlockEntity blockEntity) {
        this.side = side;
        this.host = host;
        this.blockEntity = blockEntity;
    }

    public void saveChanges() { if (host != null) host.markForSave(); }

    protected void onMainNodeStateChanged(IGridNodeListener.State reason) { if (host != null) host.markForUpdate(); }

    public void addToWorld() { mainNode.create(getLevel(), blockEntity.getBlockPos()); }
    public void removeFromWorld() { mainNode.destroy(); }

    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) { mainNode.loadFromNBT(data); }
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) { mainNode.saveToNBT(data); }
    public void writeToStream(RegistryFriendlyByteBuf data) { }
    /** @return whether the client must redraw */
    public boolean readFromStream(RegistryFriendlyByteBuf data) { return false; }

    /** Adds the part's contents (not the part item) to the drops. */
    public void addAdditionalDrops(List<ItemStack> drops, boolean wrenched) { }
    public void clearContent() { }

    public void exportSettings(SettingsFrom mode, DataComponentMap.Builder builder) { }
    public void importSettings(SettingsFrom mode, DataComponentMap input, @Nullable Player player) { }

    /** A memory card saves this part's settings while sneaking and pastes saved ones otherwise. */
    public boolean onUseItemOn(ItemStack held, Player player, InteractionHand hand, Vec3 pos) {
        if (!(held.getItem() instanceof IMemoryCard card)) return false;
        if (InteractionUtil.isInAlternateUseMode(player)) {
            if (!isClientSide()) {
                var builder = DataComponentMap.builder();
                exportSettings(SettingsFrom.MEMORY_CARD, builder);
                held.applyComponents(builder.build());
                held.set(AEComponents.EXPORTED_SETTINGS_SOURCE, partItem.asItem().getDescription());
                player.displayClientMessage(Component.translatable("chat.ae2.SettingsSaved"), true);
            }
            return true;
        }
        // This stub pastes saved settings no matter which part saved them, while AE2 compares the
        // saved source with this part's item and does a full import only when they match.
        if (held.get(AEComponents.EXPORTED_SETTINGS_SOURCE) == null) return false;
        if (!isClientSide()) {
            importSettings(SettingsFrom.MEMORY_CARD, held.getComponents(), player);
            card.notifyUser(player, MemoryCardMessages.SETTINGS_LOADED);
        }
        return true;
    }
}
