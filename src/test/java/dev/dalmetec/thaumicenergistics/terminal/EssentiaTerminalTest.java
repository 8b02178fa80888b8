/*
 * Drives an essentia terminal part on a test grid through its menu, screen and saved data,
 * checking what the player sees and what moves between containers and the grid. Each test stores
 * essentia with w.put, opens the menu through open, then issues actions with menu.send, whose
 * first argument picks the action: 0 selects an aspect, 1 fills or empties the carried container,
 * 2 asks to craft, 3 and 4 step the sort and view modes. Work slot 0 takes containers in and slot
 * 1 holds the results, which are read only after settle.
 */
package dev.dalmetec.thaumicenergistics.terminal;

import static org.junit.jupiter.api.Assertions.*;

import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.core.definitions.AEBlocks;
import appeng.menu.me.crafting.CraftAmountMenu;
import dev.dalmetec.thaumicenergistics.TestWorld;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.client.EssentiaTermScreen;
import dev.dalmetec.thaumicenergistics.me.EssentiaKey;
import dev.dalmetec.thaumicenergistics.menu.EssentiaTermMenu;
import dev.dalmetec.thaumicenergistics.part.EssentiaTerminalPart;
import dev.dalmetec.tc4modern.EssentiaItems;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import thaumcraft.api.aspects.Aspect;

class EssentiaTerminalTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh world and a
     * fresh south-facing terminal part at pos, and no stored essentia or part state carries over
     * between tests.
     */
    final TestWorld w = new TestWorld();
    final BlockPos pos = new BlockPos(0, 64, 0);
    final EssentiaTerminalPart part = w.part(ThaumicEnergistics.ESSENTIA_TERMINAL.get(), pos, Direction.SOUTH);

    static ItemStack tc(String id, int n) { return new ItemStack(TestWorld.item("tc4modern:" + id), n); }

    /** Right-clicks the terminal with an empty hand, standing in front of it. */
    EssentiaTermMenu open(BlockPos at) {
        // Puts the player two blocks south of the block centre, on the side the south-facing part
        // looks out from, which is close enough for stillValid to accept the menu.
        w.player.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 2.5);
        return assertInstanceOf(EssentiaTermMenu.class, w.open(at, Direction.SOUTH));
    }

    /** Server ticks until the work slots have settled. */
    static void settle(EssentiaTermMenu menu) { for (int i = 0; i < 4; i++) menu.broadcastChanges(); }

    @Test
    void terminalOpensListsSelectsFillsJarsCraftsAndSwitchesModes() {
        // Fire is stored but not craftable, and air is craftable with nothing stored, so the two
        // entries differ in both amount and flag.
        w.put(Aspect.FIRE, 100);
        w.craftable(Aspect.AIR);
        EssentiaTermMenu menu = open(pos);
        menu.broadcastChanges();
        // Each entry holds the aspect tag, the stored amount and a craftable flag; air is still
        // listed, with 0 stored and the flag true, because it can be crafted.
        assertEquals(List.of(new EssentiaTermMenu.Entry("aer", 0, true), new EssentiaTermMenu.Entry("ignis", 100, false)), menu.entries);

        menu.send(0, Aspect.FIRE, false);
        assertSame(Aspect.FIRE, menu.selected);

        menu.setCarried(tc("warded_jar", 1));
        // With 100 fire stored, an empty warded jar takes 64 and leaves 36 on the grid, and the
        // listed amount for fire drops to 36 as well.
        menu.send(1, Aspect.FIRE, false);
        assertEquals(64, EssentiaItems.getAspects(menu.getCarried()).getAmount(Aspect.FIRE));
        assertEquals(36, w.stored(Aspect.FIRE));
        assertEquals(36, menu.entries.get(1).amount());
        // Sending the same action with the jar now full empties it back into the grid, so action 1
        // both fills and empties depending on what is carried.
        menu.send(1, Aspect.FIRE, false);
        assertEquals(100, w.stored(Aspect.FIRE));
        assertEquals(0, EssentiaItems.getAspects(menu.getCarried()).size());

        // Actions 3 and 4 each move their mode from 0 to 1; with the last flag set, action 4
        // brings viewMode from 1 back to 0.
        menu.send(3, null, false);
        menu.send(4, null, false);
        assertEquals(1, menu.sortMode);
        assertEquals(1, menu.viewMode);
        menu.send(4, null, true);
        assertEquals(0, menu.viewMode);

        // Asking to craft air replaces the player's open menu with AE2's amount menu, set to craft
        // one unit of the air key.
        menu.send(2, Aspect.AIR, false);
        var craft = assertInstanceOf(CraftAmountMenu.class, w.player.containerMenu);
        assertEquals(EssentiaKey.of(Aspect.AIR), craft.getWhatToCraft());
        assertEquals(1, craft.getInitialAmount());
    }

    @Test
    void phialsInTheWorkSlotFillAndThePartKeepsAndDropsThem() {
        w.put(Aspect.FIRE, 100);
        EssentiaTermMenu menu = open(pos);
        // The selected aspect and the sort mode set here are what the copied part must bring back
        // after its data is saved and loaded.
        menu.send(0, Aspect.FIRE, false);
        menu.send(3, null, false);
        menu.setCarried(tc("phial", 2));
        // A pickup click on slot 0 while carrying two phials puts both into the input slot.
        menu.clicked(0, 0, ClickType.PICKUP, w.player);
        settle(menu);
        assertTrue(menu.getSlot(0).getItem().isEmpty());
        assertEquals(2, menu.getSlot(1).getItem().getCount());
        // Each phial holds 8 fire, so the two take 16 of the 100 stored and 84 remain.
        assertEquals(8, EssentiaItems.getAspects(menu.getSlot(1).getItem()).getAmount(Aspect.FIRE));
        assertEquals(84, w.stored(Aspect.FIRE));

        // The bus is saved to a tag and loaded into a new bus four blocks east, so the selection,
        // sort mode and work slots of the copy can only come from that saved tag.
        CableBusBlockEntity bus = (CableBusBlockEntity) w.level.getBlockEntity(pos);
        CompoundTag saved = bus.saveWithoutMetadata(w.level.registryAccess());
        BlockPos other = pos.east(4);
        w.level.setBlock(other, AEBlocks.CABLE_BUS.defaultBlockState(), 3);
        w.level.getBlockEntity(other).loadWithComponents(saved, w.level.registryAccess());
        EssentiaTermMenu reopened = open(other);
        assertSame(Aspect.FIRE, reopened.selected);
        assertEquals(1, reopened.sortMode);
        assertEquals(2, reopened.getSlot(1).getItem().getCount());

        // Removing the original part from its bus returns two stacks, and the second has a count
        // of 2, matching the two phials held in the output slot.
        List<ItemStack> drops = bus.removePart(part, false);
        assertEquals(2, drops.size());
        assertEquals(2, drops.get(1).getCount());
    }

    @Test
    void screenFiltersBySearchAndRenders() {
        w.put(Aspect.FIRE, 10);
        w.put(Aspect.AIR, 10);
        EssentiaTermMenu menu = open(pos);
        menu.broadcastChanges();
        EssentiaTermScreen screen = w.screen(menu);
        // Clicks are measured from the top-left corner of a 195 by 204 panel centred in the
        // screen, so they land on the same spots whatever the screen size.
        int left = (screen.width - 195) / 2, top = (screen.height - 204) / 2;
        // renders is a static counter shared by all screens, so the test reads it first and then
        // checks that one render call adds exactly one.
        int renders = EssentiaTermScreen.renders;
        screen.render(new GuiGraphics(), 0, 0, 0);
        assertEquals(renders + 1, EssentiaTermScreen.renders);
        // The click near the top of the panel and the typed text ign filter the list; the next
        // click lands on the first entry cell, and it must select fire.
        screen.mouseClicked(left + 100, top + 8, 0);
        for (char c : "ign".toCharArray()) screen.charTyped(c, 0);
        screen.mouseClicked(left + 10, top + 20, 0);
        assertSame(Aspect.FIRE, menu.selected);
    }

    @Test
    void containersFollowTheFillRules() {
        w.put(Aspect.FIRE, 20);
        EssentiaTermMenu menu = open(pos);
        // a jar takes min(64, stored)
        menu.setCarried(tc("warded_jar", 1));
        menu.send(1, Aspect.FIRE, false);
        assertEquals(20, EssentiaItems.getAspects(menu.getCarried()).getAmount(Aspect.FIRE));
        // The grid is emptied here, so the next step starts from exactly the 5 fire put back.
        assertEquals(0, w.stored(Aspect.FIRE));

        // shift-click sends a phial to the input; with no aspect selected, or under 8 stored, it stays empty
        w.put(Aspect.FIRE, 5);
        w.player.getInventory().setItem(9, tc("phial", 1));
        // Menu slot 2 shows the player's inventory slot 9 here: the quick move ends with the phial
        // in input slot 0.
        menu.clicked(2, 0, ClickType.QUICK_MOVE, w.player);
        settle(menu);
        // Selecting fire only after the move checks both halves of the rule: first with nothing
        // selected, then with fire selected but only 5 stored against the 8 a phial takes.
        menu.send(0, Aspect.FIRE, false);
        settle(menu);
        assertEquals(1, menu.getSlot(0).getItem().getCount());
        assertTrue(menu.getSlot(1).getItem().isEmpty());

        // a result that cannot join the output is undone
        w.put(Aspect.FIRE, 95);
        // Stored fire goes up to 100, enough for a phial, while the output already holds a water
        // phial that a fire phial cannot join.
        menu.getSlot(1).set(EssentiaItems.phialOf(Aspect.WATER, 8));
        settle(menu);
        // Stored fire stays at 100 and the input phial stays in place, so the attempted fill loses
        // nothing.
        assertEquals(100, w.stored(Aspect.FIRE));
        assertEquals(1, menu.getSlot(0).getItem().getCount());

        // a label is marked with the selected aspect for free
        menu.getSlot(1).set(ItemStack.EMPTY);
        menu.getSlot(0).set(tc("jar_label", 1));
        settle(menu);
        // The label comes out marked with 1 fire, and the 100 stored is unchanged.
        assertEquals(1, EssentiaItems.getAspects(menu.getSlot(1).getItem()).getAmount(Aspect.FIRE));
        assertEquals(100, w.stored(Aspect.FIRE));
    }

    @Test
    void onlyALiveTerminalListsAndActs() {
        w.put(Aspect.FIRE, 100);
        // With a power capacity of 0 the terminal lists nothing, and the jar action leaves the
        // carried jar empty.
        w.grid.setPowerCapacity(0);
        EssentiaTermMenu menu = open(pos);
        menu.broadcastChanges();
        assertEquals(List.of(), menu.entries);
        menu.setCarried(tc("warded_jar", 1));
        menu.send(1, Aspect.FIRE, false);
        assertEquals(0, EssentiaItems.getAspects(menu.getCarried()).size());

        // the client drops lists for another menu and unknown aspects
        PacketDistributor.sendToPlayer(w.player, new EssentiaTermMenu.ListPayload(menu.containerId + 1,
                List.of(new EssentiaTermMenu.Entry("ignis", 5, false)), "", 0, 0));
        // A payload addressed to containerId + 1 does not reach this menu, so its list stays
        // empty.
        assertEquals(List.of(), menu.entries);
        PacketDistributor.sendToPlayer(w.player, new EssentiaTermMenu.ListPayload(menu.containerId,
                List.of(new EssentiaTermMenu.Entry("nope", 5, false), new EssentiaTermMenu.Entry("ignis", 5, false)), "", 0, 0));
        // The unknown tag nope is dropped while ignis from the same payload is kept.
        assertEquals(List.of(new EssentiaTermMenu.Entry("ignis", 5, false)), menu.entries);

        // A craft request here opens no amount menu and leaves the terminal menu current.
        menu.send(2, Aspect.FIRE, false);
        assertSame(menu, w.player.containerMenu);
        assertTrue(menu.stillValid(w.player));
        // At z 9.5 the player is too far from the part at z 0 for the menu to stay valid, while z
        // 2.5 is close enough.
        w.player.setPos(0.5, 64, 9.5);
        assertFalse(menu.stillValid(w.player));
        w.player.setPos(0.5, 64, 2.5);
        ((CableBusBlockEntity) w.level.getBlockEntity(pos)).removePart(part, false);
        // Once the part is gone from its bus, the menu is invalid even at close range.
        assertFalse(menu.stillValid(w.player));
    }
}
