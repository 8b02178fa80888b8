// Stand-in for NeoForge's PayloadRegistrar: keeps each payload type with its codec, handler and direction.
package net.neoforged.neoforge.network.registration;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import org.jetbrains.annotations.Nullable;

/**
 * Every registrar writes to one static map keyed by payload id, which PacketDistributor reads to
 * deliver payloads. The version is stored but nothing here compares it, whereas NeoForge checks
 * payload versions when a connection is made.
 */
public class PayloadRegistrar {
    /** A registered payload: toServer is true for play-to-server, false for play-to-client. */
    public record Registered<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, String version,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer) {}

    private static final Map<ResourceLocation, Registered<?>> REGISTERED = new LinkedHashMap<>();
    private final String version;

    public PayloadRegistrar(String version) { this.version = version; }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Registered<>(type, version, codec, handler, true));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Registered<>(type, version, codec, handler, false));
    }

    private PayloadRegistrar add(Registered<?> r) {
        synchronized (REGISTERED) {
            if (REGISTERED.containsKey(r.type().id())) throw new IllegalStateException("Payload " + r.type().id() + " registered twice");
            REGISTERED.put(r.type().id(), r);
        }
        return this;
    }

    /** Every payload registered so far, in registration order. */
    public static Collection<Registered<?>> registered() { return Collections.unmodifiableCollection(REGISTERED.values()); }

    public static @Nullable Registered<?> find(ResourceLocation id) { return REGISTERED.get(id); }
}
