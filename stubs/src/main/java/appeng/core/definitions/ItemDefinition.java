// Stand-in for AE2's ItemDefinition: only the members this mod calls.
package appeng.core.definitions;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

/** An AE2 item with its id. */
public class ItemDefinition<T extends Item> implements ItemLike {
    private final ResourceLocation id;
    private final T item;

    public ItemDefinition(ResourceLocation id, T item) {
        this.id = id;
        this.item = item;
    }

    public ResourceLocation id() { return id; }

    public T get() { return item; }

    @Override
    public Item asItem() { return item; }
}
