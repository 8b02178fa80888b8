package dev.dalmetec.thaumicenergistics.part;

import appeng.api.config.RedstoneMode;
import appeng.api.config.Settings;
import appeng.api.networking.IStackWatcher;
import appeng.api.networking.storage.IStorageWatcherNode;
import appeng.api.parts.IPartItem;
import appeng.api.parts.IPartModel;
import appeng.api.stacks.AEKey;
import appeng.items.parts.PartModels;
import appeng.parts.PartModel;
import appeng.parts.automation.AbstractLevelEmitterPart;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.me.EssentiaKey;
import dev.dalmetec.thaumicenergistics.menu.EssentiaLevelEmitterMenu;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;

/**
 * A level emitter watching the network's stock of one essentia aspect rather
 * than an item.
 *
 * <p>It tracks one {@link Aspect} at a time. The redstone modes, the state
 * updates and the rendering state come from the abstract level emitter; this
 * part only changes what is being watched.
 */
public class EssentiaLevelEmitterPart extends AbstractLevelEmitterPart implements PartMenus.Host {

    @PartModels
    public static final ResourceLocation MODEL_OFF = ThaumicEnergistics.id("part/essentia_level_emitter_off");
    @PartModels
    public static final ResourceLocation MODEL_ON = ThaumicEnergistics.id("part/essentia_level_emitter_on");

    static final IPartModel OFF = new PartModel(MODEL_OFF);
    static final IPartModel ON = new PartModel(MODEL_ON);

    /**
     * Highest threshold the emitter accepts.
     */
    public static final long MAX_THRESHOLD = 9_999_999_999L;

    /**
     * What the emitter is watching; {@code null} when unconfigured. Persisted.
     */
    @Nullable
    private Aspect tracked;

    @Nullable
    private IStackWatcher watcher;

    public EssentiaLevelEmitterPart(IPartItem<?> partItem) {
        super(partItem);
        // The storage watcher service is how the grid hands over the watcher and reports stock
        // changes.
        this.getMainNode()
                .setIdlePowerUsage(0.3)
                .addService(IStorageWatcherNode.class, new IStorageWatcherNode() {
                    @Override
                    public void updateWatcher(IStackWatcher newWatcher) {
                        watcher = newWatcher;
                        configureWatchers();
                    }

                    @Override
                    public void onStackChange(AEKey what, long newAmount) {
                        // Only changes to the tracked aspect count; while unconfigured every
                        // change is ignored.
                        if (tracked == null || !what.equals(EssentiaKey.of(tracked))) {
                            return;
                        }
                        // AE hands us the new total directly.
                        lastReportedValue = newAmount;
                        updateState();
                    }
                });
    }

    /**
     * No upgrade slots.
     */
    @Override
    protected int getUpgradeSlots() {
        return 0;
    }

    /**
     * The tracked aspect, or {@code null} when the emitter is unconfigured.
     */
    @Nullable
    public Aspect getTracked() {
        return this.tracked;
    }

    /**
     * Watch {@code aspect}, or nothing when {@code null}, and re-point the
     * watcher.
     */
    public void setTracked(@Nullable Aspect aspect) {
        // Setting the same aspect again saves nothing and leaves the watcher alone.
        if (aspect == this.tracked) {
            return;
        }
        this.tracked = aspect;
        this.getHost().markForSave();
        this.configureWatchers();
    }

    // == the value the emitter reacts on ======================================

    /**
     * The threshold the emitter compares the stock against.
     */
    public long getThreshold() {
        return this.getReportingValue();
    }

    /**
     * Set the threshold, clamped to {@code 0..}{@link #MAX_THRESHOLD}.
     */
    public void setThreshold(long value) {
        // -5 becomes 0 and 20_000_000_000 becomes 9_999_999_999.
        this.setReportingValue(Math.max(0L, Math.min(MAX_THRESHOLD, value)));
        this.getHost().markForSave();
    }

    // == the mode =============================================================

    /**
     * The redstone mode, read from the part's config manager. In low-signal
     * mode the emitter is on below the threshold, otherwise at or above it.
     */
    public RedstoneMode getMode() {
        return this.getConfigManager().getSetting(Settings.REDSTONE_EMITTER);
    }

    /**
     * Flip between high-signal and low-signal mode.
     */
    public void toggleMode() {
        // Any mode other than high-signal becomes high-signal.
        this.getConfigManager().putSetting(Settings.REDSTONE_EMITTER,
                this.getMode() == RedstoneMode.HIGH_SIGNAL ? RedstoneMode.LOW_SIGNAL : RedstoneMode.HIGH_SIGNAL);
    }

    // == the watcher ==========================================================

    /**
     * Point the watcher at the current aspect - or at nothing - and take one
     * reading so the emitter is right about a stock that has not moved since it
     * was watched.
     */
    protected void configureWatchers() {
        var w = this.watcher;
        if (w != null) {
            // Reset drops the previous key, so after switching aspects the old one no longer
            // reports; with no watcher handed over yet, only the reading below is taken.
            w.reset();
            if (this.tracked != null) {
                w.add(EssentiaKey.of(this.tracked));
            }
        }

        var grid = this.getMainNode().getGrid();
        // The watcher reports only changes, so the current stock is read once from the cached
        // inventory; with no aspect or no grid the reading is 0.
        this.lastReportedValue = this.tracked == null || grid == null
                ? 0L
                : grid.getStorageService().getCachedInventory().get(EssentiaKey.of(this.tracked));

        this.updateState();
    }

    /**
     * The emitter has no direct output.
     */
    @Override
    protected boolean hasDirectOutput() {
        return false;
    }

    @Override
    protected boolean getDirectOutput() {
        return false;
    }

    @Override
    protected boolean isLevelEmitterOn() {
        // The client has no grid reading and uses the state the base class holds.
        if (this.isClientSide()) {
            return super.isLevelEmitterOn();
        }
        // An inactive node is always off, even in low-signal mode where a reading of 0 would
        // otherwise turn it on.
        if (!this.getMainNode().isActive()) {
            return false;
        }

        // Threshold 100 and stock 100: high-signal is on, low-signal is off.
        return this.getMode() == RedstoneMode.LOW_SIGNAL
                ? this.lastReportedValue < this.getReportingValue()
                : this.lastReportedValue >= this.getReportingValue();
    }

    // == rendering ============================================================

    @Override
    public IPartModel getStaticModels() {
        return this.isLevelEmitterOn() ? ON : OFF;
    }

    // == the menu =============================================================

    @Override
    public boolean onUseWithoutItem(Player player, Vec3 hitPos) {
        return PartMenus.open(this, player);
    }

    @Override
    public boolean onUseItemOn(ItemStack held, Player player, InteractionHand hand, Vec3 hitPos) {
        // The base class handles the click first; only when it declines does the menu open.
        return super.onUseItemOn(held, player, hand, hitPos) || PartMenus.open(this, player);
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv) {
        return new EssentiaLevelEmitterMenu(id, inv, this);
    }

    // == persistence ==========================================================

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        // A missing tag means unconfigured. The watcher is not re-pointed here.
        this.tracked = data.contains("aspect") ? Aspect.getAspect(data.getString("aspect")) : null;
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        // Nothing is written when unconfigured, so reading back restores null.
        if (this.tracked != null) {
            data.putString("aspect", this.tracked.getTag());
        }
    }

}
