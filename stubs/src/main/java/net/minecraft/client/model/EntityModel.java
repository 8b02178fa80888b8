// Stand-in for Minecraft's EntityModel: the model type an entity renderer and its layers share.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
}
