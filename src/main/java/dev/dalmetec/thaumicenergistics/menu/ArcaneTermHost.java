package dev.dalmetec.thaumicenergistics.menu;

import appeng.api.inventories.InternalInventory;
import appeng.api.storage.ITerminalHost;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;

/**
 * A terminal host that also holds a crafting grid, a wand slot and armor slots.
 */
public interface ArcaneTermHost extends ITerminalHost {

	InternalInventory grid();

	InternalInventory wand();

	InternalInventory armor();

	void saveChanges();

	/** Swaps the player's worn armor with the armor stored in the host. */
	default void swapArmor(Player player) {
		var slots = new EquipmentSlot[] { EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET };
		for (int i = 0; i < 4; i++) {
			var stored = armor().getStackInSlot(i);
			var worn = player.getItemBySlot(slots[i]);
			// Both stacks are read before either write, and each side receives a copy, so no stack
			// instance ends up shared.
			player.setItemSlot(slots[i], stored.copy());
			armor().setItemDirect(i, worn.copy());
		}
		// Saved once, after all four slots have been swapped.
		saveChanges();
	}

}
