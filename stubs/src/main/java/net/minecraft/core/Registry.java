// Stand-in for Minecraft's Registry: values by ResourceLocation, in registration order.
package net.minecraft.core;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    /** The value under id; for a defaulted registry (items, blocks) a missing id gives the default "minecraft:air" entry, else null. */
    T get(ResourceLocation id);

    /** The id of value, or null (the default id for a defaulted registry) when it is not registered. */
    ResourceLocation getKey(T value);

    boolean containsKey(ResourceLocation id);

    Set<ResourceLocation> keySet();

    /** Adds value under id; an id or value that is already registered is refused. */
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).add(id, value);
        return value;
    }
}
