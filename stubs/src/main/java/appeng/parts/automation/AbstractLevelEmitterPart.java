// Stand-in for AE2's AbstractLevelEmitterPart: only the members this mod calls.
package appeng.parts.automation;

import appeng.api.config.RedstoneMode;
import appeng.api.config.Settings;
import appeng.api.networking.IGridNodeListener;
import appeng.api.parts.IPartItem;
import appeng.api.util.IConfigManagerBuilder;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;

/** Emits redstone when the watched amount passes the reporting value; the state is held in prevState. */
public abstract class AbstractLevelEmitterPart extends UpgradeablePart {
    protected long lastReportedValue;
    private long reportingValue;
    private boolean prevState;

    public AbstractLevelEmitterPart(IPartItem<?> partItem) { super(partItem); }

    @Override
    protected void registerSettings(IConfigManagerBuilder builder) {
        super.registerSettings(builder);
        builder.registerSetting(Settings.REDSTONE_EMITTER, RedstoneMode.HIGH_SIGNAL);
    }

    @Override
    protected void onSettingChanged() { super.onSettingChanged(); updateState(); }

    @Override
    protected void onMainNodeStateChanged(IGridNodeListener.State reason) {
        super.onMainNodeStateChanged(reason);
        configureWatchers();
    }

    protected abstract void configureWatchers();
    protected abstract boolean hasDirectOutput();
    protected abstract boolean getDirectOutput();

    /**
     * In this stub the check returns prevState itself, so updateState never flips the output,
     * while AE2 works it out from the last reported amount against the reporting value, or from
     * the direct output, under the redstone emitter setting.
     */
    protected boolean isLevelEmitterOn() { return prevState; }

    public long getReportingValue() { return reportingValue; }

    public void setReportingValue(long v) { reportingValue = v; updateState(); }

    protected void updateState() {
        boolean on = isLevelEmitterOn();
        if (on != prevState) {
            prevState = on;
            if (getHost() != null) getHost().markForUpdate();
        }
    }

    public int isProvidingStrongPower() { return prevState ? 15 : 0; }
    public int isProvidingWeakPower() { return prevState ? 15 : 0; }

    @Override
    public void writeToStream(RegistryFriendlyByteBuf data) { super.writeToStream(data); data.writeBoolean(prevState); }

    @Override
    public boolean readFromStream(RegistryFriendlyByteBuf data) {
        boolean changed = super.readFromStream(data), old = prevState;
        prevState = data.readBoolean();
        return changed || old != prevState;
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        reportingValue = data.getLong("reportingValue");
        prevState = data.getBoolean("prevState");
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        data.putLong("reportingValue", reportingValue);
        data.putBoolean("prevState", prevState);
    }
}
