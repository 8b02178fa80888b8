/*
 * Connects a vis relay to an AE2 grid. A plain interface (a source) draws vis from the relay
 * facing out of its face and charges the grid a flat 4 AE per successful draw. A provider is
 * linked to a source on the same grid by pasting a memory card exported from that source. Every 30
 * ticks it keeps a Proxy node registered on the vis network at its own relay, and draws through
 * that node are forwarded to the source. The colour of the last drained aspect is synced to
 * clients for the dynamic renderer. The link, provider flag and uid are persisted in NBT.
 */
package dev.dalmetec.thaumicenergistics.part;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.ids.AEComponents;
import appeng.api.implementations.items.IMemoryCard;
import appeng.api.implementations.items.MemoryCardMessages;
import appeng.api.networking.GridFlags;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.api.networking.ticking.TickingRequest;
import appeng.api.parts.IPartCollisionHelper;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;
import appeng.api.parts.IPartModel;
import appeng.api.util.AECableType;
import appeng.items.parts.PartModels;
import appeng.parts.AEBasePart;
import appeng.parts.PartModel;
import appeng.util.InteractionUtil;
import appeng.util.SettingsFrom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.dalmetec.tc4modern.VisNetwork;
import dev.dalmetec.tc4modern.VisRelayEntity;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.client.VisInterfaceRenderer;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.visnet.VisNearbyRules;
import thaumcraft.api.visnet.VisParentRules;

/**
 * AE part that connects the vis relay in front of it to the grid. Pasting a memory card
 * exported from another interface on the same grid turns this one into a provider, which
 * registers a vis network node at its relay and answers draws through the linked source.
 */
public class VisInterfacePart extends AEBasePart implements IGridTickable {

    @PartModels
    public static final ResourceLocation MODEL_BASE =
            ThaumicEnergistics.id("part/vis_interface_base");
    @PartModels
    public static final ResourceLocation MODEL_OFF =
            ThaumicEnergistics.id("part/vis_interface_off");
    @PartModels
    public static final ResourceLocation MODEL_HAS_CHANNEL =
            ThaumicEnergistics.id("part/vis_interface_has_channel");

    /**
     * Static model pair chosen by getStaticModels: OFF when the part is inactive, HAS_CHANNEL when
     * it has power and a channel.
     */
    static final IPartModel OFF =
            new PartModel(MODEL_BASE, MODEL_OFF);
    static final IPartModel HAS_CHANNEL =
            new PartModel(MODEL_BASE, MODEL_HAS_CHANNEL);

    public static final ResourceLocation RUNES =
            ThaumicEnergistics.id("textures/part/vis_interface_runes.png");

    /** Identifies this interface so a link to a replaced part at the same spot is rejected. */
    private long uid = System.currentTimeMillis() ^ System.identityHashCode(this);

    /**
     * The colour of the aspect this interface last drained, synced to clients; 0 while idle.
     */
    private int drainColor;
    /**
     * Time in milliseconds of the last accepted or repeated colour. It drives the 250 ms throttle
     * in setDrainColor and the 500 ms fade in tickingRequest.
     */
    private long lastColorUpdate;

    /**
     * Set only by setProvider: true after a validated import, false on export, on a blank card, or
     * when the link is cleared. It is persisted as isProvider.
     */
    private boolean provider;

    /** The source this provider links to; {@code null} unless linked by a memory card. */
    @Nullable
    private VisSource source;

    /**
     * The vis network node anchored at the relay. Created and discarded by
     * {@link #tickingRequest}, so it only exists while the link and relay are intact.
     */
    @Nullable
    private Proxy proxy;

    public VisInterfacePart(final IPartItem<?> partItem) {
        // REQUIRE_CHANNEL makes isActive false without a channel, so consumeVis then returns 0.
        // Idle usage is zero because energy is charged per draw instead. The tickable service is
        // what makes the grid call tickingRequest.
        super(partItem);
        this.getMainNode()
                .setFlags(GridFlags.REQUIRE_CHANNEL)
                .setIdlePowerUsage(0.0)
                .addService(IGridTickable.class, this);
    }

    public long uid() {
        return this.uid;
    }

    public boolean isProvider() {
        return this.provider;
    }

    public int drainColor() {
        return this.drainColor;
    }

    /**
     * The relay this interface owns: directly against the face, oriented outward.
     * {@code null} when there is none, or when the relay there faces another way.
     */
    @Nullable
    public VisRelayEntity relay() {
        // The level is null until the part is placed in a world, so there is no relay to look up.
        var level = this.getLevel();
        if (level == null) {
            return null;
        }
        var pos = this.getBlockEntity().getBlockPos().relative(this.getSide());
        // isLoaded is checked before getBlockEntity so the lookup does not force an unloaded
        // chunk. The relay's orientation must equal the side's 3D data value. For example, a part
        // on the NORTH face (value 2) only owns a relay whose orientation is 2.
        return level.isLoaded(pos) && level.getBlockEntity(pos) instanceof VisRelayEntity r
                && r.relay.orientation == this.getSide().get3DDataValue()
                ? r
                : null;
    }

    /**
     * Resolves a link to the interface it names, provided that interface is still on
     * the given grid; {@code null} otherwise.
     */
    @Nullable
    public static VisInterfacePart find(@Nullable Level level, VisSource source, @Nullable IGrid grid) {
        // A null grid or a client level always yields null, because only the server can look up
        // other dimensions.
        if (grid != null && level instanceof ServerLevel server) {
            var world = server.getServer().getLevel(source.dimension());
            if (world != null && world.isLoaded(source.pos())
                    && world.getBlockEntity(source.pos()) instanceof IPartHost host) {
                // The uid comparison rejects a new interface placed at the same position and side.
                // The grid is compared by identity.
                return host.getPart(source.side()) instanceof VisInterfacePart part
                        && part.uid == source.uid()
                        && grid == part.getMainNode().getGrid()
                        ? part
                        : null;
            }
        }
        return null;
    }

    /**
     * Draws vis from the relay, charging the grid 4 AE for each successful draw. A
     * provider forwards the request to the interface it is linked to instead.
     */
    public int consumeVis(Aspect aspect, int amount) {
        // Inactive means no power or no channel; neither a source nor a provider draws then.
        if (!this.isActive()) {
            return 0;
        }
        int received = 0;
        // A provider charges nothing itself; the source it forwards to pays the 4 AE from its own
        // grid, which sourceInterface requires to be the same grid.
        if (this.provider) {
            var sourcePart = this.sourceInterface();
            if (sourcePart != null) {
                received = sourcePart.consumeVis(aspect, amount);
            }
        } else {
            var relay = this.relay();
            var grid = this.getMainNode().getGrid();
            if (relay == null || grid == null) {
                return 0;
            }
            var energy = grid.getEnergyService();
            // The simulated extraction comes first, so the relay is never drained when the grid
            // cannot pay. With 3 AE stored, this returns 0 and the relay is left untouched.
            if (energy.extractAEPower(4.0, Actionable.SIMULATE, PowerMultiplier.CONFIG)
                    < 4.0) {
                return 0;
            }
            received = relay.consumeVis(aspect, amount);
            // The flat 4 AE is only taken when something was drawn, whatever the amount; a failed
            // draw costs nothing.
            if (received > 0) {
                energy.extractAEPower(4.0, Actionable.MODULATE, PowerMultiplier.CONFIG);
            }
        }
        // On a forwarded draw the source has already set its own colour in the nested call, so
        // both interfaces show the aspect.
        if (received > 0) {
            this.setDrainColor(aspect.getColor());
        }
        return received;
    }

    /**
     * Updates the synced drain colour. A different colour is taken at most once per
     * 250 ms; 0 clears it.
     */
    void setDrainColor(int color) {
        // A repeated colour only refreshes the timestamp and sends nothing. A new colour within
        // 250 ms of the last update is dropped: with the last update at 1000, a colour at 1200 is
        // ignored and one at 1300 is taken. Zero is always applied and leaves the timestamp alone.
        var now = System.currentTimeMillis();
        if (color != 0) {
            if (color == this.drainColor) {
                this.lastColorUpdate = now;
                return;
            }
            if (now - this.lastColorUpdate <= 250) {
                return;
            }
            this.lastColorUpdate = now;
        }
        this.drainColor = color;
        // markForUpdate sends writeToStream data to clients, which is how the new colour reaches
        // the renderer.
        this.getHost().markForUpdate();
    }

    /**
     * Resolves this provider's link, or {@code null} when there is none or the source
     * is not a non-provider interface on the same grid.
     */
    @Nullable
    VisInterfacePart sourceInterface() {
        // On a client level this always returns null, so forwarding and proxy upkeep only happen
        // on the server.
        if (this.source == null || !(this.getLevel() instanceof ServerLevel level)) {
            return null;
        }
        var world = level.getServer().getLevel(this.source.dimension());
        if (world != null && world.isLoaded(this.source.pos())
                && world.getBlockEntity(this.source.pos()) instanceof IPartHost host) {
            // other != this blocks a self-link, and !other.provider blocks chaining through
            // another provider, so a forwarded draw always ends at a relay.
            if (host.getPart(this.source.side()) instanceof VisInterfacePart other
                    && other != this && other.uid == this.source.uid() && !other.provider) {
                // Only a source on the same grid counts.
                var mine = this.getMainNode().getGrid();
                // A provider with no grid of its own never resolves, even if the source exists.
                return mine != null && mine == other.getMainNode().getGrid() ? other : null;
            }
        }
        return null;
    }

    void setProvider(boolean isProvider) {
        // Leaving provider mode discards both the link and the registered proxy, so no stale node
        // keeps answering draws.
        if (!isProvider) {
            this.source = null;
            this.dropProxy();
        }
        this.provider = isProvider;
        this.getHost().markForSave();
    }

    /** Unregisters the proxy node, if any, and forgets it. */
    void dropProxy() {
        // The reference is cleared even off the server, so a later tick starts from a clean state.
        if (this.proxy != null && this.getLevel() instanceof ServerLevel level) {
            VisNetwork.unregister(level, this.proxy);
        }
        this.proxy = null;
    }

    @Override
    public TickingRequest getTickingRequest(final IGridNode node) {
        // Fixed 30-tick interval (minimum and maximum both 30), not starting asleep. Proxy
        // validity and colour fade are therefore re-checked at most every 30 ticks.
        return new TickingRequest(30, 30, false);
    }

    @Override
    public TickRateModulation tickingRequest(final IGridNode node, final int ticksSinceLastCall) {
        // The colour fades once no draw has refreshed it for over 500 ms. Because ticks come every
        // 30 ticks, the fade can lag behind that limit.
        if (this.drainColor != 0 && System.currentTimeMillis() - this.lastColorUpdate > 500) {
            this.setDrainColor(0);
        }
        // Keep the proxy registered only while the link and the relay are both intact.
        if (this.provider && this.getLevel() instanceof ServerLevel level) {
            var valid = this.sourceInterface() != null;
            var hasRelay = this.relay() != null;
            // A broken link or a missing or turned relay removes the node, so the network no
            // longer routes draws here.
            if (!valid || !hasRelay) {
                if (this.proxy != null) {
                    this.dropProxy();
                }
            } else if (this.proxy == null) {
                // A new proxy starts with attunement -1 and is corrected on the next tick by
                // refreshAttunement.
                this.proxy = new Proxy();
                VisNetwork.register(level, this.proxy);
            } else {
                this.proxy.refreshAttunement(level);
            }
        }
        return TickRateModulation.SAME;
    }

    @Override
    public void removeFromWorld() {
        // The node is unregistered before the part leaves the world, so the vis network keeps no
        // node for a removed part.
        this.dropProxy();
        super.removeFromWorld();
    }

    /**
     * Vis network node placed at the relay's position, answering draws through this
     * interface.
     */
    final class Proxy implements VisParentRules.Node {

        /** Guards against re-entrant draws. */
        private boolean busy;

        /**
         * The colour this proxy answers to; -1 prior to {@link #refreshAttunement}.
         */
        private int attunement = -1;

        /**
         * Recomputed on every call from the host position and side, the same spot relay()
         * inspects.
         */
        BlockPos pos() {
            return VisInterfacePart.this.getBlockEntity().getBlockPos()
                    .relative(VisInterfacePart.this.getSide());
        }

        @Override
        public int x() {
            return this.pos().getX();
        }

        @Override
        public int y() {
            return this.pos().getY();
        }

        @Override
        public int z() {
            return this.pos().getZ();
        }

        @Override
        public int range() {
            // Range 1 is what this node reports to the vis network through the Node interface.
            return 1;
        }

        @Override
        public int attunement() {
            return this.attunement;
        }

        public boolean valid() {
            // valid() fails once the host is removed, the provider flag is cleared, or the relay
            // disappears or turns; draws then return 0.
            return !VisInterfacePart.this.getBlockEntity().isRemoved()
                    && VisInterfacePart.this.provider
                    && VisInterfacePart.this.relay() != null;
        }

        @Override
        public boolean loaded() {
            return VisInterfacePart.this.getLevel() != null
                    && VisInterfacePart.this.getLevel().isLoaded(this.pos());
        }

        @Override
        public Iterable<? extends VisNearbyRules.Node> children() {
            // Child nodes are only looked up on the server; elsewhere the list is empty.
            return VisInterfacePart.this.getLevel() instanceof ServerLevel level
                    ? VisNetwork.children(level, this)
                    : List.of();
        }

        @Override
        public int consumeVis(final Aspect aspect, final int amount) {
            // busy stops a draw that reaches back into this same proxy from recursing; such a
            // nested call returns 0. The finally block resets the flag even if the draw throws.
            if (this.busy || !this.valid()) {
                return 0;
            }
            this.busy = true;
            try {
                return VisInterfacePart.this.consumeVis(aspect, amount);
            } finally {
                this.busy = false;
            }
        }

        void refreshAttunement(ServerLevel level) {
            // A missing relay maps to -1, the same value used before any refresh.
            var relay = VisInterfacePart.this.relay();
            var color = relay == null ? -1 : relay.attunement();
            if (color != this.attunement) {
                this.attunement = color;
                // Re-register so the network picks up the new attunement.
                VisNetwork.unregister(level, this);
                VisNetwork.register(level, this);
            }
        }
    }

    /**
     * A memory card without exported settings clears a provider's link.
     */
    @Override
    public boolean onUseItemOn(final ItemStack held, final Player player,
                               final InteractionHand hand, final Vec3 pos) {
        // Only a card with no exported source is handled here. Sneaking, or a card carrying
        // settings, falls through to the default paste or copy behaviour, which calls
        // exportSettings or importSettings.
        if (held.getItem() instanceof IMemoryCard card
                && !InteractionUtil.isInAlternateUseMode(player)
                && held.get(AEComponents.EXPORTED_SETTINGS_SOURCE) == null) {
            if (!this.isClientSide() && this.provider) {
                this.setProvider(false);
                card.notifyUser(player, MemoryCardMessages.SETTINGS_CLEARED);
            }
            // The use is consumed on both sides, even when nothing was cleared, so the blank card
            // does nothing else on this part.
            return true;
        }
        return super.onUseItemOn(held, player, hand, pos);
    }

    @Override
    public void exportSettings(final SettingsFrom mode, final DataComponentMap.Builder builder) {
        super.exportSettings(mode, builder);
        // The card records this part's dimension, position, side and uid. Pasting it elsewhere
        // leads to importSettings on the target.
        if (mode == SettingsFrom.MEMORY_CARD) {
            builder.set(ThaumicEnergistics.VIS_SOURCE.get(),
                    new VisSource(this.getLevel().dimension(),
                            this.getBlockEntity().getBlockPos(), this.getSide(), this.uid));
            // Exporting makes this interface a source, so it stops being a provider.
            this.setProvider(false);
        }
    }

    @Override
    public void importSettings(final SettingsFrom mode, final DataComponentMap input,
                               @Nullable final Player player) {
        super.importSettings(mode, input, player);
        var data = input.get(ThaumicEnergistics.VIS_SOURCE.get());
        // Other settings modes and cards without a link leave the link unchanged.
        if (mode != SettingsFrom.MEMORY_CARD || data == null) {
            return;
        }
        // The new link is tried in place and reverted if it does not resolve, so a bad paste keeps
        // any existing working link.
        var previous = this.source;
        this.source = data;
        if (this.sourceInterface() == null) {
            this.source = previous;
            if (player != null) {
                player.displayClientMessage(
                        Component.translatable("chat.ae2.InvalidMachine"), true);
            }
            return;
        }
        // A successful import only sets the flag; the proxy itself appears on the next tick.
        this.setProvider(true);
    }

    @Override
    public void readFromNBT(final CompoundTag data, final HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        // Without a saved uid, the value assigned at construction is kept.
        if (data.contains("uid")) {
            this.uid = data.getLong("uid");
        }
        this.provider = data.getBoolean("isProvider");
        // A link is only restored for a provider; a link that fails to decode becomes null and the
        // provider stays unlinked.
        this.source = this.provider && data.contains("linkedSource")
                ? VisSource.CODEC.parse(NbtOps.INSTANCE, data.get("linkedSource"))
                        .result().orElse(null)
                : null;
    }

    @Override
    public void writeToNBT(final CompoundTag data, final HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        // The uid is always saved, so a saved source still matches the links that point at it
        // after reload.
        data.putLong("uid", this.uid);
        if (this.provider) {
            data.putBoolean("isProvider", true);
            if (this.source != null) {
                VisSource.CODEC.encodeStart(NbtOps.INSTANCE, this.source)
                        .result().ifPresent(t -> data.put("linkedSource", t));
            }
        }
    }

    @Override
    public void writeToStream(final RegistryFriendlyByteBuf data) {
        super.writeToStream(data);
        // This must stay in the same order as readFromStream, which reads the int after the base
        // data.
        data.writeInt(this.drainColor);
    }

    @Override
    public boolean readFromStream(final RegistryFriendlyByteBuf data) {
        var r = super.readFromStream(data);
        var old = this.drainColor;
        this.drainColor = data.readInt();
        // A changed colour alone returns true, which triggers a client re-render.
        return r || old != this.drainColor;
    }

    @Override
    public float getCableConnectionLength(final AECableType cable) {
        // Cable connection length is 2 for every cable type.
        return 2;
    }

    @Override
    public void getBoxes(final IPartCollisionHelper helper) {
        // Three collision boxes in sixteenths of a block: 4x4 across z 15–16, 8x8 across z 14–15
        // and 6x6 across z 13–14.
        helper.addBox(6.0D, 6.0D, 15.0D, 10.0D, 10.0D, 16.0D);
        helper.addBox(4.0D, 4.0D, 14.0D, 12.0D, 12.0D, 15.0D);
        helper.addBox(5.0D, 5.0D, 13.0D, 11.0D, 11.0D, 14.0D);
    }

    @Override
    public IPartModel getStaticModels() {
        // Chosen again on each model query, so gaining or losing a channel switches the base
        // model.
        return this.isActive() ? HAS_CHANNEL : OFF;
    }

    @Override
    public boolean requireDynamicRender() {
        // Dynamic rendering is always on, so the colour overlay is drawn every frame through
        // renderDynamic.
        return true;
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public void renderDynamic(float partialTicks, PoseStack poseStack, MultiBufferSource buffers,
                              int combinedLightIn, int combinedOverlayIn) {
        // The renderer receives the whole part and can read drainColor and isProvider from it.
        VisInterfaceRenderer.render(this, poseStack, buffers);
    }

    /**
     * A link to a source interface: its dimension, block position, part side and uid.
     */
    public record VisSource(ResourceKey<Level> dimension, BlockPos pos, Direction side, long uid) {
        /**
         * Persistent form of a link, used for the NBT key linkedSource; all four fields are
         * required to decode.
         */
        public static final Codec<VisSource> CODEC = RecordCodecBuilder.create(i -> i.group(
                ResourceKey.codec(Registries.DIMENSION).fieldOf("dimension").forGetter(VisSource::dimension),
                BlockPos.CODEC.fieldOf("pos").forGetter(VisSource::pos),
                Direction.CODEC.fieldOf("side").forGetter(VisSource::side),
                Codec.LONG.fieldOf("uid").forGetter(VisSource::uid)
        ).apply(i, VisSource::new));

        /**
         * Network form built from the same codec, so the memory-card component syncs with
         * identical field rules.
         */
        public static final StreamCodec<ByteBuf, VisSource> STREAM =
                ByteBufCodecs.fromCodec(CODEC);
    }
}
