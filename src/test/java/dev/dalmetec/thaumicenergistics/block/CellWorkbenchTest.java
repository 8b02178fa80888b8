/*
 * Checks the cell workbench from the player's side: placing and right-clicking the block opens a
 * CellWorkbenchMenu, and its slot clicks and menu buttons are checked against the partition list
 * held by the block entity. The helpers share the bench field, so rightClick must run before
 * click, which reads the partition from that entity. The tests cover editing by widget and button,
 * shift-clicks that move the cell and add aspects and survive a save and reload, and a client
 * screen whose mouse clicks reach the server menu.
 */
package dev.dalmetec.thaumicenergistics.block;

import static dev.dalmetec.thaumicenergistics.TestWorld.cell;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.storage.StorageCells;
import dev.dalmetec.tc4modern.EssentiaItems;
import dev.dalmetec.thaumicenergistics.TestWorld;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.client.CellWorkbenchScreen;
import dev.dalmetec.thaumicenergistics.me.EssentiaKey;
import dev.dalmetec.thaumicenergistics.me.EssentiaStorageType;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import thaumcraft.api.aspects.Aspect;

/** The cell workbench: right-clicked open, its widgets and buttons edit the partition of the cell it holds. */
class CellWorkbenchTest {
    final TestWorld world = new TestWorld();
    final BlockPos pos = new BlockPos(1, 0, 0);
    /**
     * Set by rightClick; null until a test calls it.
     */
    CellWorkbenchEntity bench;

    static ItemStack phial(Aspect aspect) {
        // A new stack on each call, so later checks compare stacks by content, not by identity.
        return EssentiaItems.phialOf(aspect, 8);
    }

    /** Places the workbench, right-clicks it and returns the menu the server opened. */
    CellWorkbenchMenu rightClick() {
        bench = world.place(ThaumicEnergistics.CELL_WORKBENCH.get(), pos);
        return world.open(pos, Direction.UP);
    }

    /** Clicks a widget or button with {@code carried} on the cursor and returns the partition. */
    List<Aspect> click(CellWorkbenchMenu menu, int button, ItemStack carried) {
        menu.setCarried(carried);
        // The button must be accepted; an unknown id makes clickMenuButton return false and fails
        // here.
        assertTrue(menu.clickMenuButton(world.player, button));
        return bench.partition();
    }

    @Test
    void rightClickOpensTheMenuAndWidgetsAndButtonsEditThePartition() {
        CellWorkbenchMenu menu = rightClick();
        assertSame(bench, menu.workbench);

        menu.setCarried(cell(EssentiaStorageType.TYPE_1K));
        // Menu slot 0 is the cell slot: a PICKUP click with the cell on the cursor puts it into
        // the bench.
        menu.clicked(0, 0, ClickType.PICKUP, world.player);
        assertTrue(bench.cell().getItem() == ThaumicEnergistics.CELLS.get(EssentiaStorageType.TYPE_1K).get());

        assertEquals(List.of(Aspect.FIRE), click(menu, 0, phial(Aspect.FIRE)));
        // Widget 0 is overwritten, not appended to: fire is replaced by air.
        assertEquals(List.of(Aspect.AIR), click(menu, 0, phial(Aspect.AIR)));
        // Button 5 with water still yields two entries, water right after air, so the partition
        // comes back without gaps.
        assertEquals(List.of(Aspect.AIR, Aspect.WATER), click(menu, 5, phial(Aspect.WATER)));
        // Air is already in the partition, so clicking widget 1 with it adds no duplicate.
        assertEquals(List.of(Aspect.AIR, Aspect.WATER), click(menu, 1, phial(Aspect.AIR)));
        // an item without essentia counts as an empty hand
        assertEquals(List.of(Aspect.AIR, Aspect.WATER), click(menu, 7, new ItemStack(Items.DIRT)));
        // Dirt on a filled widget clears it: air is removed and water moves to the front.
        assertEquals(List.of(Aspect.WATER), click(menu, 0, new ItemStack(Items.DIRT)));
        assertEquals(List.of(), click(menu, CellWorkbenchMenu.BUTTON_CLEAR, ItemStack.EMPTY));
        assertEquals(false, menu.clickMenuButton(world.player, 63));

        var inv = StorageCells.getCellInventory(bench.cell(), null);
        inv.insert(EssentiaKey.of(Aspect.EARTH), 10, Actionable.MODULATE, null);
        inv.insert(EssentiaKey.of(Aspect.ORDER), 4, Actionable.MODULATE, null);
        // The button copies the cell's contents into the partition in insertion order: earth, then
        // ordo.
        assertEquals(List.of(Aspect.EARTH, Aspect.ORDER), click(menu, CellWorkbenchMenu.BUTTON_TO_CONTENTS, ItemStack.EMPTY));
        assertEquals(List.of(Aspect.EARTH, Aspect.ORDER), menu.partition());
    }

    @Test
    void shiftClicksMoveTheCellAndAddAspectsAndTheBlockSavesTheCell() {
        var inv = world.player.getInventory();
        inv.setItem(0, cell(EssentiaStorageType.TYPE_4K));
        inv.setItem(9, phial(Aspect.FIRE));
        inv.setItem(10, new ItemStack(Items.DIRT));
        CellWorkbenchMenu menu = rightClick();
        // Menu slot 28 is the player's hotbar slot 0; a shift-click moves the cell from there into
        // the bench.
        menu.clicked(28, 0, ClickType.QUICK_MOVE, world.player);
        assertTrue(inv.getItem(0).isEmpty() && !bench.cell().isEmpty());
        // Menu slot 1 is player slot 9: shift-clicking a phial adds its aspect, and the phial
        // stays where it was.
        menu.clicked(1, 0, ClickType.QUICK_MOVE, world.player);
        assertEquals(List.of(Aspect.FIRE), bench.partition());
        assertEquals(phial(Aspect.FIRE), inv.getItem(9));
        // a stack without essentia goes to the hotbar
        menu.clicked(2, 0, ClickType.QUICK_MOVE, world.player);
        assertEquals(List.of(Aspect.FIRE), bench.partition());
        // The cell has left hotbar slot 0, so the dirt lands there.
        assertTrue(inv.getItem(10).isEmpty() && inv.getItem(0).is(Items.DIRT));

        // Reload rebuilds the entity from its saved data; the cell and the partition must both
        // come back.
        CellWorkbenchEntity reloaded = world.reload(pos);
        assertEquals(bench.cell(), reloaded.cell());
        assertEquals(List.of(Aspect.FIRE), reloaded.partition());
    }

    @Test
    void screenRendersAndItsWidgetClicksReachTheServerMenu() {
        CellWorkbenchMenu menu = rightClick();
        // The cell goes straight into the bench inventory, without any menu click.
        bench.inventory.setItem(0, cell(EssentiaStorageType.TYPE_1K));
        StorageCells.getCellInventory(bench.cell(), null).insert(EssentiaKey.of(Aspect.EARTH), 10, Actionable.MODULATE, null);
        var client = world.client(menu);
        assertSame(bench, client.workbench);
        CellWorkbenchScreen screen = world.screen(client);
        // 640x360 GUI: the 176x251 panel sits at (232, 54); widget 0 at (239, 82), partition
        // button at (214, 82), clear at (214, 62)
        menu.setCarried(phial(Aspect.FIRE));
        // (245, 88) is inside widget 0, whose corner is at (239, 82); the fire phial on the cursor
        // sets it.
        assertTrue(screen.mouseClicked(245, 88, 0));
        assertEquals(List.of(Aspect.FIRE), bench.partition());
        // Each render puts the mouse over widget 0, the partition button, the clear button, or
        // nowhere, so every hover case is drawn.
        for (int[] at : new int[][]{{245, 88}, {220, 88}, {220, 68}, {10, 10}}) {
            screen.render(new GuiGraphics(), at[0], at[1], 0);
        }
        assertTrue(screen.mouseClicked(220, 68, 0));
        assertEquals(List.of(), bench.partition());
        // The partition button fills the partition from the cell's contents: the 10 earth inserted
        // earlier.
        assertTrue(screen.mouseClicked(220, 88, 0));
        assertEquals(List.of(Aspect.EARTH), bench.partition());
    }
}
