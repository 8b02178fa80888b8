// Stand-in for AE2's AbstractMonitorPart: only the members this mod calls.
package appeng.parts.reporting;

import appeng.api.networking.IGridNodeListener;
import appeng.api.parts.IPartItem;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyTypes;
import com.mojang.serialization.MapCodec;
import appeng.parts.AEBasePart;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/** Shows one configured key (saved with its type id and codec fields); can be locked. */
public abstract class AbstractMonitorPart extends AEBasePart {
    @Nullable private AEKey configuredItem;
    private boolean locked;

    public AbstractMonitorPart(IPartItem<?> partItem) { super(partItem); }

    @Nullable public AEKey getDisplayed() { return configuredItem; }
    public void setConfiguredItem(@Nullable AEKey key) { configuredItem = key; }
    public boolean isLocked() { return locked; }
    public void setLocked(boolean locked) { this.locked = locked; }

    /** Re-points the display at the configured key: the host resends it. */
    protected void configureWatchers() { if (getHost() != null) getHost().markForUpdate(); }

    /**
     * AE2 registers a stack watcher here so the shown amount follows the grid, while this stub's
     * configureWatchers only asks the host to resend, so no amount is tracked.
     */
    @Override
    protected void onMainNodeStateChanged(IGridNodeListener.State reason) {
        super.onMainNodeStateChanged(reason);
        configureWatchers();
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        locked = data.getBoolean("isLocked");
        var tag = data.getCompound("configuredItem");
        var type = tag.contains("#t") ? AEKeyTypes.get(ResourceLocation.parse(tag.getString("#t"))) : null;
        configuredItem = type == null ? null : type.codec().decode(tag).result().orElse(null);
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        data.putBoolean("isLocked", locked);
        if (configuredItem != null) {
            var tag = new CompoundTag();
            tag.putString("#t", configuredItem.getType().getId().toString());
            encode(configuredItem.getType().codec(), configuredItem, tag);
            data.put("configuredItem", tag);
        }
    }

    @SuppressWarnings("unchecked")
    private static <K extends AEKey> void encode(MapCodec<K> codec, AEKey key, CompoundTag into) { codec.encode((K) key, into); }
}
