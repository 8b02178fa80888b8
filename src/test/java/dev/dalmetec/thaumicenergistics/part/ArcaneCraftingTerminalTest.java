/*
 * Plays the arcane crafting terminal part through its menu, screen and world interactions. Each
 * test gets a fresh TestWorld with a 4k item cell on the grid and the terminal at POS facing
 * north. The constructor replaces the level's recipes with a single 2x2 plank recipe for a
 * crafting table. Helpers fill the terminal's 3x3 grid directly, with planks or with the three
 * items of its own arcane recipe, and build wands charged with every primal. The tests cover
 * vanilla and researched arcane crafting paid from the wand slot, shift-click repeats, grid
 * clearing, armour swapping, wrench drops, memory-card linking, saving across a reload, and the
 * screen's layout and cost display.
 */
package dev.dalmetec.thaumicenergistics.part;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.config.Actionable;
import appeng.api.parts.IPartHost;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.cells.StorageCell;
import appeng.core.definitions.AEItems;
import appeng.hooks.WrenchHook;
import appeng.menu.SlotSemantics;
import dev.dalmetec.tc4modern.*;
import dev.dalmetec.thaumicenergistics.*;
import dev.dalmetec.thaumicenergistics.client.ArcaneTermScreen;
import dev.dalmetec.thaumicenergistics.menu.ArcaneTermMenu;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.*;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import org.junit.jupiter.api.Test;
import thaumcraft.api.aspects.Aspect;

/** The arcane crafting terminal, played from a right-click on its cable bus. */
class ArcaneCraftingTerminalTest {
    /**
     * VI is three blocks east of the terminal, where the memory-card test places the vis source.
     */
    static final BlockPos POS = new BlockPos(0, 64, 0), VI = new BlockPos(3, 64, 0);
    static final Ingredient PLANKS = Ingredient.of(Items.OAK_PLANKS);
    /**
     * This shaped 2x2 of oak planks becomes the only recipe the level knows: four planks make one
     * crafting table.
     */
    static final List<RecipeHolder<?>> RECIPES = List.of(new RecipeHolder<>(ResourceLocation.parse("crafting_table"),
            new ShapedRecipe(2, 2, NonNullList.of(Ingredient.EMPTY, PLANKS, PLANKS, PLANKS, PLANKS), new ItemStack(Items.CRAFTING_TABLE))));
    final TestWorld w = new TestWorld();
    /**
     * Each test instance mounts its own 4k item cell, the network storage that the grid refills
     * from and clears into.
     */
    final StorageCell items = w.mount(AEItems.ITEM_CELL_4K);
    final ArcaneCraftingTerminalPart term = w.part(ThaumicEnergistics.ARCANE_CRAFTING_TERMINAL.get(), POS, Direction.NORTH);

    ArcaneCraftingTerminalTest() {
        w.level.getRecipeManager().replaceRecipes(RECIPES);
    }

    ArcaneTermMenu open() { return w.open(POS, Direction.NORTH); }

    /**
     * Returns the index of the first slot whose semantic is that exact object, or -1 if the menu
     * has none.
     */
    static int slot(ArcaneTermMenu m, Object semantic) {
        for (var s : m.slots) if (m.getSlotSemantic(s) == semantic) return s.index;
        return -1;
    }

    static ItemStack item(String id) { return new ItemStack(TestWorld.item(id)); }

    /** A gold-capped greatwood wand (5000 centivis per primal) holding {@code each} of every primal. */
    static ItemStack wand(int each) {
        var wand = WandParts.make(WandParts.CAPS.get("gold"), WandParts.RODDEFS.get("greatwood"));
        // Amounts are in centivis. One craft of the terminal's recipe takes 1000 of each primal,
        // as the drop from 1500 to 500 in the first test shows.
        for (var a : Aspect.getPrimalAspects()) WandData.add(wand, a, each, true);
        return wand;
    }

    /**
     * Writes straight into the grid slots. Indices 0, 1, 3 and 4 form a 2x2 block of the 3x3 grid.
     */
    void planks(int... slots) { for (int i : slots) term.grid().setItemDirect(i, new ItemStack(Items.OAK_PLANKS)); }

    /** The terminal's own arcane recipe: 10 vis of each primal. */
    void actRecipe() {
        // Fills the top row, slots 0 to 2, with one item each.
        for (int i = 0; i < 3; i++)
            term.grid().setItemDirect(i, item(List.of("ae2:terminal", "tc4modern:arcane_workbench", "ae2:calculation_processor").get(i)));
    }

    @Test
    void rightClickOpensTheTerminalThatCraftsVanillaFirstThenResearchedArcane() {
        var menu = open();
        assertSame(ArcaneTermMenu.TYPE, menu.getType());
        int res = slot(menu, ArcaneTermMenu.RESULT);
        // With four planks in the grid and four more in the network, taking the result leaves a
        // crafting table on the cursor and refills slot 4 from the network.
        planks(0, 1, 3, 4);
        items.insert(AEItemKey.of(Items.OAK_PLANKS), 4, Actionable.MODULATE, null);
        menu.broadcastChanges();
        menu.clicked(res, 0, ClickType.PICKUP, w.player);
        assertTrue(menu.getCarried().is(Items.CRAFTING_TABLE));
        assertTrue(term.grid().getStackInSlot(4).is(Items.OAK_PLANKS), "refilled from the network");
        menu.setCarried(ItemStack.EMPTY);

        menu.clearGrid();
        // The arcane recipe shows no result until ARCANETERM research is complete, even with 1500
        // of each primal in the wand.
        actRecipe();
        term.wand().setItemDirect(0, wand(1500));
        menu.broadcastChanges();
        assertTrue(menu.getSlot(res).getItem().isEmpty(), "not researched");
        ResearchProgress.complete(w.player.getPersistentData(), ThEResearch.ARCANETERM);
        menu.broadcastChanges();
        menu.clicked(res, 0, ClickType.PICKUP, w.player);
        assertTrue(menu.getCarried().is(ThaumicEnergistics.ARCANE_CRAFTING_TERMINAL.get()));
        // One craft takes 1000 centivis from each primal. The 500 left is five vis, too little for
        // a second craft.
        for (var a : Aspect.getPrimalAspects()) assertEquals(500, WandData.get(term.wand().getStackInSlot(0), a));
        actRecipe();
        menu.broadcastChanges();
        assertTrue(menu.getSlot(res).getItem().isEmpty(), "5 vis left cannot pay 10");
        // A staff built with the same gold cap is refused by the wand slot.
        var staff = WandParts.make(WandParts.CAPS.get("gold"), WandParts.RODDEFS.get("greatwood_staff"));
        assertFalse(menu.getSlot(slot(menu, ArcaneTermMenu.WAND)).mayPlace(staff), "no staff in the wand slot");
    }

    @Test
    void shiftClickCraftsRepeatedlyAndTheGridAndArmourActions() {
        var menu = open();
        planks(0, 1, 3, 4);
        // Four planks in the grid plus eight in the network make twelve, enough for three crafting
        // tables from one shift-click. The grid is empty afterwards.
        items.insert(AEItemKey.of(Items.OAK_PLANKS), 8, Actionable.MODULATE, null);
        menu.broadcastChanges();
        menu.clicked(slot(menu, ArcaneTermMenu.RESULT), 0, ClickType.QUICK_MOVE, w.player);
        assertEquals(3, w.player.getInventory().countItem(Items.CRAFTING_TABLE));
        assertTrue(menu.gridItems().stream().allMatch(ItemStack::isEmpty));

        planks(2, 7);
        // Clearing sends the two planks back to the cell, which held none after the crafts, so it
        // now counts exactly 2.
        menu.clearGrid();
        assertTrue(menu.gridItems().stream().allMatch(ItemStack::isEmpty));
        assertEquals(2, items.getAvailableStacks().get(AEItemKey.of(Items.OAK_PLANKS)));

        // Terminal armour slot 0 pairs with the head slot, so swapArmor exchanges the goggles and
        // the diamond.
        term.armor().setItemDirect(0, item("tc4modern:goggles"));
        w.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.DIAMOND));
        menu.swapArmor(); // the button's client action, sent to the server's menu
        assertTrue(w.player.getItemBySlot(EquipmentSlot.HEAD).is(item("tc4modern:goggles").getItem()));
        assertTrue(term.armor().getStackInSlot(0).is(Items.DIAMOND));
    }

    @Test
    void aWrenchedTerminalDropsItsGridWandAndArmour() {
        planks(4);
        var wand = wand(10);
        term.wand().setItemDirect(0, wand);
        term.armor().setItemDirect(0, item("tc4modern:goggles"));
        // A sneaking certus wrench use, routed through AE2's WrenchHook, removes the part. Its
        // grid, wand and armour contents are checked among the item entities within one block of
        // POS.
        w.player.setShiftKeyDown(true);
        w.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AEItems.CERTUS_QUARTZ_WRENCH.asItem()));
        WrenchHook.onPlayerUseBlock(w.player, w.level, InteractionHand.MAIN_HAND, new BlockHitResult(POS.getCenter(), Direction.NORTH, POS, false));
        var drops = w.level.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(1)).stream().map(ItemEntity::getItem).toList();
        for (var dropped : List.of(Items.OAK_PLANKS, wand.getItem(), TestWorld.item("tc4modern:goggles")))
            assertTrue(drops.stream().anyMatch(s -> s.is(dropped)), dropped.toString());
    }

    @Test
    void aMemoryCardLinksAVisInterfaceWhoseVisChargesTheWandAndAllIsSaved() {
        w.visSource(VI, 64);
        var card = new ItemStack(AEItems.MEMORY_CARD);
        // The card is used first on the vis source and then on the terminal's face, which links
        // the two.
        w.useOn(card, VI, Direction.UP, true);
        w.useOn(card, POS, Direction.NORTH, false);
        assertTrue(term.hasVisSource());
        term.wand().setItemDirect(0, wand(0));
        // Forty ticks charge an empty wand to 64 of each primal from the linked source.
        w.tick(40);
        for (var a : Aspect.getPrimalAspects()) assertEquals(64, WandData.get(term.wand().getStackInSlot(0), a), a.getTag());

        planks(5);
        term.armor().setItemDirect(3, item("tc4modern:goggles"));
        // The part is rebuilt at POS from saved data, and the grid, the wand's vis, armour slot 3
        // and the vis link all come back.
        var loaded = (ArcaneCraftingTerminalPart) w.<IPartHost>reload(POS).getPart(Direction.NORTH);
        assertTrue(loaded.grid().getStackInSlot(5).is(Items.OAK_PLANKS));
        assertEquals(64, WandData.get(loaded.wand().getStackInSlot(0), Aspect.FIRE));
        assertFalse(loaded.armor().getStackInSlot(3).isEmpty());
        assertTrue(loaded.hasVisSource());

        w.useOn(new ItemStack(AEItems.MEMORY_CARD), POS, Direction.NORTH, false);
        assertFalse(loaded.hasVisSource(), "a blank card unlinks");
    }

    @Test
    void theScreenBuildsFromTheAe2StyleAndShowsTheVisCosts() {
        var menu = open();
        var client = w.client(menu);
        var mc = Minecraft.getInstance();
        // The screen is given a client level on the Minecraft instance before it is built.
        mc.level = new ClientLevel();
        ArcaneTermScreen screen = w.screen(client);
        // The terminal style's frame with three item rows: header 17 + 3 x 18 + bottom 172 = 243 high.
        var grid = client.getSlot(slot(client, SlotSemantics.CRAFTING_GRID) + 4);
        var wandSlot = client.getSlot(slot(client, ArcaneTermMenu.WAND));
        var result = client.getSlot(slot(client, ArcaneTermMenu.RESULT));
        // The grid's centre slot, four past the first grid slot, sits at 44, 104, one slot right
        // and down from 26, 86. The wand slot is at 98, 86 on the same height as the top row, and
        // the result is at 98, 122.
        assertEquals(List.of(26 + 18, 243 - 157 + 18, 98, 243 - 157, 98, 243 - 121),
                List.of(grid.x, grid.y, wandSlot.x, wandSlot.y, result.x, result.y), "placed by the style");
        ResearchProgress.complete(w.player.getPersistentData(), ThEResearch.ARCANETERM);
        ThaumometerItem.sync(w.player, "");
        actRecipe();
        var wand = wand(999); // enough for all but aer
        // Five primals reach 1000 centivis, but aer stays at 999, one short of the 10 vis the
        // recipe asks for.
        for (var a : Aspect.getPrimalAspects()) if (a != Aspect.AIR) WandData.add(wand, a, 1, true);
        term.wand().setItemDirect(0, wand);
        // Each cost entry holds the primal's index in getPrimalAspects, the cost of 10 vis, and 1
        // or 0 for whether the wand can pay it, so only aer reads 0.
        var costs = screen.costs();
        assertEquals(6, costs.size());
        for (float[] c : costs) {
            assertEquals(10f, c[1]);
            assertEquals(Aspect.getPrimalAspects().get((int) c[0]) == Aspect.AIR ? 0f : 1f, c[2]);
        }
        screen.render(new GuiGraphics(), 0, 0, 0);
        // The client level gets the plank recipe too, so after the grid is cleared and refilled
        // the screen sees a plain crafting recipe with no vis cost.
        mc.level.getRecipeManager().replaceRecipes(RECIPES);
        menu.clearGrid();
        planks(0, 1, 3, 4);
        assertTrue(screen.costs().isEmpty(), "a plain crafting recipe costs no vis");
    }
}
