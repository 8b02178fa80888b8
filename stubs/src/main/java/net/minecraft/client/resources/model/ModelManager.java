// Stand-in for Minecraft's ModelManager: the item models a host loaded (none by default) and the missing model.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;

public class ModelManager {
    private final BakedModel missing = new BakedModel() {};
    public final Map<Item, BakedModel> itemModels = new HashMap<>();

    public BakedModel getMissingModel() {
        return missing;
    }
}
