package dev.dalmetec.thaumicenergistics.block;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.util.AEColor;
import dev.dalmetec.tc4modern.EssentiaSources;
import dev.dalmetec.tc4modern.EssentiaTubeEntity;
import dev.dalmetec.thaumicenergistics.TestWorld;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.Test;
import thaumcraft.api.aspects.Aspect;

/** The essentia and infusion providers placed on a grid with a cell, ticked as the game would. */
class ProviderTest {
    final TestWorld w = new TestWorld();
    final BlockPos pos = new BlockPos(0, 64, 0);

    /** Places the block; its grid node joins the test grid. */
    <T extends ProviderEntity> T place(Block block) {
        T be = w.place(block, pos);
        w.grid.join(be.getMainNode());
        return be;
    }

    EssentiaTubeEntity tube(BlockPos at) { return w.place(TestWorld.block("tc4modern:essentia_tube"), at); }

    @Test
    void essentiaProviderServesTransportsPullsOffersAndTakesCableColour() {
        EssentiaProviderEntity ess = place(ThaumicEnergistics.ESSENTIA_PROVIDER.get());
        w.put(Aspect.FIRE, 200);
        w.put(Aspect.AIR, 500);
        assertTrue(ess.isActive());
        assertEquals(8, ess.getSuctionAmount(Direction.UP));
        assertEquals(1, ess.getMinimumSuction());
        for (Direction d : Direction.values()) assertTrue(ess.isConnectable(d));

        // a tube north, set by the jar it feeds to ask for ignis, gets ignis though aer is more plentiful
        var north = tube(pos.north());
        north.setSuction(Aspect.FIRE, 64);
        assertEquals(Aspect.FIRE, ess.getEssentiaType(Direction.NORTH));
        assertEquals(200, ess.getEssentiaAmount(Direction.NORTH));
        assertEquals(5, north.addEssentia(Aspect.FIRE, ess.takeEssentia(Aspect.FIRE, 5, Direction.NORTH), Direction.SOUTH));
        assertEquals(195, w.stored(Aspect.FIRE));
        // asking for what the network lacks falls back to the most plentiful
        north.setSuction(Aspect.WATER, 64);
        assertEquals(Aspect.AIR, ess.getEssentiaType(Direction.NORTH));
        assertEquals(500, ess.getEssentiaAmount(Direction.NORTH));

        // an AE2 cable coloured red beside it
        w.cable(pos.east(), AEColor.RED);

        // a tube above offers 4 ordo; the tube north pulls harder (64) and keeps its ignis
        var above = tube(pos.above());
        above.addEssentia(Aspect.ORDER, 4, Direction.UP);
        w.tick(ess, 19);
        assertEquals(4, w.stored(Aspect.ORDER));
        assertEquals(0, above.getEssentiaAmount(Direction.DOWN));
        assertEquals(5, north.getEssentiaAmount(Direction.SOUTH));
        assertEquals(195, w.stored(Aspect.FIRE));
        assertEquals(AEColor.TRANSPARENT, ess.getColor());
        w.tick(ess, 1);
        assertEquals(AEColor.RED, ess.getColor());
    }

    @Test
    void infusionProviderIsAnAllOrNothingAspectSource() {
        InfusionProviderEntity inf = place(ThaumicEnergistics.INFUSION_PROVIDER.get());
        w.put(Aspect.AIR, 50);
        assertTrue(inf.isActive());
        // an infusion altar two blocks away draws one aer through the nearest source
        var altar = tube(pos.east(2));
        assertTrue(EssentiaSources.drain(altar, Aspect.AIR, 12));
        assertEquals(49, w.stored(Aspect.AIR));
        assertFalse(inf.takeFromContainer(Aspect.WATER, 1));
        assertFalse(inf.takeFromContainer(Aspect.AIR, 50));
        assertEquals(49, w.stored(Aspect.AIR));
        assertTrue(inf.takeFromContainer(Aspect.AIR, 49));
        assertEquals(0, w.stored(Aspect.AIR));
    }
}
