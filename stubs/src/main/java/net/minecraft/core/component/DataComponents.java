// Stand-in for Minecraft's DataComponents: the vanilla component types this mod uses, registered under their ids.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;

/**
 * Defines only custom_data, while Minecraft's DataComponents declares every vanilla component
 * type.
 */
public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA =
            register("custom_data", DataComponentType.<CustomData>builder().persistent(CustomData.CODEC).networkSynchronized(CustomData.STREAM_CODEC).build());

    private DataComponents() {}

    private static <T> DataComponentType<T> register(String name, DataComponentType<T> type) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name), type);
    }
}
