/*
 * Tests the vis interface part, which sits on the ME grid with a vis relay block above it. It
 * covers drawing vis through a relay that faces the part, the grid power each draw costs, and
 * linking a second interface as a provider with a memory card. The energized node three blocks
 * above A is the vis supply in every test. relay rewrites the block above a part, and drainAt
 * pulls 2 vis through the vis network at a position to show whether a provider serves it.
 */
package dev.dalmetec.thaumicenergistics.part;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.parts.IPartHost;
import appeng.api.parts.PartHelper;
import appeng.core.definitions.AEItems;
import dev.dalmetec.tc4modern.EnergizedNodeEntity;
import dev.dalmetec.tc4modern.VisNetwork;
import dev.dalmetec.thaumicenergistics.*;
import net.minecraft.core.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import org.junit.jupiter.api.Test;
import thaumcraft.api.aspects.Aspect;

/** The vis interface between a vis relay and the ME grid. */
class VisInterfaceTest {
    static final BlockPos A = new BlockPos(0, 64, 0), B = new BlockPos(20, 64, 0);
    final TestWorld w = new TestWorld();
    final EnergizedNodeEntity node = w.visNode(A.above(3), 64);

    /** An interface on the grid facing up, with a vis relay on it facing {@code relay} (null: none). */
    VisInterfacePart place(BlockPos pos, Direction relay) {
        var vi = w.part(ThaumicEnergistics.VIS_INTERFACE.get(), pos, Direction.UP);
        relay(pos, relay);
        return vi;
    }

    void relay(BlockPos pos, Direction facing) {
        // Clears the block first, so a null facing leaves air and a new facing replaces the old
        // relay outright.
        w.level.setBlock(pos.above(), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
        if (facing != null) w.level.setBlock(pos.above(), TestWorld.block("tc4modern:vis_relay").defaultBlockState().setValue(BlockStateProperties.FACING, facing), 3);
    }

    /**
     * Drains 2 of the aspect at pos with a no-op callback and returns what arrived: 0 when nothing
     * serves pos.
     */
    int drainAt(BlockPos pos, Aspect aspect) { return VisNetwork.drain(w.level, pos, aspect, 2, (n, c) -> {}); }

    @Test
    void consumeVisDrawsFromTheRelayInFrontAndRecordsTheDrainedColour() {
        var vi = place(A, Direction.UP);
        double power = w.grid.getEnergyService().getStoredPower();
        assertEquals(5, vi.consumeVis(Aspect.AIR, 5));
        assertEquals(Aspect.AIR.getColor(), vi.drainColor());
        assertTrue(w.grid.getEnergyService().getStoredPower() < power);

        // nothing from a relay that faces away, none at all, or without power
        relay(A, Direction.NORTH);
        assertEquals(0, vi.consumeVis(Aspect.AIR, 5));
        var bare = place(B, null);
        assertEquals(0, bare.consumeVis(Aspect.AIR, 5));
        relay(A, Direction.UP);
        // With no power capacity the draw yields 0, even though the relay faces the part again.
        w.grid.setPowerCapacity(0);
        assertEquals(0, vi.consumeVis(Aspect.AIR, 5));
        // 64 minus the 5 from the one powered draw leaves 59, so none of the three refused draws
        // took vis from the node.
        assertEquals(59, node.consumeVis(Aspect.AIR, 100), "the relay was not drained");
    }

    @Test
    void aMemoryCardMakesASecondInterfaceAProviderThatServesItsRelay() {
        var source = place(A, Direction.UP);
        var provider = place(B, Direction.UP);
        var card = new ItemStack(AEItems.MEMORY_CARD);
        // The use with true stores A's interface on the card as VIS_SOURCE. Each later use with
        // false offers that source to the clicked interface.
        w.useOn(card, A, Direction.UP, true);
        assertNotNull(card.get(ThaumicEnergistics.VIS_SOURCE.get()));
        w.useOn(card, A, Direction.UP, false);
        assertFalse(source.isProvider(), "not its own provider");
        // Set through PartHelper rather than place, so this interface is not on the test grid the
        // source belongs to.
        var other = PartHelper.setPart(w.level, new BlockPos(40, 64, 0), Direction.UP, w.player, ThaumicEnergistics.VIS_INTERFACE.get());
        w.useOn(card, new BlockPos(40, 64, 0), Direction.UP, false);
        assertFalse(other.isProvider(), "not on another grid");

        w.useOn(card, B, Direction.UP, false);
        assertTrue(provider.isProvider());
        assertEquals(0, drainAt(B.above(2), Aspect.FIRE), "no proxy before the grid ticks it");
        // After 30 ticks the grid has ticked the provider, and a drain two blocks above B, beyond
        // the relay, receives the full 2.
        w.tick(30);
        assertEquals(2, drainAt(B.above(2), Aspect.FIRE));
        // a card from another grid is refused and the working link stays
        var elsewhere = new ItemStack(AEItems.MEMORY_CARD);
        w.useOn(elsewhere, new BlockPos(40, 64, 0), Direction.UP, true);
        w.useOn(elsewhere, B, Direction.UP, false);
        w.tick(30);
        assertEquals(2, drainAt(B.above(2), Aspect.FIRE));

        // saved: the reloaded part is still the provider of the same link
        var loaded = (VisInterfacePart) w.<IPartHost>reload(B).getPart(Direction.UP);
        assertEquals(provider.uid(), loaded.uid());
        w.grid.join(loaded.getMainNode());
        assertEquals(0, drainAt(B.above(2), Aspect.WATER), "the old part's proxy went with it");
        w.tick(30);
        assertEquals(2, drainAt(B.above(2), Aspect.WATER));

        // A fresh card carrying no source ends provider mode at once: the proxy is gone without
        // waiting for a tick.
        w.useOn(new ItemStack(AEItems.MEMORY_CARD), B, Direction.UP, false);
        assertFalse(loaded.isProvider(), "a blank card ends provider mode");
        assertEquals(0, drainAt(B.above(2), Aspect.WATER));
    }
}
