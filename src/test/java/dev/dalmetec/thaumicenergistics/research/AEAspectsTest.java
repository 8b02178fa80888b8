package dev.dalmetec.thaumicenergistics.research;

import static org.junit.jupiter.api.Assertions.*;

import dev.dalmetec.tc4modern.RecipeAspects;
import dev.dalmetec.thaumicenergistics.TestWorld;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.me.EssentiaStorageType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.ItemLike;
import org.junit.jupiter.api.Test;

/** AEAspects.register, run by common setup: fixed tags for AE2's base items, recipe-derived ones for the rest. */
class AEAspectsTest {
    final TestWorld w = new TestWorld();
    final List<RecipeHolder<?>> recipes = new ArrayList<>();

    static ItemLike ae2(String path) { return TestWorld.item("ae2:" + path); }

    Map<String, Integer> aspects(ItemLike item) { return RecipeAspects.get(new ItemStack(item), w.level); }

    /** A one-row crafting recipe, as AE2's data would load it. */
    void recipe(String output, String... inputs) {
        var ings = NonNullList.<Ingredient>create();
        for (String in : inputs) ings.add(Ingredient.of(ae2(in)));
        recipes.add(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("ae2", output),
                new ShapedRecipe(inputs.length, 1, ings, new ItemStack(ae2(output)))));
    }

    @Test
    void baseItemsHaveFixedTagsAndEssentiaCellsBuildOnTheItemCell() {
        recipe("item_storage_cell_1k", "fluix_crystal", "charged_certus_quartz_crystal", "facade", "processing_pattern");
        w.level.getRecipeManager().replaceRecipes(recipes);
        assertEquals(Map.of("vitreus", 2, "potentia", 6), aspects(ae2("fluix_crystal")));
        // ingredients merge by the highest amount of each aspect (potentia 6 and 4 give 6)
        assertEquals(Map.of("vitreus", 2, "potentia", 6, "metallum", 1, "fabrico", 3, "cognitio", 3),
                aspects(ae2("item_storage_cell_1k")));
        // five aspects: the weakest goes, then praecantatio 3 and auram 5 come in
        assertEquals(Map.of("vitreus", 2, "potentia", 6, "fabrico", 3, "cognitio", 3, "praecantatio", 3, "auram", 5),
                aspects(ThaumicEnergistics.CELLS.get(EssentiaStorageType.TYPE_64K).get()));
        assertEquals(Map.of(), aspects(ThaumicEnergistics.CELLS.get(EssentiaStorageType.CREATIVE).get()));
    }

    @Test
    void derivedItemsGetTheirBonusesTheSixStrongestOrAFallback() {
        recipe("interface", "fluix_crystal");
        recipe("logic_processor", "charged_certus_quartz_crystal", "facade");
        recipe("molecular_assembler", "me_p2p_tunnel");
        w.level.getRecipeManager().replaceRecipes(recipes);
        assertEquals(Map.of("vitreus", 2, "potentia", 6, "permutatio", 6), aspects(ae2("interface")));
        // processors lose the ingredients' metallum before their bonus adds metallum 1
        assertEquals(Map.of("vitreus", 2, "potentia", 4, "cognitio", 3, "metallum", 1), aspects(ae2("logic_processor")));
        // tunnel (6 aspects) + bonus (4): amounts add up, only the six strongest stay
        var assembler = aspects(ae2("molecular_assembler"));
        assertEquals(6, assembler.size());
        assertEquals(List.of(12, 6, 5), List.of(assembler.get("potentia"), assembler.get("metallum"), assembler.get("vitreus")));
        assertFalse(assembler.containsKey("machina"));
        // no recipe and no designed tags: machina 1 + vitreus 1
        assertEquals(Map.of("machina", 1, "vitreus", 1), aspects(ae2("formation_core")));
        assertEquals(Map.of(), aspects(TestWorld.item("minecraft:stone")));
    }
}
