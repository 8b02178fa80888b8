// Stand-in for NeoForge's PacketDistributor: one process plays both sides, so a payload is encoded, decoded
// through its registered codec and handed to the registered handler of the other side.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    /**
     * From the client player (Minecraft.getInstance().player) to its server-side player: that player itself
     * when it is a ServerPlayer, else the integrated server's player with the same UUID.
     */
    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        Player client = mc.player;
        if (client == null) throw new IllegalStateException("No client player to send " + payload.type().id());
        ServerPlayer sender = client instanceof ServerPlayer sp ? sp
                : mc.singleplayerServer == null ? null : mc.singleplayerServer.getPlayerList().getPlayer(client.getUUID());
        if (sender == null) throw new IllegalStateException("No server player for the client to send " + payload.type().id());
        deliver(payload, true, sender);
    }

    /** To the player's client: handled only when that player is this process's client player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Player client = Minecraft.getInstance().player;
        if (client != null && client.getUUID().equals(player.getUUID())) deliver(payload, false, client);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload, boolean toServer, Player receiverSide) {
        PayloadRegistrar.Registered<T> r = (PayloadRegistrar.Registered<T>) PayloadRegistrar.find(payload.type().id());
        if (r == null || r.toServer() != toServer)
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go to the " + (toServer ? "server" : "client"));
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILTIN);
        r.codec().encode(buf, (T) payload);
        T copy = r.codec().decode(buf);
        if (buf.isReadable()) throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        r.handler().handle(copy, new IPayloadContext() {
            @Override public Player player() { return receiverSide; }

            @Override public void enqueueWork(Runnable work) { work.run(); }
        });
    }
}
