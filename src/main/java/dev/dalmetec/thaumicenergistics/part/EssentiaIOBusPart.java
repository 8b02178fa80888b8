/*
 * Supplies the shared machinery for essentia buses: a 3x3 aspect filter whose open slots grow with
 * capacity cards, redstone control, transfer pacing from speed cards, and the bus menu. Grid ticks
 * and redstone pulses both end in the subclass's doWork, which gets how much essentia may move.
 * facing finds the aspect container the bus points at. The filter is saved per slot in NBT and
 * trimmed whenever the upgrades change.
 */
package dev.dalmetec.thaumicenergistics.part;

import appeng.api.config.RedstoneMode;
import appeng.api.config.Settings;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.api.networking.ticking.TickingRequest;
import appeng.api.parts.IPartItem;
import appeng.api.util.AECableType;
import appeng.api.util.IConfigManagerBuilder;
import appeng.core.definitions.AEItems;
import appeng.me.helpers.MachineSource;
import appeng.parts.automation.UpgradeablePart;

import dev.dalmetec.tc4modern.api.AspectContainers;
import dev.dalmetec.thaumicenergistics.me.EssentiaTiles;
import dev.dalmetec.thaumicenergistics.menu.EssentiaIOBusMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;

public abstract class EssentiaIOBusPart extends UpgradeablePart implements IGridTickable, PartMenus.Host {

    public static final int FILTER_SIZE = 9;
    public static final int CENTER = 4;
    public static final int[] TIER1 = { 1, 3, 5, 7 };
    public static final int[] TIER2 = { 0, 2, 6, 8 };
    /**
     * This is the tier each slot of the 3x3 grid needs to open: the center needs tier 0, the four
     * edges (TIER1) need tier 1, and the four corners (TIER2) need tier 2.
     */
    public static final byte[] SLOT_TIER = { 2, 1, 2, 1, 0, 1, 2, 1, 2 };

    protected final Aspect[] filter = new Aspect[FILTER_SIZE];
    protected final IActionSource source = new MachineSource(this);

    /**
     * onNeighborChanged compares against this to detect edges.
     */
    private boolean lastRedstone; // for SIGNAL_PULSE

    protected EssentiaIOBusPart(IPartItem<?> partItem) { super(partItem);
        getMainNode().setIdlePowerUsage(0.7).addService(IGridTickable.class, this);
    }

    @Override
    protected void registerSettings(IConfigManagerBuilder builder) { super.registerSettings(builder);
        builder.registerSetting(Settings.REDSTONE_CONTROLLED, RedstoneMode.IGNORE);
    }

    public RedstoneMode getRSMode() { return getConfigManager().getSetting(Settings.REDSTONE_CONTROLLED); }
    public void setRSMode(RedstoneMode mode) { getConfigManager().putSetting(Settings.REDSTONE_CONTROLLED, mode); }

    @Override protected int getUpgradeSlots() { return 4; }
    /**
     * Capped at 2: with no capacity card only the center is open, one card adds the edges for five
     * slots, and two or more open all nine.
     */
    public int filterSize() { return Math.min(2, getInstalledUpgrades(AEItems.CAPACITY_CARD)); }
    public boolean redstoneControlled() { return isUpgradedWith(AEItems.REDSTONE_CARD); }
    public int speedCards() { return getInstalledUpgrades(AEItems.SPEED_CARD); }

    public boolean slotOpen(int index) { return SLOT_TIER[index] <= filterSize(); }

    @Nullable public Aspect getAspect(int index) { return filter[index]; }

    /**
     * Buses without a void mode report it as off and ignore toggles, and the export bus overrides
     * both.
     */
    public boolean isVoidAllowed() { return false; }
    public void toggleVoid() { }

    @Override
    public void upgradesChanged() {
        // A slot closed by a removed capacity card loses its aspect, so no hidden entry stays in
        // effect.
        for (int i = 0; i < FILTER_SIZE; i++) if (!slotOpen(i)) filter[i] = null;
        getHost().markForSave();
    }

    public void setAspect(int index, @Nullable Aspect aspect) {
        // Out-of-range and closed slots are ignored without notice.
        if (index < 0 || index >= FILTER_SIZE || !slotOpen(index)) return;
        filter[index] = aspect; getHost().markForSave();
    }

    public boolean addAspect(@Nullable Aspect aspect) {
        // An aspect already in any slot counts as added, with no change made, so it is never
        // stored twice.
        if (aspect == null) return false; for (Aspect a : filter) if (a == aspect) return true;
        // fill the center first, then the edges, then the corners
        for (int i : new int[]{ CENTER, TIER1[0], TIER1[1], TIER1[2], TIER1[3], TIER2[0], TIER2[1], TIER2[2], TIER2[3] })
            if (slotOpen(i) && filter[i] == null) { setAspect(i, aspect); return true; } return false;
    }

    @Nullable
    protected AspectContainers.Container facing() {
        var level = getLevel(); if (level == null) return null;
        BlockPos pos = getBlockEntity().getBlockPos().relative(getSide());
        // An unloaded position returns null rather than being queried.
        return level.isLoaded(pos) ? AspectContainers.find(level, pos) : null;
    }

    /**
     * Units per second are 4 plus 8 per speed card, so two cards give 20.
     */
    int transferPerSecond() { return 4 + speedCards() * 8; }

    protected abstract boolean doWork(IGrid grid, int amount);

    boolean canDoWork() {
        if (!redstoneControlled()) return true;
        return switch (getRSMode()) {
            case HIGH_SIGNAL -> getHost().hasRedstone();
            case LOW_SIGNAL -> !getHost().hasRedstone();
            case SIGNAL_PULSE -> false; // pulses are handled in onNeighborChanged
            default -> true;
        };
    }

    @Override
    public TickingRequest getTickingRequest(IGridNode node) {
        // Ticks between every 10 and every 40 game ticks, starting awake.
        return new TickingRequest(10, 40, false);
    }

    @Override
    public TickRateModulation tickingRequest(IGridNode node, int ticksSinceLastCall) {
        if (!getMainNode().isActive() || !canDoWork()) return TickRateModulation.IDLE;
        // Scales the per-second rate by the elapsed ticks, then clamps it to 1..64. Example: 20
        // per second over 10 ticks gives 10, and 4 per second over 40 ticks gives 8.
        int amount = (int) (transferPerSecond() * (ticksSinceLastCall / 20.0f));
        amount = Math.max(1, Math.min(64, amount));
        // A success asks for the fastest rate so a backlog drains quickly, and a failure drops to
        // the slowest.
        return doWork(node.getGrid(), amount) ? TickRateModulation.URGENT : TickRateModulation.IDLE;
    }

    @Override
    public void onNeighborChanged(BlockGetter level, BlockPos pos, BlockPos neighbor) {
        if (isClientSide()) return;
        // lastRedstone is updated before the mode check so edges stay tracked while another mode
        // is set. In pulse mode both rising and falling changes trigger a transfer.
        boolean power = getHost().hasRedstone(); if (power == lastRedstone) return; lastRedstone = power;
        if (!redstoneControlled() || getRSMode() != RedstoneMode.SIGNAL_PULSE) return;
        // A pulse moves one second's worth at once.
        getMainNode().ifPresent((grid, node) -> doWork(grid, transferPerSecond()));
    }

    /**
     * Seeding lastRedstone keeps the signal present when the part is added from counting as a
     * pulse.
     */
    @Override public void addToWorld() { super.addToWorld(); lastRedstone = getHost().hasRedstone(); }

    @Override public float getCableConnectionLength(AECableType cable) { return 5f; }

    @Override
    public boolean onUseWithoutItem(Player player, Vec3 pos) { return PartMenus.open(this, player); }

    @Override
    public boolean onUseItemOn(ItemStack held, Player player, InteractionHand hand, Vec3 pos) {
        // The menu opens unless the base handling consumed the click.
        return super.onUseItemOn(held, player, hand, pos) || PartMenus.open(this, player);
    }

    @Override public AbstractContainerMenu createMenu(int id, Inventory inv) { return new EssentiaIOBusMenu(id, inv, this); }

    /**
     * These helpers compare aspects by identity, and null entries stand for empty slots.
     */
    static boolean noFilters(Aspect[] filter) { for (Aspect a : filter) if (a != null) return false; return true; }
    static boolean contains(Aspect[] filter, Aspect aspect) { for (Aspect a : filter) if (a == aspect) return true; return false; }
    static long extract(AspectContainers.Container c, int n, Aspect a, boolean sim) { return EssentiaTiles.extract(c, n, a, sim); }

    @Override public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) { super.readFromNBT(data, registries);
        // An absent key clears its slot, so loading replaces the whole filter.
        for (int i = 0; i < FILTER_SIZE; i++) filter[i] = data.contains("AspectFilter#" + i) ? Aspect.getAspect(data.getString("AspectFilter#" + i)) : null;
    }

    @Override public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) { super.writeToNBT(data, registries);
        // Only filled slots are written, keyed by slot index with the aspect's tag.
        for (int i = 0; i < FILTER_SIZE; i++) if (filter[i] != null) data.putString("AspectFilter#" + i, filter[i].getTag());
    }
}
