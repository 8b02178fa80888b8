/*
 * Drives the knowledge inscriber menu and checks how AE2 decodes arcane patterns. The first test
 * marks the recipe's research complete and places an inscriber holding an empty core. It then
 * fills the grid by clicks, saves with button 0, clears with button 1, reloads from the
 * stored-pattern slot, erases with button 0, fills the core to its limit and finally removes it,
 * reading saveState after each step. The second test builds an encoded pattern stack from an
 * ArcanePattern, decodes it through PatternDetailsHelper, and checks the inputs that return null.
 * Grid stacks always come from input(i), so a click that uses up a stack never changes the shared
 * list.
 */
package dev.dalmetec.thaumicenergistics.craft;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.AEItemKey;
import dev.dalmetec.tc4modern.ArcaneRecipes;
import dev.dalmetec.tc4modern.ResearchProgress;
import dev.dalmetec.thaumicenergistics.TestWorld;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.block.KnowledgeInscriberEntity;
import dev.dalmetec.thaumicenergistics.client.KnowledgeInscriberScreen;
import dev.dalmetec.thaumicenergistics.menu.KnowledgeInscriberMenu;
import dev.dalmetec.thaumicenergistics.menu.KnowledgeInscriberMenu.SaveState;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import org.junit.jupiter.api.Test;

/** The knowledge inscriber writing arcane patterns onto a knowledge core, and those patterns as AE2 sees them. */
class KnowledgeInscriberTest {
    final TestWorld w = new TestWorld();
    final BlockPos pos = new BlockPos(0, 64, 0);
    /**
     * The knowledge core's own arcane recipe; its output is itself a knowledge core, which the
     * result slot is checked for.
     */
    final ArcaneRecipes.Entry recipe = TestWorld.arcane("ThEKnowledgeCore");

    /**
     * The nine grid stacks for the recipe, indexed 0 to 8, with index 4 as the centre checked in
     * the decode test.
     */
    final List<ItemStack> grid = TestWorld.grid(recipe);

    /**
     * Returns a copy, so each stack placed in a slot is independent of the shared list.
     */
    ItemStack input(int i) { return grid.get(i).copy(); }

    @Test
    void inscriberSavesClearsLoadsAndErasesAPatternOnTheCore() {
        // Marks the recipe's research done in the player's persistent data before the inscriber is
        // placed and the menu opens.
        ResearchProgress.complete(w.player.getPersistentData(), recipe.research());
        KnowledgeInscriberEntity ins = w.place(ThaumicEnergistics.KNOWLEDGE_INSCRIBER.get(), pos);
        // Slot 0 holds the core: a save writes to it, and the stored-pattern slot and tooltip read
        // from it.
        ins.inventory.setItem(0, new ItemStack(ThaumicEnergistics.KNOWLEDGE_CORE.get()));
        KnowledgeInscriberMenu menu = w.open(pos, Direction.UP);

        // the client's copy of the menu and its screen
        var client = w.client(menu);
        assertSame(ins, client.inscriber);
        w.<KnowledgeInscriberScreen>screen(client).render(new GuiGraphics(), 0, 0, 0);

        // With an empty grid no recipe matches, so the state is INVALID.
        assertEquals(SaveState.INVALID, menu.saveState());
        // Each stack is placed by making it the carried stack and left-clicking (button 0, PICKUP)
        // the matching grid slot.
        for (int i = 0; i < 9; i++) {
            menu.setCarried(input(i));
            menu.clicked(menu.gridStart + i, 0, ClickType.PICKUP, w.player);
        }
        assertTrue(menu.slots.get(menu.resultSlot).getItem().is(ThaumicEnergistics.KNOWLEDGE_CORE.get()));
        assertEquals(SaveState.SAVE, menu.saveState());

        // While the state is SAVE, button 0 writes the pattern; the core then holds one pattern,
        // and the state becomes DELETE because the grid's pattern is now on the core.
        assertTrue(menu.clickMenuButton(w.player, 0));
        var core = ins.inventory.getItem(0);
        assertEquals(1, KnowledgeCore.read(core, w.level.registryAccess()).size());
        assertEquals(SaveState.DELETE, menu.saveState());
        assertTrue(menu.slots.get(menu.storedStart).getItem().is(ThaumicEnergistics.KNOWLEDGE_CORE.get()));
        // The first tooltip line gives the stored count over the capacity: 1 of 21.
        assertEquals("1 / 21", w.tooltip(core).get(0));

        // button 1 clears the grid; the stored output loads it back
        assertTrue(menu.clickMenuButton(w.player, 1));
        assertTrue(menu.slots.get(menu.gridStart + 4).getItem().isEmpty());
        assertEquals(SaveState.INVALID, menu.saveState());
        // Clicking the stored-output slot loads that pattern back into all nine grid slots.
        menu.clicked(menu.storedStart, 0, ClickType.PICKUP, w.player);
        for (int i = 0; i < 9; i++)
            assertTrue(ItemStack.isSameItem(input(i), menu.slots.get(menu.gridStart + i).getItem()), "slot " + i);
        assertEquals(SaveState.DELETE, menu.saveState());

        // button 0 now erases it; the core is a plain core again
        assertTrue(menu.clickMenuButton(w.player, 0));
        // Erasing the only pattern removes the custom data component altogether, not just its
        // contents.
        assertNull(ins.inventory.getItem(0).get(DataComponents.CUSTOM_DATA));
        assertEquals(SaveState.SAVE, menu.saveState());

        // 21 other patterns fill the core; without a core nothing can be saved
        var p = ArcanePattern.of(grid, recipe);
        // Takes 22 items from the registry, skipping any whose stack is empty and the recipe's own
        // output, so each added pattern has a different output.
        var items = BuiltInRegistries.ITEM.keySet().stream().map(BuiltInRegistries.ITEM::get)
                .filter(it -> !new ItemStack(it).isEmpty() && it != recipe.output().getItem()).limit(22).toList();
        // The core is empty after the erase, so add returns true for the first 21 and false for
        // the 22nd, which shows a capacity of 21.
        for (var it : items)
            assertEquals(it != items.get(21), KnowledgeCore.add(ins.inventory.getItem(0), new ArcanePattern(p.slots(), new ItemStack(it), p.cost()), w.level.registryAccess()));
        // The core changed outside the menu, so a broadcast is needed before saveState shows FULL.
        menu.broadcastChanges();
        assertEquals(SaveState.FULL, menu.saveState());
        // Saving is refused while the state is FULL.
        assertFalse(menu.clickMenuButton(w.player, 0));
        ins.inventory.setItem(0, ItemStack.EMPTY);
        menu.broadcastChanges();
        // Once the slot is emptied and broadcast, the state is MISSING and the stored-pattern slot
        // is empty.
        assertEquals(SaveState.MISSING, menu.saveState());
        assertTrue(menu.slots.get(menu.storedStart).getItem().isEmpty());
        assertFalse(menu.clickMenuButton(w.player, 0));
    }

    @Test
    void arcanePatternStackDecodesThroughTheRegisteredDecoder() {
        var pattern = ArcanePattern.of(grid, recipe);
        // definitionOf turns the pattern into an AE2 pattern definition, and toStack gives the
        // item stack that AE2 decodes.
        var stack = ArcanePatternDetails.definitionOf(pattern, w.level.registryAccess()).toStack();
        var details = PatternDetailsHelper.decodePattern(stack, w.level);
        // The decoded pattern has nine inputs, one for each grid slot.
        assertEquals(9, details.getInputs().length);
        var centre = details.getInputs()[4];
        assertEquals(AEItemKey.of(input(4)), centre.getPossibleInputs()[0].what());
        // The centre input accepts the exact centre item and rejects the slot-0 item.
        assertTrue(centre.isValid(AEItemKey.of(input(4)), w.level));
        assertFalse(centre.isValid(AEItemKey.of(input(0)), w.level));
        assertEquals(AEItemKey.of(recipe.output()), details.getOutputs().get(0).what());

        // no level, no data, or data that is no pattern: nothing decodes
        assertNull(ArcanePatternDetails.DECODER.decodePattern(AEItemKey.of(stack), null));
        var blank = new ItemStack(ThaumicEnergistics.ARCANE_PATTERN.get());
        // A blank pattern item counts as an encoded pattern by its type, yet it decodes to null,
        // and so does one carrying an empty compound.
        assertTrue(PatternDetailsHelper.isEncodedPattern(blank));
        assertNull(PatternDetailsHelper.decodePattern(blank, w.level));
        blank.set(DataComponents.CUSTOM_DATA, CustomData.of(new CompoundTag()));
        assertNull(PatternDetailsHelper.decodePattern(blank, w.level));
    }
}
