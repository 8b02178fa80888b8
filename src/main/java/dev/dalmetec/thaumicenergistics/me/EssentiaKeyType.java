/*
 * Defines the AE2 key type for essentia as a singleton that is registered with AEKeyTypes during
 * the item registry event. A key is stored as its aspect's tag string, both in the map codec and
 * in packets, and is resolved back through EssentiaKey.of. Storage is billed at two units per byte
 * and moved one unit per operation.
 */
package dev.dalmetec.thaumicenergistics.me;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.AEKeyTypes;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The AE2 key type for essentia, keyed by aspect tag.
 */
public final class EssentiaKeyType extends AEKeyType {

    /** Essentia units per storage byte. */
    public static final int ESSENTIA_PER_BYTE = 2;

    public static final EssentiaKeyType TYPE = new EssentiaKeyType();

    /**
     * Encodes a key as the tag of its aspect under the field "aspect". Decoding a tag that
     * EssentiaKey.of cannot resolve gives a DataResult error instead of a null key.
     */
    private static final MapCodec<EssentiaKey> MAP_CODEC = Codec.STRING
            .comapFlatMap(tag -> {
                var key = EssentiaKey.of(tag);
                return key == null ? DataResult.error(() -> "Unknown aspect " + tag) : DataResult.success(key);
            }, key -> key.getAspect().getTag())
            .fieldOf("aspect");

    private EssentiaKeyType() {
        super(ThaumicEnergistics.id("essentia"), EssentiaKey.class,
                Component.translatable("thaumicenergistics.key.essentia"));
    }

    public static void register(RegisterEvent event) {
        // RegisterEvent fires once per registry, so checking for the item registry limits this to
        // a single registration.
        if (event.getRegistryKey().equals(Registries.ITEM)) {
            AEKeyTypes.register(TYPE);
        }
    }

    @Override
    public MapCodec<? extends AEKey> codec() {
        return MAP_CODEC;
    }

    @Override
    public @Nullable AEKey readFromPacket(RegistryFriendlyByteBuf input) {
        // Reads the same tag string the codec uses. A tag that does not resolve returns whatever
        // EssentiaKey.of gives for it.
        return EssentiaKey.of(input.readUtf());
    }

    @Override
    public int getAmountPerByte() {
        // For example, 1024 essentia takes 1024 / 2 = 512 bytes.
        return ESSENTIA_PER_BYTE;
    }

    @Override
    public int getAmountPerOperation() {
        return 1;
    }
}
