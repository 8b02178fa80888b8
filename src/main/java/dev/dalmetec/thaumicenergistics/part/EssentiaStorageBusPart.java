/*
 * Mounts an ME storage view of the block this part faces, restricted to essentia keys. When the
 * grid node is active, mountInventories registers the single Handler, which sends each insert,
 * extract and listing to an adjacent aspect container, or to an adjacent ME storage if there is no
 * container. The filter, priority, void flag and inverter card decide which aspects pass. Each
 * change to them calls remount, which asks the grid to query mountInventories again. Transfers
 * with an aspect container are checked by simulation first and then cost grid power.
 */
package dev.dalmetec.thaumicenergistics.part;

import appeng.api.AECapabilities;
import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.security.IActionSource;
import appeng.api.parts.IPartCollisionHelper;
import appeng.api.parts.IPartItem;
import appeng.api.parts.IPartModel;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.IStorageMounts;
import appeng.api.storage.IStorageProvider;
import appeng.api.storage.MEStorage;
import appeng.api.util.AECableType;
import appeng.core.definitions.AEItems;
import appeng.helpers.IPriorityHost;
import appeng.items.parts.PartModels;
import appeng.menu.ISubMenu;
import appeng.menu.MenuOpener;
import appeng.menu.implementations.PriorityMenu;
import appeng.menu.locator.MenuLocators;
import appeng.parts.PartModel;
import appeng.parts.automation.UpgradeablePart;

import dev.dalmetec.tc4modern.api.AspectContainers;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.me.EssentiaKey;
import dev.dalmetec.thaumicenergistics.me.EssentiaTiles;
import dev.dalmetec.thaumicenergistics.menu.EssentiaStorageBusMenu;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

/**
 * Storage bus that exposes the essentia of an adjacent aspect container, or the
 * essentia of an adjacent ME storage, to the grid. Supports a priority, an
 * aspect filter and an inverter card.
 */
public class EssentiaStorageBusPart extends UpgradeablePart implements IStorageProvider, IPriorityHost, PartMenus.Host {
    @PartModels
    public static final ResourceLocation MODEL_BASE = ThaumicEnergistics.id("part/essentia_storage_bus_base");
    @PartModels
    public static final ResourceLocation MODEL_OFF = ThaumicEnergistics.id("part/essentia_storage_bus_off");
    @PartModels
    public static final ResourceLocation MODEL_ON = ThaumicEnergistics.id("part/essentia_storage_bus_on");
    @PartModels
    public static final ResourceLocation MODEL_HAS_CHANNEL = ThaumicEnergistics.id("part/essentia_storage_bus_has_channel");

    /**
     * Each model set stacks a state overlay on the shared base; getStaticModels picks one from the
     * node's active and powered state.
     */
    static final IPartModel OFF = new PartModel(MODEL_BASE, MODEL_OFF);
    static final IPartModel ON = new PartModel(MODEL_BASE, MODEL_ON);
    static final IPartModel HAS_CHANNEL = new PartModel(MODEL_BASE, MODEL_HAS_CHANNEL);

    /**
     * Bounds the index for setAspect and the NBT keys FilterAspects#0 to FilterAspects#8.
     */
    public static final int FILTER_SIZE = 9;

    /** Allow-list of aspects, or a deny-list when an inverter card is installed. */
    final Aspect[] filter = new Aspect[FILTER_SIZE];
    /**
     * Passed to mounts.mount; saved only when non-zero.
     */
    int priority;
    /**
     * Only read by insert: when set and the container reports voids(), the full requested amount
     * is accepted without simulating a fill.
     */
    boolean voidAllowed;
    /**
     * A single handler is reused across remounts, so its busy flag is shared by every call routed
     * through it.
     */
    final Handler handler = new Handler();

    public EssentiaStorageBusPart(IPartItem<?> partItem) {
        super(partItem);
        // Registering the IStorageProvider service is what makes the grid call mountInventories
        // and requestUpdate take effect.
        getMainNode().setIdlePowerUsage(1).addService(IStorageProvider.class, this);
    }

    @Override
    protected int getUpgradeSlots() {
        return 1;
    }

    @Override
    public void upgradesChanged() {
        // An inverter card turns the allow-list into a deny-list, so the grid must re-read what
        // this storage exposes.
        remount();
    }

    boolean inverted() {
        return isUpgradedWith(AEItems.INVERTER_CARD);
    }

    void remount() {
        // The update request is sent only on the server side.
        if (!isClientSide()) {
            IStorageProvider.requestUpdate(getMainNode());
        }
    }

    @Nullable
    public Aspect getAspect(int index) {
        // Callers must pass 0 to FILTER_SIZE - 1; other indexes throw
        // ArrayIndexOutOfBoundsException.
        return filter[index];
    }

    public void setAspect(int index, @Nullable Aspect aspect) {
        // Out-of-range indexes are ignored without saving or remounting.
        if (index >= 0 && index < FILTER_SIZE) {
            filter[index] = aspect;
            getHost().markForSave();
            // Remount so the grid's cached contents reflect the new filter.
            remount();
        }
    }

    /** Adds an aspect to the first free slot; returns true when added or already present, false when full. */
    public boolean addAspect(@Nullable Aspect aspect) {
        if (aspect == null) {
            return false;
        }
        // Compared by identity; an aspect already listed returns true and changes nothing.
        for (Aspect slot : filter) {
            if (slot == aspect) {
                return true;
            }
        }
        // For example, with a filter of [A, null, B, ...], adding C fills slot 1.
        for (int i = 0; i < FILTER_SIZE; i++) {
            if (filter[i] == null) {
                setAspect(i, aspect);
                return true;
            }
        }
        return false;
    }

    public boolean isVoidAllowed() {
        return voidAllowed;
    }

    public void setVoidAllowed(boolean allowed) {
        voidAllowed = allowed;
        // No remount: the flag changes only insert results, not which stacks are listed.
        getHost().markForSave();
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void setPriority(int newPriority) {
        priority = newPriority;
        getHost().markForSave();
        remount();
    }

    @Override
    public void mountInventories(IStorageMounts mounts) {
        // An inactive node mounts nothing; onMainNodeStateChanged remounts when activity changes.
        if (getMainNode().isActive()) {
            mounts.mount(handler, priority);
        }
    }

    @Override
    public void onNeighborChanged(BlockGetter level, BlockPos pos, BlockPos neighbor) {
        // The facing block may have changed between aspect container, ME storage and neither.
        remount();
    }

    @Override
    protected void onMainNodeStateChanged(IGridNodeListener.State reason) {
        super.onMainNodeStateChanged(reason);
        remount();
    }

    /** 0.3 AE per essentia, drawn from the host grid. */
    boolean power(long essentia, Actionable mode) {
        IGrid grid = getMainNode().getGrid();
        // Without a grid, every power check fails, so container transfers return 0.
        if (grid == null) {
            return false;
        }
        double drain = 0.3D * essentia;
        // For example, 100 essentia asks for 30 AE before the config multiplier. Success requires
        // the full drain, with a small tolerance for floating-point rounding.
        return grid.getEnergyService().extractAEPower(drain, mode, PowerMultiplier.CONFIG) >= drain - 0.0001;
    }

    @Nullable
    AspectContainers.Container container() {
        Level level = getLevel();
        if (level == null) {
            return null;
        }
        // The block directly in front of the part's face.
        BlockPos pos = getBlockEntity().getBlockPos().relative(getSide());
        // An unloaded position yields null instead of loading the chunk.
        return level.isLoaded(pos) ? AspectContainers.find(level, pos) : null;
    }

    @Nullable
    MEStorage meStorage() {
        Level level = getLevel();
        if (level == null) {
            return null;
        }
        BlockPos pos = getBlockEntity().getBlockPos().relative(getSide());
        // The capability is queried on the face of the neighbour that touches this bus.
        return level.isLoaded(pos) ? level.getCapability(AECapabilities.ME_STORAGE, pos, getSide().getOpposite()) : null;
    }

    /**
     * Storage mounted into the grid: only handles {@link EssentiaKey}s, passing
     * them to the adjacent aspect container, or else to an adjacent ME storage.
     */
    final class Handler implements MEStorage {
        /**
         * Set while calling into the adjacent ME storage. Any call that reaches this handler again
         * during that time returns 0 or lists nothing, rather than recursing.
         */
        boolean busy;

        /**
         * An empty filter allows every aspect, even with an inverter card installed.
         */
        boolean allowAny() {
            for (Aspect slot : filter) {
                if (slot != null) {
                    return false;
                }
            }
            return true;
        }

        boolean canTransfer(Aspect aspect) {
            if (allowAny()) {
                return true;
            }
            boolean listed = false;
            for (Aspect slot : filter) {
                if (slot == aspect) {
                    listed = true;
                }
            }
            // With listed and not inverted, the result is true; listed and inverted gives false;
            // unlisted and inverted gives true.
            return listed != inverted();
        }

        /**
         * Preferred for essentia listed in the filter (unless inverted) and for
         * essentia the adjacent container already holds.
         */
        @Override
        public boolean isPreferredStorageFor(AEKey what, IActionSource source) {
            // When inverted, the filter loop is skipped, but aspects already held in the container
            // still count as preferred.
            if (what instanceof EssentiaKey key) {
                if (!inverted()) {
                    for (Aspect slot : filter) {
                        if (slot == key.getAspect()) {
                            return true;
                        }
                    }
                }
                AspectContainers.Container aspectContainer = container();
                // With no aspect container, for example when only ME storage is adjacent, nothing
                // is preferred.
                return aspectContainer != null && aspectContainer.getAspects().getAmount(key.getAspect()) > 0;
            }
            return false;
        }

        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            // Rejects re-entrant calls, non-essentia keys and aspects the filter blocks.
            if (busy || !(what instanceof EssentiaKey key) || !canTransfer(key.getAspect())) {
                return 0;
            }
            AspectContainers.Container aspectContainer = container();
            if (aspectContainer != null) {
                if (!aspectContainer.canInject() || !aspectContainer.accepts(key.getAspect())) {
                    return 0;
                }
                boolean canVoid = voidAllowed && aspectContainer.voids();
                // The amount is clamped to int because the container helpers take int. In void
                // mode the whole request is claimed without a simulated fill.
                long filled = canVoid ? amount
                    : EssentiaTiles.inject(aspectContainer, (int) Math.min(Integer.MAX_VALUE, amount), key.getAspect(), true);
                // Both the fill and the power are simulated first, so nothing changes when either
                // falls short.
                if (filled <= 0 || !power(filled, Actionable.SIMULATE)) {
                    return 0;
                }
                if (mode == Actionable.MODULATE) {
                    // The returned value is the simulated fill, not the result of this real
                    // inject.
                    EssentiaTiles.inject(aspectContainer, (int) Math.min(Integer.MAX_VALUE, filled), key.getAspect(), false);
                    power(filled, Actionable.MODULATE);
                }
                return filled;
            }
            // Fallback path: no aspect container, so the call is forwarded to an adjacent ME
            // storage with the same key and mode.
            MEStorage me = meStorage();
            if (me == null) {
                return 0;
            }
            busy = true;
            try {
                return me.insert(what, amount, mode, source);
            } finally {
                busy = false;
            }
        }

        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            if (busy || !(what instanceof EssentiaKey key) || !canTransfer(key.getAspect())) {
                return 0;
            }
            AspectContainers.Container aspectContainer = container();
            if (aspectContainer != null) {
                // Simulate the drain first; if it drains nothing or the power check fails, nothing
                // is changed.
                long drained = EssentiaTiles.extract(aspectContainer, (int) Math.min(Integer.MAX_VALUE, amount), key.getAspect(), true);
                if (drained <= 0 || !power(drained, Actionable.SIMULATE)) {
                    return 0;
                }
                if (mode == Actionable.MODULATE) {
                    // The real drain may differ from the simulated one. Power is charged for, and
                    // the method returns, the actual amount. The cast fits because the simulation
                    // used an int-clamped amount.
                    drained = EssentiaTiles.extract(aspectContainer, (int) drained, key.getAspect(), false);
                    power(drained, Actionable.MODULATE);
                }
                return drained;
            }
            MEStorage me = meStorage();
            if (me == null) {
                return 0;
            }
            busy = true;
            try {
                return me.extract(what, amount, mode, source);
            } finally {
                busy = false;
            }
        }

        @Override
        public void getAvailableStacks(KeyCounter out) {
            // Re-entrant listing contributes nothing.
            if (busy) {
                return;
            }
            AspectContainers.Container aspectContainer = container();
            if (aspectContainer != null) {
                // A container that refuses extraction lists nothing, although insert may still
                // reach it.
                if (!aspectContainer.canExtract()) {
                    return;
                }
                AspectList list = aspectContainer.getAspects();
                for (Aspect aspect : list.getAspects()) {
                    // Null entries, empty amounts and filtered-out aspects are skipped.
                    if (aspect != null && list.getAmount(aspect) > 0 && canTransfer(aspect)) {
                        out.add(EssentiaKey.of(aspect), list.getAmount(aspect));
                    }
                }
                return;
            }
            MEStorage me = meStorage();
            if (me == null) {
                return;
            }
            busy = true;
            try {
                // The neighbour's listing goes into a scratch counter so that non-essentia keys
                // and filtered aspects can be dropped before copying.
                KeyCounter all = new KeyCounter();
                me.getAvailableStacks(all);
                for (Object2LongMap.Entry<AEKey> entry : all) {
                    if (entry.getKey() instanceof EssentiaKey k && canTransfer(k.getAspect())) {
                        out.add(k, entry.getLongValue());
                    }
                }
            } finally {
                busy = false;
            }
        }

        @Override
        public Component getDescription() {
            // The grid names this storage after the part item.
            return EssentiaStorageBusPart.this.getPartItem().asItem().getDescription();
        }
    }

    @Override
    public float getCableConnectionLength(AECableType cable) {
        return 3;
    }

    @Override
    public void getBoxes(IPartCollisionHelper helper) {
        // Pixel units from 0 to 16: a faceplate at the face, then two narrower steps toward the
        // cable.
        helper.addBox(1, 1, 15, 15, 15, 16);
        helper.addBox(4, 4, 14, 12, 12, 15);
        helper.addBox(5, 5, 13, 11, 11, 14);
    }

    @Override
    public IPartModel getStaticModels() {
        // Having a channel outranks merely being powered.
        return this.isActive() ? HAS_CHANNEL : (this.isPowered() ? ON : OFF);
    }

    @Override
    public boolean onUseWithoutItem(Player player, Vec3 pos) {
        return PartMenus.open(this, player);
    }

    @Override
    public boolean onUseItemOn(ItemStack held, Player player, InteractionHand hand, Vec3 pos) {
        // The superclass handling of the held item runs first; only if it does nothing is the menu
        // opened.
        return super.onUseItemOn(held, player, hand, pos) || PartMenus.open(this, player);
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv) {
        return new EssentiaStorageBusMenu(id, inv, this);
    }

    public void openPriority(Player player) {
        // The priority submenu comes back through returnToMainMenu, which reopens the main menu.
        MenuOpener.open(PriorityMenu.TYPE, player, MenuLocators.forPart(this));
    }

    @Override
    public void returnToMainMenu(Player player, ISubMenu subMenu) {
        PartMenus.open(this, player);
    }

    @Override
    public ItemStack getMainMenuIcon() {
        return new ItemStack(this.getPartItem());
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        // Missing keys read as 0 and false, matching writeToNBT, which omits those defaults.
        priority = data.getInt("Priority");
        voidAllowed = data.getBoolean("IsVoidAllowed");
        for (int i = 0; i < FILTER_SIZE; i++) {
            // A slot with no saved key is cleared, so slots emptied since the last save do not
            // keep old aspects.
            filter[i] = data.contains("FilterAspects#" + i) ? Aspect.getAspect(data.getString("FilterAspects#" + i)) : null;
        }
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        // Only non-default values are written.
        if (priority != 0) {
            data.putInt("Priority", priority);
        }
        if (voidAllowed) {
            data.putBoolean("IsVoidAllowed", true);
        }
        for (int i = 0; i < FILTER_SIZE; i++) {
            if (filter[i] != null) {
                data.putString("FilterAspects#" + i, filter[i].getTag());
            }
        }
    }
}
