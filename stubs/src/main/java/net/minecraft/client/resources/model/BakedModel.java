// Stand-in for Minecraft's BakedModel: an item or block model, with no geometry here.
package net.minecraft.client.resources.model;

public interface BakedModel {
}
