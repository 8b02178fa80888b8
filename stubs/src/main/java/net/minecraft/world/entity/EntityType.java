// Stand-in for Minecraft's EntityType: makes entities of one kind and knows their size.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class EntityType<T extends Entity> {
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = new EntityType<>(null, 0.6f, 1.8f);
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM = new EntityType<>(null, 0.25f, 0.25f);

    private final @Nullable EntityFactory<T> factory;
    final float width, height;

    public EntityType(@Nullable EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    /** A new entity in the level, not yet added to it; null for kinds that are not made this way. */
    @Nullable
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
