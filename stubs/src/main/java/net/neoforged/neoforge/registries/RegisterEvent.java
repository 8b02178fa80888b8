// Stand-in for NeoForge's RegisterEvent: posted on the mod bus once per registry, in NeoForge's order.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) { this.registryKey = registryKey; }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registryKey; }

    /** The registry this event fills: family A's built-in registry found by its key. */
    public Registry<?> getRegistry() {
        Registry<?> r = BuiltInRegistries.REGISTRY.get(registryKey.location());
        if (r == null) throw new IllegalStateException("No registry " + registryKey.location());
        return r;
    }
}
