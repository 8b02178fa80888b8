/*
 * AE2 key for essentia, identified only by an Aspect with no extra components. Instances are
 * interned per aspect in a concurrent cache, so equality compares aspects by reference and hashing
 * delegates to the aspect. NBT, packet and id forms all use the aspect's tag string.
 */
package dev.dalmetec.thaumicenergistics.me;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;

/**
 * An AE2 key for essentia, identified by its {@link Aspect}. One cached instance per aspect.
 */
public final class EssentiaKey extends AEKey {

    private static final Map<Aspect, EssentiaKey> CACHE = new ConcurrentHashMap<>();

    private final Aspect aspect;

    private EssentiaKey(Aspect aspect) {
        this.aspect = aspect;
    }

    public static EssentiaKey of(Aspect aspect) {
        // computeIfAbsent on the concurrent map makes every caller get the same instance for an
        // aspect.
        return CACHE.computeIfAbsent(aspect, EssentiaKey::new);
    }

    /** Resolve an aspect by its tag, or null if unknown. */
    @Nullable public static EssentiaKey of(String tag) {
        Aspect a = Aspect.getAspect(tag);
        // Unknown tags give null rather than a key.
        return a == null ? null : of(a);
    }

    public Aspect getAspect() {
        return aspect;
    }

    @Override
    public AEKeyType getType() {
        return EssentiaKeyType.TYPE;
    }

    @Override
    public AEKey dropSecondary() {
        // The key has no secondary data, so it returns itself.
        return this;
    }

    @Override
    public CompoundTag toTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // Only the aspect tag is saved, under the "aspect" key.
        tag.putString("aspect", aspect.getTag());
        return tag;
    }

    @Override
    public Object getPrimaryKey() {
        return aspect;
    }

    @Override
    public ResourceLocation getId() {
        return ThaumicEnergistics.id(aspect.getTag());
    }

    @Override
    public void writeToPacket(RegistryFriendlyByteBuf data) {
        data.writeUtf(aspect.getTag());
    }

    @Override
    protected Component computeDisplayName() {
        return Component.literal(aspect.getName());
    }

    @Override
    public void addDrops(long amount, List<ItemStack> drops, Level level, BlockPos pos) {}

    @Override
    public boolean hasComponents() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Reference comparison of aspects matches the one-instance-per-aspect cache.
        return o instanceof EssentiaKey k && k.aspect == this.aspect;
    }

    @Override
    public int hashCode() {
        return aspect.hashCode();
    }

    @Override
    public String toString() {
        return "EssentiaKey[" + aspect.getTag() + "]";
    }
}
