package dev.dalmetec.thaumicenergistics.craft;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.StorageCells;
import appeng.core.definitions.AEItems;
import dev.dalmetec.tc4modern.ArcaneRecipes;
import dev.dalmetec.tc4modern.EnergizedNodeEntity;
import dev.dalmetec.thaumicenergistics.TestWorld;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.block.ArcaneAssemblerEntity;
import dev.dalmetec.thaumicenergistics.client.ArcaneAssemblerScreen;
import dev.dalmetec.thaumicenergistics.menu.ArcaneAssemblerMenu;
import dev.dalmetec.thaumicenergistics.part.VisInterfacePart;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import org.junit.jupiter.api.Test;
import thaumcraft.api.aspects.Aspect;

/** The arcane assembler crafting a knowledge core's pattern for the grid, paid in vis. */
class ArcaneAssemblerTest {
    final TestWorld w = new TestWorld();
    final BlockPos pos = new BlockPos(0, 64, 0);
    final BlockHitResult hit = new BlockHitResult(pos.getCenter(), Direction.UP, pos, false);
    final ArcaneRecipes.Entry recipe = ArcaneRecipes.entries().stream()
            .filter(e -> e.key().equals("ThEKnowledgeCore")).findFirst().orElseThrow();
    final AEItemKey output = AEItemKey.of(recipe.output());
    ArcaneAssemblerEntity asm;

    /** The assembler placed on the grid with a core holding the knowledge core recipe. */
    ArcaneAssemblerEntity place() {
        w.level.setBlock(pos, ThaumicEnergistics.ARCANE_ASSEMBLER.get().defaultBlockState(), 3);
        asm = (ArcaneAssemblerEntity) w.level.getBlockEntity(pos);
        w.grid.join(asm.getMainNode());
        // a drive with a 4k item cell for the crafted items
        var cell = StorageCells.getCellInventory(new ItemStack(AEItems.ITEM_CELL_4K.get()), null);
        w.grid.getStorageService().addGlobalStorageProvider(m -> m.mount(cell, 0));
        var grid = new ArrayList<ItemStack>();
        for (var ing : recipe.ingredients()) grid.add(ing.getItems()[0].copyWithCount(1));
        var core = new ItemStack(ThaumicEnergistics.KNOWLEDGE_CORE.get());
        KnowledgeCore.add(core, ArcanePattern.of(grid, recipe), w.level.registryAccess());
        asm.core.setItem(0, core);
        return asm;
    }

    /** n game ticks with the assembler's server ticker. */
    void run(int n) {
        var state = asm.getBlockState();
        var ticker = ThaumicEnergistics.ARCANE_ASSEMBLER.get().getTicker(w.level, state, ThaumicEnergistics.ARCANE_ASSEMBLER_ENTITY.get());
        for (int i = 0; i < n; i++) {
            w.tick(1);
            ticker.tick(w.level, pos, state, asm);
        }
    }

    long crafted() { return w.network().getAvailableStacks().get(output); }

    boolean push() { return asm.pushPattern(asm.getAvailablePatterns().get(0), new KeyCounter[0]); }

    List<String> tooltip(ItemStack stack) {
        var tip = new ArrayList<Component>();
        stack.getItem().appendHoverText(stack, Item.TooltipContext.of(w.level), tip, TooltipFlag.NORMAL);
        return tip.stream().map(Component::getString).toList();
    }

    @Test
    void craftsPushedPatternsFromStoredVisFasterWithSpeedCards() {
        place();
        for (var p : ArcaneAssemblerEntity.PRIMALS) asm.storedVis.add(p, 1500);
        assertTrue(asm.getMainNode().isActive());
        assertEquals(1, asm.getAvailablePatterns().size());
        assertTrue(w.grid.getCraftingService().isCraftable(output));

        // the menu on a right-click, its client copy and screen
        asm.getBlockState().useWithoutItem(w.level, w.player, hit);
        var menu = (ArcaneAssemblerMenu) w.player.containerMenu;
        var client = ThaumicEnergistics.ARCANE_ASSEMBLER_MENU.get().create(1, w.player.getInventory(), w.player.lastMenuData());
        assertSame(asm, client.assembler);
        assertFalse(client.hasNetworkTool());
        @SuppressWarnings("unchecked")
        var screen = ((MenuScreens.ScreenConstructor<ArcaneAssemblerMenu, ArcaneAssemblerScreen>)
                w.host.screens.screens.get(client.getType())).create(client, w.player.getInventory(), Component.empty());
        Minecraft.getInstance().setScreen(screen);
        screen.render(new GuiGraphics(), 0, 0, 0);
        assertTrue(menu.slots.get(menu.coreSlot + 1).getItem().is(recipe.output().getItem()));

        assertTrue(push());
        assertFalse(push());
        run(20);
        menu.broadcastChanges();
        assertTrue(menu.slots.get(menu.coreSlot + 22).getItem().is(recipe.output().getItem()));
        assertEquals(1f, menu.progress());
        assertEquals(0, crafted());
        run(1);
        assertEquals(1, crafted());
        assertFalse(asm.isCrafting());
        for (var p : ArcaneAssemblerEntity.PRIMALS)
            assertEquals(1500 - recipe.cost().getAmount(p) * 10, asm.storedVis.getAmount(p), p.getTag());

        // four speed cards shift-clicked in: a fifth of the time
        w.player.getInventory().setItem(0, new ItemStack(AEItems.SPEED_CARD.get(), 4));
        for (int i = 0; i < 4; i++) menu.clicked(menu.playerStart + 27, 0, ClickType.QUICK_MOVE, w.player);
        assertEquals(4, asm.getUpgrades().getInstalledUpgrades(AEItems.SPEED_CARD.get()));
        assertTrue(push());
        run(4);
        assertEquals(1, crafted());
        run(1);
        assertEquals(2, crafted());

        // too little vis: the pattern is refused
        asm.storedVis.remove(Aspect.WATER);
        assertFalse(push());

        // a dropped assembler carrying vis shows no hint; an empty one does
        assertEquals(1, tooltip(new ItemStack(ThaumicEnergistics.ARCANE_ASSEMBLER_ITEM.get())).size());
        w.level.destroyBlock(pos, true);
        var drop = w.level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1)).get(0).getItem();
        assertTrue(tooltip(drop).isEmpty());
    }

    @Test
    void memoryCardLinksAVisInterfaceThatRefillsTheStore() {
        place();
        // a vis interface on the grid, its relay above it and an aura node near the relay
        var vpos = pos.east(3);
        var vis = w.part(ThaumicEnergistics.VIS_INTERFACE.get(), vpos, Direction.UP);
        w.level.setBlock(vpos.above(), BuiltInRegistries.BLOCK.get(ResourceLocation.parse("tc4modern:vis_relay"))
                .defaultBlockState().setValue(BlockStateProperties.FACING, Direction.UP), 3);
        w.level.setBlock(vpos.above(3), BuiltInRegistries.BLOCK.get(ResourceLocation.parse("tc4modern:energized_node")).defaultBlockState(), 3);
        var node = (EnergizedNodeEntity) w.level.getBlockEntity(vpos.above(3));
        for (var p : ArcaneAssemblerEntity.PRIMALS) node.auraBase.add(p, 100_000);
        node.energy.setup(node.auraBase, EnergizedNodeEntity.NodeType.NORMAL, null, new Random(1));

        var card = new ItemStack(AEItems.MEMORY_CARD.get());
        card.set(ThaumicEnergistics.VIS_SOURCE.get(), new VisInterfacePart.VisSource(w.level.dimension(), vpos, Direction.UP, vis.uid()));
        asm.getBlockState().useItemOn(card, w.level, w.player, InteractionHand.MAIN_HAND, hit);
        assertTrue(asm.hasVisSource());
        run(10);
        for (var p : ArcaneAssemblerEntity.PRIMALS) assertEquals(1500, asm.storedVis.getAmount(p), p.getTag());
        assertEquals(100_000 - 15_000, node.consumeVis(Aspect.AIR, 1_000_000));
        assertTrue(push());

        // a card with another machine's settings leaves the link; a blank card clears it
        var other = new ItemStack(AEItems.MEMORY_CARD.get());
        other.set(AEComponents.EXPORTED_SETTINGS_SOURCE, Component.literal("ME Interface"));
        asm.getBlockState().useItemOn(other, w.level, w.player, InteractionHand.MAIN_HAND, hit);
        assertTrue(asm.hasVisSource());
        asm.getBlockState().useItemOn(new ItemStack(AEItems.MEMORY_CARD.get()), w.level, w.player, InteractionHand.MAIN_HAND, hit);
        assertFalse(asm.hasVisSource());
    }
}
