/*
 * Tests the JEI plugin by handing its two registration calls to anonymous objects that record each
 * transfer handler and catalyst stack by recipe type. The constructor then places an arcane
 * crafting terminal part and opens its server menu and a client copy. Each test runs a recorded
 * handler through transfer against the client menu and checks the server menu's grid, the player's
 * inventory and the network cell. A null result from the handler means the move was made; a
 * non-null one means it was refused and nothing moved.
 */
package dev.dalmetec.thaumicenergistics.client.jei;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.cells.StorageCell;
import appeng.core.definitions.AEItems;
import dev.dalmetec.tc4modern.TC4JeiPlugin;
import dev.dalmetec.thaumicenergistics.*;
import dev.dalmetec.thaumicenergistics.menu.ArcaneTermMenu;
import java.util.*;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import net.minecraft.core.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.*;
import net.minecraft.world.item.crafting.*;
import org.junit.jupiter.api.Test;

/** JEI calls the plugin's registrations, then moves a shown recipe into the open arcane terminal. */
class ThEJeiPluginTest {
    /**
     * One position serves both for placing the part and for opening it, so the menu binds to that
     * part.
     */
    static final BlockPos POS = new BlockPos(0, 64, 0);
    final TestWorld w = new TestWorld();
    /**
     * Ingredients are inserted into this cell, and grid slots the recipe does not use are emptied
     * back into it.
     */
    final StorageCell items = w.mount(AEItems.ITEM_CELL_4K);
    /**
     * Filled by the registration callback and keyed by the recipe type of each handler; a second
     * handler for the same type would replace the first.
     */
    final Map<RecipeType<?>, IRecipeTransferHandler<?, ?>> handlers = new HashMap<>();
    /**
     * Filled by the catalyst callback: every type passed in one call maps to the same stack.
     */
    final Map<RecipeType<?>, ItemStack> catalysts = new HashMap<>();
    ArcaneTermMenu server, client;

    ThEJeiPluginTest() {
        var plugin = new ThEJeiPlugin();
        plugin.registerRecipeTransferHandlers(new IRecipeTransferRegistration() {
            // Wraps a tooltip in an error object whose single method returns that tooltip; the
            // tests only check whether such an error comes back.
            @Override public IRecipeTransferHandlerHelper getTransferHelper() { return tip -> () -> tip; }
            @Override public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferHandler<C, R> h, RecipeType<R> t) { handlers.put(t, h); }
        });
        plugin.registerRecipeCatalysts((stack, types) -> { for (var t : types) catalysts.put(t, stack); });
        w.part(ThaumicEnergistics.ARCANE_CRAFTING_TERMINAL.get(), POS, Direction.NORTH);
        server = w.open(POS, Direction.NORTH);
        // The handler is given this client copy, while the assertions read the server menu.
        client = w.client(server);
    }

    @SuppressWarnings("unchecked")
    <R> Object transfer(RecipeType<R> type, R recipe) {
        // Broadcasts the client menu's changes before each call; the two flags at the end are
        // always false and true here.
        client.broadcastChanges();
        return ((IRecipeTransferHandler<ArcaneTermMenu, R>) handlers.get(type)).transferRecipe(client, recipe, w.player, false, true);
    }

    /**
     * Looks the item up by its namespaced id through TestWorld and wraps a single one of it.
     */
    static ItemStack item(String id) { return new ItemStack(TestWorld.item(id)); }

    @Test
    void registrationAddsTransferAndCatalystsAndATransferFillsTheGrid() {
        // Both the arcane type and vanilla crafting must map to a handler for ArcaneTermMenu and
        // have the terminal item as catalyst.
        for (var t : List.of(TC4JeiPlugin.ARCANE, RecipeTypes.CRAFTING)) {
            assertSame(ArcaneTermMenu.class, handlers.get(t).getContainerClass());
            assertTrue(catalysts.get(t).is(ThaumicEnergistics.ARCANE_CRAFTING_TERMINAL.get()));
        }
        var recipe = TestWorld.arcane("ThEArcaneCraftingTerminal");
        // The terminal ingredient sits in inventory slot 3, so the transfer has to draw from the
        // player's inventory as well as from the network.
        w.player.getInventory().setItem(3, item("ae2:terminal"));
        for (var id : List.of("tc4modern:arcane_workbench", "ae2:calculation_processor"))
            items.insert(AEItemKey.of(item(id)), 1, Actionable.MODULATE, null);
        // Slot 8 holds a diamond the recipe does not use; afterwards that slot is empty and the
        // cell holds exactly one diamond.
        server.getCraftingMatrix().setItemDirect(8, new ItemStack(Items.DIAMOND));
        assertNull(transfer(TC4JeiPlugin.ARCANE, recipe));
        var grid = server.gridItems();
        // The top row, slots 0 to 2, receives terminal, workbench and processor in that order.
        assertTrue(grid.get(0).is(AEItems.TERMINAL.asItem()) && grid.get(1).is(item("tc4modern:arcane_workbench").getItem())
                && grid.get(2).is(AEItems.CALCULATION_PROCESSOR.asItem()));
        assertTrue(w.player.getInventory().getItem(3).isEmpty());
        assertTrue(grid.get(8).isEmpty(), "slots outside the recipe are emptied into the network");
        assertEquals(1, items.getAvailableStacks().get(AEItemKey.of(Items.DIAMOND)));
    }

    @Test
    void vanillaRecipesTransferAndMissingIngredientsAreRefused() {
        var c = Ingredient.of(Items.COBBLESTONE);
        RecipeHolder<CraftingRecipe> furnace = new RecipeHolder<>(ResourceLocation.parse("furnace"),
                new ShapedRecipe(3, 3, NonNullList.of(Ingredient.EMPTY, c, c, c, c, Ingredient.EMPTY, c, c, c, c), new ItemStack(Items.FURNACE)));
        w.level.getRecipeManager().replaceRecipes(List.of(furnace));
        items.insert(AEItemKey.of(Items.COBBLESTONE), 7, Actionable.MODULATE, null);
        // The shape is eight cobblestone around an empty centre; with only 7 in the cell the
        // handler refuses, and the next line shows that a refusal moves nothing.
        assertNotNull(transfer(RecipeTypes.CRAFTING, furnace), "7 of 8");
        assertTrue(server.gridItems().stream().allMatch(ItemStack::isEmpty));
        // One cobblestone already in slot 0 brings the total to 7 + 1 = 8, which is enough.
        server.getCraftingMatrix().setItemDirect(0, new ItemStack(Items.COBBLESTONE));
        assertNull(transfer(RecipeTypes.CRAFTING, furnace), "the grid's own stock counts");
        // Cobblestone is expected in every slot except index 4, the centre.
        for (int i = 0; i < 9; i++) assertEquals(i != 4, server.gridItems().get(i).is(Items.COBBLESTONE), "slot " + i);
        // A furnace in one of the menu's slots shows that the result was worked out again after
        // the fill.
        assertTrue(server.slots.stream().anyMatch(s -> s.getItem().is(Items.FURNACE)), "the result shows");
    }

    @Test
    void aNarrowShapedRecipeLandsByItsWidth() {
        var p = Ingredient.of(Items.OAK_PLANKS);
        RecipeHolder<CraftingRecipe> table = new RecipeHolder<>(ResourceLocation.parse("crafting_table"),
                new ShapedRecipe(2, 2, NonNullList.of(Ingredient.EMPTY, p, p, p, p), new ItemStack(Items.CRAFTING_TABLE)));
        w.level.getRecipeManager().replaceRecipes(List.of(table));
        items.insert(AEItemKey.of(Items.OAK_PLANKS), 4, Actionable.MODULATE, null);
        assertNull(transfer(RecipeTypes.CRAFTING, table));
        // A 2 by 2 recipe lands in the top-left corner: i % 3 < 2 keeps columns 0 and 1, and i < 6
        // keeps rows 0 and 1, which leaves slots 0, 1, 3 and 4.
        for (int i = 0; i < 9; i++) assertEquals(i % 3 < 2 && i < 6, server.gridItems().get(i).is(Items.OAK_PLANKS), "slot " + i);
        assertTrue(server.slots.stream().anyMatch(s -> s.getItem().is(Items.CRAFTING_TABLE)), "the result shows");
    }
}
