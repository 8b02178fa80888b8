// Stand-in for TC4 Modern's crucible recipe registry: recipes by key and the list crucibles use.
package dev.dalmetec.tc4modern;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import thaumcraft.api.crafting.CrucibleRecipe;

public final class CrucibleRecipes {
    private CrucibleRecipes() {}

    private static final Map<String, CrucibleRecipe> BY_KEY = new LinkedHashMap<>();
    private static final List<CrucibleRecipe> ENTRIES = new ArrayList<>();

    // A recipe added again under a known key replaces the old one.
    public static void add(String key, CrucibleRecipe recipe) {
        CrucibleRecipe old = BY_KEY.put(key, recipe);
        if (old != null) ENTRIES.remove(old);
        ENTRIES.add(recipe);
    }

    public static Map<String, CrucibleRecipe> byKey() { return Collections.unmodifiableMap(BY_KEY); }

    public static List<CrucibleRecipe> entries() { return Collections.unmodifiableList(ENTRIES); }
}
