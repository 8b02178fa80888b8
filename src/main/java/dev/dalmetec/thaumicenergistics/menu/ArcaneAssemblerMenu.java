/*
 * Lays out the assembler's slots in a fixed order and records where each group starts, and
 * quickMoveStack routes shift-clicks by those indices. sync runs once at construction and again on
 * every broadcastChanges, only on the server. It refills the display container from the block
 * entity and copies vis and progress into data slots. The network-tool slots exist only when the
 * tool flag is set, so client and server must build the menu with the same flag to get matching
 * slot lists.
 */
package dev.dalmetec.thaumicenergistics.menu;

import appeng.items.tools.NetworkToolItem;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.block.ArcaneAssemblerEntity;
import dev.dalmetec.thaumicenergistics.craft.ArcanePattern;
import dev.dalmetec.thaumicenergistics.craft.KnowledgeCore;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The arcane assembler menu. Slots: the knowledge core, twenty-two display-only slots (the
 * core's first 21 pattern outputs, then the current target), four upgrade slots, four armor
 * slots, the player's inventory and, when the player carries a network tool, its three-by-three
 * inventory. Vis and progress are synced through data slots.
 */
public final class ArcaneAssemblerMenu extends AbstractContainerMenu {

	public final @Nullable ArcaneAssemblerEntity assembler;
	final Player player;
	final SimpleContainer shown = new SimpleContainer(22);
	public final int coreSlot;
	public final int playerStart;
	public final int upgradeStart;
	public final int armorStart;
	public int toolStart = -1;
	final DataSlot[] vis = new DataSlot[6];
	final DataSlot progress = DataSlot.standalone();
	ItemStack lastCore = ItemStack.EMPTY;

	public ArcaneAssemblerMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
		// Reads the block position first and the tool flag second, and the writer must use the
		// same order. If the position holds no assembler, the menu gets a null assembler and
		// placeholder containers.
		this(id, inv, inv.player.level().getBlockEntity(buf.readBlockPos()) instanceof ArcaneAssemblerEntity e ? e : null, buf.readBoolean());
	}

	/**
	 * Opens the menu with the network-tool slots shown when the player carries a network tool.
	 */
	public ArcaneAssemblerMenu(int id, Inventory inv, @Nullable ArcaneAssemblerEntity assembler) {
		// On the server, the flag is decided by whether the player currently carries a network
		// tool inventory.
		this(id, inv, assembler, NetworkToolItem.findNetworkToolInv(inv.player) != null);
	}

	ArcaneAssemblerMenu(int id, Inventory inv, @Nullable ArcaneAssemblerEntity assembler, boolean tool) {
		super(ThaumicEnergistics.ARCANE_ASSEMBLER_MENU.get(), id);
		this.assembler = assembler;
		this.player = inv.player;
		// A placeholder container keeps the slot count the same when there is no assembler, so
		// slot indices still match the other side.
		var core = assembler != null ? assembler.core : new SimpleContainer(1);
		// Each start index is slots.size() taken just before its group is added, which is why the
		// order of the addSlot calls matters.
		coreSlot = slots.size();
		addSlot(new Slot(core, 0, 187, 8) {
			@Override
			public boolean mayPlace(ItemStack s) {
				return s.is(ThaumicEnergistics.KNOWLEDGE_CORE.get());
			}

			@Override
			public int getMaxStackSize() {
				return 1;
			}
		});
		// three rows of seven, then the target slot under them
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 7; c++)
				addSlot(locked(shown, r * 7 + c, 26 + c * 18, 25 + r * 18));
		// Index 21 of the display container holds the current target, right after the 21 pattern
		// outputs.
		addSlot(locked(shown, 21, 14, 87));
		upgradeStart = slots.size();
		var upgrades = assembler != null ? assembler.getUpgrades().toContainer() : new SimpleContainer(4);
		for (int i = 0; i < 4; i++) {
			final int idx = i;
			addSlot(new Slot(upgrades, i, 187, 26 + i * 18) {
				@Override
				public boolean mayPlace(ItemStack s) {
					// With a null assembler, nothing can be placed here.
					return assembler != null && assembler.getUpgrades().isItemValid(idx, s);
				}

				@Override
				public int getMaxStackSize() {
					return 1;
				}
			});
		}
		armorStart = slots.size();
		var armor = assembler != null ? assembler.armor : new SimpleContainer(4);
		var types = new EquipmentSlot[] { EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET };
		for (int i = 0; i < 4; i++) {
			var type = types[i];
			addSlot(new Slot(armor, i, 210, 26 + i * 18) {
				@Override
				public boolean mayPlace(ItemStack s) {
					// Each slot accepts only items that can be worn in its own equipment slot,
					// head to feet.
					return s.canEquip(type, player);
				}

				@Override
				public int getMaxStackSize() {
					return 1;
				}
			});
		}
		// Adds 36 player slots: the 27 main slots (inventory indices 9 to 35) first, then the
		// hotbar (0 to 8) at playerStart + 27.
		playerStart = slots.size();
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 9; c++)
				addSlot(new Slot(inv, 9 + r * 9 + c, 8 + c * 18, 115 + r * 18));
		for (int c = 0; c < 9; c++)
			addSlot(new Slot(inv, c, 8 + c * 18, 173));
		// slots for the carried network tool's inventory
		if (tool) {
			// Looks up the tool again. If it is no longer found, a nine-slot placeholder keeps the
			// layout intact.
			var host = appeng.items.tools.NetworkToolItem.findNetworkToolInv(player);
			var toolInv = host != null ? host.getInventory() : null;
			var container = toolInv != null ? toolInv.toContainer() : new SimpleContainer(9);
			toolStart = slots.size();
			for (int r = 0; r < 3; r++)
				for (int c = 0; c < 3; c++) {
					final int idx = c + r * 3;
					addSlot(new Slot(container, idx, 187 + c * 18, 137 + r * 18) {
						@Override
						public boolean mayPlace(ItemStack s) {
							return toolInv == null || toolInv.isItemValid(idx, s);
						}

						@Override
						public int getMaxStackSize() {
							return 1;
						}
					});
				}
		}
		// Adds the six vis slots before the progress slot, and this order fixes their sync indices
		// on both sides.
		for (int i = 0; i < 6; i++)
			vis[i] = addDataSlot(DataSlot.standalone());
		addDataSlot(progress);
		sync();
	}

	static Slot locked(Container c, int i, int x, int y) {
		return new Slot(c, i, x, y) {
			@Override
			public boolean mayPlace(ItemStack s) {
				return false;
			}

			@Override
			public boolean mayPickup(Player p) {
				return false;
			}
		};
	}

	public boolean hasNetworkTool() {
		return toolStart >= 0;
	}

	public int vis(int i) {
		return vis[i].get();
	}

	public float progress() {
		// Progress travels as a whole percent. For example, 0.457 is sent as 45 and read back as
		// 0.45.
		return progress.get() / 100f;
	}

	void sync() {
		// The client returns early because its values come from slot and data-slot sync.
		if (assembler == null || player.level().isClientSide)
			return;
		var core = assembler.core.getItem(0);
		// Patterns are re-read only when the core stack changes. Keeping a copy means a later
		// change to the stack in the slot still shows up as a difference.
		if (!ItemStack.matches(core, lastCore)) {
			lastCore = core.copy();
			var list = core.isEmpty() ? List.<ArcanePattern>of() : KnowledgeCore.read(core, player.level().registryAccess());
			// Entries past the end of the list are cleared, so removing the core empties the whole
			// display.
			for (int i = 0; i < KnowledgeCore.MAX; i++)
				shown.setItem(i, i < list.size() ? list.get(i).output().copy() : ItemStack.EMPTY);
		}
		var target = assembler.target();
		shown.setItem(21, target == null ? ItemStack.EMPTY : target.copy());
		for (int i = 0; i < 6; i++)
			vis[i].set(assembler.storedVis.getAmount(ArcaneAssemblerEntity.PRIMALS[i]));
		// Truncates toward zero, so 0.999 is sent as 99.
		progress.set((int) (assembler.progress() * 100));
	}

	@Override
	public void broadcastChanges() {
		// Runs sync before the base call so that changed values go out in the same tick.
		sync();
		super.broadcastChanges();
	}

	@Override
	public ItemStack quickMoveStack(Player p, int index) {
		Slot slot = slots.get(index);
		// Display slots refuse pickup, so shift-clicking them does nothing.
		if (!slot.hasItem() || !slot.mayPickup(p))
			return ItemStack.EMPTY;
		ItemStack stack = slot.getItem();
		// A stack from the player inventory goes to the core (only if the core slot is empty and
		// the item is valid there), then to the upgrades, then to the armor. Failing those, it
		// moves from the main inventory to the hotbar or from the hotbar to the main inventory. A
		// stack from any other slot goes back to the player inventory, filled from the end.
		if (index >= playerStart && (toolStart < 0 || index < toolStart)) {
			boolean moved = (slots.get(coreSlot).mayPlace(stack) && !slots.get(coreSlot).hasItem() && moveItemStackTo(stack, coreSlot, coreSlot + 1, false))
					|| moveItemStackTo(stack, upgradeStart, upgradeStart + 4, false)
					|| moveItemStackTo(stack, armorStart, armorStart + 4, false);
			if (!moved) {
				int hotbar = playerStart + 27;
				if (index < hotbar ? !moveItemStackTo(stack, hotbar, playerStart + 36, false) : !moveItemStackTo(stack, playerStart, hotbar, false))
					return ItemStack.EMPTY;
			}
		} else if (!moveItemStackTo(stack, playerStart, playerStart + 36, true))
			return ItemStack.EMPTY;
		if (stack.isEmpty())
			slot.setByPlayer(ItemStack.EMPTY);
		else
			slot.setChanged();
		// Always returns EMPTY, so the caller does not repeat the shift-click.
		return ItemStack.EMPTY;
	}

	@Override
	public boolean stillValid(Player p) {
		// 64 is 8 squared, so the player must stay within eight blocks of the block's center.
		return assembler != null && !assembler.isRemoved() && p.distanceToSqr(assembler.getBlockPos().getCenter()) <= 64;
	}

}
