/*
 * Lists the essentia cell tiers, each with a label suffix, a capacity, a maximum number of
 * distinct aspects, a rarity and an idle power drain. creative() singles out the creative tier,
 * which has capacity 0, allows 63 types and has no drain.
 */
package dev.dalmetec.thaumicenergistics.me;

import net.minecraft.world.item.Rarity;

/**
 * The capacity tiers for the essentia cell.
 */
public enum EssentiaStorageType {
	TYPE_1K("1k", 1024, 12, Rarity.COMMON, 0.5),
	TYPE_4K("4k", 4096, 12, Rarity.UNCOMMON, 1),
	TYPE_16K("16k", 16384, 12, Rarity.UNCOMMON, 1.5),
	TYPE_64K("64k", 65536, 12, Rarity.RARE, 2),
	CREATIVE("creative", 0, 63, Rarity.EPIC, 0.0);

	public final String suffix;
	public final int capacity;
	public final int maxStoredTypes;
	public final Rarity rarity;
	public final double idleAEPowerDrain;

	EssentiaStorageType(String suffix, int capacity, int maxStoredTypes, Rarity rarity, double idleAEPowerDrain) {
		this.suffix = suffix;
		this.capacity = capacity;
		this.maxStoredTypes = maxStoredTypes;
		this.rarity = rarity;
		this.idleAEPowerDrain = idleAEPowerDrain;
	}

	public boolean creative() {
		return this == CREATIVE;
	}
}
