/*
 * Wireless AE2 terminal that opens the arcane crafting terminal menu and can be worn in a bauble
 * trinket slot. Its menu host extends AE2's wireless host with three inventories: a 3x3 crafting
 * grid, a wand slot and four armor slots. Each is loaded from its own data component on the
 * terminal stack and written back to it on every change, so the contents travel with the item. The
 * upgrade inventory is also where `ArcaneMagnet` looks for its card.
 */
package dev.dalmetec.thaumicenergistics.item;

import appeng.api.ids.AEComponents;
import appeng.api.inventories.InternalInventory;
import appeng.helpers.WirelessTerminalMenuHost;
import appeng.items.tools.powered.WirelessTerminalItem;
import appeng.menu.ISubMenu;
import appeng.menu.locator.ItemMenuHostLocator;
import appeng.util.inv.AppEngInternalInventory;
import appeng.util.inv.InternalInventoryHost;

import baubles.api.BaubleType;
import baubles.api.IBauble;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;

import java.util.function.BiConsumer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A wireless terminal that opens the arcane crafting terminal menu. It can also be worn as a bauble.
 */
public class WirelessArcaneTerminalItem extends WirelessTerminalItem implements IBauble {
    public BaubleType getBaubleType(ItemStack stack) {
        return BaubleType.TRINKET;
    }

    public WirelessArcaneTerminalItem(Item.Properties props) {
        // The battery size is read from AE2's config through a supplier each time it is needed,
        // rather than fixed when the item is built.
        super(() -> appeng.core.AEConfig.instance().getWirelessTerminalBattery().getAsDouble(), props.stacksTo(1));
    }

    public MenuType<?> getMenuType() {
        return dev.dalmetec.thaumicenergistics.menu.ArcaneTermMenu.WIRELESS_TYPE;
    }

    public appeng.api.upgrades.IUpgradeInventory getUpgrades(ItemStack stack) {
        // Three upgrade slots. Whenever they change, the max power multiplier is reset to 1 plus
        // the energy-card multiplier, so a multiplier of 2 gives three times the base battery.
        return appeng.api.upgrades.UpgradeInventories.forItem(stack, 3,
                (s, inv) -> setAEMaxPowerMultiplier(s, 1 + appeng.api.upgrades.Upgrades.getEnergyCardMultiplier(inv)));
    }

    /**
     * Host that also keeps the arcane crafting grid, wand slot and armor slots, stored on the terminal stack.
     */
    @Override
    public @Nullable Host getMenuHost(Player player, ItemMenuHostLocator locator, @Nullable BlockHitResult hit) {
        // The back callback reopens this terminal from the same locator after a submenu closes.
        return new Host(this, player, locator, (p, sub) -> openFromInventory(p, locator, true));
    }

    public static class Host extends WirelessTerminalMenuHost<WirelessArcaneTerminalItem>
            implements dev.dalmetec.thaumicenergistics.menu.ArcaneTermHost {
        /**
         * Built in the constructor from the terminal stack, so a host reflects the stack's
         * contents at the moment it is created.
         */
        final AppEngInternalInventory grid, wand, armor;

        Host(WirelessArcaneTerminalItem item, Player player, ItemMenuHostLocator locator,
                BiConsumer<Player, ISubMenu> back) {
            super(item, player, locator, back);
            // Nine slots of up to 64 items each reuse AE2's crafting-inventory component. The wand
            // slot and the four armor slots each hold a single item.
            this.grid = inventory(player, AEComponents.CRAFTING_INV, 9, 64);
            this.wand = inventory(player, ThaumicEnergistics.ARCANE_WAND_INV.get(), 1, 1);
            this.armor = inventory(player, ThaumicEnergistics.ARCANE_ARMOR_INV.get(), 4, 1);
        }

        AppEngInternalInventory inventory(Player player, net.minecraft.core.component.DataComponentType<net.minecraft.world.item.component.ItemContainerContents> type,
                int size, int max) {
            var inv = new AppEngInternalInventory(new InternalInventoryHost() {
                @Override
                public void saveChangedInventory(AppEngInternalInventory changed) {
                    // Every change writes the whole inventory back to its component on the
                    // terminal stack, so the item stays in sync without waiting for `saveChanges`.
                    getItemStack().set(type, changed.toItemContainerContents());
                }

                @Override
                public boolean isClientSide() {
                    return player.level().isClientSide();
                }
            }, size, max);
            // A stack that lacks the component starts with empty slots.
            inv.fromItemContainerContents(getItemStack().getOrDefault(type, net.minecraft.world.item.component.ItemContainerContents.EMPTY));
            return inv;
        }

        @Override
        public InternalInventory grid() {
            return grid;
        }

        @Override
        public InternalInventory wand() {
            return wand;
        }

        @Override
        public InternalInventory armor() {
            return armor;
        }

        @Override
        public void saveChanges() {
            // Writes all three inventories together, covering any changes not already pushed by
            // the per-inventory save hooks.
            var stack = getItemStack();
            stack.set(AEComponents.CRAFTING_INV, grid.toItemContainerContents());
            stack.set(ThaumicEnergistics.ARCANE_WAND_INV.get(), wand.toItemContainerContents());
            stack.set(ThaumicEnergistics.ARCANE_ARMOR_INV.get(), armor.toItemContainerContents());
        }
    }
}
