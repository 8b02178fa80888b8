// Stand-in for Thaumcraft 4's research registration: the TC4 tabs and the TC4 research this mod links to.
package thaumcraft.common.config;

import net.minecraft.resources.ResourceLocation;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.research.ResearchCategories;
import thaumcraft.api.research.ResearchItem;

public final class ConfigResearchData {
    private ConfigResearchData() {}

    static ResourceLocation tex(String path) {
        return ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/" + path + ".png");
    }

    /**
     * Each placeholder entry costs 3 of a single aspect at complexity 1 and has no pages or
     * parents, unlike the entries Thaumcraft 4 registers under these keys.
     */
    static void add(String key, String cat, int col, int row, Aspect a) {
        if (ResearchCategories.getResearch(key) == null)
            new ResearchItem(key, cat, new AspectList().add(a, 3), col, row, 1, tex("research/r_" + key.toLowerCase()))
                    .registerResearchItem();
    }

    public static void init() {
        for (String cat : new String[] { "BASICS", "THAUMATURGY", "ALCHEMY", "ARTIFICE", "GOLEMANCY" })
            ResearchCategories.registerCategory(cat, tex("misc/r_" + cat.toLowerCase()), tex("gui/gui_researchback"));
        add("DISTILESSENTIA", "ALCHEMY", -2, 0, Aspect.WATER);
        add("TUBEFILTER", "ALCHEMY", -4, 2, Aspect.ORDER);
        add("JARLABEL", "ALCHEMY", -3, -2, Aspect.VOID);
        add("ALCHEMICALDUPLICATION", "ALCHEMY", 2, -4, Aspect.EXCHANGE);
        add("INFUSION", "ARTIFICE", 0, 4, Aspect.MAGIC);
        add("MIRROR", "ARTIFICE", -2, 5, Aspect.TRAVEL);
        add("WARDEDARCANA", "ARTIFICE", 3, 1, Aspect.ARMOR);
        add("VISPOWER", "THAUMATURGY", 3, 3, Aspect.AURA);
        add("SCEPTRE", "THAUMATURGY", 1, 4, Aspect.MAGIC);
        add("FOCUSFIRE", "THAUMATURGY", -2, -1, Aspect.FIRE);
        add("COREUSE", "GOLEMANCY", 0, 0, Aspect.MECHANISM);
        add("COREGATHER", "GOLEMANCY", 1, 2, Aspect.GREED);
    }
}
