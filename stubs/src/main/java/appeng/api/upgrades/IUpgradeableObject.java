// Stand-in for AE2's IUpgradeableObject: only the members this mod calls.
package appeng.api.upgrades;

import net.minecraft.world.level.ItemLike;

/** Something with upgrade cards. */
public interface IUpgradeableObject {
    IUpgradeInventory getUpgrades();

    default boolean isUpgradedWith(ItemLike card) { return getUpgrades().isInstalled(card); }

    default int getInstalledUpgrades(ItemLike card) { return getUpgrades().getInstalledUpgrades(card); }
}
