package dev.dalmetec.thaumicenergistics.craft;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.KeyCounter;
import appeng.core.definitions.AEItems;
import dev.dalmetec.tc4modern.ArcaneRecipes;
import dev.dalmetec.tc4modern.EnergizedNodeEntity;
import dev.dalmetec.thaumicenergistics.TestWorld;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.block.ArcaneAssemblerEntity;
import dev.dalmetec.thaumicenergistics.client.ArcaneAssemblerScreen;
import dev.dalmetec.thaumicenergistics.menu.ArcaneAssemblerMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import thaumcraft.api.aspects.Aspect;

/** The arcane assembler crafting a knowledge core's pattern for the grid, paid in vis. */
class ArcaneAssemblerTest {
    final TestWorld w = new TestWorld();
    final BlockPos pos = new BlockPos(0, 64, 0);
    final ArcaneRecipes.Entry recipe = TestWorld.arcane("ThEKnowledgeCore");
    final AEItemKey output = AEItemKey.of(recipe.output());
    ArcaneAssemblerEntity asm;

    /** The assembler placed on the grid with a core holding the knowledge core recipe. */
    ArcaneAssemblerEntity place() {
        asm = w.place(ThaumicEnergistics.ARCANE_ASSEMBLER.get(), pos);
        w.grid.join(asm.getMainNode());
        w.mount(AEItems.ITEM_CELL_4K); // for the crafted items
        var core = new ItemStack(ThaumicEnergistics.KNOWLEDGE_CORE.get());
        KnowledgeCore.add(core, ArcanePattern.of(TestWorld.grid(recipe), recipe), w.level.registryAccess());
        asm.core.setItem(0, core);
        return asm;
    }

    long crafted() { return w.network().getAvailableStacks().get(output); }

    boolean push() { return asm.pushPattern(asm.getAvailablePatterns().get(0), new KeyCounter[0]); }

    @Test
    void craftsPushedPatternsFromStoredVisFasterWithSpeedCards() {
        place();
        for (var p : ArcaneAssemblerEntity.PRIMALS) asm.storedVis.add(p, 1500);
        assertTrue(asm.getMainNode().isActive());
        assertEquals(1, asm.getAvailablePatterns().size());
        assertTrue(w.grid.getCraftingService().isCraftable(output));

        // the menu on a right-click, its client copy and screen
        ArcaneAssemblerMenu menu = w.open(pos, Direction.UP);
        var client = w.client(menu);
        assertSame(asm, client.assembler);
        assertFalse(client.hasNetworkTool());
        w.<ArcaneAssemblerScreen>screen(client).render(new GuiGraphics(), 0, 0, 0);
        assertTrue(menu.slots.get(menu.coreSlot + 1).getItem().is(recipe.output().getItem()));

        assertTrue(push());
        assertFalse(push());
        w.tick(asm, 20);
        menu.broadcastChanges();
        assertTrue(menu.slots.get(menu.coreSlot + 22).getItem().is(recipe.output().getItem()));
        assertEquals(1f, menu.progress());
        assertEquals(0, crafted());
        w.tick(asm, 1);
        assertEquals(1, crafted());
        assertFalse(asm.isCrafting());
        for (var p : ArcaneAssemblerEntity.PRIMALS)
            assertEquals(1500 - recipe.cost().getAmount(p) * 10, asm.storedVis.getAmount(p), p.getTag());

        // four speed cards shift-clicked in: a fifth of the time
        w.player.getInventory().setItem(0, new ItemStack(AEItems.SPEED_CARD.get(), 4));
        for (int i = 0; i < 4; i++) menu.clicked(menu.playerStart + 27, 0, ClickType.QUICK_MOVE, w.player);
        assertEquals(4, asm.getUpgrades().getInstalledUpgrades(AEItems.SPEED_CARD.get()));
        assertTrue(push());
        w.tick(asm, 4);
        assertEquals(1, crafted());
        w.tick(asm, 1);
        assertEquals(2, crafted());

        // too little vis: the pattern is refused
        asm.storedVis.remove(Aspect.WATER);
        assertFalse(push());

        // a dropped assembler carrying vis shows no hint; an empty one does
        assertEquals(1, w.tooltip(new ItemStack(ThaumicEnergistics.ARCANE_ASSEMBLER_ITEM.get())).size());
        w.level.destroyBlock(pos, true);
        var drop = w.level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1)).get(0).getItem();
        assertTrue(w.tooltip(drop).isEmpty());
        // placed again from its drop, it holds the same vis
        ArcaneAssemblerEntity again = w.place(ThaumicEnergistics.ARCANE_ASSEMBLER.get(), pos);
        again.applyComponentsFromItemStack(drop);
        for (var p : ArcaneAssemblerEntity.PRIMALS)
            assertEquals(asm.storedVis.getAmount(p), again.storedVis.getAmount(p), p.getTag());
    }

    @Test
    void memoryCardLinksAVisInterfaceThatRefillsTheStore() {
        place();
        // a vis interface on the grid, its relay above it and an aura node near the relay
        var vpos = pos.east(3);
        w.visSource(vpos, 100_000);
        var card = new ItemStack(AEItems.MEMORY_CARD.get());
        w.useOn(card, vpos, Direction.UP, true);
        w.useOn(card, pos, Direction.UP, false);
        assertTrue(asm.hasVisSource());
        w.tick(asm, 10);
        for (var p : ArcaneAssemblerEntity.PRIMALS) assertEquals(1500, asm.storedVis.getAmount(p), p.getTag());
        assertEquals(100_000 - 15_000, ((EnergizedNodeEntity) w.level.getBlockEntity(vpos.above(3))).consumeVis(Aspect.AIR, 1_000_000));
        assertTrue(push());

        // a card with another machine's settings leaves the link; a blank card clears it
        var other = new ItemStack(AEItems.MEMORY_CARD.get());
        other.set(AEComponents.EXPORTED_SETTINGS_SOURCE, Component.literal("ME Interface"));
        w.useOn(other, pos, Direction.UP, false);
        assertTrue(asm.hasVisSource());
        w.useOn(new ItemStack(AEItems.MEMORY_CARD.get()), pos, Direction.UP, false);
        assertFalse(asm.hasVisSource());
    }
}
