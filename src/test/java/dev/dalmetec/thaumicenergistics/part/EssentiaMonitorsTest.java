/*
 * Exercises the storage and conversion monitor parts by right-clicking them with whatever the
 * player holds, through a helper that picks the empty-hand or item-use path. The storage monitor
 * test follows what is displayed as phials, hands and the wrench lock and unlock it. The
 * conversion monitor test checks filling an empty phial from the network, a sneak-use deposit and
 * the later sweep of matching phials. All of it is read back through network totals.
 */
package dev.dalmetec.thaumicenergistics.part;

import static org.junit.jupiter.api.Assertions.*;

import appeng.core.definitions.AEItems;
import dev.dalmetec.tc4modern.EssentiaItems;
import dev.dalmetec.thaumicenergistics.TestWorld;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.me.EssentiaContainerItemStrategy;
import dev.dalmetec.thaumicenergistics.me.EssentiaKey;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import thaumcraft.api.aspects.Aspect;

/** Storage and conversion monitors, right-clicked with what the player holds. */
class EssentiaMonitorsTest {
    final TestWorld w = new TestWorld();
    final BlockPos pos = new BlockPos(0, 64, 0);

    /**
     * Puts held in the main hand first so the part sees the same stack through the player. An
     * empty stack goes to onUseWithoutItem, anything else to onUseItemOn, and the part's boolean
     * answer is returned.
     */
    boolean use(appeng.parts.AEBasePart part, ItemStack held) {
        w.player.setItemInHand(InteractionHand.MAIN_HAND, held);
        return held.isEmpty() ? part.onUseWithoutItem(w.player, Vec3.ZERO)
                : part.onUseItemOn(held, w.player, InteractionHand.MAIN_HAND, Vec3.ZERO);
    }

    static ItemStack wrench() { return new ItemStack(AEItems.CERTUS_QUARTZ_WRENCH.asItem()); }

    @Test
    void storageMonitorTakesAPhialAndTheWrenchLocksIt() {
        var sm = w.part(ThaumicEnergistics.ESSENTIA_STORAGE_MONITOR.get(), pos, Direction.NORTH);
        use(sm, EssentiaItems.phialOf(Aspect.FIRE, 8));
        assertEquals(EssentiaKey.of(Aspect.FIRE), sm.getDisplayed());
        use(sm, wrench());
        assertTrue(sm.isLocked());
        // While locked, an empty-hand use reports false: it is not handled.
        assertFalse(use(sm, ItemStack.EMPTY));
        use(sm, EssentiaItems.phialOf(Aspect.AIR, 8));
        assertEquals(EssentiaKey.of(Aspect.FIRE), sm.getDisplayed(), "locked: neither a hand nor a phial changes it");
        use(sm, wrench());
        assertFalse(sm.isLocked());
        use(sm, ItemStack.EMPTY);
        // Once unlocked, an empty hand clears the display to null.
        assertNull(sm.getDisplayed());
    }

    @Test
    void conversionMonitorFillsAndDeposits() {
        w.put(Aspect.AIR, 100);
        var cm = w.part(ThaumicEnergistics.ESSENTIA_CONVERSION_MONITOR.get(), pos, Direction.NORTH);
        use(cm, EssentiaItems.phialOf(Aspect.AIR, 8));
        use(cm, wrench());
        assertTrue(cm.isLocked());
        assertEquals(EssentiaKey.of(Aspect.AIR), cm.getDisplayed());

        // locked on aer: an empty phial is filled with 8 from the network
        assertTrue(use(cm, new ItemStack(TestWorld.item("tc4modern:phial"))));
        // 100 aer minus the 8 drawn into the phial leaves 92.
        assertEquals(92, w.stored(Aspect.AIR));
        int filled = -1;
        // The filled phial can land in any of the 36 main inventory slots, so each is scanned for
        // an aer container holding exactly 8. The last match wins.
        for (int i = 0; i < 36; i++) {
            var c = EssentiaContainerItemStrategy.INSTANCE.getContainedStack(w.player.getInventory().getItem(i));
            if (c != null && c.what().equals(EssentiaKey.of(Aspect.AIR)) && c.amount() == 8) filled = i;
        }
        assertTrue(filled >= 0);

        // sneak-use deposits the held phial; a second one within 40 ticks sweeps every aer container
        w.player.getInventory().selected = filled;
        w.player.getInventory().setItem(10, EssentiaItems.phialOf(Aspect.AIR, 8));
        w.player.getInventory().setItem(11, EssentiaItems.phialOf(Aspect.FIRE, 8));
        w.player.getInventory().setItem(12, EssentiaItems.phialOf(Aspect.AIR, 8));
        w.player.setShiftKeyDown(true);
        assertTrue(cm.onUseItemOn(w.player.getMainHandItem(), w.player, InteractionHand.MAIN_HAND, Vec3.ZERO));
        // Depositing the held 8 brings 92 back to 100. The phials in slots 10 to 12 are left alone
        // by this first use.
        assertEquals(100, w.stored(Aspect.AIR));
        // Exactly 40 ticks later still falls inside the sweep window.
        w.tick(40);
        w.player.getInventory().setItem(filled, EssentiaItems.phialOf(Aspect.AIR, 8));
        assertTrue(cm.onUseItemOn(w.player.getMainHandItem(), w.player, InteractionHand.MAIN_HAND, Vec3.ZERO));
        // Sweep: the held 8 plus slots 10 and 12 at 8 each gives 100 + 24 = 124, while the ignis
        // phial in slot 11 stays in the inventory.
        assertEquals(124, w.stored(Aspect.AIR));
        assertEquals(0, w.stored(Aspect.FIRE), "only the deposited aspect is swept");

        // after the sweep, a sneak-use more than 40 ticks later deposits only the held one again
        w.player.getInventory().setItem(filled, EssentiaItems.phialOf(Aspect.AIR, 8));
        w.player.getInventory().setItem(10, EssentiaItems.phialOf(Aspect.AIR, 8));
        cm.onUseItemOn(w.player.getMainHandItem(), w.player, InteractionHand.MAIN_HAND, Vec3.ZERO);
        w.tick(41);
        cm.onUseItemOn(w.player.getMainHandItem(), w.player, InteractionHand.MAIN_HAND, Vec3.ZERO);
        // 124 plus the held 8 gives 132, so across both uses the aer phial in slot 10 never
        // reaches the network.
        assertEquals(132, w.stored(Aspect.AIR));
    }
}
