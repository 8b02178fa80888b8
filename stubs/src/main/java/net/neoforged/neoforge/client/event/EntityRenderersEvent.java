// Stand-in for NeoForge's EntityRenderersEvent: renderer registration and adding layers to renderers a host made.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    public static class RegisterRenderers extends EntityRenderersEvent {
        public final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new LinkedHashMap<>();

        public RegisterRenderers() {}

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type,
                BlockEntityRendererProvider<T> provider) {
            blockEntityRenderers.put(type, provider);
        }
    }

    public static class AddLayers extends EntityRenderersEvent {
        /** The living entity renderers the host made, by entity type. */
        public final Map<EntityType<?>, LivingEntityRenderer<?, ?>> renderers = new LinkedHashMap<>();

        public AddLayers() {}

        /** The renderer of that entity type, or null when there is none. */
        public LivingEntityRenderer<?, ?> getRenderer(EntityType<?> type) {
            return renderers.get(type);
        }
    }
}
