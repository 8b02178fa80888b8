// Stand-in for NeoForge's BlockCapability: a named capability of blocks, with the providers registered for it.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps one provider per block entity type and answers lookups only from it; unlike NeoForge,
 * which tries several providers per type in registration order and also asks providers registered
 * by block, a second provider throws here.
 */
public final class BlockCapability<T, C> {
    private static final Map<ResourceLocation, BlockCapability<?, ?>> BY_NAME = new HashMap<>();
    private final ResourceLocation name;
    private final Class<T> typeClass;
    private final Map<BlockEntityType<?>, ICapabilityProvider<BlockEntity, C, T>> providers = new IdentityHashMap<>();

    private BlockCapability(ResourceLocation name, Class<T> typeClass) {
        this.name = name;
        this.typeClass = typeClass;
    }

    /** One capability per name: creating it again returns the same object. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> BlockCapability<T, @Nullable Direction> createSided(ResourceLocation name, Class<T> typeClass) {
        BlockCapability<?, ?> cap = BY_NAME.computeIfAbsent(name, n -> new BlockCapability<>(n, typeClass));
        if (cap.typeClass != typeClass) throw new IllegalArgumentException("Capability " + name + " exists with type " + cap.typeClass);
        return (BlockCapability<T, Direction>) cap;
    }

    @SuppressWarnings("unchecked")
    <BE extends BlockEntity> void register(BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        if (providers.containsKey(type)) throw new IllegalStateException("Provider for " + name + " already registered on " + type);
        providers.put(type, (ICapabilityProvider<BlockEntity, C, T>) provider);
    }

    /** What Level.getCapability asks: the provider registered for the block entity's type, else null. */
    public @Nullable T getCapability(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, C context) {
        BlockEntity be = blockEntity != null ? blockEntity : level.getBlockEntity(pos);
        if (be == null) return null;
        ICapabilityProvider<BlockEntity, C, T> p = providers.get(be.getType());
        return p == null ? null : p.getCapability(be, context);
    }

    @Override public String toString() { return "BlockCapability[" + name + "]"; }
}
