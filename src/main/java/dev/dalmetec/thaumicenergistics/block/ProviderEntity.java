/*
 * Base class for AE2 network machines that move Thaumcraft essentia, as EssentiaKey, into and out
 * of the grid's storage, paying with grid energy for each transfer. Every 20 ticks the server tick
 * checks for an adjacent cable's color and reads the node's active state. Changes reach clients
 * through markForUpdate, then writeToStream and readFromStream, and then a block update. The color
 * is also saved to NBT so it survives reloads.
 */
package dev.dalmetec.thaumicenergistics.block;

import appeng.api.config.Actionable;
import appeng.api.networking.GridFlags;
import appeng.api.networking.IGrid;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageHelper;
import appeng.api.util.AECableType;
import appeng.api.util.AEColor;
import appeng.blockentity.ServerTickingBlockEntity;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.me.helpers.MachineSource;

import dev.dalmetec.thaumicenergistics.me.EssentiaKey;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.api.aspects.Aspect;

public abstract class ProviderEntity extends AENetworkedBlockEntity implements ServerTickingBlockEntity {

    /**
     * Names this machine as the source of every extraction and insertion it makes on the grid.
     */
    protected final MachineSource source = new MachineSource(this);
    /**
     * On the client this holds the state last received in readFromStream; on the server it holds
     * the last value sent, so serverTick can tell when a resend is needed.
     */
    private boolean active;
    private AEColor color = AEColor.TRANSPARENT;
    /**
     * Tick counter behind the 20-tick polling in serverTick.
     */
    private int checks;

    protected ProviderEntity(final BlockEntityType<?> type, final BlockPos pos, final BlockState state, final double idle) {
        super(type, pos, state);
        // Each provider needs a channel to work; the subclass passes in its idle power draw.
        this.getMainNode().setFlags(GridFlags.REQUIRE_CHANNEL).setIdlePowerUsage(idle);
    }

    public boolean isActive() {
        // The client answers from the synced field; the server asks the node directly.
        return this.isClientSide() ? this.active : this.getMainNode().isActive();
    }

    public AEColor getColor() {
        return this.color;
    }

    @Override
    public AECableType getCableConnectionType(final Direction dir) {
        return AECableType.SMART;
    }

    // Adopts the color of the first adjacent cable, or transparent if none.
    void checkColor() {
        AEColor found = AEColor.TRANSPARENT;
        // Sides are tried in Direction.values() order and the loop stops at the first match, so
        // with differently colored cables on two sides the earlier side wins; a cable bus counts
        // only if getPart(null) returns a part.
        for (Direction side : Direction.values()) {
            if (level.getBlockEntity(worldPosition.relative(side)) instanceof CableBusBlockEntity cable
                    && cable.getPart(null) != null) {
                found = cable.getColor();
                break;
            }
        }
        // Only a real change updates the grid color, asks for a client resync and marks the entity
        // for saving.
        if (found != color) {
            color = found;
            getMainNode().setGridColor(found);
            markForUpdate();
            saveChanges();
        }
    }

    @Override
    public void serverTick() {
        // The body runs when checks reaches 20, 40, 60 and so on.
        if (++checks % 20 == 0) {
            checkColor();
            final boolean now = getMainNode().isActive();
            if (now != active) {
                active = now;
                markForUpdate();
            }
        }
    }

    protected int extract(final Aspect aspect, final int amount, final boolean mustMatch) {
        final IGrid grid = getMainNode().getGrid();
        // With no grid or an inactive node nothing can move, so 0 is returned without touching
        // storage.
        if (grid == null || !getMainNode().isActive()) return 0;
        final MEStorage inv = grid.getStorageService().getInventory();
        final IEnergyService energy = grid.getEnergyService();
        final EssentiaKey key = EssentiaKey.of(aspect);
        // The simulation runs first so nothing moves when the all-or-nothing rule fails. For
        // example, asking for 10 with 6 stored gives can = 6; with mustMatch the method returns 0,
        // otherwise it really extracts 6.
        final long can = StorageHelper.poweredExtraction(energy, inv, key, amount, source, Actionable.SIMULATE);
        if (can == 0 || (mustMatch && can != amount)) return 0;
        return (int) StorageHelper.poweredExtraction(energy, inv, key, can, source, Actionable.MODULATE);
    }

    protected long amountInNetwork(final Aspect aspect) {
        final IGrid grid = getMainNode().getGrid();
        return grid == null || !getMainNode().isActive() ? 0 :
               grid.getStorageService().getCachedInventory().get(EssentiaKey.of(aspect));
    }

    protected int insert(final Aspect aspect, final int amount, final boolean simulate) {
        final IGrid grid = getMainNode().getGrid();
        if (grid == null || !getMainNode().isActive()) return 0;
        // Returns the amount accepted, or the amount that would be accepted when simulate is true,
        // paid for with grid power.
        return (int) StorageHelper.poweredInsert(grid.getEnergyService(), grid.getStorageService().getInventory(),
                EssentiaKey.of(aspect), amount, source, simulate ? Actionable.SIMULATE : Actionable.MODULATE);
    }

    @Override
    protected void writeToStream(final RegistryFriendlyByteBuf data) {
        super.writeToStream(data);
        // The color ordinal byte and the active flag must stay in this order to match
        // readFromStream.
        data.writeByte(color.ordinal());
        data.writeBoolean(getMainNode().isActive());
    }

    @Override
    protected boolean readFromStream(final RegistryFriendlyByteBuf data) {
        boolean changed = super.readFromStream(data);
        // Indexes AEColor.values() by the received ordinal, so both sides need the same enum
        // order.
        final AEColor c = AEColor.values()[data.readByte()];
        final boolean a = data.readBoolean();
        // A change is reported only if the base data or either field differs, so an identical
        // packet causes no re-render.
        changed |= c != color || a != active;
        color = c;
        active = a;
        if (changed && level != null) {
            // UPDATE_IMMEDIATE makes the client re-render the block at once, so a color or active
            // change shows.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_IMMEDIATE);
        }
        return changed;
    }

    @Override
    public void loadTag(final CompoundTag data, final HolderLookup.Provider registries) {
        super.loadTag(data, registries);
        // Clamps the stored ordinal into the enum's range; a missing TEColor tag reads as 0, the
        // first AEColor.
        color = AEColor.values()[Math.max(0, Math.min(AEColor.values().length - 1, data.getInt("TEColor")))];
    }

    @Override
    public void saveAdditional(final CompoundTag data, final HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
        // Stored as the enum ordinal, which loadTag reads back.
        data.putInt("TEColor", color.ordinal());
    }
}
