// Stand-in for NeoForge's DeferredHolder: a registry entry by id, bound once its RegisterEvent has run.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final ResourceLocation id;
    private T value;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        this.registryKey = registryKey;
        this.id = id;
    }

    /** The registered value; fails before the registry's RegisterEvent has created it. */
    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        if (value == null) {
            Registry<?> r = BuiltInRegistries.REGISTRY.get(registryKey.location());
            if (r == null || !r.containsKey(id)) throw new NullPointerException("Trying to access unbound value: " + id);
            value = (T) r.get(id);
        }
        return value;
    }

    public ResourceLocation getId() { return id; }

    @Override public String toString() { return "DeferredHolder{" + id + "}"; }
}
