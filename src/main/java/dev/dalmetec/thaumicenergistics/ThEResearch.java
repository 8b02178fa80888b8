/*
 * Builds the research tab for the add-on and fills it with research entries, each carrying text
 * pages and recipe pages. register drives everything in one pass: it registers the category and
 * root entry, then for each topic first builds arcane, infusion or crucible recipes through the
 * helpers, which return recipe keys, and then creates a ResearchItem whose pages point at those
 * keys. pseudo places hidden stubs of existing research in this tab so they can serve as parents,
 * and Pseudo shows the real entry's name, text and pages. Item ids are resolved while recipes are
 * built, so a bad id stops registration with an exception.
 */
package dev.dalmetec.thaumicenergistics;

import dev.dalmetec.tc4modern.ArcaneRecipes;
import dev.dalmetec.tc4modern.InfusionItemRecipes;
import dev.dalmetec.tc4modern.WarpConfig;
import dev.dalmetec.tc4modern.api.TC4Addons;
import dev.dalmetec.thaumicenergistics.me.EssentiaStorageType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.ArcanePattern;
import thaumcraft.api.crafting.CrucibleRecipe;
import thaumcraft.api.research.ResearchCategories;
import thaumcraft.api.research.ResearchItem;
import thaumcraft.api.research.ResearchPage;
import thaumcraft.api.research.ResearchPage.PageType;
import thaumcraft.common.config.ConfigResearchData;

/**
 * Research tree registration for ThaumicEnergistics. Every ResearchItem /
 * pseudo pointer is registered from here, crafting pages hang off the same
 * items, and the supporting arcane / infusion / crafting recipes are built
 * through tiny helpers so the whole tree reads as a handful of compact calls.
 *
 * Ingredients are looked up by item id; a missing item throws immediately.
 */
public final class ThEResearch {
	/**
	 * Holds only static members; the private constructor blocks instances.
	 */
	private ThEResearch() {
	}

	/**
	 * Category key shared by registerCategory, every ResearchItem below and both Pseudo
	 * constructors, so all entries land in one tab.
	 */
	public static final String TAB = "thaumicenergistics";

	// Research keys, language keys and the key helpers.
	public static final String BASIC = key("RESEARCH");
	/**
	 * Each constant goes through key, e.g. CORES becomes "thaumicenergistics.TECORES"; these
	 * strings are the research keys passed to recipes, parents and ResearchItem.
	 */
	public static final String CORES = key("CORES");
	public static final String STORAGE = key("STORAGE");
	public static final String ESSTERM = key("ESSTERM");
	public static final String IO = key("IO");
	public static final String ARCANETERM = key("ARCANETERM");
	public static final String VISINT = key("VISINT");
	public static final String ESSPROV = key("ESSPROV");
	public static final String INFPROV = key("INFPROV");
	/**
	 * The constant name can differ from the suffix: ASSEMBLER holds key("ARCANEASSEMBLER"), and
	 * the page() calls for it below pass the long suffix, so both spell the same name.
	 */
	public static final String ASSEMBLER = key("ARCANEASSEMBLER");
	public static final String INSCRIBER = key("KNOWLEDGEINSCRIBER");
	public static final String DPE = key("DISTILLATIONPATTERNENCODER");
	public static final String CERTUSDUPE = key("CERTUSDUPE");
	public static final String FOCUSWRENCH = key("FOCUSWRENCH");
	public static final String ESSVIBCMBR = key("ESSVIBCMBR");
	public static final String IRONGEARBOX = key("IRONGEARBOX");
	public static final String THAUMGBOX = key("THAUMGBOX");
	public static final String GOLEMWIFI = key("GOLEMWIFIBACKPACK");

	/**
	 * Prefixes a research name, e.g. "IO" gives "thaumicenergistics.TEIO".
	 */
	static String key(String name) {
		return "thaumicenergistics.TE" + name;
	}

	/**
	 * Builds a page text key from a name and an index, which starts at 1 in every call below, e.g.
	 * page("STORAGE", 2) gives "thaumicenergistics.research_page.TESTORAGE.2".
	 */
	static String page(String name, int index) {
		return "thaumicenergistics.research_page.TE" + name + "." + index;
	}

	/**
	 * The item registry returns air for an unknown id, so air is turned into an
	 * IllegalStateException naming the id, and registration stops at the first bad ingredient.
	 */
	static Item item(String id) {
		Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
		if (item == Items.AIR) {
			throw new IllegalStateException("Missing ingredient " + id);
		}
		return item;
	}

	// Item ids are resolved eagerly, so registration fails fast on a typo.
	static Ingredient of(String... ids) {
		// Each id becomes a one-item stack; Ingredient.of over several stacks matches any of them,
		// as with the certus and charged certus pair used for quartzGroup.
		var items = new ItemStack[ids.length];
		for (int i = 0; i < ids.length; i++) {
			items[i] = new ItemStack(item(ids[i]));
		}
		return Ingredient.of(items);
	}

	/**
	 * Builds an item tag ingredient; unlike the id overload nothing is looked up here, so an
	 * unknown tag id does not throw at this point.
	 */
	static Ingredient tag(String id) {
		return Ingredient.of(net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM, ResourceLocation.parse(id)));
	}

	/**
	 * Overload for an item already in hand, such as a registered item from ThaumicEnergistics, so
	 * no registry lookup or air check happens.
	 */
	static Ingredient of(net.minecraft.world.item.Item item) {
		return Ingredient.of(item);
	}

	// Arcane recipes. Each helper registers an arcane-crafting recipe and
	// returns its key for use on a recipe page.
	// ---------------------------------------------------------------------------

	// Shaped grid; every literal space in `rows` is an empty slot.
	static String shaped(String key, String research, ItemStack output, AspectList cost, String[] rows,
						 Map<Character, Ingredient> keys) {
		// Width comes from the first row only, so every row must have the same length for the
		// row-major list below to match width and height; e.g. {"JDJ", "IFI"} gives width 3,
		// height 2 and six slots.
		int height = rows.length;
		int width = rows[0].length();
		var ingredients = new ArrayList<Ingredient>();
		var predicates = new ArrayList<Predicate<ItemStack>>();
		for (String row : rows) {
			for (char c : row.toCharArray()) {
				// A blank maps to Ingredient.EMPTY; any other character must have an entry in
				// keys, otherwise ing is null and the bound ing::test on the next line throws
				// NullPointerException.
				Ingredient ing = c == ' ' ? Ingredient.EMPTY : keys.get(c);
				ingredients.add(ing);
				// Predicates stay parallel to ingredients, with null marking an empty slot; this
				// list is passed as it is, while ingredients go through List.copyOf, which rejects
				// null elements.
				predicates.add(c == ' ' ? null : ing::test);
			}
		}
		// The same research key, width and height go to both the entry and its ArcanePattern, so
		// the stored ingredient list and the matching pattern describe one grid.
		TC4Addons.addArcaneRecipe(new ArcaneRecipes.Entry(key, research, width, height, List.copyOf(ingredients),
			output, cost, new ArcanePattern(research, width, height, predicates)));
		return key;
	}

	// Arcane recipe laid out in a 3-wide shapeless grid.
	static String shapeless(String key, String research, ItemStack output, AspectList cost, Ingredient... inputs) {
		// Rounds up to whole rows of three: five inputs give (5 + 2) / 3 = 2 rows, three give 1,
		// and zero give 0 rows with empty lists.
		int height = (inputs.length + 2) / 3;
		var ingredients = new ArrayList<Ingredient>();
		var predicates = new ArrayList<Predicate<ItemStack>>();
		// Fills every slot of the last row; slots past the inputs get Ingredient.EMPTY and a null
		// predicate, e.g. five inputs leave slot index 5 empty.
		for (int i = 0; i < height * 3; i++) {
			Ingredient ing = i < inputs.length ? inputs[i] : Ingredient.EMPTY;
			ingredients.add(ing);
			predicates.add(i < inputs.length ? ing::test : null);
		}
		// Width is fixed at 3 to match the loop above; setShapeless(true) on the pattern is what
		// sets this apart from the shaped helper for the same slots.
		TC4Addons.addArcaneRecipe(new ArcaneRecipes.Entry(key, research, 3, height, List.copyOf(ingredients), output, cost,
			new ArcanePattern(research, 3, height, predicates).setShapeless(true)));
		return key;
	}

	// Infusion recipe with the central item and the surrounding components given by item id.
	static String infusion(String key, String research, ItemLike output, int instability, AspectList aspects,
						   String central, String... components) {
		// Each component id is resolved now and the lambda captures the resolved Item, so a bad id
		// throws here and the suppliers never look anything up; repeated ids such as the two
		// salis_mundus entries stay as separate parts in their given order.
		var parts = new ArrayList<Supplier<Item>>();
		for (String c : components) {
			Item it = item(c);
			parts.add(() -> it);
		}
		// The central item is resolved after the components, so when both are bad the exception
		// names the first bad component.
		Item centre = item(central);
		// The output goes in as output::asItem and is read through its ItemLike only when the
		// supplier is called, while centre and parts are already fixed Items.
		TC4Addons.addInfusionRecipe(new InfusionItemRecipes.Recipe(key, research, output::asItem, instability, aspects,
			() -> centre, List.copyOf(parts)));
		return key;
	}

	/**
	 * Shortcut for a single-key INFUSION_CRAFTING page; each call below passes a key returned by
	 * infusion.
	 */
	static ResearchPage infusionPage(String key) {
		return recipe(PageType.INFUSION_CRAFTING, key);
	}

	// -----------------------------------------------------------------------
	// Pages. recipe pages carry the recipe key(s) directly; text pages translate
	// their own key.
	// -----------------------------------------------------------------------

	static ResearchPage text(String key) {
		// Used with page() output and, for the golem entry, with the prefix plus a page name.
		return new ResearchPage(key);
	}

	// Several recipe keys are joined with '|'.
	static ResearchPage recipe(PageType type, String... keys) {
		// Starts from a page with an empty key and then sets type and recipeKey directly; e.g.
		// arcane(comp4, comp16, comp64) stores
		// "ThEStorageComponent4k|ThEStorageComponent16k|ThEStorageComponent64k" on one page.
		ResearchPage page = new ResearchPage("");
		page.type = type;
		page.recipeKey = String.join("|", keys);
		return page;
	}

	/**
	 * Every key passed here below is one returned by shaped or shapeless.
	 */
	static ResearchPage arcane(String... keys) {
		return recipe(PageType.ARCANE_CRAFTING, keys);
	}

	// Crafting recipe ids in the thaumicenergistics namespace.
	static ResearchPage crafting(String... ids) {
		// Adds the namespace to each id, e.g. "essentia_cell_casing" becomes
		// "thaumicenergistics:essentia_cell_casing", before joining through recipe; these pages
		// name crafting recipes by id only, and no crafting recipe is built in this class.
		String[] keys = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			keys[i] = "thaumicenergistics:" + ids[i];
		}
		return recipe(PageType.NORMAL_CRAFTING, keys);
	}

	/**
	 * A stack of one; the level emitter recipe builds its own stack of 4 instead.
	 */
	static ItemStack stack(ItemLike item) {
		return new ItemStack(item);
	}

	// Places a hidden stub of an existing research in this tab and links it as
	// a sibling of the real one.
	static void pseudo(String realKey, int column, int row) {
		// Nothing to mirror if the real research is not registered.
		ResearchItem real = ResearchCategories.getResearch(realKey);
		// In that case neither the real entry's siblings nor the icon alias are touched.
		if (real == null) {
			return;
		}
		// Stub keys follow this fixed pattern, which register() repeats by hand as parent strings,
		// e.g. "thaumicenergistics.Pseudo.FOCUSFIRE" for FOCUSFIRE.
		String key = "thaumicenergistics.Pseudo." + realKey;
		// Uses the real entry's item icon when it has one, otherwise its resource icon, picking
		// the matching Pseudo constructor.
		Pseudo pseudo = real.icon_item != null
			? new Pseudo(key, real, column, row, real.icon_item)
			: new Pseudo(key, real, column, row, real.icon_resource);
		pseudo.setStub().setHidden();
		// Copies the existing siblings into a list, appends the stub key and writes a new array
		// back, so earlier siblings of the real research are kept; a null array counts as none.
		var siblings = new ArrayList<String>();
		if (real.siblings != null) {
			siblings.addAll(List.of(real.siblings));
		}
		siblings.add(key);
		real.setSiblings(siblings.toArray(String[]::new));
		// The stub is registered only after the real entry already lists it as a sibling; then an
		// alias from the stub key to the real key is recorded through TC4Addons.
		pseudo.registerResearchItem();
		TC4Addons.registerResearchIconAlias(key, realKey);
	}

	// Stub research that shows the name, text and pages of the real research.
	static final class Pseudo extends ResearchItem {
		/**
		 * The mirrored entry; the overrides below read it on every call, so they return whatever
		 * the real entry returns at that moment.
		 */
		final ResearchItem real;

		/**
		 * Stubs get an empty aspect list and the value 1 in the argument before the icon, and
		 * always sit in TAB at the given column and row.
		 */
		Pseudo(String key, ResearchItem real, int column, int row, ItemStack icon) {
			super(key, TAB, new AspectList(), column, row, 1, icon);
			this.real = real;
		}

		/**
		 * Same as the item-icon constructor, for a real entry that has only a resource icon.
		 */
		Pseudo(String key, ResearchItem real, int column, int row, ResourceLocation icon) {
			super(key, TAB, new AspectList(), column, row, 1, icon);
			this.real = real;
		}

		/**
		 * Name, text and pages all come from the real entry, so the stub shows the same content as
		 * the research it mirrors.
		 */
		@Override
		public String getName() {
			return this.real.getName();
		}

		@Override
		public String getText() {
			return this.real.getText();
		}

		@Override
		public ResearchPage[] getPages() {
			return this.real.getPages();
		}
	}

	/**
	 * Runs everything in order: research data init, the category, the root, then each topic with
	 * its recipes first and its ResearchItem second, because each ResearchItem's pages need the
	 * keys the helpers return.
	 */
	public static void register() {
		// Runs before any pseudo call, since pseudo finds the real research through
		// ResearchCategories.getResearch and registers nothing for a key it cannot find.
		ConfigResearchData.init();

		// --- Category
		ResourceLocation tabIcon = ThaumicEnergistics.id("textures/research/tab_icon.png");
		// The tab icon texture is also the root research icon below.
		ResearchCategories.registerCategory(TAB, tabIcon,
			ThaumicEnergistics.id("textures/research/research_background.png"));

		// --- RESEARCH (root)
		new ResearchItem(BASIC, TAB, new AspectList(), 0, 0, 0, tabIcon)
			.setPages(text(page("RESEARCH", 1)))
			.setRound()
			.setAutoUnlock()
			.registerResearchItem();

		// ---------------- S I M P L E   D I S T I L L A T I O N ----------
		pseudo("DISTILESSENTIA", -2, 0);

		// warded arcana stub only when warded stone is enabled
		if (WarpConfig.wardedStone()) {
			// The STORAGE parents further down add the WARDEDARCANA stub key under this same flag,
			// so the two checks must stay in step.
			pseudo("WARDEDARCANA", 1, 2);
		}
		// Spells out the key that pseudo("DISTILESSENTIA", ...) builds, for use as a visible
		// parent of CORES and STORAGE.
		String distil = "thaumicenergistics.Pseudo.DISTILESSENTIA";

		// -----------------------     C  O  R  E  S     ----------------------
		String cc, dc;
		// Both cores are registered under CORES and their keys feed that entry's arcane pages;
		// five inputs give a 3-wide, 2-row grid with one empty slot.
		cc = shapeless("ThECoalescenceCore", CORES, stack(ThaumicEnergistics.COALESCENCE_CORE.get()),
			new AspectList().add(Aspect.WATER, 2).add(Aspect.ORDER, 2),
			of("tc4modern:quicksilver_drop"), of("tc4modern:quicksilver_drop"), of("tc4modern:quicksilver_drop"),
			of("tc4modern:order_shard"), of("ae2:formation_core"));
		dc = shapeless("ThEDiffusionCore", CORES, stack(ThaumicEnergistics.DIFFUSION_CORE.get()),
			new AspectList().add(Aspect.WATER, 2).add(Aspect.ENTROPY, 2),
			of("tc4modern:quicksilver_drop"), of("tc4modern:quicksilver_drop"), of("tc4modern:quicksilver_drop"),
			of("tc4modern:entropy_shard"), of("ae2:annihilation_core"));
		// Visible parents are the root and the distillation stub, while the real DISTILESSENTIA
		// key goes through setParentsHidden.
		new ResearchItem(CORES, TAB,
			new AspectList().add(Aspect.SLIME, 3).add(Aspect.MAGIC, 5).add(Aspect.MECHANISM, 5)
				.add(Aspect.EXCHANGE, 5),
			0, -2, 2, stack(ThaumicEnergistics.COALESCENCE_CORE.get()))
			.setPages(text(page("CORES", 1)), text(page("CORES", 2)), arcane(cc), arcane(dc))
			.setParents(BASIC, distil)
			.setParentsHidden("DISTILESSENTIA")
			.registerResearchItem();

		// -------------- S T O R A G E   C E L L   -----------------
		var components = ThaumicEnergistics.COMPONENTS;
		var cells = ThaumicEnergistics.CELLS;
		String comp1, comp4, comp16, comp64;
		// Matches either certus crystal; the ingredients declared here are shared by the four
		// component recipes.
		Ingredient quartzGroup = of("ae2:certus_quartz_crystal", "ae2:charged_certus_quartz_crystal");
		Ingredient essence = of("tc4modern:wisp_essence");
		Ingredient salis = of("tc4modern:salis_mundus");
		Ingredient quartzGlass = of("ae2:quartz_glass");
		// Each tier above 1k takes the tier below as a digit character: 4k uses '1' (1k), 16k uses
		// '4' (4k) and 64k uses '6' (16k), while the order cost doubles from 1 to 8.
		comp1 = shaped("ThEStorageComponent1k", STORAGE, stack(components.get(EssentiaStorageType.TYPE_1K).get()),
			new AspectList().add(Aspect.FIRE, 3).add(Aspect.ORDER, 1),
			new String[] {"EQ ", "QPQ", " QE"},
			Map.of('E', essence, 'Q', quartzGroup, 'P', of("ae2:logic_processor")));
		comp4 = shaped("ThEStorageComponent4k", STORAGE, stack(components.get(EssentiaStorageType.TYPE_4K).get()),
			new AspectList().add(Aspect.FIRE, 3).add(Aspect.ORDER, 2),
			new String[] {"EPE", "1G1", "E1E"},
			Map.of('E', essence, '1', of(components.get(EssentiaStorageType.TYPE_1K).get()),
				'P', of("ae2:calculation_processor"), 'G', quartzGlass));
		comp16 = shaped("ThEStorageComponent16k", STORAGE, stack(components.get(EssentiaStorageType.TYPE_16K).get()),
			new AspectList().add(Aspect.FIRE, 3).add(Aspect.ORDER, 4),
			new String[] {"SPE", "4G4", "E4S"},
			Map.of('E', essence, 'S', salis, '4', of(components.get(EssentiaStorageType.TYPE_4K).get()),
				'P', of("ae2:engineering_processor"), 'G', quartzGlass));
		comp64 = shaped("ThEStorageComponent64k", STORAGE, stack(components.get(EssentiaStorageType.TYPE_64K).get()),
			new AspectList().add(Aspect.FIRE, 3).add(Aspect.ORDER, 8),
			new String[] {"SPS", "6G6", "S6S"},
			Map.of('S', salis, '6', of(components.get(EssentiaStorageType.TYPE_16K).get()),
				'P', of("ae2:engineering_processor"), 'G', quartzGlass));
		// A mutable list so the warded stub can be appended when the flag is on; otherwise the
		// parents are just the root and the distillation stub.
		var storageParents = new ArrayList<String>(java.util.List.of(BASIC, distil));
		if (WarpConfig.wardedStone()) {
			storageParents.add("thaumicenergistics.Pseudo.WARDEDARCANA");
		}
		// The fourth page joins three keys, so one page carries the 4k, 16k and 64k component
		// recipes.
		new ResearchItem(STORAGE, TAB,
			new AspectList().add(Aspect.VOID, 5).add(Aspect.ENERGY, 5).add(Aspect.CRYSTAL, 3).add(Aspect.METAL, 3),
			0, 2, 2, stack(cells.get(EssentiaStorageType.TYPE_64K).get()))
			.setPages(text(page("STORAGE", 1)), text(page("STORAGE", 2)), arcane(comp1),
				arcane(comp4, comp16, comp64), crafting("essentia_cell_casing"),
				crafting("essentia_cell_1k", "essentia_cell_4k", "essentia_cell_16k", "essentia_cell_64k"),
				crafting("essentia_cell_1k_from_component", "essentia_cell_4k_from_component",
					"essentia_cell_16k_from_component", "essentia_cell_64k_from_component"),
				crafting("essentia_cell_workbench"))
			.setParents(storageParents.toArray(String[]::new))
			.setParentsHidden("DISTILESSENTIA")
			.registerResearchItem();

		// ------------   E S S E N T I A   T E R M I N A L  --------------
		String terminal, emitter;
		// The illuminated panel is taken as a tag, so any item in it fits, while both cores are
		// taken as the registered items.
		terminal = shapeless("ThEEssentiaTerminal", ESSTERM, stack(ThaumicEnergistics.ESSENTIA_TERMINAL.get()),
			new AspectList().add(Aspect.WATER, 5).add(Aspect.ORDER, 2).add(Aspect.FIRE, 1),
			tag("ae2:illuminated_panel"), of(ThaumicEnergistics.DIFFUSION_CORE.get()),
			of(ThaumicEnergistics.COALESCENCE_CORE.get()), of("ae2:logic_processor"), of("tc4modern:vis_filter"));
		// Yields 4 emitters per craft, built as an explicit stack rather than through stack().
		emitter = shapeless("ThEEssentiaLevelEmitter", ESSTERM, new ItemStack(ThaumicEnergistics.ESSENTIA_LEVEL_EMITTER.get(), 4),
			new AspectList().add(Aspect.FIRE, 4),
			of("ae2:calculation_processor"), of("minecraft:redstone_torch"), of("tc4modern:salis_mundus"));
		new ResearchItem(ESSTERM, TAB,
			new AspectList().add(Aspect.EXCHANGE, 5).add(Aspect.SENSES, 5).add(Aspect.ENERGY, 3)
				.add(Aspect.WATER, 3),
			-1, -4, 1, stack(ThaumicEnergistics.ESSENTIA_TERMINAL.get()))
			.setPages(text(page("ESSTERM", 1)), text(page("ESSTERM", 2)), arcane(terminal),
				crafting("wireless_essentia_terminal"),
				text(page("ESSTERM", 3)), arcane(emitter),
				text(page("ESSTERM", 4)), crafting("essentia_storage_monitor"),
				crafting("essentia_conversion_monitor"))
			.setParents(CORES)
			.setConcealed()
			.setSecondary()
			.registerResearchItem();

		// ---------------  A R C A N E   C R A F T I N G   T E R M I N A L  -----------------
		String act;
		// Three inputs fill a single row of the 3-wide shapeless grid.
		act = shapeless("ThEArcaneCraftingTerminal", ARCANETERM,
			stack(ThaumicEnergistics.ARCANE_CRAFTING_TERMINAL.get()),
			new AspectList().add(Aspect.AIR, 10).add(Aspect.EARTH, 10).add(Aspect.ENTROPY, 10)
				.add(Aspect.FIRE, 10).add(Aspect.ORDER, 10).add(Aspect.WATER, 10),
			of("ae2:terminal"), of("tc4modern:arcane_workbench"), of("ae2:calculation_processor"));
		new ResearchItem(ARCANETERM, TAB,
			new AspectList().add(Aspect.CRAFT, 5).add(Aspect.ENERGY, 3).add(Aspect.MECHANISM, 3)
				.add(Aspect.VOID, 3),
			2, -1, 1, stack(ThaumicEnergistics.ARCANE_CRAFTING_TERMINAL.get()))
			.setPages(text(page("ARCANETERM", 1)), arcane(act), text(page("ARCANETERM", 2)),
				crafting("wireless_arcane_crafting_terminal"))
			.setParents(BASIC).registerResearchItem();

		// -----------------   P R O V I D E R   I / O   ----------------
		String essProvider, infProvider;
		// Shared cost for the two provider infusions; the infusion provider below gets a copy, so
		// the two recipes do not hold the same AspectList object.
		AspectList providerCost = new AspectList().add(Aspect.MECHANISM, 64).add(Aspect.MAGIC, 32)
			.add(Aspect.ORDER, 32).add(Aspect.EXCHANGE, 16);
		// The centre is the AE2 interface; the eight components form two matching halves that
		// differ only in the core, coalescence in the first and diffusion in the second.
		essProvider = infusion("ThEEssentiaProvider", ESSPROV, ThaumicEnergistics.ESSENTIA_PROVIDER.get(), 3,
			providerCost, "ae2:interface",
			"tc4modern:essentia_tube_filter", "tc4modern:salis_mundus", "thaumicenergistics:coalescence_core", "tc4modern:water_shard",
			"tc4modern:essentia_tube_filter", "tc4modern:salis_mundus", "thaumicenergistics:diffusion_core", "tc4modern:water_shard");
		new ResearchItem(ESSPROV, TAB,
			new AspectList().add(Aspect.MECHANISM, 3).add(Aspect.MAGIC, 5).add(Aspect.ORDER, 3)
				.add(Aspect.SENSES, 7),
			-2, -4, 3, stack(ThaumicEnergistics.ESSENTIA_PROVIDER.get()))
			.setPages(text(page("ESSPROV", 1)), infusionPage(essProvider))
			.setParents(IO)
			.setParentsHidden("INFUSION", "TUBEFILTER")
			.setConcealed()
			.registerResearchItem();
		// This one flag picks the stub, the jar component and the INFPROV parents, so the three
		// choices agree.
		boolean mirrors = WarpConfig.allowMirrors();
		if (mirrors) {
			pseudo("MIRROR", -4, 0);
		} else {
			pseudo("JARLABEL", -4, 0);
		}
		pseudo("INFUSION", -6, 0);
		String jar = mirrors ? "tc4modern:mirror_essentia" : "tc4modern:warded_jar";
		// Both halves use coalescence_core here, and the jar id comes from the mirrors flag above.
		infProvider = infusion("ThEInfusionProvider", INFPROV, ThaumicEnergistics.INFUSION_PROVIDER.get(), 4,
			providerCost.copy(), "ae2:interface",
			jar, "tc4modern:salis_mundus", "thaumicenergistics:coalescence_core", "tc4modern:air_shard",
			jar, "tc4modern:salis_mundus", "thaumicenergistics:coalescence_core", "tc4modern:air_shard");
		// Visible parents are IO and the two stubs; the hidden parents are the matching real keys,
		// chosen by the same mirrors flag.
		new ResearchItem(INFPROV, TAB,
			new AspectList().add(Aspect.MECHANISM, 3).add(Aspect.MAGIC, 3).add(Aspect.EXCHANGE, 7)
				.add(Aspect.MOTION, 7).add(Aspect.SENSES, 5),
			-5, -2, 3, stack(ThaumicEnergistics.INFUSION_PROVIDER.get()))
			.setPages(text(page("INFPROV", 1)), infusionPage(infProvider))
			.setParents(IO, "thaumicenergistics.Pseudo." + (mirrors ? "MIRROR" : "JARLABEL"), "thaumicenergistics.Pseudo.INFUSION")
			.setParentsHidden(mirrors ? "MIRROR" : "JARLABEL", "INFUSION")
			.setConcealed()
			.setSpecial()
			.registerResearchItem();

		// --------------------   V I S   I N T E R F A C E   ---------------------
		pseudo("VISPOWER", 4, 0);
		// Two inputs give a one-row grid with one empty slot.
		String visInterface = shapeless("ThEVisRelayInterface", VISINT, stack(ThaumicEnergistics.VIS_INTERFACE.get()),
			new AspectList().add(Aspect.AIR, 2).add(Aspect.EARTH, 2).add(Aspect.ENTROPY, 2)
				.add(Aspect.FIRE, 2).add(Aspect.ORDER, 2).add(Aspect.WATER, 2),
			of("tc4modern:balanced_shard"), of("ae2:me_p2p_tunnel"));
		new ResearchItem(VISINT, TAB,
			new AspectList()
				.add(Aspect.AURA, 5).add(Aspect.ENERGY, 4)
				.add(Aspect.VOID, 3).add(Aspect.MECHANISM, 2),
			4, -1, 2, stack(ThaumicEnergistics.VIS_INTERFACE.get()))
			.setPages(text(page("VISINT", 1)), arcane(visInterface), text(page("VISINT", 2)),
				text(page("VISINT", 3)))
			.setParents(ARCANETERM, "thaumicenergistics.Pseudo.VISPOWER")
			.setParentsHidden("VISPOWER")
			.registerResearchItem();

		// ----------------------   A R C A N E   A S S E M B L E R   ----------------------
		pseudo("SCEPTRE", 5, 0);
		// The wand is the first component, followed by seven shards; instability 7 is the highest
		// passed to infusion in this class, against 3 and 4 for the providers.
		String assembler = infusion("ThEArcaneAssembler", ASSEMBLER, ThaumicEnergistics.ARCANE_ASSEMBLER.get(), 7,
			new AspectList().add(Aspect.CRAFT, 64).add(Aspect.EXCHANGE, 32)
				.add(Aspect.AURA, 16).add(Aspect.MAGIC, 16).add(Aspect.METAL, 8).add(Aspect.CRYSTAL, 8),
			"ae2:molecular_assembler",
			"tc4modern:wand", "tc4modern:air_shard", "tc4modern:earth_shard",
			"tc4modern:water_shard", "tc4modern:balanced_shard", "tc4modern:order_shard",
			"tc4modern:entropy_shard", "tc4modern:fire_shard");
		new ResearchItem(ASSEMBLER, TAB,
			new AspectList().add(Aspect.CRAFT, 5).add(Aspect.MECHANISM, 3).add(Aspect.MIND, 3)
				.add(Aspect.EXCHANGE, 3)
				.add(Aspect.AURA, 3).add(Aspect.GREED, 3),
			6, -1, 3, stack(ThaumicEnergistics.ARCANE_ASSEMBLER.get()))
			.setPages(text(page("ARCANEASSEMBLER", 1)), infusionPage(assembler), text(page("ARCANEASSEMBLER", 2)),
				text(page("ARCANEASSEMBLER", 3)))
			.setParents(VISINT, "thaumicenergistics.Pseudo.SCEPTRE")
			.setParentsHidden(ARCANETERM)
			.setConcealed()
			.registerResearchItem();

		// ------------------------   K N O W L E D G E   I N S C R I B E R  --------------------
		String kcore, inscriber;
		// A full 3x3 grid; each of V, L, Z and C has an entry in the map, as shaped requires.
		kcore = shaped("ThEKnowledgeCore", INSCRIBER, stack(ThaumicEnergistics.KNOWLEDGE_CORE.get()),
			new AspectList().add(Aspect.WATER, 3).add(Aspect.ORDER, 3).add(Aspect.EARTH, 1),
			new String[] {
				"VLV",
				"LZL",
				"VCV"
			},
			Map.of('V', of("ae2:quartz_vibrant_glass"),
				'L', of("minecraft:lapis_lazuli"),
				'Z', of("tc4modern:zombie_brain"),
				'C', of("ae2:calculation_processor")));
		// The blanks in the middle row " T " leave its left and right slots empty.
		inscriber = shaped("ThEKnowledgeInscriber", INSCRIBER, stack(ThaumicEnergistics.KNOWLEDGE_INSCRIBER.get()),
			new AspectList().add(Aspect.WATER, 5).add(Aspect.ORDER, 5).add(Aspect.EARTH, 5)
				.add(Aspect.ENTROPY, 5).add(Aspect.FIRE, 5).add(Aspect.AIR, 5),
			new String[] {
				"IPI",
				" T ",
				"ILI"
			},
			Map.of('I', tag("c:ingots/iron"),
				'P', tag("ae2:illuminated_panel"),
				'T', of("tc4modern:thaumonomicon"),
				'L', of("ae2:logic_processor")));
		new ResearchItem(INSCRIBER, TAB,
			new AspectList().add(Aspect.MIND, 5).add(Aspect.MECHANISM, 3).add(Aspect.CRAFT, 3)
				.add(Aspect.EXCHANGE, 1),
			6, 0, 1, stack(ThaumicEnergistics.KNOWLEDGE_INSCRIBER.get()))
			.setPages(text(page("KNOWLEDGEINSCRIBER", 1)), arcane(kcore), arcane(inscriber),
				text(page("KNOWLEDGEINSCRIBER", 2)))
			.setParents(ASSEMBLER)
			.setSecondary()
			.setConcealed()
			.registerResearchItem();

		// ---------------- D I S T I L L A T I O N   ENCODER ------------
		String dpe;
		// Same frame as the inscriber, with a thaumometer in the middle and an engineering
		// processor at the bottom.
		dpe = shaped("ThEDistillationPatternEncoder", DPE, stack(ThaumicEnergistics.DISTILLATION_ENCODER.get()),
			new AspectList().add(Aspect.ORDER, 5).add(Aspect.ENTROPY, 5).add(Aspect.FIRE, 3),
			new String[] {
				"IPI",
				" T ",
				"IEI"
			},
			Map.of('I', tag("c:ingots/iron"),
				'P', tag("ae2:illuminated_panel"),
				'T', of("tc4modern:thaumometer"),
				'E', of("ae2:engineering_processor")));
		// The visible parent is IO; ESSTERM is listed through setParentsHidden.
		new ResearchItem(DPE, TAB,
			new AspectList().add(Aspect.CRAFT, 5).add(Aspect.EXCHANGE, 5)
				.add(Aspect.ENTROPY, 5)
				.add(Aspect.MECHANISM, 3).add(Aspect.GREED, 3).add(Aspect.MIND, 1),
			-4, -4, 3, stack(ThaumicEnergistics.DISTILLATION_ENCODER.get()))
			.setPages(text(page("DISTILLATIONPATTERNENCODER", 1)), arcane(dpe))
			.setParents(IO)
			.setParentsHidden(ESSTERM)
			.setConcealed()
			.registerResearchItem();

		// -----------------   C E R T U S   D U P L I C A T I O N   ----------------
		pseudo("ALCHEMICALDUPLICATION", -5, -6);
		// Each crucible recipe takes a tag as its catalyst and yields two crystals; its key must
		// match the string named by the CRUCIBLE_CRAFTING page below.
		TC4Addons.addCrucibleRecipe("ThECertusDupe", new CrucibleRecipe(
			CERTUSDUPE, new ItemStack(item("ae2:certus_quartz_crystal"), 2),
			tag("c:gems/certus_quartz"), new AspectList().add(Aspect.CRYSTAL, 4).add(Aspect.WATER, 2)));
		TC4Addons.addCrucibleRecipe("ThENetherQuartzDupe", new CrucibleRecipe(
			CERTUSDUPE, new ItemStack(item("minecraft:quartz"), 2),
			tag("c:gems/quartz"), new AspectList().add(Aspect.CRYSTAL, 4)
				.add(Aspect.WATER, 2).add(Aspect.ENERGY, 2)));
		// The icon stack is built with item(), so it fails the same way as the recipe above on a
		// missing certus id.
		new ResearchItem(CERTUSDUPE, TAB, new AspectList().add(Aspect.CRYSTAL, 5),
			-5, -5, 1, new ItemStack(item("ae2:certus_quartz_crystal")))
			.setPages(text(page("CERTUSDUPE", 1)),
				recipe(PageType.CRUCIBLE_CRAFTING, "ThECertusDupe"),
				recipe(PageType.CRUCIBLE_CRAFTING, "ThENetherQuartzDupe"))
			.setParents("thaumicenergistics.Pseudo.ALCHEMICALDUPLICATION")
			.setParentsHidden("ALCHEMICALDUPLICATION")
			.setSecondary()
			.setConcealed()
			.registerResearchItem();

		// -------------- FOCUSED AE WRENCH -----------------
		String focus;
		pseudo("FOCUSFIRE", -4, -7);
		// Shards and quartz surround the certus wrench; 'N' is the c:gems/quartz tag, so any item
		// in it fits.
		focus = shaped("ThEWrenchFocus", FOCUSWRENCH, stack(ThaumicEnergistics.FOCUS_AEWRENCH.get()),
			new AspectList().add(Aspect.AIR, 10).add(Aspect.FIRE, 10),
			new String[] {
				"ANF",
				"NWN",
				"FNA"
			},
			Map.of('A', of("tc4modern:air_shard"),
				'F', of("tc4modern:fire_shard"),
				'N', tag("c:gems/quartz"),
				'W', of("ae2:certus_quartz_wrench")));
		new ResearchItem(FOCUSWRENCH, TAB,
			new AspectList().add(Aspect.MECHANISM, 6).add(Aspect.TOOL, 5).add(Aspect.MAGIC, 3),
			-3, -7, 1, stack(ThaumicEnergistics.FOCUS_AEWRENCH.get()))
			.setPages(text(page("FOCUSWRENCH", 1)), arcane(focus))
			.setParents("thaumicenergistics.Pseudo.FOCUSFIRE")
			.setSecondary()
			.registerResearchItem();

		// -----------------------   ESS VIBRATION CHAMBER ---------------------------
		String evc;
		// Three inputs fill a single row of the shapeless grid.
		evc = shapeless("ThEEssentiaVibrationChamber", ESSVIBCMBR, stack(ThaumicEnergistics.VIBRATION_CHAMBER.get()),
			new AspectList().add(Aspect.WATER, 2).add(Aspect.ENTROPY, 4)
				.add(Aspect.FIRE, 7).add(Aspect.ORDER, 4),
			of("ae2:vibration_chamber"), of(ThaumicEnergistics.DIFFUSION_CORE.get()), of("tc4modern:warded_jar"));
		new ResearchItem(ESSVIBCMBR, TAB,
			new AspectList().add(Aspect.MECHANISM, 5).add(Aspect.MAGIC, 3).add(Aspect.WATER, 1)
				.add(Aspect.MOTION, 3).add(Aspect.ENERGY, 5),
			1, -4, 2, stack(ThaumicEnergistics.VIBRATION_CHAMBER.get()))
			.setPages(text(page("ESSVIBCMBR", 1)), arcane(evc), text(page("ESSVIBCMBR", 2)),
				text(page("ESSVIBCMBR", 3)))
			.setParents(CORES)
			.setConcealed()
			.registerResearchItem();

		// ----------------------- I R O N   G E A R   A N D   G E A R B O X ----------------------
		String gear, gearbox;
		// Only four of nine slots hold items, three iron and one rod; the other five are blanks.
		gear = shaped("ThEIronGear", IRONGEARBOX, stack(ThaumicEnergistics.IRON_GEAR.get()),
			new AspectList().add(Aspect.EARTH, 1).add(Aspect.FIRE, 1),
			new String[] {
				" I ",
				" W ",
				"I I"
			},
			Map.of('I', tag("c:ingots/iron"),
				'W', tag("c:rods/wooden")));
		// Takes gears through the c:gears/iron tag rather than the gear item just registered, so
		// any item in that tag is accepted.
		gearbox = shaped("ThEIronGearBox", IRONGEARBOX, stack(ThaumicEnergistics.IRON_GEARBOX.get()),
			new AspectList().add(Aspect.AIR, 2).add(Aspect.ORDER, 2),
			new String[] {
				"SGS",
				"GGG",
				"SGS"
			},
			Map.of('S', of("minecraft:cobblestone"),
				'G', tag("c:gears/iron")));
		new ResearchItem(IRONGEARBOX, TAB,
			new AspectList().add(Aspect.MECHANISM, 6).add(Aspect.METAL, 4).add(Aspect.EXCHANGE, 4),
			4, -5, 1, stack(ThaumicEnergistics.IRON_GEAR.get()))
			.setPages(text(page("IRONGEARBOX", 1)), text(page("IRONGEARBOX", 2)), arcane(gear), arcane(gearbox))
			.setSecondary()
			.registerResearchItem();

		// -------------------        T H A U M I U M  G E A R B O X -----------------------
		pseudo("COREUSE", 3, -6);
		// Turns the iron gearbox item into the thaumium gearbox; the page below names the same
		// recipe key.
		TC4Addons.addCrucibleRecipe("ThEThaumiumGearBox", new CrucibleRecipe(
			THAUMGBOX, stack(ThaumicEnergistics.THAUMIUM_GEARBOX.get()),
			of(ThaumicEnergistics.IRON_GEARBOX_ITEM.get()), new AspectList().add(Aspect.METAL, 16).add(Aspect.MAGIC, 16)));
		new ResearchItem(THAUMGBOX, TAB,
			new AspectList().add(Aspect.MECHANISM, 10).add(Aspect.MAGIC, 8).add(Aspect.METAL, 5),
			4, -6, 1, stack(ThaumicEnergistics.THAUMIUM_GEARBOX.get()))
			.setPages(text(page("THAUMGBOX", 1)), recipe(PageType.CRUCIBLE_CRAFTING, "ThEThaumiumGearBox"))
			.setParents(IRONGEARBOX,
				"thaumicenergistics.Pseudo.COREUSE")
			.setParentsHidden("COREUSE")
			.setSecondary()
			.registerResearchItem();

		// -----------------------   G O L E M   W I F I   B A C K P A C K   --------------
		String backpack;
		// Both the stub key and the real COREGATHER key are listed as visible parents of GOLEMWIFI
		// below.
		pseudo("COREGATHER", 1, -6);
		backpack = shaped("ThEGolemWifiBackpack", GOLEMWIFI, stack(ThaumicEnergistics.GOLEM_WIFI_BACKPACK.get()),
			new AspectList().add(Aspect.AIR, 6).add(Aspect.FIRE, 4).add(Aspect.ORDER, 3),
			new String[] {
				"TIT",
				"NWN",
				"FCF"
			},
			Map.of('T', of("tc4modern:thaumium_ingot"),
				'I', of("ae2:cable_interface"),
				'N', of("tc4modern:nitor"),
				'W', of("ae2:wireless_receiver"),
				'F', tag("c:gems/fluix"),
				'C', of("ae2:charger")));
		// This is the same prefix that page() builds for GOLEMWIFIBACKPACK, but with a page name
		// in place of the index. For example, pagePrefix + "COREFILL" is
		// "thaumicenergistics.research_page.TEGOLEMWIFIBACKPACK.COREFILL".
		String pagePrefix = "thaumicenergistics.research_page.TEGOLEMWIFIBACKPACK.";
		// The first three text pages use page() indexes; the rest use pagePrefix, and five of them
		// pass a separate first argument to ResearchPage.
		new ResearchItem(GOLEMWIFI, TAB,
			new AspectList().add(Aspect.ENERGY, 5).add(Aspect.AURA, 5).add(Aspect.MIND, 3)
				.add(Aspect.ARMOR, 3).add(Aspect.MOTION, 1).add(Aspect.EXCHANGE, 1),
			0, -6, 3, stack(ThaumicEnergistics.GOLEM_WIFI_BACKPACK.get()))
			.setPages(text(page("GOLEMWIFIBACKPACK", 1)), arcane(backpack), text(page("GOLEMWIFIBACKPACK", 2)),
				text(page("GOLEMWIFIBACKPACK", 3)), text(pagePrefix + "COREGATHER"), new ResearchPage("COREFILL", pagePrefix + "COREFILL"),
				new ResearchPage("CORELIQUID", pagePrefix + "CORELIQUID"),
				new ResearchPage("COREALCHEMY", pagePrefix + "COREALCHEMY"),
				new ResearchPage("UPGRADEORDER", pagePrefix + "UPGRADEORDER"),
				new ResearchPage("ADVANCEDGOLEM", pagePrefix + "ADVANCEDGOLEM"))
			.setParents(CORES, "COREGATHER",
				"thaumicenergistics.Pseudo.COREGATHER")
			.setConcealed()
			.registerResearchItem();

		// ---------------    I / O   B U S E S   ------------------
		String importBus, exportBus, storageBus;
		// TUBEFILTER is also a hidden parent of ESSPROV registered above.
		pseudo("TUBEFILTER", -3, 0);
		Ingredient ironIngot = tag("c:ingots/iron");
		Ingredient filterTube = of("tc4modern:essentia_tube_filter");
		Ingredient wardedJar = of("tc4modern:warded_jar");
		// With warded stone off, any colorless glass from the tag takes the place of warded glass
		// in the storage bus.
		Ingredient wardedGlass = WarpConfig.wardedStone()
			? of("tc4modern:warded_glass")
			: tag("c:glass_blocks/colorless");
		Ingredient diffusionCore = of(ThaumicEnergistics.DIFFUSION_CORE.get());
		Ingredient coalescenceCore = of(ThaumicEnergistics.COALESCENCE_CORE.get());
		// Shared by the import and export buses; the export bus gets a copy so the two recipes
		// hold separate AspectList objects, and the storage bus builds its own, higher list.
		AspectList ioCost = new AspectList().add(Aspect.FIRE, 2).add(Aspect.EARTH, 2).add(Aspect.WATER, 1);
		// Two-row grid, width 3 from "JDJ" and height 2; the import bus has the diffusion core
		// where the export bus below has the coalescence core.
		importBus = shaped("ThEEssentiaImportBus", IO, stack(ThaumicEnergistics.ESSENTIA_IMPORT_BUS.get()),
			ioCost,
			new String[] {
				"JDJ",
				"IFI"
			},
			Map.of('J', wardedJar,
				'D', diffusionCore,
				'I', ironIngot,
				'F', filterTube));
		exportBus = shaped("ThEEssentiaExportBus", IO, stack(ThaumicEnergistics.ESSENTIA_EXPORT_BUS.get()),
			ioCost.copy(),
			new String[] {
				"JCJ",
				"IFI"
			},
			Map.of('J', wardedJar,
				'C', coalescenceCore,
				'I', ironIngot,
				'F', filterTube));
		// Both cores appear here, plus the glass ingredient chosen above.
		storageBus = shaped("ThEEssentiaStorageBus", IO, stack(ThaumicEnergistics.ESSENTIA_STORAGE_BUS.get()),
			new AspectList().add(Aspect.FIRE, 3).add(Aspect.EARTH, 3).add(Aspect.WATER, 1),
			new String[] {
				"DFC",
				"IWI"
			},
			Map.of('D', diffusionCore,
				'C', coalescenceCore,
				'I', ironIngot,
				'F', filterTube,
				'W', wardedGlass));
		// IO is registered last here; ESSPROV, INFPROV and DPE above already list it as a parent
		// by key.
		new ResearchItem(IO, TAB,
			new AspectList().add(Aspect.MECHANISM, 5).add(Aspect.METAL, 3).add(Aspect.CRYSTAL, 3)
				.add(Aspect.AIR, 3),
			-2, -2, 2, stack(ThaumicEnergistics.ESSENTIA_EXPORT_BUS.get()))
			.setPages(text(page("IO", 1)), text(page("IO", 2)), arcane(importBus), arcane(exportBus),
				arcane(storageBus))
			.setParents(CORES, "thaumicenergistics.Pseudo.TUBEFILTER")
			.setParentsHidden("TUBEFILTER")
			.setConcealed()
			.registerResearchItem();
	}
}
