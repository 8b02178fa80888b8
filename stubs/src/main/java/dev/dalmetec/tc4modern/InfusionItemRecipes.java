// Stand-in for TC4 Modern's infusion recipe registry.
package dev.dalmetec.tc4modern;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.world.item.Item;
import thaumcraft.api.aspects.AspectList;

public final class InfusionItemRecipes {
    private InfusionItemRecipes() {}

    public record Recipe(String key, String research, Supplier<Item> output, int instability, AspectList aspects,
                         Supplier<Item> central, List<Supplier<Item>> components) {}

    public static final List<Recipe> RECIPES = new ArrayList<>();

    public static List<Recipe> all() { return Collections.unmodifiableList(RECIPES); }
}
