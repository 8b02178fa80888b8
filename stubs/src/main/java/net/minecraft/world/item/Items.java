// Stand-in for Minecraft's Items: the vanilla items this mod names, registered under their vanilla ids.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = register("air", 64);
    public static final Item COBBLESTONE = register("cobblestone", 64);
    public static final Item DIRT = register("dirt", 64);
    public static final Item OAK_PLANKS = register("oak_planks", 64);
    public static final Item OAK_LOG = register("oak_log", 64);
    public static final Item IRON_BLOCK = register("iron_block", 64);
    public static final Item GOLD_BLOCK = register("gold_block", 64);
    public static final Item CRAFTING_TABLE = register("crafting_table", 64);
    public static final Item FURNACE = register("furnace", 64);
    public static final Item IRON_INGOT = register("iron_ingot", 64);
    public static final Item DIAMOND = register("diamond", 64);
    public static final Item REDSTONE = register("redstone", 64);
    public static final Item BLAZE_POWDER = register("blaze_powder", 64);
    public static final Item WATER_BUCKET = register("water_bucket", 1);
    // Named by the mod only through their ids (research recipes).
    public static final Item REDSTONE_TORCH = register("redstone_torch", 64);
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", 64);
    public static final Item QUARTZ = register("quartz", 64);
    public static final Item STICK = register("stick", 64);
    public static final Item GLASS = register("glass", 64);

    private Items() {}

    /**
     * Every entry is a plain Item, unlike Minecraft, where block items such as cobblestone or
     * crafting_table are BlockItem instances tied to their blocks and air is its own item class.
     */
    private static Item register(String name, int stackSize) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), new Item(new Item.Properties().stacksTo(stackSize)));
    }
}
