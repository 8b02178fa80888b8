/*
 * Drives the essentia container item strategy against player inventory slots. A context is first
 * found for a slot, then insert fills the container from the network and extract empties it.
 * Phials move only a full 8 units at a time, while a warded jar holds up to 64 of a single aspect
 * and accepts partial amounts both ways. A filled container lands in another slot, which
 * slotHolding locates by the amount it reports.
 */
package dev.dalmetec.thaumicenergistics.me;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import appeng.api.config.Actionable;
import dev.dalmetec.thaumicenergistics.TestWorld;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import thaumcraft.api.aspects.Aspect;

/** Phials and warded jars filled from and emptied into the network, one container per operation. */
class EssentiaContainerStrategyTest {
    final TestWorld world = new TestWorld();
    final EssentiaContainerItemStrategy strategy = EssentiaContainerItemStrategy.INSTANCE;
    final EssentiaKey ordo = EssentiaKey.of(Aspect.ORDER), aer = EssentiaKey.of(Aspect.AIR);

    /** The player inventory slot whose container holds {@code amount} essentia, or -1. */
    int slotHolding(long amount) {
        // Scans the 36 main inventory slots and returns the first whose container reports exactly
        // that amount. An empty slot or a non-container gives null from getContainedStack and is
        // skipped.
        for (int i = 0; i < 36; i++) {
            var held = strategy.getContainedStack(world.player.getInventory().getItem(i));
            if (held != null && held.amount() == amount) return i;
        }
        return -1;
    }

    @Test
    void phialsMoveEightAndJarsHoldSixtyFour() {
        var inv = world.player.getInventory();
        inv.setItem(5, new ItemStack(TestWorld.item("tc4modern:phial"), 3));
        var ctx = strategy.findPlayerSlotContext(world.player, 5);
        // Offering 7 fills nothing, because a phial takes exactly 8. Offering 20 takes 8, and
        // since that is only simulated, all three empty phials remain.
        assertEquals(0, strategy.insert(ctx, ordo, 7, Actionable.SIMULATE));
        assertEquals(8, strategy.insert(ctx, ordo, 20, Actionable.SIMULATE));
        assertEquals(3, inv.getItem(5).getCount());
        // Filling splits one phial off the stack of three, so two empties remain in slot 5 and the
        // filled one goes to another slot.
        assertEquals(8, strategy.insert(ctx, ordo, 20, Actionable.MODULATE));
        assertEquals(2, inv.getItem(5).getCount());
        int filled = slotHolding(8);
        assertEquals(ordo, strategy.getContainedStack(inv.getItem(filled)).what());

        var pctx = strategy.findPlayerSlotContext(world.player, filled);
        // Extraction needs both the matching aspect and the full 8 units. Any other aspect or a
        // smaller amount returns 0.
        assertEquals(0, strategy.extract(pctx, aer, 8, Actionable.SIMULATE));
        assertEquals(0, strategy.extract(pctx, ordo, 7, Actionable.SIMULATE));
        assertEquals(8, strategy.extract(pctx, ordo, 8, Actionable.MODULATE));
        assertEquals(3, inv.countItem(TestWorld.item("tc4modern:phial")));

        inv.setItem(6, new ItemStack(TestWorld.item("tc4modern:warded_jar")));
        // A jar takes 64 of the 100 aer offered, then refuses ordo while it holds aer.
        assertEquals(64, strategy.insert(strategy.findPlayerSlotContext(world.player, 6), aer, 100, Actionable.MODULATE));
        var jctx = strategy.findPlayerSlotContext(world.player, slotHolding(64));
        assertEquals(0, strategy.insert(jctx, ordo, 10, Actionable.SIMULATE));
        // Unlike a phial, the jar gives out 30 of its 64, and the 34 left can take exactly 30 more
        // before reaching 64 again.
        assertEquals(30, strategy.extract(jctx, aer, 30, Actionable.MODULATE));
        assertEquals(30, strategy.insert(strategy.findPlayerSlotContext(world.player, slotHolding(34)), aer, 50, Actionable.SIMULATE));

        inv.setItem(7, new ItemStack(Items.DIRT));
        // A slot holding no essentia container yields no context at all.
        assertNull(strategy.findPlayerSlotContext(world.player, 7));
    }
}
