// Stand-in for AE2's IUpgradeInventory: only the members this mod calls.
package appeng.api.upgrades;

import appeng.api.inventories.InternalInventory;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ItemLike;

/** Upgrade card slots that take each card only up to the limit registered for their owner. */
public interface IUpgradeInventory extends InternalInventory {
    int getInstalledUpgrades(ItemLike card);

    default boolean isInstalled(ItemLike card) { return getInstalledUpgrades(card) > 0; }

    void readFromNBT(CompoundTag data, String subtag, HolderLookup.Provider registries);

    void writeToNBT(CompoundTag data, String subtag, HolderLookup.Provider registries);
}
