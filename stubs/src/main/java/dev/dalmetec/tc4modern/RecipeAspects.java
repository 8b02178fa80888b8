// Stand-in for TC4 Modern's item aspects: registered object tags first, then the registered providers.
package dev.dalmetec.tc4modern;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

public final class RecipeAspects {
    private RecipeAspects() {}

    public static final Map<ResourceLocation, AspectList> OBJECT_TAGS = new HashMap<>();
    public static final List<BiFunction<ItemStack, Level, AspectList>> PROVIDERS = new ArrayList<>();

    // Aspect tag -> amount; empty when nothing gives the item aspects.
    public static Map<String, Integer> get(ItemStack stack, Level level) {
        var out = new LinkedHashMap<String, Integer>();
        if (stack.isEmpty()) return out;
        AspectList list = OBJECT_TAGS.get(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        for (int i = 0; list == null && i < PROVIDERS.size(); i++) {
            AspectList l = PROVIDERS.get(i).apply(stack, level);
            if (l != null && l.size() > 0) list = l;
        }
        if (list != null) for (Aspect a : list.getAspects()) out.put(a.getTag(), list.getAmount(a));
        return out;
    }
}
