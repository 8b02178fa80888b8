// Stand-in for NeoForge's RegisterClientExtensionsEvent: keeps each item's client extensions.
package net.neoforged.neoforge.client.extensions.common;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Extensions are only stored here; a repeated item replaces its earlier extensions.
 */
public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    public final Map<Item, IClientItemExtensions> items = new LinkedHashMap<>();

    public RegisterClientExtensionsEvent() {}

    public void registerItem(IClientItemExtensions extensions, Item... items) {
        for (Item item : items) this.items.put(item, extensions);
    }
}
