/*
 * Exercises essentia storage cells by opening them the way AE2 does, checking capacity,
 * persistence, partitions, creative cells, tooltips and splitting. Every inventory comes from
 * StorageCells, and the item stack is the only state shared between opens: reopening the same
 * stack shows whatever an earlier modulating call wrote into it. Byte figures follow from essentia
 * packing two units per byte, rounded up, so 2048 units fill 1024 bytes and 2001 units need 1001.
 * The tooltip test flips the static Screen.shiftDown flag and resets it in a finally block, so
 * later tests start unshifted.
 */
package dev.dalmetec.thaumicenergistics.me;

import static dev.dalmetec.thaumicenergistics.TestWorld.cell;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.StorageCells;
import appeng.api.storage.cells.CellState;
import dev.dalmetec.thaumicenergistics.TestWorld;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import java.util.List;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import thaumcraft.api.aspects.Aspect;

/** Essentia cells as AE2 opens them: through StorageCells, the cell handler the mod registered. */
class EssentiaCellTest {
    final TestWorld world = new TestWorld();
    final IActionSource src = IActionSource.empty();

    /**
     * Passes no save callback and returns a fresh view over the stack each time, so a second call
     * on the same stack is how the tests check that modulating inserts and extracts were written
     * back into the item.
     */
    static EssentiaCellInventory open(ItemStack cell) {
        return (EssentiaCellInventory) StorageCells.getCellInventory(cell, null);
    }

    static EssentiaKey key(Aspect aspect) {
        return EssentiaKey.of(aspect);
    }

    @Test
    void oneKCellFillsPersistsInTheItemAndEmpties() {
        ItemStack one = cell(EssentiaStorageType.TYPE_1K);
        var inv = open(one);
        assertEquals(1024, inv.getTotalBytes());
        assertEquals(12, inv.getTotalTypes());
        // Asking for 3000 of one aspect yields 2048, which is the 1024 bytes at two units per
        // byte. The simulated insert leaves used bytes at 0 and the status at EMPTY.
        assertEquals(2048, inv.insert(key(Aspect.ORDER), 3000, Actionable.SIMULATE, src));
        assertEquals(0, inv.getUsedBytes());
        assertEquals(CellState.EMPTY, inv.getStatus());
        assertEquals(2048, inv.insert(key(Aspect.ORDER), 3000, Actionable.MODULATE, src));
        assertEquals(CellState.FULL, inv.getStatus());
        // Once the cell is full, another aspect gets nothing. An item key is refused even when
        // simulated, since the cell takes only essentia keys.
        assertEquals(0, inv.insert(key(Aspect.FIRE), 1, Actionable.MODULATE, src));
        assertEquals(0, inv.insert(AEItemKey.of(Items.DIRT), 1, Actionable.SIMULATE, src));

        // A new view on the same stack still lists all 2048 ordo, so the modulating insert reached
        // the item.
        var reread = open(one);
        var counter = new KeyCounter();
        reread.getAvailableStacks(counter);
        assertEquals(2048, counter.get(key(Aspect.ORDER)));
        assertEquals(47, reread.extract(key(Aspect.ORDER), 47, Actionable.MODULATE, src));
        assertEquals(0, reread.extract(key(Aspect.FIRE), 47, Actionable.MODULATE, src));
        // After 47 are taken, 2001 units remain, which round up to 1001 bytes. The freshly opened
        // view already shows the extraction.
        assertEquals(1001, open(one).getUsedBytes());
        // Asking for 5000 returns only the 2001 present, which leaves the cell EMPTY.
        assertEquals(2001, reread.extract(key(Aspect.ORDER), 5000, Actionable.MODULATE, src));
        assertEquals(CellState.EMPTY, open(one).getStatus());
    }

    @Test
    void gridCellTakesTwelveTypesAndTiersGrowFourfold() {
        // the TestWorld grid routes inserts into its mounted 64k cell
        int accepted = 0;
        // Every registered aspect is offered 10 units through the grid, and only those stored in
        // full are counted. The mounted 64k cell takes exactly twelve before its type limit turns
        // further aspects away.
        for (Aspect aspect : Aspect.aspects.values()) {
            world.put(aspect, 10);
            if (world.stored(aspect) == 10) accepted++;
        }
        assertEquals(12, accepted);
        assertEquals(CellState.TYPES_FULL, open(world.cell).getStatus());
        // Twelve types of 10 units take 5 bytes each, 60 in all. Four times the 16k cell's 16384
        // gives the 64k cell's 65536.
        assertEquals(60, open(world.cell).getUsedBytes());
        assertEquals(65536, open(world.cell).getTotalBytes());
        assertEquals(16384, open(cell(EssentiaStorageType.TYPE_16K)).getTotalBytes());
    }

    @Test
    void partitionedAndCreativeCells() {
        var part = open(cell(EssentiaStorageType.TYPE_4K));
        // Restricting the cell to ignis makes it refuse ordo while ignis still goes in.
        part.setPartition(List.of(Aspect.FIRE));
        assertEquals(0, part.insert(key(Aspect.ORDER), 5, Actionable.MODULATE, src));
        assertEquals(5, part.insert(key(Aspect.FIRE), 5, Actionable.MODULATE, src));

        ItemStack creative = cell(EssentiaStorageType.CREATIVE);
        // The partition is set through one view and read through another, so it is stored on the
        // creative item. The cell then reports 2,000,000,000 of each listed aspect.
        open(creative).setPartition(List.of(Aspect.AIR, Aspect.MAGIC));
        var inv = open(creative);
        var counter = new KeyCounter();
        inv.getAvailableStacks(counter);
        assertEquals(2_000_000_000L, counter.get(key(Aspect.AIR)));
        assertEquals(2_000_000_000L, counter.get(key(Aspect.MAGIC)));
        // Two extractions of 999 both succeed in full. An aspect outside the partition yields
        // nothing, and inserting is refused even for a listed aspect.
        assertEquals(999, inv.extract(key(Aspect.MAGIC), 999, Actionable.MODULATE, src));
        assertEquals(999, inv.extract(key(Aspect.MAGIC), 999, Actionable.MODULATE, src));
        assertEquals(0, inv.extract(key(Aspect.FIRE), 1, Actionable.MODULATE, src));
        assertEquals(0, inv.insert(key(Aspect.AIR), 10, Actionable.MODULATE, src));
    }

    @Test
    void tooltipShowsBytesTypesAndTheAspectsWithShift() {
        // 900 aqua and 33 terra take 450 and 17 bytes, which gives the 467 in the first tooltip
        // line.
        world.put(Aspect.WATER, 900);
        world.put(Aspect.EARTH, 33);
        try {
            Screen.shiftDown = false;
            assertEquals(List.of("467 of 65536 bytes used", "2 of 12 types", "Hold Shift for details"), world.tooltip(world.cell));
            Screen.shiftDown = true;
            // With shift held, the two count lines are followed by one line per stored aspect,
            // showing its name and " x " amount.
            List<String> lines = world.tooltip(world.cell);
            assertEquals(4, lines.size());
            assertTrue(lines.get(2).contains("Aqua") && lines.get(2).endsWith(" x 900"), lines.get(2));
            assertTrue(lines.get(3).contains("Terra") && lines.get(3).endsWith(" x 33"), lines.get(3));
            // Shift is still held here, yet an empty cell shows only its two count lines.
            assertEquals(List.of("0 of 1024 bytes used", "0 of 12 types"), world.tooltip(cell(EssentiaStorageType.TYPE_1K)));
        } finally {
            Screen.shiftDown = false;
        }
    }

    @Test
    void sneakUseSplitsOnlyAnEmptyCell() {
        // Sneak-using an empty 4k cell returns SUCCESS with the 4k component as the held result,
        // and it puts one cell casing into the inventory.
        var player = world.player;
        player.setShiftKeyDown(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, cell(EssentiaStorageType.TYPE_4K));
        var split = player.getMainHandItem().getItem().use(world.level, player, InteractionHand.MAIN_HAND);
        assertEquals(InteractionResult.SUCCESS, split.getResult());
        assertSame(ThaumicEnergistics.COMPONENTS.get(EssentiaStorageType.TYPE_4K).get(), split.getObject().getItem());
        assertEquals(1, player.getInventory().countItem(ThaumicEnergistics.CELL_CASING.get()));

        // A cell holding even one unit of ordo stays whole: the use passes, the same stack comes
        // back, and the casing count stays at one.
        ItemStack full = cell(EssentiaStorageType.TYPE_1K);
        open(full).insert(key(Aspect.ORDER), 1, Actionable.MODULATE, src);
        player.setItemInHand(InteractionHand.MAIN_HAND, full);
        var kept = full.getItem().use(world.level, player, InteractionHand.MAIN_HAND);
        assertEquals(InteractionResult.PASS, kept.getResult());
        assertSame(full, kept.getObject());
        assertEquals(1, player.getInventory().countItem(ThaumicEnergistics.CELL_CASING.get()));
        // Without sneaking, the use passes even for an empty cell.
        player.setShiftKeyDown(false);
        player.setItemInHand(InteractionHand.MAIN_HAND, cell(EssentiaStorageType.TYPE_1K));
        assertEquals(InteractionResult.PASS, player.getMainHandItem().getItem().use(world.level, player, InteractionHand.MAIN_HAND).getResult());
    }
}
