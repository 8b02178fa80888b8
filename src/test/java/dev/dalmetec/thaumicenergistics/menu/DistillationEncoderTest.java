/*
 * Drives the distillation encoder menu from a placed block entity. An item ghosted into the source
 * slot is listed with its aspects, and the player's research decides which aspects appear and
 * which can be chosen. Menu buttons then pick an aspect and encode a processing pattern of one
 * source item to that aspect's amount. A blank is consumed only when no encoded pattern is already
 * present. Reopening the menu reads that pattern back, so the encoded slot is the state carried
 * from one opening to the next.
 */
package dev.dalmetec.thaumicenergistics.menu;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.AEItemKey;
import appeng.core.definitions.AEItems;
import dev.dalmetec.tc4modern.ResearchKnowledge;
import dev.dalmetec.thaumicenergistics.TestWorld;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.block.DistillationEncoderEntity;
import dev.dalmetec.thaumicenergistics.client.DistillationEncoderScreen;
import dev.dalmetec.thaumicenergistics.me.EssentiaKey;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import thaumcraft.api.aspects.Aspect;

/** The distillation encoder turning a scanned item into a "1 item -> N essentia" processing pattern. */
class DistillationEncoderTest {
    final TestWorld w = new TestWorld();
    final BlockPos pos = new BlockPos(0, 64, 0);
    // fluix crystal: potentia 6, vitreus 2 (AE2 aspects the mod registers)
    final ItemStack fluix = new ItemStack(AEItems.FLUIX_CRYSTAL.get());

    /**
     * Puts a copy into the ghost source slot by clicking it with the stack on the cursor, then
     * clears the cursor so no real item stays in the player's hand between steps.
     */
    void ghost(DistillationEncoderMenu menu, ItemStack carried) {
        menu.setCarried(carried);
        menu.clicked(menu.sourceSlot, 0, ClickType.PICKUP, w.player);
        menu.setCarried(ItemStack.EMPTY);
    }

    @Test
    void encodesTheSelectedAspectAndReopensThePattern() {
        DistillationEncoderEntity be = w.place(ThaumicEnergistics.DISTILLATION_ENCODER.get(), pos);
        be.inventory.setItem(DistillationEncoderEntity.BLANK, new ItemStack(AEItems.BLANK_PATTERN.get(), 4));
        DistillationEncoderMenu menu = w.open(pos, Direction.UP);
        // The client screen is built and rendered once before anything is selected.
        w.<DistillationEncoderScreen>screen(w.client(menu)).render(new GuiGraphics(), 0, 0, 0);

        // an item the player never scanned shows nothing
        ghost(menu, fluix);
        // Before any scan, the source still shows but no aspects are listed.
        assertTrue(menu.source().is(fluix.getItem()));
        assertFalse(menu.scanned());
        assertNull(menu.aspect(0));

        // scanned, with only potentia discovered: vitreus shows but cannot be selected
        ResearchKnowledge.grantAllItemScans(w.player.getPersistentData());
        // Scans are granted, then the discovered aspect list is overwritten with potentia alone,
        // so vitreus is scanned but not discovered.
        CompoundTag k = w.player.getPersistentData().getCompound(ResearchKnowledge.KEY);
        ListTag known = new ListTag();
        known.add(StringTag.valueOf(Aspect.ENERGY.getTag()));
        k.put(ResearchKnowledge.ASPECTS, known);
        ghost(menu, fluix);
        assertTrue(menu.scanned());
        assertEquals(Aspect.ENERGY, menu.aspect(0));
        assertEquals(6, menu.amount(0));
        assertEquals(Aspect.CRYSTAL, menu.aspect(1));
        assertEquals(2, menu.amount(1));
        assertNull(menu.aspect(2));
        // Potentia, the larger amount, is selected by default. Button 11 targets the second
        // aspect, but it clears the selection because vitreus is undiscovered, and with nothing
        // selected button 0 refuses to encode.
        assertEquals(Aspect.ENERGY, menu.selected());
        assertTrue(menu.clickMenuButton(w.player, 11));
        assertNull(menu.selected());
        assertFalse(menu.clickMenuButton(w.player, 0));

        // button 0 encodes "1 fluix -> 6 potentia" from one blank
        assertTrue(menu.clickMenuButton(w.player, 10));
        // Button 10 picked the first listed aspect, potentia, so this click encodes it.
        assertTrue(menu.clickMenuButton(w.player, 0));
        // The pattern is decoded back through AE2's helper to check its single input and single
        // output.
        var details = PatternDetailsHelper.decodePattern(be.inventory.getItem(DistillationEncoderEntity.ENCODED), w.level);
        assertEquals(AEItemKey.of(fluix), details.getInputs()[0].getPossibleInputs()[0].what());
        assertEquals(1, details.getInputs()[0].getPossibleInputs()[0].amount());
        assertEquals(EssentiaKey.of(Aspect.ENERGY), details.getOutputs().get(0).what());
        assertEquals(6, details.getOutputs().get(0).amount());
        assertEquals(3, be.inventory.getItem(DistillationEncoderEntity.BLANK).getCount());

        // re-encoding for vitreus rewrites the pattern without another blank
        ResearchKnowledge.grantAll(w.player.getPersistentData());
        // With everything granted, button 11 now selects vitreus, and encoding over the existing
        // pattern leaves the blanks at 3.
        assertTrue(menu.clickMenuButton(w.player, 11));
        assertTrue(menu.clickMenuButton(w.player, 0));
        assertEquals(3, be.inventory.getItem(DistillationEncoderEntity.BLANK).getCount());

        // reopened without a source: the pattern restores the source and its own (not the largest) aspect
        be.inventory.setItem(DistillationEncoderEntity.SOURCE, ItemStack.EMPTY);
        // The source slot was emptied before reopening, so both the fluix and the vitreus
        // selection with its amount of 2 come from the stored pattern.
        DistillationEncoderMenu reopened = w.open(pos, Direction.UP);
        assertTrue(reopened.source().is(fluix.getItem()));
        assertEquals(Aspect.CRYSTAL, reopened.selected());
        assertEquals(2, reopened.selectedAmount());

        // no pattern to rewrite and no blank to use: nothing is encoded
        be.inventory.setItem(DistillationEncoderEntity.ENCODED, ItemStack.EMPTY);
        be.inventory.setItem(DistillationEncoderEntity.BLANK, ItemStack.EMPTY);
        // With no encoded pattern to rewrite and no blank to consume, button 0 returns false and
        // the encoded slot stays empty.
        assertFalse(reopened.clickMenuButton(w.player, 0));
        assertTrue(be.inventory.getItem(DistillationEncoderEntity.ENCODED).isEmpty());
    }
}
