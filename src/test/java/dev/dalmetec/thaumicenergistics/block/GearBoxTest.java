/*
 * Checks that clicking a gearbox turns the AE2 charger beside it: three clicks make one turn, and
 * ten turns charge a certus crystal. The click helper builds a new BlockPos for each click and
 * forces a garbage collection in between, so the progress the block keeps must survive both. The
 * tests also follow the block event to a client-side entity whose ticker winds the shaft down,
 * show that the iron gearbox ignores fake players while the thaumium one accepts them, and split
 * the clicks between two chargers.
 */
package dev.dalmetec.thaumicenergistics.block;

import static org.junit.jupiter.api.Assertions.*;

import appeng.blockentity.misc.ChargerBlockEntity;
import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEItems;
import dev.dalmetec.thaumicenergistics.TestWorld;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import org.junit.jupiter.api.Test;

class GearBoxTest {
    final TestWorld w = new TestWorld();
    // Each test has its own spot: the block keeps the shaft progress by position.
    final BlockPos iron = new BlockPos(0, 64, 0), iron2 = new BlockPos(20, 64, 0), iron3 = new BlockPos(40, 64, 0),
            thaumium = new BlockPos(30, 64, 0);

    /**
     * Places a charger holding one uncharged certus crystal in slot 0.
     */
    ChargerBlockEntity charger(BlockPos pos) {
        ChargerBlockEntity c = w.place(AEBlocks.CHARGER, pos);
        c.getInternalInventory().setItemDirect(0, new ItemStack(AEItems.CERTUS_QUARTZ_CRYSTAL.asItem()));
        return c;
    }

    /** Clicks as the game does: each click brings a position of its own, and collections come between. */
    InteractionResult click(BlockPos pos, Player p, int times) {
        // Stays null when times is 0; otherwise it holds the result of the last click.
        InteractionResult r = null;
        for (int i = 0; i < times; i++) {
            var at = new BlockPos(pos.getX(), pos.getY(), pos.getZ());
            // Each click hits the centre of the top face with an empty hand.
            r = w.level.getBlockState(at).useWithoutItem(w.level, p, new BlockHitResult(at.getCenter(), Direction.UP, at, false));
            System.gc();
        }
        return r;
    }

    static boolean charged(ChargerBlockEntity c) {
        return c.getInternalInventory().getStackInSlot(0).is(AEItems.CERTUS_QUARTZ_CRYSTAL_CHARGED.asItem());
    }

    @Test
    void playerClicksTurnTheChargerAndSpinTheShaftOnTheClient() {
        GearBoxEntity box = w.place(ThaumicEnergistics.IRON_GEARBOX.get(), iron);
        var c = charger(iron.east());
        // three clicks make a turn, ten turns charge the crystal
        assertEquals(InteractionResult.SUCCESS, click(iron, w.player, 29));
        assertFalse(charged(c));
        click(iron, w.player, 1);
        assertTrue(charged(c));
        // On the server, the last turn leaves the shaft at a full turn of 2π.
        assertEquals(Mth.TWO_PI, box.shaftRotation, 1e-6);

        // the block event reaches the client's entity, whose ticker winds the shaft down
        var client = new Level(true);
        var state = w.level.getBlockState(iron);
        client.setBlock(iron, state, 3);
        var clientBox = (GearBoxEntity) client.getBlockEntity(iron);
        // Block event type 1 with parameter 0 sets the client entity's shaft to a full turn.
        client.blockEvent(iron, state.getBlock(), 1, 0);
        assertEquals(Mth.TWO_PI, clientBox.shaftRotation, 1e-6);
        var block = (GearBoxBlock) state.getBlock();
        // Only a client level gets a ticker; on the server it is null.
        assertNull(block.getTicker(w.level, state, ThaumicEnergistics.GEARBOX_ENTITY.get()));
        var ticker = block.getTicker(client, state, ThaumicEnergistics.GEARBOX_ENTITY.get());
        for (int i = 0; i < 31; i++) ticker.tick(client, iron, state, clientBox);
        assertTrue(clientBox.shaftRotation > 0);
        ticker.tick(client, iron, state, clientBox);
        // The shaft is still above zero after 31 ticks and reaches exactly zero on the 32nd.
        assertEquals(0, clientBox.shaftRotation);
    }

    @Test
    void onlyTheThaumiumGearboxTakesFakePlayers() {
        var fake = FakePlayerFactory.getMinecraft(w.level);
        w.place(ThaumicEnergistics.IRON_GEARBOX.get(), iron2);
        var c1 = charger(iron2.east());
        // The iron gearbox passes a fake player's click.
        assertEquals(InteractionResult.PASS, click(iron2, fake, 1));
        click(iron2, w.player, 29);
        // Only the 29 real clicks count, one short of 30, which shows the fake click added no
        // progress.
        assertFalse(charged(c1));

        w.place(ThaumicEnergistics.THAUMIUM_GEARBOX.get(), thaumium);
        var c2 = charger(thaumium.east());
        // The thaumium gearbox accepts all 30 fake clicks and charges the crystal.
        assertEquals(InteractionResult.SUCCESS, click(thaumium, fake, 30));
        assertTrue(charged(c2));
    }

    @Test
    void turnsAreSharedAmongTheSidesAndNeedSomethingToTurn() {
        GearBoxEntity box = w.place(ThaumicEnergistics.IRON_GEARBOX.get(), iron3);
        // a charger with nothing to charge cannot turn: the click passes and nothing spins
        w.level.setBlock(iron3.east(), AEBlocks.CHARGER.defaultBlockState(), 3);
        // This passed click adds no progress: if it had, the 59 clicks below would already reach
        // 60 and charge both crystals.
        assertEquals(InteractionResult.PASS, click(iron3, w.player, 1));
        assertEquals(0, box.shaftRotation);

        // two chargers split the clicks: six make a turn of each
        var east = charger(iron3.east());
        var up = charger(iron3.above());
        // With two chargers, each turn of both takes 6 clicks, so charging needs 60; 59 leaves
        // both uncharged.
        click(iron3, w.player, 59);
        assertFalse(charged(east) || charged(up));
        click(iron3, w.player, 1);
        assertTrue(charged(east) && charged(up));
    }
}
