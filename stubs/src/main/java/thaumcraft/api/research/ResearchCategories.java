// Stand-in for Thaumcraft 4's ResearchCategories: the research tabs and their entries; only the members this mod calls.
package thaumcraft.api.research;

import java.util.LinkedHashMap;
import net.minecraft.resources.ResourceLocation;

public class ResearchCategories {
    public static final LinkedHashMap<String, ResearchCategoryList> researchCategories = new LinkedHashMap<>();

    public static void registerCategory(String key, ResourceLocation icon, ResourceLocation background) {
        researchCategories.putIfAbsent(key, new ResearchCategoryList(icon, background));
    }

    public static ResearchItem getResearch(String key) {
        for (ResearchCategoryList cat : researchCategories.values()) {
            ResearchItem r = cat.research.get(key);
            if (r != null) return r;
        }
        return null;
    }

    // Files the item under its category; an unknown category is refused.
    static void addResearch(ResearchItem r) {
        ResearchCategoryList cat = researchCategories.get(r.category);
        if (cat == null) throw new IllegalStateException("No research category " + r.category + " for " + r.key);
        cat.research.put(r.key, r);
    }
}
