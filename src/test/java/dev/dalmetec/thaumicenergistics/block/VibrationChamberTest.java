package dev.dalmetec.thaumicenergistics.block;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import dev.dalmetec.tc4modern.api.AspectContainers;
import dev.dalmetec.thaumicenergistics.TestWorld;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.client.VibrationChamberScreen;
import dev.dalmetec.thaumicenergistics.menu.VibrationChamberMenu;
import dev.dalmetec.thaumicenergistics.part.EssentiaIOBusPart;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;
import thaumcraft.api.aspects.Aspect;

class VibrationChamberTest {
    final TestWorld w = new TestWorld();
    final BlockPos pos = new BlockPos(0, 64, 0);

    /** Places the chamber, joins it to the grid and leaves the grid room for {@code room} AE. */
    VibrationChamberEntity chamber(double room) {
        VibrationChamberEntity evc = w.place(ThaumicEnergistics.VIBRATION_CHAMBER.get(), pos);
        w.grid.join(evc.getMainNode());
        w.grid.getEnergyService().extractAEPower(room, Actionable.MODULATE, PowerMultiplier.CONFIG);
        return evc;
    }

    @Test
    void burnsIgnisIntoGridPowerAndShowsItInTheMenu() {
        var evc = chamber(100_000);
        assertEquals(10, evc.insert(Aspect.FIRE, 10, false));
        assertEquals(0, evc.insert(Aspect.ENERGY, 1, true));
        assertEquals(0, evc.insert(Aspect.WATER, 1, true));

        double before = w.grid.getEnergyService().getStoredPower();
        w.tick(1);
        assertEquals(before + 20, w.grid.getEnergyService().getStoredPower(), 1e-6);
        assertEquals(1, w.level.getBlockState(pos).getValue(VibrationChamberBlock.MODE));

        w.player.setPos(0.5, 65, -1.5);
        var menu = assertInstanceOf(VibrationChamberMenu.class, w.open(pos, Direction.UP));
        w.tick(49);
        menu.broadcastChanges();
        assertEquals(9, menu.storedAmount());
        assertEquals(Aspect.FIRE, menu.stored());
        assertEquals(Aspect.FIRE, menu.processing());
        assertEquals(50, menu.ticksRemaining());
        assertEquals(0.5f, menu.ticksPercent(), 1e-3);
        assertEquals(20, menu.powerPerTick(), 1e-6);
        assertTrue(menu.stillValid(w.player));
        // the client's copy finds the chamber through the position in the buffer
        var client = w.client(menu);
        assertTrue(client.stillValid(w.player));
        // its screen draws the tank, the progress and the power with their tooltips (image at 232,139)
        VibrationChamberScreen screen = w.screen(client);
        for (int[] at : new int[][] { { 297, 159 }, { 312, 174 }, { 329, 174 } }) screen.render(new GuiGraphics(), at[0], at[1], 0);

        // the essentia burns out: the block goes dark until the next one starts
        w.tick(50);
        assertEquals(0, w.level.getBlockState(pos).getValue(VibrationChamberBlock.MODE));
        assertEquals(before + 100 * 20, w.grid.getEnergyService().getStoredPower(), 1e-6);
    }

    @Test
    void anExportBusFeedsItThroughAspectContainersInsertOnly() {
        var evc = chamber(0);
        var bus = w.part(ThaumicEnergistics.ESSENTIA_EXPORT_BUS.get(), pos.west(), Direction.EAST);
        bus.addAspect(Aspect.WATER);
        w.put(Aspect.WATER, 10);
        w.put(Aspect.ENERGY, 100);
        w.tick(10);
        assertEquals(10, w.stored(Aspect.WATER));
        bus.setAspect(EssentiaIOBusPart.CENTER, Aspect.ENERGY);
        // the idle bus looks again 40 ticks later and moves 2 seconds' worth
        w.tick(40);
        assertEquals(8, evc.storedAmount);
        assertEquals(92, w.stored(Aspect.ENERGY));

        var c = AspectContainers.find(w.level, pos);
        assertFalse(c.canExtract());
        assertFalse(c.take(Aspect.ENERGY, 1));
        assertEquals(64, c.capacity());
        assertEquals(8, c.getAspects().getAmount(Aspect.ENERGY));
        // no more than 64
        assertEquals(14, c.add(Aspect.ENERGY, 70));
        assertEquals(64, evc.storedAmount);
    }

    @Test
    void potentiaBurnsBrighterAndAFullGridKeepsTheFireWaiting() {
        var evc = chamber(0);
        evc.insert(Aspect.ENERGY, 2, false);
        w.tick(3);
        // the grid is full: nothing burns, the essentia waits
        assertEquals(100, evc.ticksRemaining());
        assertEquals(Aspect.ENERGY, evc.processing());
        assertEquals(2, w.level.getBlockState(pos).getValue(VibrationChamberBlock.MODE));

        // room for a tick and a half: one tick burns, and the fire waits again
        w.grid.getEnergyService().extractAEPower(60, Actionable.MODULATE, PowerMultiplier.CONFIG);
        w.tick(40);
        assertEquals(99, evc.ticksRemaining());

        w.grid.getEnergyService().extractAEPower(10_000, Actionable.MODULATE, PowerMultiplier.CONFIG);
        double before = w.grid.getEnergyService().getStoredPower();
        w.tick(40);
        assertTrue(evc.ticksRemaining() < 99);
        assertEquals(before + 40 * (99 - evc.ticksRemaining()), w.grid.getEnergyService().getStoredPower(), 1e-6);

        // saved and loaded, the tank and the fire come back
        var tag = new CompoundTag();
        evc.saveAdditional(tag, w.level.registryAccess());
        var copy = new VibrationChamberEntity(pos, w.level.getBlockState(pos));
        copy.loadTag(tag, w.level.registryAccess());
        assertEquals(Aspect.ENERGY, copy.processing());
        assertEquals(evc.ticksRemaining(), copy.ticksRemaining());
        assertEquals(1, copy.storedAmount);
        // an unknown aspect reads as none
        tag.putString("stored", "nonsense");
        copy.loadTag(tag, w.level.registryAccess());
        assertNull(copy.stored);
        assertEquals(0, copy.storedAmount);
    }
}
