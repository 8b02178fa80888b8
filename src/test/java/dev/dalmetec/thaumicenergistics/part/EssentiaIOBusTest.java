package dev.dalmetec.thaumicenergistics.part;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.config.RedstoneMode;
import appeng.core.definitions.AEItems;
import dev.dalmetec.tc4modern.EssentiaItems;
import dev.dalmetec.thaumicenergistics.TestWorld;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.client.EssentiaIOBusScreen;
import dev.dalmetec.thaumicenergistics.menu.EssentiaIOBusMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import java.util.stream.IntStream;
import org.junit.jupiter.api.Test;
import thaumcraft.api.aspects.Aspect;

/** Import and export buses on a cable bus with a jar above, their menu and screen. */
class EssentiaIOBusTest {
    final TestWorld w = new TestWorld();
    final BlockPos pos = new BlockPos(0, 64, 0);

    @Test
    void importBusDrainsTheJarIntoTheNetwork() {
        w.part(ThaumicEnergistics.ESSENTIA_IMPORT_BUS.get(), pos, Direction.UP);
        var jar = w.jar(pos.above(), false, Aspect.ORDER, 20);
        w.tick(100);
        assertEquals(0, jar.state.amount);
        assertEquals(20, w.stored(Aspect.ORDER));
    }

    @Test
    void importBusFilterSpeedAndRedstoneRules() {
        var bus = w.part(ThaumicEnergistics.ESSENTIA_IMPORT_BUS.get(), pos, Direction.UP);
        var jar = w.jar(pos.above(), false, Aspect.ORDER, 64);
        // 4 per second moves 2 in the first 10 ticks; two speed cards make it 20 per second
        w.tick(10);
        assertEquals(62, jar.state.amount);
        bus.getUpgrades().addItems(new ItemStack(AEItems.SPEED_CARD.asItem(), 2));
        w.tick(10);
        assertEquals(52, jar.state.amount);
        bus.setAspect(4, Aspect.AIR);
        w.tick(80);
        assertEquals(52, jar.state.amount, "an aer filter leaves ordo alone");
        bus.setAspect(4, null);

        // a redstone card in high-signal mode waits for a signal; low-signal mode stops on one
        bus.getUpgrades().addItems(new ItemStack(AEItems.REDSTONE_CARD.asItem()));
        bus.setRSMode(RedstoneMode.HIGH_SIGNAL);
        jar.state.amount = 64;
        w.tick(40);
        assertEquals(64, jar.state.amount);
        w.level.setBlock(pos.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        bus.onNeighborChanged(w.level, pos, pos.east());
        w.tick(40);
        assertTrue(jar.state.amount < 64);
        bus.setRSMode(RedstoneMode.LOW_SIGNAL);
        w.jar(pos.above(), false, Aspect.ORDER, 64);
        w.tick(80);
        assertEquals(64, jar.state.amount);
        // pulse mode: one second's worth on each change of the signal, nothing from ticks or
        // from a repeated update with the same signal
        bus.setRSMode(RedstoneMode.SIGNAL_PULSE);
        w.tick(80);
        w.level.setBlock(pos.east(), Blocks.AIR.defaultBlockState(), 3);
        bus.onNeighborChanged(w.level, pos, pos.east());
        assertEquals(44, jar.state.amount);
        w.level.setBlock(pos.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        bus.onNeighborChanged(w.level, pos, pos.east());
        bus.onNeighborChanged(w.level, pos, pos.east());
        assertEquals(24, jar.state.amount);
    }

    @Test
    void exportBusFillsAnEmptyJarAndVoidsIntoAFullVoidJar() {
        w.put(Aspect.FIRE, 128);
        var bus = w.part(ThaumicEnergistics.ESSENTIA_EXPORT_BUS.get(), pos, Direction.UP);
        var jar = w.jar(pos.above(), false, null, 0);
        bus.setAspect(4, Aspect.FIRE);
        w.tick(100);
        assertSame(Aspect.FIRE, jar.state.aspect);
        assertTrue(jar.state.amount > 0);
        assertEquals(128, w.stored(Aspect.FIRE) + jar.state.amount);

        // a full void jar takes nothing until void mode is on, then the bus keeps exporting
        var voidJar = w.jar(pos.above(), true, Aspect.FIRE, 64);
        long left = w.stored(Aspect.FIRE);
        w.tick(80);
        assertEquals(left, w.stored(Aspect.FIRE));
        bus.toggleVoid();
        w.tick(80);
        assertTrue(w.stored(Aspect.FIRE) < left);
        assertEquals(64, voidJar.state.amount);
    }

    @Test
    void busMenuCardsFilterButtonsAndScreen() {
        var bus = w.part(ThaumicEnergistics.ESSENTIA_EXPORT_BUS.get(), pos, Direction.UP);
        w.player.setPos(0.5, 64, 2.5);
        w.player.getInventory().setItem(8, new ItemStack(AEItems.NETWORK_TOOL.asItem()));
        assertTrue(bus.onUseWithoutItem(w.player, Vec3.ZERO));
        var menu = (EssentiaIOBusMenu) w.player.containerMenu;
        assertTrue(menu.hasNetworkTool());
        assertEquals(36 + 4 + 9, menu.slots.size(), "player, upgrade and network tool slots");
        // the client's copy finds the part and the tool flag in what the server wrote
        assertSame(bus, w.client(menu).part);
        assertTrue(PartMenus.HAS_NETWORK_TOOL.get());
        EssentiaIOBusScreen screen = w.screen(menu);

        // capacity cards through the upgrade slots: the centre, then the edges, then the corners; a third is refused
        assertTrue(bus.slotOpen(4) && IntStream.range(0, 9).filter(bus::slotOpen).count() == 1);
        for (int i = 0; i < 3; i++) {
            menu.setCarried(new ItemStack(AEItems.CAPACITY_CARD.asItem()));
            menu.clicked(36 + i, 0, ClickType.PICKUP, w.player);
            if (i == 0) assertArrayEquals(new int[] {1, 3, 4, 5, 7}, IntStream.range(0, 9).filter(bus::slotOpen).toArray());
        }
        assertEquals(9, IntStream.range(0, 9).filter(bus::slotOpen).count());
        assertFalse(menu.getCarried().isEmpty(), "third capacity card refused");
        menu.setCarried(ItemStack.EMPTY);
        bus.getUpgrades().addItems(new ItemStack(AEItems.SPEED_CARD.asItem(), 2));
        assertEquals(2, bus.speedCards());
        menu.broadcastChanges();
        assertEquals(2, menu.filterSize());

        // the screen's filter slots (panel at 197,88 with the tool panel): slot 1 at 79,21
        menu.setCarried(EssentiaItems.phialOf(Aspect.FIRE, 8));
        screen.mouseClicked(197 + 80, 88 + 22, 0);
        assertSame(Aspect.FIRE, bus.getAspect(1));
        menu.clickMenuButton(w.player, 3);
        assertNull(bus.getAspect(3), "an aspect already filtered is not added again");
        menu.setCarried(ItemStack.EMPTY);
        screen.mouseClicked(197 + 80, 88 + 22, 0);
        assertNull(bus.getAspect(1));
        menu.clickMenuButton(w.player, EssentiaIOBusMenu.BUTTON_REDSTONE);
        assertEquals(RedstoneMode.LOW_SIGNAL, bus.getRSMode());
        screen.mouseClicked(197 - 18, 88 + 3, 0);
        assertTrue(bus.isVoidAllowed());
    }
}
