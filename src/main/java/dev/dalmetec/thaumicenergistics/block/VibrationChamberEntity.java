package dev.dalmetec.thaumicenergistics.block;

import appeng.api.config.Actionable;
import appeng.api.networking.IGridNode;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.api.networking.ticking.TickingRequest;
import appeng.blockentity.grid.AENetworkedBlockEntity;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;

/**
 * Essentia vibration chamber: a tank of one fuel aspect that burns essentia by essentia into AE
 * power for its grid. It ticks through the grid, since its block has no tickers.
 */
public class VibrationChamberEntity extends AENetworkedBlockEntity implements IGridTickable {

    static final int CAPACITY = 64;
    /** Ticks one essentia burns for. */
    static final int BURN_TICKS = 100;

    /** The fuel in the tank and its amount; null when empty. */
    @Nullable public Aspect stored;
    public int storedAmount;
    /** The essentia burning now and the ticks it has left. */
    @Nullable Aspect processing;
    int ticksRemaining;

    public VibrationChamberEntity(BlockPos pos, BlockState state) {
        super(ThaumicEnergistics.VIBRATION_CHAMBER_ENTITY.get(), pos, state);
        getMainNode().setIdlePowerUsage(0).addService(IGridTickable.class, this);
    }

    /** AE per tick that burning one aspect yields; 0 for anything that is not a fuel. */
    static double rate(@Nullable Aspect aspect) {
        return aspect == Aspect.FIRE ? 20 : aspect == Aspect.ENERGY ? 40 : 0;
    }

    /**
     * Puts fuel into the tank; returns the amount accepted. The tank holds one fuel at a time,
     * so while it holds ignis, potentia is refused like any non-fuel.
     */
    public int insert(Aspect aspect, int amount, boolean simulate) {
        if (amount <= 0 || rate(aspect) == 0 || (stored != null && stored != aspect)) return 0;
        int take = Math.min(amount, CAPACITY - storedAmount);
        if (take > 0 && !simulate) {
            stored = aspect;
            storedAmount += take;
            saveChanges();
        }
        return Math.max(take, 0);
    }

    /** 0 while nothing burns, 1 burning ignis, 2 burning potentia; the block lights up for 1 and 2. */
    public int mode() {
        return processing == null ? 0 : processing == Aspect.FIRE ? 1 : 2;
    }

    @Nullable
    public Aspect processing() {
        return processing;
    }

    public int ticksRemaining() {
        return ticksRemaining;
    }

    /** How far the burning essentia has burned, 0..1. */
    public float ticksPercent() {
        return processing == null ? 0 : 1 - ticksRemaining / (float) BURN_TICKS;
    }

    public double powerPerTick() {
        return rate(processing);
    }

    /** How full the grid's energy storage is, 0..1. */
    public float powerPercent() {
        var grid = getMainNode().getGrid();
        if (grid == null || grid.getEnergyService().getMaxStoredPower() <= 0) return 0;
        return (float) (grid.getEnergyService().getStoredPower() / grid.getEnergyService().getMaxStoredPower());
    }

    @Override
    public TickingRequest getTickingRequest(IGridNode node) {
        // Every tick while burning, down to once a second while idle.
        return new TickingRequest(1, 20, false);
    }

    @Override
    public TickRateModulation tickingRequest(IGridNode node, int ticksSinceLastCall) {
        int mode = mode();
        if (processing == null) {
            if (stored == null || storedAmount <= 0) return TickRateModulation.IDLE;
            // The next essentia leaves the tank and starts burning.
            processing = stored;
            ticksRemaining = BURN_TICKS;
            if (--storedAmount == 0) stored = null;
        }
        var energy = node.getGrid().getEnergyService();
        double rate = rate(processing);
        int ticks = Math.min(ticksSinceLastCall, ticksRemaining);
        // Only the ticks whose power the grid takes burn; a full grid takes nothing, so the fire
        // waits until there is room again.
        ticks = Math.min(ticks, (int) ((ticks * rate - energy.injectPower(ticks * rate, Actionable.SIMULATE)) / rate));
        if (ticks < 1) {
            changed(mode);
            return TickRateModulation.SLOWER;
        }
        energy.injectPower(ticks * rate, Actionable.MODULATE);
        ticksRemaining -= ticks;
        if (ticksRemaining <= 0) processing = null;
        changed(mode);
        return TickRateModulation.URGENT;
    }

    /** Saves, and updates the block state when the mode changed. */
    void changed(int oldMode) {
        saveChanges();
        if (mode() != oldMode) markForUpdate();
    }

    @Override
    public void loadTag(CompoundTag data, HolderLookup.Provider registries) {
        super.loadTag(data, registries);
        // A missing or unknown tag reads as no aspect.
        stored = Aspect.getAspect(data.getString("stored"));
        storedAmount = stored == null ? 0 : data.getInt("storedAmount");
        processing = Aspect.getAspect(data.getString("processing"));
        ticksRemaining = processing == null ? 0 : data.getInt("ticksRemaining");
    }

    @Override
    public void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
        if (stored != null) data.putString("stored", stored.getTag());
        data.putInt("storedAmount", storedAmount);
        if (processing != null) data.putString("processing", processing.getTag());
        data.putInt("ticksRemaining", ticksRemaining);
    }
}
