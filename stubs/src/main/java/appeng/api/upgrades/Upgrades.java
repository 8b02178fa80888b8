// Stand-in for AE2's Upgrades: only the members this mod calls.
package appeng.api.upgrades;

import appeng.core.definitions.AEItems;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

/** How many of each card each machine or item takes. */
public final class Upgrades {
    private record Limit(int max) {}

    private static final Map<Item, Map<Item, Limit>> LIMITS = new IdentityHashMap<>(); // card -> target -> limit

    private Upgrades() {}

    public static void add(ItemLike card, ItemLike target, int maxSupported) { add(card, target, maxSupported, null); }

    public static synchronized void add(ItemLike card, ItemLike target, int maxSupported, @Nullable String tooltipGroup) {
        LIMITS.computeIfAbsent(card.asItem(), c -> new HashMap<>()).put(target.asItem(), new Limit(maxSupported));
    }

    /** 0 when the card does not fit the target. */
    public static int getMaxInstallable(ItemLike card, ItemLike target) {
        Limit l = LIMITS.getOrDefault(card.asItem(), Map.of()).get(target.asItem());
        return l == null ? 0 : l.max();
    }

    /** The number of energy cards installed. */
    public static int getEnergyCardMultiplier(IUpgradeInventory upgrades) {
        return upgrades.getInstalledUpgrades(AEItems.ENERGY_CARD);
    }
}
