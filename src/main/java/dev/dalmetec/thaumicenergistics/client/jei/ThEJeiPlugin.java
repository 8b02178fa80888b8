/*
 * Hooks the arcane crafting terminal into JEI: one transfer handler class, instantiated once for
 * arcane recipes and once for vanilla crafting recipes, moves a viewed recipe into the terminal's
 * grid, and the terminal item is listed as a catalyst for both types. The shared transfer base
 * does the matching; the overrides here supply the stacks the player can draw from and the way the
 * chosen templates reach the server.
 */
package dev.dalmetec.thaumicenergistics.client.jei;

import appeng.api.stacks.AEItemKey;
import appeng.core.network.serverbound.FillCraftingGridFromRecipePacket;
import appeng.menu.me.common.GridInventoryEntry;

import dev.dalmetec.tc4modern.ArcaneGridTransfer;
import dev.dalmetec.tc4modern.TC4JeiPlugin;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.menu.ArcaneTermMenu;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

@JeiPlugin
public final class ThEJeiPlugin implements IModPlugin {

	@Override
	public ResourceLocation getPluginUid() {
		// Namespaced under the mod's own id, so it does not clash with other JEI plugins.
		return ThaumicEnergistics.id("jei");
	}

	@Override
	public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
		var helper = registration.getTransferHelper();
		// Each handler is bound to its recipe type twice: in its constructor and in the
		// registration call.
		registration.addRecipeTransferHandler(new Terminal<>(TC4JeiPlugin.ARCANE, helper), TC4JeiPlugin.ARCANE);
		registration.addRecipeTransferHandler(new Terminal<>(RecipeTypes.CRAFTING, helper), RecipeTypes.CRAFTING);
	}

	@Override
	public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
		registration.addRecipeCatalyst(new ItemStack(ThaumicEnergistics.ARCANE_CRAFTING_TERMINAL.get()),
				TC4JeiPlugin.ARCANE, RecipeTypes.CRAFTING);
	}

	/** Moves arcane and vanilla crafting recipes into the arcane crafting terminal's grid. */
	static final class Terminal<R> extends ArcaneGridTransfer<ArcaneTermMenu, R> {

		Terminal(RecipeType<R> type, IRecipeTransferHandlerHelper helper) {
			super(ArcaneTermMenu.class, type, helper);
		}

		@Override
		protected List<ItemStack> available(ArcaneTermMenu menu, Player player) {
			// Gathers candidates from three sources in turn: the network's client-side item list,
			// the player's main inventory, then the crafting grid itself. The same item may appear
			// several times.
			var out = new ArrayList<ItemStack>();
			// Items stored in the network.
			var repo = menu.getClientRepo();
			// The client repo can be absent, in which case only the inventory and grid are
			// offered.
			if (repo != null) {
				for (GridInventoryEntry e : repo.getAllEntries()) {
					// Only item keys with a positive stored amount count; non-item keys are
					// skipped. The min keeps the count at most 576 (64 × 9), so the int cast
					// cannot overflow on very large network stocks.
					if (e.getWhat() instanceof AEItemKey key && e.getStoredAmount() > 0) {
						// Capped at a full stack for each of the nine grid slots.
						out.add(key.toStack((int) Math.min(e.getStoredAmount(), 64 * 9)));
					}
				}
			}
			for (ItemStack s : player.getInventory().items) {
				if (!s.isEmpty()) {
					// Copies are added so the list never aliases live inventory stacks.
					out.add(s.copy());
				}
			}
			// Items already in the crafting grid count too.
			for (ItemStack s : menu.getCraftingMatrix()) {
				if (!s.isEmpty()) {
					out.add(s.copy());
				}
			}
			return out;
		}

		@Override
		protected void send(ArcaneTermMenu menu, List<ItemStack> templates) {
			// The templates are wrapped in a NonNullList with empty stacks as the default and sent
			// with no recipe id, so the server gets only the stacks, in the order given.
			PacketDistributor.sendToServer(new FillCraftingGridFromRecipePacket(
					null, NonNullList.of(ItemStack.EMPTY, templates.toArray(ItemStack[]::new)), false));
		}

	}

}
