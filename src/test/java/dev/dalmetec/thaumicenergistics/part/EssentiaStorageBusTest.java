/*
 * Checks the essentia storage bus part as the network's view of the jar above it. It covers what
 * the network reports stored and where inserts and extracts land given the bus priority against
 * the test cell. It also covers how void mode, the aspect filter and the inverter card change that
 * view. Finally, the bus screen toggles void and switches to AE2's priority menu and back. One bus
 * is placed when the test instance is built; a second at pos2 appears only where a test needs two.
 */
package dev.dalmetec.thaumicenergistics.part;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.core.definitions.AEItems;
import appeng.menu.implementations.PriorityMenu;
import dev.dalmetec.thaumicenergistics.TestWorld;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.me.EssentiaKey;
import dev.dalmetec.thaumicenergistics.client.EssentiaStorageBusScreen;
import dev.dalmetec.thaumicenergistics.menu.EssentiaStorageBusMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import thaumcraft.api.aspects.Aspect;

/** Storage buses over jars: the network sees, fills and drains them. */
class EssentiaStorageBusTest {
    final TestWorld w = new TestWorld();
    final BlockPos pos = new BlockPos(0, 64, 0), pos2 = new BlockPos(1, 64, 0);
    /**
     * Built with each test instance, so every test starts with this bus already on the grid. A jar
     * placed afterwards is reported with no further call.
     */
    final EssentiaStorageBusPart bus = w.part(ThaumicEnergistics.ESSENTIA_STORAGE_BUS.get(), pos, Direction.UP);

    /**
     * Returns the amount the network accepted, acting for an empty action source.
     */
    long insert(Aspect a, long n) { return w.network().insert(EssentiaKey.of(a), n, Actionable.MODULATE, IActionSource.empty()); }

    @Test
    void storageBusPutsTheJarOnTheNetwork() {
        var jar = w.jar(pos.above(), false, Aspect.WATER, 30);
        bus.setPriority(10);
        // Priority 10 puts the jar ahead of the cell, so the 10 inserted go to it (30 + 10 = 40),
        // and extracting 15 leaves 25.
        assertEquals(30, w.stored(Aspect.WATER));
        assertEquals(10, insert(Aspect.WATER, 10));
        assertEquals(40, jar.state.amount);
        assertEquals(15, w.network().extract(EssentiaKey.of(Aspect.WATER), 15, Actionable.MODULATE, IActionSource.empty()));
        assertEquals(25, jar.state.amount);
        // the aqua jar refuses terra, which goes to the cell
        assertEquals(5, insert(Aspect.EARTH, 5));
        assertSame(Aspect.WATER, jar.state.aspect);
        assertEquals(5, w.cellInv.getAvailableStacks().get(EssentiaKey.of(Aspect.EARTH)));
    }

    @Test
    void voidModeFilterAndInverter() {
        var jar = w.jar(pos.above(), true, Aspect.ENTROPY, 64);
        bus.setAspect(0, Aspect.ENTROPY);
        bus.setPriority(5);
        // a full void jar accepts nothing until void mode is on, then takes all 50 and stays at 64
        assertEquals(50, insert(Aspect.ENTROPY, 50));
        assertEquals(50, w.cellInv.getAvailableStacks().get(EssentiaKey.of(Aspect.ENTROPY)));
        bus.setVoidAllowed(true);
        assertEquals(64 + 50, w.stored(Aspect.ENTROPY));
        // These 50 are accepted yet the jar stays at 64 and the total stays at 114, so the void
        // jar took them and discarded them.
        assertEquals(50, insert(Aspect.ENTROPY, 50));
        assertEquals(64, jar.state.amount);
        assertEquals(64 + 50, w.stored(Aspect.ENTROPY));

        // an aqua jar behind a filter of perditio: aqua is hidden; the inverter card makes it a deny list
        var bus2 = w.part(ThaumicEnergistics.ESSENTIA_STORAGE_BUS.get(), pos2, Direction.UP);
        var aqua = w.jar(pos2.above(), false, Aspect.WATER, 30);
        bus2.setAspect(4, Aspect.ENTROPY);
        // A perditio filter in slot 4 with no inverter hides the aqua jar: stored aqua reads 0.
        assertEquals(0, w.stored(Aspect.WATER));
        bus2.getUpgrades().addItems(new ItemStack(AEItems.INVERTER_CARD.asItem()));
        assertEquals(30, w.stored(Aspect.WATER));
        // With the inverter in, listing aqua in slot 0 denies it again. The jar itself keeps its
        // 30 the whole time.
        bus2.setAspect(0, Aspect.WATER);
        assertEquals(0, w.stored(Aspect.WATER));
        assertEquals(30, aqua.state.amount);
    }

    @Test
    void screenTogglesVoidAndItsPriorityTabOpensAE2sPriorityMenuAndBackReturns() {
        w.player.setPos(0.5, 64, 2.5);
        assertTrue(bus.onUseWithoutItem(w.player, Vec3.ZERO));
        var menu = (EssentiaStorageBusMenu) w.player.containerMenu;
        EssentiaStorageBusScreen screen = w.screen(menu);
        // panel at 215,88: void button at -18,8, priority tab at 154,0
        screen.mouseClicked(215 - 17, 88 + 9, 0);
        assertTrue(bus.isVoidAllowed());
        // The click flips the part's flag and the menu's synced copy together.
        assertTrue(menu.voidAllowed());
        screen.mouseClicked(215 + 155, 88 + 1, 0);
        var priority = assertInstanceOf(PriorityMenu.class, w.player.containerMenu);
        bus.returnToMainMenu(w.player, priority);
        // returnToMainMenu takes the priority menu and reopens the storage bus menu in its place.
        assertInstanceOf(EssentiaStorageBusMenu.class, w.player.containerMenu);
    }
}
