/*
 * Checks the wireless essentia terminal item when it is opened from the hand, when the wireless
 * terminal hotkey finds it in the inventory or in a bauble slot, and when the player is out of
 * range of the access point. Each test starts with an access point at ap, the player two blocks
 * off in x and z, and 40 fire stored, and it builds terminals through terminal() so that each
 * carries power and a link to that access point. The menu is the same EssentiaTermMenu the wired
 * part uses, so its settings are expected to be kept in the item stack rather than in a part.
 */
package dev.dalmetec.thaumicenergistics.terminal;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.config.Actionable;
import appeng.api.features.GridLinkables;
import appeng.helpers.WirelessTerminalMenuHost;
import appeng.hotkeys.HotkeyActions;
import appeng.menu.me.crafting.CraftAmountMenu;
import dev.dalmetec.tc4modern.BaublesInventory;
import dev.dalmetec.thaumicenergistics.TestWorld;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.item.WirelessEssentiaTerminalItem;
import dev.dalmetec.thaumicenergistics.me.EssentiaKey;
import dev.dalmetec.thaumicenergistics.menu.EssentiaTermMenu;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import thaumcraft.api.aspects.Aspect;

class WirelessEssentiaTerminalTest {
    final TestWorld w = new TestWorld();
    final BlockPos ap = new BlockPos(0, 64, 0);
    final WirelessEssentiaTerminalItem item = ThaumicEnergistics.WIRELESS_ESSENTIA_TERMINAL.get();

    /**
     * Runs before each test, because JUnit creates a new instance for each test method; the player
     * at (2, 64, 2) is within range of the access point at the origin column.
     */
    WirelessEssentiaTerminalTest() {
        w.accessPoint(ap);
        w.player.setPos(2, 64, 2);
        w.put(Aspect.FIRE, 40);
    }

    /** A charged terminal, linked as the access point's link slot does it. */
    ItemStack terminal() {
        ItemStack stack = new ItemStack(item);
        // A charge of 1000 is enough to open the terminal in these tests, and linking through
        // GridLinkables writes the access point's global position into the stack.
        item.injectAEPower(stack, 1000, Actionable.MODULATE);
        GridLinkables.get(item).link(stack, GlobalPos.of(w.level.dimension(), ap));
        return stack;
    }

    @Test
    void usedInHandItOpensTheTerminalOnTheLinkedGridAndKeepsSettingsInTheStack() {
        ItemStack stack = terminal();
        // The terminal has to be in the selected hotbar slot for use with the main hand to find
        // it.
        w.player.getInventory().setItem(w.player.getInventory().selected, stack);
        item.use(w.level, w.player, InteractionHand.MAIN_HAND);
        EssentiaTermMenu menu = assertInstanceOf(EssentiaTermMenu.class, w.player.containerMenu);
        menu.broadcastChanges();
        assertEquals(List.of(new EssentiaTermMenu.Entry("ignis", 40, false)), menu.entries);
        menu.send(0, Aspect.FIRE, false);
        menu.send(3, null, false);
        // The sort mode is written into the stack's custom data under ThESort, so it stays with
        // the item and not with the menu.
        assertEquals(1, stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("ThESort"));

        w.player.closeContainer();
        item.use(w.level, w.player, InteractionHand.MAIN_HAND);
        menu = assertInstanceOf(EssentiaTermMenu.class, w.player.containerMenu);
        // Reopening from the same stack restores both the sort mode and the selected aspect saved
        // there.
        assertEquals(1, menu.sortMode);
        assertSame(Aspect.FIRE, menu.selected);

        w.player.closeContainer();
        GridLinkables.get(item).unlink(stack);
        // Once the link is removed, using the item opens no terminal menu.
        item.use(w.level, w.player, InteractionHand.MAIN_HAND);
        assertFalse(w.player.containerMenu instanceof EssentiaTermMenu);
    }

    @Test
    void theHotkeyOpensOneFromTheInventoryOrABaubleSlot() {
        // Slot 20 is in the main inventory, not the hotbar, so the hotkey has to look past the
        // held item.
        w.player.getInventory().setItem(20, terminal());
        assertTrue(HotkeyActions.run("wireless_terminal", w.player));
        assertInstanceOf(EssentiaTermMenu.class, w.player.containerMenu);

        w.player.closeContainer();
        w.player.getInventory().setItem(20, ItemStack.EMPTY);
        // With the inventory copy removed, the bauble slot is the only place that holds a
        // terminal.
        BaublesInventory.of(w.player).setItem(3, terminal());
        assertTrue(HotkeyActions.run("wireless_terminal", w.player));
        EssentiaTermMenu menu = assertInstanceOf(EssentiaTermMenu.class, w.player.containerMenu);
        menu.broadcastChanges();
        assertEquals(40, menu.entries.get(0).amount());
        // crafting reopens through the bauble locator, which the client reads back
        w.craftable(Aspect.AIR);
        menu.send(0, Aspect.AIR, false);
        // Action 2 is the craft request; the amount menu that opens has to reach the terminal in
        // the bauble slot again.
        menu.send(2, Aspect.AIR, false);
        CraftAmountMenu craft = assertInstanceOf(CraftAmountMenu.class, w.player.containerMenu);
        assertNotNull(w.client(craft));
        assertEquals(EssentiaKey.of(Aspect.AIR), craft.getWhatToCraft());
        assertEquals(1, craft.getInitialAmount());
        // going back reopens the terminal with the aspect still selected
        ((WirelessTerminalMenuHost<?>) craft.getHost()).returnToMainMenu(w.player, craft);
        assertSame(Aspect.AIR, assertInstanceOf(EssentiaTermMenu.class, w.player.containerMenu).selected);

        w.player.closeContainer();
        BaublesInventory.of(w.player).setItem(3, ItemStack.EMPTY);
        // With neither the inventory nor the bauble slot holding a terminal, the hotkey reports
        // that it did nothing.
        assertFalse(HotkeyActions.run("wireless_terminal", w.player));
    }

    @Test
    void outOfRangeItListsNothingAndItsWorkSlotsGoBackOnClose() {
        w.player.getInventory().setItem(0, terminal());
        // At (30, 64, 0) the player is 30 blocks from the access point and out of range: the menu
        // still opens but lists nothing.
        w.player.setPos(30, 64, 0);
        item.use(w.level, w.player, InteractionHand.MAIN_HAND);
        EssentiaTermMenu menu = assertInstanceOf(EssentiaTermMenu.class, w.player.containerMenu);
        menu.broadcastChanges();
        assertEquals(List.of(), menu.entries);

        Item phial = TestWorld.item("tc4modern:phial");
        w.player.getInventory().setItem(9, new ItemStack(phial, 3));
        // Quick-moving the three phials from inventory slot 9 puts all of them in input slot 0.
        menu.clicked(2, 0, ClickType.QUICK_MOVE, w.player);
        assertEquals(3, menu.getSlot(0).getItem().getCount());
        // Closing the menu gives the phials in the work slot back to the player's inventory, all
        // three of them.
        w.player.closeContainer();
        assertEquals(3, w.player.getInventory().countItem(phial));
        // the menu closes once the terminal leaves its slot
        item.use(w.level, w.player, InteractionHand.MAIN_HAND);
        // Slot 0 is also the selected hotbar slot, and once the terminal is taken out of it the
        // open menu is no longer valid.
        w.player.getInventory().setItem(0, ItemStack.EMPTY);
        assertFalse(w.player.containerMenu.stillValid(w.player));
    }
}
