// Stand-in for AE2's AEKey: only the members this mod calls.
package appeng.api.stacks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A stack type without amount. Subclasses define identity (equals/hashCode). */
public abstract class AEKey {
    private Component displayName;

    public abstract AEKeyType getType();

    /** The key without its secondary data (components). */
    public abstract AEKey dropSecondary();

    public abstract CompoundTag toTag(HolderLookup.Provider registries);

    public abstract Object getPrimaryKey();

    public abstract ResourceLocation getId();

    public abstract void writeToPacket(RegistryFriendlyByteBuf data);

    protected abstract Component computeDisplayName();

    public final Component getDisplayName() {
        if (displayName == null) displayName = computeDisplayName();
        return displayName;
    }

    public abstract void addDrops(long amount, List<ItemStack> drops, Level level, BlockPos pos);

    public abstract boolean hasComponents();
}
