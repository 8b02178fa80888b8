// Stand-in for AE2's HotkeyPacket: only the members this mod calls.
package appeng.core.network.serverbound;

import appeng.hotkeys.HotkeyActions;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** A hotkey pressed on the client: runs the actions registered for it. Registers itself as a payload when loaded. */
public record HotkeyPacket(String hotkey) implements CustomPacketPayload {
    public static final Type<HotkeyPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("ae2", "hotkey"));
    public static final StreamCodec<RegistryFriendlyByteBuf, HotkeyPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeUtf(p.hotkey), buf -> new HotkeyPacket(buf.readUtf()));

    static {
        new PayloadRegistrar("ae2").playToServer(TYPE, STREAM_CODEC, (p, ctx) -> p.handleOnServer((ServerPlayer) ctx.player()));
    }

    @Override
    public Type<HotkeyPacket> type() { return TYPE; }

    public void handleOnServer(ServerPlayer player) { HotkeyActions.run(hotkey, player); }
}
