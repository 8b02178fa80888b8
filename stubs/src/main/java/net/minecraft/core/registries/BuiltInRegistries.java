// Stand-in for Minecraft's BuiltInRegistries: plain registries by ResourceLocation; REGISTRY finds one by its key.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Holds seven registries only, while Minecraft's BuiltInRegistries declares every vanilla
 * registry.
 */
public final class BuiltInRegistries {
    /** Every registry below, by its key's location (e.g. "minecraft:item"). */
    public static final Registry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")), null);
    private static final ResourceLocation AIR = ResourceLocation.withDefaultNamespace("air");
    public static final Registry<Item> ITEM = make(Registries.ITEM, AIR);
    public static final Registry<Block> BLOCK = make(Registries.BLOCK, AIR);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = make(Registries.BLOCK_ENTITY_TYPE, null);
    public static final Registry<MenuType<?>> MENU = make(Registries.MENU, null);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = make(Registries.DATA_COMPONENT_TYPE, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = make(Registries.CREATIVE_MODE_TAB, null);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = make(Registries.RECIPE_TYPE, null);

    static {
        // The vanilla entries register themselves when their classes load, so lookups by id find them.
        Object load = Items.AIR;
        load = Blocks.AIR;
        load = RecipeType.CRAFTING;
        load = DataComponents.CUSTOM_DATA;
    }

    private BuiltInRegistries() {}

    private static <T> Registry<T> make(ResourceKey<Registry<T>> key, ResourceLocation defaultId) {
        return Registry.register(REGISTRY, key.location(), new MappedRegistry<>(key, defaultId));
    }
}
