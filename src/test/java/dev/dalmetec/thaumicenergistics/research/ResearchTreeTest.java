/*
 * Checks what ThEResearch.register leaves in Thaumcraft's research registry and in the recipe
 * tables after boot. It reads the global ResearchCategories, ArcaneRecipes, InfusionItemRecipes
 * and CrucibleRecipes state rather than calling register itself. The tests cover entry placement
 * and costs, parent links, and the pseudo stubs that mirror real entries from other tabs. They
 * also cover arcane, infusion and crucible recipes with their costs and research gates, and
 * tag-based ingredients. Finally, every text key must translate and every crafting page must name
 * a recipe file shipped in the mod's data.
 */
package dev.dalmetec.thaumicenergistics.research;

import static dev.dalmetec.thaumicenergistics.TestWorld.item;
import static org.junit.jupiter.api.Assertions.*;

import dev.dalmetec.tc4modern.ArcaneRecipes;
import dev.dalmetec.tc4modern.CrucibleRecipes;
import dev.dalmetec.tc4modern.InfusionItemRecipes;
import dev.dalmetec.tc4modern.api.TC4Addons;
import dev.dalmetec.thaumicenergistics.TestWorld;
import dev.dalmetec.thaumicenergistics.ThEResearch;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.me.EssentiaStorageType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.research.ResearchCategories;
import thaumcraft.api.research.ResearchItem;
import thaumcraft.api.research.ResearchPage.PageType;

/** ThEResearch.register, run by common setup at boot: the tab, its entries, the pseudo stubs and the recipes. */
class ResearchTreeTest {
    /**
     * Prefix of each stub key; stripping it gives the key of the real entry being mirrored.
     */
    static final String PSEUDO = "thaumicenergistics.Pseudo.";
    final TestWorld w = new TestWorld();

    /**
     * Compares the five values as one list so a mismatch shows all of them, with the key as the
     * failure message. Only the amount of the one aspect passed in is checked; other tags are
     * ignored.
     */
    static void entry(String key, int col, int row, int complexity, Aspect aspect, int amount) {
        ResearchItem r = ResearchCategories.getResearch(key);
        assertEquals(List.of(ThEResearch.TAB, col, row, complexity, amount),
                List.of(r.category, r.displayColumn, r.displayRow, r.getComplexity(), r.tags.getAmount(aspect)), key);
    }

    @Test
    void bootFillsTheTabWithTheAuditedEntries() {
        var tab = ResearchCategories.researchCategories.get(ThEResearch.TAB);
        assertNotNull(tab);
        entry(ThEResearch.STORAGE, 0, 2, 2, Aspect.VOID, 5);
        entry(ThEResearch.IO, -2, -2, 2, Aspect.MECHANISM, 5);
        assertTrue(ResearchCategories.getResearch(ThEResearch.BASIC).isAutoUnlock());
        assertTrue(List.of(ResearchCategories.getResearch(ThEResearch.IO).parents).contains(PSEUDO + "TUBEFILTER"));
        // mirrors are allowed by default: the infusion provider hangs off the mirror stub
        assertTrue(List.of(ResearchCategories.getResearch(ThEResearch.INFPROV).parents).contains(PSEUDO + "MIRROR"));

        int pseudos = 0;
        for (ResearchItem r : tab.research.values()) {
            // every parent an entry names is registered somewhere
            for (String p : r.parents == null ? new String[0] : r.parents)
                assertNotNull(ResearchCategories.getResearch(p), r.key + " -> " + p);
            if (!r.key.startsWith(PSEUDO)) continue;
            // a pseudo stub is a sibling of its real entry (once), shows its texts and pages and borrows its icon
            pseudos++;
            String realKey = r.key.substring(PSEUDO.length());
            ResearchItem real = ResearchCategories.getResearch(realKey);
            assertNotEquals(ThEResearch.TAB, real.category);
            // Counting to exactly 1 catches both a missing sibling link and a duplicated one.
            assertEquals(1, Collections.frequency(List.of(real.siblings), r.key), r.key);
            assertEquals(real.getName(), r.getName());
            assertEquals(real.getText(), r.getText());
            // assertSame: the stub holds the very pages object of its real entry.
            assertSame(real.getPages(), r.getPages());
            assertEquals(real.icon_resource, r.icon_resource);
            // The icon alias map sends each stub key to its real key.
            assertEquals(realKey, TC4Addons.RESEARCH_ICON_ALIASES.get(r.key));
        }
        // DISTILESSENTIA, WARDEDARCANA, MIRROR, INFUSION, VISPOWER, SCEPTRE, ALCHEMICALDUPLICATION,
        // FOCUSFIRE, COREUSE, COREGATHER, TUBEFILTER
        assertEquals(11, pseudos);
    }

    @Test
    void recipesAreRegisteredWithTheirCostsBehindTheirResearch() {
        // 1k component: E Q _ / Q P Q / _ Q E, either plain or charged certus in the Q slots
        var grid = new ArrayList<ItemStack>();
        // The nine characters fill the grid row by row, and a space is an empty slot. The Q at
        // index 1 is evaluated while the grid holds one stack, so it gets plain certus and the
        // other Qs charged certus, covering both allowed inputs in one grid.
        for (char c : "EQ QPQ QE".toCharArray())
            grid.add(c == ' ' ? ItemStack.EMPTY : new ItemStack(item(switch (c) {
                case 'E' -> "tc4modern:wisp_essence";
                case 'P' -> "ae2:logic_processor";
                default -> grid.size() == 1 ? "ae2:certus_quartz_crystal" : "ae2:charged_certus_quartz_crystal";
            })));
        var found = ArcaneRecipes.find(grid, Set.of(ThEResearch.STORAGE));
        assertTrue(found.output().is(ThaumicEnergistics.COMPONENTS.get(EssentiaStorageType.TYPE_1K).get()));
        // The component costs ignis 3 and ordo 1.
        assertEquals(List.of(3, 1), List.of(found.cost().getAmount(Aspect.FIRE), found.cost().getAmount(Aspect.ORDER)));
        // With no research known, the same grid finds nothing and find returns null.
        assertNull(ArcaneRecipes.find(grid, Set.of()));
        // shapeless level emitter, inputs in any order: 4 per craft for ignis 4
        var emitter = new ArrayList<>(Collections.nCopies(9, ItemStack.EMPTY));
        emitter.set(8, new ItemStack(item("ae2:calculation_processor")));
        emitter.set(0, new ItemStack(item("tc4modern:salis_mundus")));
        emitter.set(4, new ItemStack(item("minecraft:redstone_torch")));
        var e = ArcaneRecipes.find(emitter, Set.of(ThEResearch.ESSTERM));
        assertEquals(4, e.output().getCount());
        assertEquals(4, e.cost().getAmount(Aspect.FIRE));

        // Both providers are picked out of the full infusion list by their keys.
        InfusionItemRecipes.Recipe inf = null, ess = null;
        for (var r : InfusionItemRecipes.all()) {
            if (r.key().equals("ThEInfusionProvider")) inf = r;
            if (r.key().equals("ThEEssentiaProvider")) ess = r;
        }
        assertEquals(ThEResearch.INFPROV, inf.research());
        assertSame(ThaumicEnergistics.INFUSION_PROVIDER_ITEM.get(), inf.output().get());
        assertSame(item("ae2:interface"), inf.central().get());
        // Instability 4, machina 64 and eight components around the central interface.
        assertEquals(List.of(4, 64, 8), List.of(inf.instability(), inf.aspects().getAmount(Aspect.MECHANISM), inf.components().size()));
        assertSame(item("tc4modern:mirror_essentia"), inf.components().get(0).get());
        // the two providers share the base cost but not the list
        assertNotSame(ess.aspects(), inf.aspects());
        assertEquals(ess.aspects().getAmount(Aspect.MAGIC), inf.aspects().getAmount(Aspect.MAGIC));

        var gearbox = CrucibleRecipes.byKey().get("ThEThaumiumGearBox");
        // The iron gearbox is the catalyst, turned into the thaumium gearbox for metallum 16.
        assertTrue(gearbox.catalystMatches(new ItemStack(ThaumicEnergistics.IRON_GEARBOX_ITEM.get())));
        assertTrue(gearbox.getRecipeOutput().is(ThaumicEnergistics.THAUMIUM_GEARBOX_ITEM.get()));
        assertEquals(16, gearbox.aspects.getAmount(Aspect.METAL));
        var dupe = CrucibleRecipes.byKey().get("ThECertusDupe");
        assertTrue(dupe.getRecipeOutput().is(item("ae2:certus_quartz_crystal")));
        // The certus recipe yields 2 crystals for vitreus 4 and aqua 2.
        assertEquals(List.of(2, 4, 2), List.of(dupe.getRecipeOutput().getCount(), dupe.aspects.getAmount(Aspect.CRYSTAL), dupe.aspects.getAmount(Aspect.WATER)));
    }

    @Test
    void aMissingIngredientIdThrows() throws Exception {
        // item is a static ThEResearch method reached by reflection. invoke wraps whatever it
        // throws in InvocationTargetException, so the IllegalStateException and its message are
        // read from the cause.
        Method item = ThEResearch.class.getDeclaredMethod("item", String.class);
        item.setAccessible(true);
        var e = assertThrows(InvocationTargetException.class, () -> item.invoke(null, "ae2:no_such_item"));
        assertEquals("Missing ingredient ae2:no_such_item", assertInstanceOf(IllegalStateException.class, e.getCause()).getMessage());
    }

    @Test
    void everyTextKeyIsTranslatedAndEveryCraftingPageNamesAShippedRecipe() throws Exception {
        // Gathers the tab's name key, each real entry's name and text keys, and every non-empty
        // page text key.
        var keys = new ArrayList<>(List.of("tc.research_category." + ThEResearch.TAB));
        var recipes = new ArrayList<String>();
        for (ResearchItem r : ResearchCategories.researchCategories.get(ThEResearch.TAB).research.values()) {
            // a pseudo stub shows its real entry's texts, which Thaumcraft ships
            if (r.key.startsWith(PSEUDO)) continue;
            keys.addAll(List.of(r.getName(), r.getText()));
            for (var page : r.getPages()) {
                if (!page.text.isEmpty()) keys.add(page.text);
                // A crafting page's recipeKey can name several recipes separated by |, and each
                // counts toward the 14.
                if (page.type == PageType.NORMAL_CRAFTING) recipes.addAll(List.of(page.recipeKey.split("\\|")));
            }
        }
        // Component.translatable gives back the key itself when no translation exists, so a string
        // equal to its key means untranslated.
        for (String key : keys) assertNotEquals(key, Component.translatable(key).getString(), key);
        assertEquals(14, recipes.size());
        // Pulls the result item id out of a recipe's JSON text with a regex, without parsing. It
        // only matches when id comes first inside the result object.
        var result = Pattern.compile("\"result\"\\s*:\\s*\\{\\s*\"id\"\\s*:\\s*\"([^\"]+)\"");
        for (String id : recipes) {
            // The namespace before the colon is dropped, and the file is looked up under the mod's
            // recipe data folder on the test classpath.
            try (var in = getClass().getClassLoader().getResourceAsStream("data/thaumicenergistics/recipe/" + id.substring(id.indexOf(':') + 1) + ".json")) {
                assertNotNull(in, id);
                var m = result.matcher(new String(in.readAllBytes()));
                assertTrue(m.find(), id);
                // A recipe id ending in _from_component produces the item named without that
                // suffix; any other id names its own output.
                assertEquals(id.replace("_from_component", ""), m.group(1));
                // The result id must also resolve to a real item, not air.
                assertNotSame(Items.AIR, item(m.group(1)));
            }
        }
    }

    /**
     * Each character of rows becomes one stack of the id it maps to. There is no empty-slot case,
     * so every character used needs an entry in ids.
     */
    static List<ItemStack> grid(String rows, Map<Character, String> ids) {
        var grid = new ArrayList<ItemStack>();
        for (char c : rows.toCharArray()) grid.add(new ItemStack(item(ids.get(c))));
        return grid;
    }

    @Test
    void tagIngredientsMatchTheItemsTheTagFilesList() {
        // c:gears/iron is the mod's own tag file
        var gearbox = ArcaneRecipes.find(grid("SGSGGGSGS", Map.of('S', "minecraft:cobblestone", 'G', "thaumicenergistics:iron_gear")),
                Set.of(ThEResearch.IRONGEARBOX));
        assertTrue(gearbox.output().is(ThaumicEnergistics.IRON_GEARBOX_ITEM.get()));
        // c:gems/quartz, from the stand-ins' tag files
        var focus = ArcaneRecipes.find(grid("ANFNWNFNA", Map.of('A', "tc4modern:air_shard", 'F', "tc4modern:fire_shard",
                'N', "minecraft:quartz", 'W', "ae2:certus_quartz_wrench")), Set.of(ThEResearch.FOCUSWRENCH));
        // The quartz slots take vanilla quartz through the gem tag, and the recipe still yields
        // the wrench focus.
        assertTrue(focus.output().is(ThaumicEnergistics.FOCUS_AEWRENCH.get()));
    }
}
