// Stand-in for TC4 Modern's addon API: hooks, object tags, aspect providers, recipes and player knowledge reads.
package dev.dalmetec.tc4modern.api;

import dev.dalmetec.tc4modern.ArcaneRecipes;
import dev.dalmetec.tc4modern.Content;
import dev.dalmetec.tc4modern.CrucibleRecipes;
import dev.dalmetec.tc4modern.InfusionItemRecipes;
import dev.dalmetec.tc4modern.RecipeAspects;
import dev.dalmetec.tc4modern.ResearchKnowledge;
import dev.dalmetec.tc4modern.StrawGolem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.CrucibleRecipe;

public final class TC4Addons {
    private TC4Addons() {}

    static { Content.init(); }

    // What an addon adds to every straw golem: goals, right-click handling, and removal.
    public interface GolemHook {
        void goals(StrawGolem golem, BiConsumer<Integer, Goal> add);
        InteractionResult interact(StrawGolem golem, Player player, InteractionHand hand);
        void removed(StrawGolem golem, Player player, boolean dismantled);
    }

    public static final List<GolemHook> GOLEM_HOOKS = new ArrayList<>();
    // Research key -> the key whose icon it shows.
    public static final Map<String, String> RESEARCH_ICON_ALIASES = new HashMap<>();

    public static void registerGolemHook(GolemHook hook) { GOLEM_HOOKS.add(hook); }

    public static void registerObjectTag(ResourceLocation item, AspectList tags) { RecipeAspects.OBJECT_TAGS.put(item, tags.copy()); }

    public static void registerAspectProvider(BiFunction<ItemStack, Level, AspectList> provider) { RecipeAspects.PROVIDERS.add(provider); }

    public static void registerResearchIconAlias(String key, String realKey) { RESEARCH_ICON_ALIASES.put(key, realKey); }

    public static void addArcaneRecipe(ArcaneRecipes.Entry recipe) { ArcaneRecipes.ENTRIES.add(recipe); }

    public static void addInfusionRecipe(InfusionItemRecipes.Recipe recipe) { InfusionItemRecipes.RECIPES.add(recipe); }

    public static void addCrucibleRecipe(String key, CrucibleRecipe recipe) { CrucibleRecipes.add(key, recipe); }

    public static List<ArcaneRecipes.Entry> arcaneRecipes() { return ArcaneRecipes.entries(); }

    // Whether the player (by persistent data) has scanned this item.
    public static boolean scanned(CompoundTag playerData, ItemStack stack) {
        return !stack.isEmpty() && ResearchKnowledge.has(playerData, ResearchKnowledge.SCANS,
                BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
    }

    public static boolean discovered(CompoundTag playerData, Aspect aspect) {
        return ResearchKnowledge.has(playerData, ResearchKnowledge.ASPECTS, aspect.getTag());
    }
}
