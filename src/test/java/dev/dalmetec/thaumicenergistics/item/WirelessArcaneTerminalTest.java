/*
 * Tests the wireless arcane terminal item with a magnet card item registered in a static field.
 * The constructor places an access point, puts the player about two and a half blocks from it,
 * links the terminal to it and charges it with 1,000,000 AE. hotkey() sends AE2's hotkey packet
 * and returns the player's open menu if that is an ArcaneTermMenu. The tests cover the grid, wand
 * and armour slots stored as data components on the terminal stack, the wand charging from a vis
 * interface while the menu is open, and the magnet card's modes pulling drops to the player or
 * into the network.
 */
package dev.dalmetec.thaumicenergistics.item;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.config.Actionable;
import appeng.api.features.GridLinkables;
import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.cells.StorageCell;
import appeng.api.upgrades.Upgrades;
import appeng.core.definitions.AEItems;
import appeng.core.network.serverbound.HotkeyPacket;
import dev.dalmetec.tc4modern.*;
import dev.dalmetec.thaumicenergistics.*;
import dev.dalmetec.thaumicenergistics.menu.ArcaneTermMenu;
import net.minecraft.core.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.*;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import thaumcraft.api.aspects.Aspect;

/** The wireless arcane terminal, with ae2wtlib's magnet card present (registered before the mod boots). */
class WirelessArcaneTerminalTest {
    /**
     * Registered once at class initialisation under the id that ArcaneMagnet.card() looks up, as
     * the absent-card test shows.
     */
    static final Item CARD = Registry.register(BuiltInRegistries.ITEM,
            ResourceLocation.fromNamespaceAndPath("ae2wtlib", "magnet_card"), new Item(new Item.Properties()));
    /**
     * The vis interface stands 4 blocks east of the access point.
     */
    static final BlockPos AP = new BlockPos(0, 64, 0), VI = new BlockPos(4, 64, 0);
    final TestWorld w = new TestWorld();
    final StorageCell items = w.mount(AEItems.ITEM_CELL_4K);
    final WirelessArcaneTerminalItem item = ThaumicEnergistics.WIRELESS_ARCANE_TERMINAL.get();
    final ItemStack terminal = new ItemStack(item);

    WirelessArcaneTerminalTest() {
        w.accessPoint(AP);
        w.player.setPos(0.5, 65, 2.5);
        GridLinkables.get(item).link(terminal, GlobalPos.of(w.level.dimension(), AP));
        item.injectAEPower(terminal, 1_000_000, Actionable.MODULATE);
    }

    ArcaneTermMenu hotkey(String key) {
        PacketDistributor.sendToServer(new HotkeyPacket(key));
        // Null when the packet opened nothing or opened another kind of menu.
        return w.player.containerMenu instanceof ArcaneTermMenu m ? m : null;
    }

    @Test
    void theHotkeyOrUseOpensItAndItKeepsGridWandAndArmourOnTheStack() {
        // Slot 20 is in the main inventory, not the hand, so the hotkey must find the terminal
        // there.
        w.player.getInventory().setItem(20, terminal);
        var menu = hotkey("wireless_terminal");
        assertSame(ArcaneTermMenu.WIRELESS_TYPE, menu.getType());
        menu.getCraftingMatrix().setItemDirect(4, new ItemStack(Items.OAK_LOG));
        var host = (WirelessArcaneTerminalItem.Host) menu.getTarget();
        host.wand().setItemDirect(0, new ItemStack(TestWorld.item("tc4modern:wand")));
        host.armor().setItemDirect(2, new ItemStack(Items.DIAMOND));
        // Changes made through the menu show at once on the terminal's crafting, wand and armour
        // components.
        assertTrue(terminal.get(AEComponents.CRAFTING_INV).getStackInSlot(4).is(Items.OAK_LOG));
        assertTrue(WandData.isWand(terminal.get(ThaumicEnergistics.ARCANE_WAND_INV.get()).getStackInSlot(0)));
        assertTrue(terminal.get(ThaumicEnergistics.ARCANE_ARMOR_INV.get()).getStackInSlot(2).is(Items.DIAMOND));
        w.player.closeContainer();

        w.player.getInventory().setItem(20, ItemStack.EMPTY);
        w.player.setItemInHand(InteractionHand.MAIN_HAND, terminal);
        item.use(w.level, w.player, InteractionHand.MAIN_HAND);
        // Opened again by use from the main hand, the grid comes back from the stack with the log
        // still in slot 4.
        assertTrue(((ArcaneTermMenu) w.player.containerMenu).gridItems().get(4).is(Items.OAK_LOG));
        w.player.closeContainer();

        // Once unlinked, use opens no arcane terminal menu.
        GridLinkables.get(item).unlink(terminal);
        item.use(w.level, w.player, InteractionHand.MAIN_HAND);
        assertFalse(w.player.containerMenu instanceof ArcaneTermMenu, "an unlinked terminal does not open");
    }

    @Test
    void whileOpenTheWandChargesFromAVisInterfaceOnTheGrid() {
        w.visSource(VI, 64);
        w.player.getInventory().setItem(20, terminal);
        var menu = hotkey("wireless_terminal");
        var host = (WirelessArcaneTerminalItem.Host) menu.getTarget();
        host.wand().setItemDirect(0, WandParts.make(WandParts.CAPS.get("gold"), WandParts.RODDEFS.get("greatwood")));
        // After nine broadcasts the wand holds no order vis; the tenth brings every primal to 64,
        // the amount given to visSource.
        for (int i = 0; i < 9; i++) menu.broadcastChanges();
        assertEquals(0, WandData.get(host.wand().getStackInSlot(0), Aspect.ORDER));
        menu.broadcastChanges();
        for (var a : Aspect.getPrimalAspects()) assertEquals(64, WandData.get(host.wand().getStackInSlot(0), a), a.getTag());
    }

    @Test
    void theMagnetCardFitsItsHotkeyCyclesAndPlayerTicksPullItems() {
        // At most one card fits; addItems returns what was left over, so an empty result means the
        // card went in.
        assertEquals(1, Upgrades.getMaxInstallable(CARD, item));
        assertTrue(item.getUpgrades(terminal).addItems(new ItemStack(CARD)).isEmpty());
        w.player.getInventory().setItem(20, terminal);
        // The first press sets INVENTORY mode.
        hotkey("ae2wtlib_magnet");
        assertEquals(ArcaneMagnet.INVENTORY, ArcaneMagnet.mode(terminal));

        // Three diamonds dropped at (6, 65, 2); a single post-tick event moves them onto the
        // player's exact position.
        var drop = new ItemEntity(w.level, 6, 65, 2, new ItemStack(Items.DIAMOND, 3));
        w.level.addFreshEntity(drop);
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(w.player));
        assertEquals(w.player.position(), drop.position(), "pulled to the player");

        // network mode, from the terminal worn as a bauble (ring or belt)
        assertTrue(BaublesInventory.fits(1, terminal, w.player));
        // The second press switches to network mode; worn in bauble slot 1, the terminal absorbs
        // the drop in one tick, and the cell then holds 3 diamonds.
        hotkey("ae2wtlib_magnet");
        w.player.getInventory().setItem(20, ItemStack.EMPTY);
        BaublesInventory.of(w.player).setItem(1, terminal);
        drop.setPos(6, 65, 2);
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(w.player));
        assertFalse(drop.isAlive());
        assertEquals(3, items.getAvailableStacks().get(AEItemKey.of(Items.DIAMOND)));

        // the terminal's magnet button cycles the worn terminal's card: network -> off
        var menu = hotkey("wireless_terminal");
        assertFalse(menu.magnetTerminal().isEmpty());
        menu.cycleMagnet();
        assertEquals(ArcaneMagnet.OFF, ArcaneMagnet.mode(BaublesInventory.of(w.player).getItem(1)));
    }
}
