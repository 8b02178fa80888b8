// Stand-in for Minecraft's ItemRenderer: looks up an item's model, falling back to the missing model.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    private final ModelManager models;

    public ItemRenderer(ModelManager models) {
        this.models = models;
    }

    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        return models.itemModels.getOrDefault(stack.getItem(), models.getMissingModel());
    }
}
