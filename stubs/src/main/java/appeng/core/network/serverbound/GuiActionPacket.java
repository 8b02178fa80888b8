// Stand-in for AE2's GuiActionPacket: only the members this mod calls.
package appeng.core.network.serverbound;

import appeng.menu.me.common.MEStorageMenu;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** A named action a client menu asks its server-side menu to run; registers itself as a payload when loaded. */
public record GuiActionPacket(int containerId, String action) implements CustomPacketPayload {
    public static final Type<GuiActionPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("ae2", "gui_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, GuiActionPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeVarInt(p.containerId); buf.writeUtf(p.action); }, buf -> new GuiActionPacket(buf.readVarInt(), buf.readUtf()));

    static {
        new PayloadRegistrar("ae2").playToServer(TYPE, STREAM_CODEC, (p, ctx) -> p.handleOnServer((ServerPlayer) ctx.player()));
    }

    @Override
    public Type<GuiActionPacket> type() { return TYPE; }

    public void handleOnServer(ServerPlayer player) {
        if (player.containerMenu instanceof MEStorageMenu menu && menu.containerId == containerId) menu.runClientAction(action);
    }
}
