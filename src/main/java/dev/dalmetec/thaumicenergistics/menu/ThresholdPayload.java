package dev.dalmetec.thaumicenergistics.menu;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * A typed level-emitter threshold, client to server. It travels as a whole long, since the
 * menu's data slots only carry 16 bits each.
 */
public record ThresholdPayload(long value) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ThresholdPayload> TYPE =
        new CustomPacketPayload.Type<>(ThaumicEnergistics.id("level_emitter_threshold"));
    public static final StreamCodec<ByteBuf, ThresholdPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_LONG, ThresholdPayload::value,
        ThresholdPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ThresholdPayload p, IPayloadContext context) {
        // Applies only to the emitter menu the sender has open.
        context.enqueueWork(() -> {
            if (context.player().containerMenu instanceof EssentiaLevelEmitterMenu menu)
                menu.setThreshold(p.value());
        });
    }
}
