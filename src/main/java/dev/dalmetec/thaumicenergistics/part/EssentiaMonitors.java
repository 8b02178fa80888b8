package dev.dalmetec.thaumicenergistics.part;

import appeng.api.config.Actionable;
import appeng.api.parts.IPartItem;
import appeng.api.storage.StorageHelper;
import appeng.core.localization.PlayerMessages;
import appeng.me.helpers.PlayerSource;
import appeng.parts.reporting.AbstractMonitorPart;
import appeng.parts.reporting.ConversionMonitorPart;
import appeng.parts.reporting.StorageMonitorPart;
import appeng.util.InteractionUtil;

import dev.dalmetec.tc4modern.EssentiaDevices;
import dev.dalmetec.tc4modern.EssentiaItems;
import dev.dalmetec.thaumicenergistics.me.EssentiaContainerItemStrategy;
import dev.dalmetec.thaumicenergistics.me.EssentiaKey;
import dev.dalmetec.thaumicenergistics.me.EssentiaTiles;

import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

/**
 * The interaction logic the two essentia monitors share.
 */
public final class EssentiaMonitors {

    private EssentiaMonitors() {
    }

    /**
     * Refuses fake players and monitors without an active node.
     */
    static boolean check(AbstractMonitorPart part, Player player) {
        // Fake players are refused, so automated use cannot configure, lock or move essentia.
        return !(player instanceof FakePlayer) && part.getMainNode().isActive();
    }

    /**
     * The aspect on the display, or {@code null} for anything that is not essentia.
     */
    @Nullable
    static Aspect tracked(AbstractMonitorPart part) {
        return part.getDisplayed() instanceof EssentiaKey k ? k.getAspect() : null;
    }

    /**
     * Toggle the lock and tell the player which way it went.
     */
    static boolean toggleLock(AbstractMonitorPart part, Player player) {
        // The lock flips first, so the message names the new state.
        part.setLocked(!part.isLocked());
        player.displayClientMessage((part.isLocked() ? PlayerMessages.isNowLocked
                : PlayerMessages.isNowUnlocked).text(), true);
        part.getHost().markForSave();
        return true;
    }

    /**
     * Put {@code aspect} on the display, or clear it with {@code null}, then
     * re-point the watchers and mark for save.
     */
    static void track(AbstractMonitorPart part, @Nullable Aspect aspect) {
        part.setConfiguredItem(aspect == null ? null : EssentiaKey.of(aspect));
        ((Access) part).reconfigure();
        part.getHost().markForSave();
    }

    /**
     * Empty hand on the display: toggle the lock while sneaking, otherwise clear
     * the display unless it is locked.
     */
    static boolean emptyHand(AbstractMonitorPart part, Player player) {
        // The client reports the click as handled and leaves the work to the server.
        if (part.isClientSide()) {
            return true;
        }
        if (!check(part, player)) {
            return false;
        }
        // Sneaking toggles the lock even on a locked monitor.
        if (InteractionUtil.isInAlternateUseMode(player)) {
            return toggleLock(part, player);
        }
        if (part.isLocked()) {
            return false;
        }
        track(part, null);
        return true;
    }

    /**
     * An item in hand: a wrench toggles the lock, an aspect filter item or an
     * essentia container configures the display unless it is locked.
     */
    static boolean withItem(AbstractMonitorPart part, ItemStack held, Player player) {
        if (part.isClientSide()) {
            return true;
        }
        if (!check(part, player)) {
            return false;
        }
        // A wrench toggles the lock only when not sneaking; sneaking with a wrench configures the
        // display like any other item.
        if (!InteractionUtil.isInAlternateUseMode(player) && InteractionUtil.canWrenchRotate(held)) {
            return toggleLock(part, player);
        }

        var aspect = EssentiaTiles.filterAspect(held);
        // A container with no filter aspect gives null here, which clears the display.
        if (aspect == null && !EssentiaContainerItemStrategy.isContainer(held)) {
            return false;
        }
        // The lock is checked only after the item is known to be relevant.
        if (part.isLocked()) {
            return false;
        }
        track(part, aspect);
        return true;
    }

    /**
     * Lets the shared helpers re-point a monitor's watchers.
     */
    interface Access {
        void reconfigure();
    }

    /**
     * The storage monitor for essentia.
     */
    public static class Storage extends StorageMonitorPart implements Access {

        public Storage(IPartItem<?> partItem) {
            super(partItem);
        }

        @Override
        public void reconfigure() {
            this.configureWatchers();
        }

        @Override
        public boolean onUseWithoutItem(Player player, Vec3 pos) {
            return EssentiaMonitors.emptyHand(this, player);
        }

        @Override
        public boolean onUseItemOn(ItemStack held, Player player, InteractionHand hand, Vec3 pos) {
            return EssentiaMonitors.withItem(this, held, player);
        }

    }

    /**
     * The conversion monitor for essentia: fills held containers from the
     * network and deposits containers into it.
     */
    public static class Conversion extends ConversionMonitorPart implements Access {

        /**
         * How close together two deposits have to be to count as one gesture, in
         * ticks.
         */
        private static final long DOUBLE_CLICK_TICKS = 40;

        // Last deposit, for detecting a repeated deposit. Not persisted.
        @Nullable
        private UUID depositedPlayer;
        private long depositedTick;
        @Nullable
        private Aspect depositedAspect;

        public Conversion(IPartItem<?> partItem) {
            super(partItem);
        }

        @Override
        public void reconfigure() {
            this.configureWatchers();
        }

        @Override
        public boolean onUseWithoutItem(Player player, Vec3 pos) {
            return EssentiaMonitors.emptyHand(this, player);
        }

        @Override
        public boolean onUseItemOn(ItemStack held, Player player, InteractionHand hand, Vec3 pos) {
            if (this.isClientSide()) {
                return true;
            }
            if (!EssentiaMonitors.check(this, player)) {
                return false;
            }

            // Sneaking deposits whether or not the monitor is locked.
            if (InteractionUtil.isInAlternateUseMode(player)) {
                return this.shiftActivate(player);
            }

            // While locked on an aspect, the held item is filled instead of
            // configuring the monitor; a wrench still toggles the lock.
            var aspect = EssentiaMonitors.tracked(this);
            // An unlocked monitor, or one showing no aspect, configures from the held item
            // instead.
            if (aspect != null && this.isLocked()) {
                if (InteractionUtil.canWrenchRotate(held)) {
                    return EssentiaMonitors.toggleLock(this, player);
                }
                return this.fill(player, hand, held, aspect);
            }

            return EssentiaMonitors.withItem(this, held, player);
        }

        // Left-clicks neither deposit nor extract.

        @Override
        public boolean onClicked(Player player, Vec3 pos) {
            // Left-clicks are not handled at all.
            return false;
        }

        @Override
        public boolean onShiftClicked(Player player, Vec3 pos) {
            return false;
        }

        /**
         * Fill a held container with the locked aspect from the network, or write
         * the aspect onto a held label.
         */
        boolean fill(Player player, InteractionHand hand, ItemStack held, Aspect aspect) {
            if (held.getItem() == EssentiaDevices.LABEL.get()) {
                // A label gets the aspect with an amount of 0.
                EssentiaItems.setAspects(held, new AspectList().add(aspect, 0));
                return true;
            }
            if (!EssentiaContainerItemStrategy.isContainer(held)) {
                return false;
            }
            var grid = this.getMainNode().getGrid();
            if (grid == null) {
                return false;
            }
            var key = EssentiaKey.of(aspect);
            var src = new PlayerSource(player, this);
            // The fill goes to the slot of the hand that holds the container.
            var ctx = EssentiaContainerItemStrategy.playerSlot(player,
                    hand == InteractionHand.OFF_HAND ? Inventory.SLOT_OFFHAND : player.getInventory().selected);

            // Ask the container how much room it has, then take at most that.
            var room = EssentiaContainerItemStrategy.INSTANCE.insert(ctx, key, 2305843009213693951L,
                    Actionable.SIMULATE);
            if (room <= 0) {
                return false;
            }
            // Extraction is sized to the container's room, so no more is taken than fits.
            var available = StorageHelper.poweredExtraction(
                    grid.getEnergyService(), grid.getStorageService().getInventory(),
                    key, room, src, Actionable.SIMULATE);
            // Checks that the container also takes the possibly smaller available amount before
            // anything moves.
            if (available <= 0 || EssentiaContainerItemStrategy.INSTANCE.insert(ctx, key, available, Actionable.SIMULATE) <= 0) {
                return false;
            }

            // The container is filled first and exactly the amount it took is then extracted from
            // the network.
            var put = EssentiaContainerItemStrategy.INSTANCE.insert(ctx, key, available, Actionable.MODULATE);
            StorageHelper.poweredExtraction(
                    grid.getEnergyService(), grid.getStorageService().getInventory(),
                    key, put, src, Actionable.MODULATE);
            // Sends the changed slot to the client.
            player.containerMenu.broadcastChanges();
            return true;
        }

        /**
         * Deposit the held container into the network. Repeated by the same
         * player within {@link #DOUBLE_CLICK_TICKS}, it deposits every container
         * in the inventory holding the last deposited aspect.
         */
        boolean shiftActivate(Player player) {
            if (!EssentiaContainerItemStrategy.isContainer(player.getMainHandItem())) {
                return false;
            }

            var now = player.level().getGameTime();
            // Counts only for the same player within 40 ticks, inclusive: a deposit at tick 1000
            // followed by one at 1040 sweeps; at 1041 it does not.
            boolean recent = this.depositedPlayer != null
                    && this.depositedPlayer.equals(player.getUUID())
                    && now - this.depositedTick <= DOUBLE_CLICK_TICKS;

            if (recent) {
                // Cleared before the sweep, so a third click starts a fresh single deposit.
                this.depositedPlayer = null;
                var inv = player.getInventory();
                for (var i = 0; i < inv.getContainerSize(); i++) {
                    // drain may move only part of a slot, so each slot is drained until it fails
                    // or empties, limited to the last deposited aspect.
                    while (!inv.getItem(i).isEmpty() && this.drain(player, i, this.depositedAspect)) {
                    }
                }
                return true;
            }

            // The first deposit takes any aspect from the selected slot.
            var drained = this.drain(player, player.getInventory().selected, null);
            if (drained) {
                this.depositedPlayer = player.getUUID();
                this.depositedTick = now;
            }
            return drained;
        }

        /**
         * Deposit the essentia in one inventory slot, as much as the network has
         * room for.
         *
         * @param mustMatch when non-null, only this aspect moves.
         * @return {@code true} when something was deposited.
         */
        boolean drain(Player player, int slot, @Nullable Aspect mustMatch) {
            var grid = this.getMainNode().getGrid();
            var stack = player.getInventory().getItem(slot);
            var held = EssentiaContainerItemStrategy.INSTANCE.getContainedStack(stack);
            // Fails without a grid, for empty or non-essentia contents, or for a different aspect
            // than required.
            if (grid == null || held == null || !(held.what() instanceof EssentiaKey key)
                    || mustMatch != null && key.getAspect() != mustMatch) {
                return false;
            }

            var ctx = EssentiaContainerItemStrategy.playerSlot(player, slot);
            var src = new PlayerSource(player, this);
            var inv = grid.getStorageService().getInventory();
            var energy = grid.getEnergyService();

            // The network's acceptance is simulated first, and the container is asked for at most
            // that much.
            var accepted = StorageHelper.poweredInsert(energy, inv, key, held.amount(), src, Actionable.SIMULATE);
            var taken = EssentiaContainerItemStrategy.INSTANCE.extract(ctx, key, accepted, Actionable.SIMULATE);
            if (taken <= 0) {
                return false;
            }

            // The container is emptied first and exactly what it gave is inserted, so essentia is
            // neither lost nor created.
            taken = EssentiaContainerItemStrategy.INSTANCE.extract(ctx, key, taken, Actionable.MODULATE);
            StorageHelper.poweredInsert(energy, inv, key, taken, src, Actionable.MODULATE);
            // Remembered so that a following repeated deposit sweeps only this aspect.
            this.depositedAspect = key.getAspect();
            player.containerMenu.broadcastChanges();
            return taken > 0;
        }
    }
}
