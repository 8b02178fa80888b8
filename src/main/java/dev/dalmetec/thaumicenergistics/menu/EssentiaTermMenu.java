/*
 * Runs an essentia terminal screen backed by an AE2 grid, with one copy of the menu on the server
 * and a hostless copy on the client. On the server, broadcastChanges ticks the host. Every fourth
 * call it pushes items from the input work slot through transfer into the output slot. Every sixth
 * call it rebuilds the stored and craftable essentia list and sends a ListPayload only if
 * something changed. The client calls send to post ActionPayloads, which the server passes to
 * action; each action ends with a forced sync, and ListPayload.handle writes the result into the
 * client's public fields.
 */
package dev.dalmetec.thaumicenergistics.menu;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageHelper;
import appeng.menu.locator.MenuHostLocator;
import appeng.menu.me.crafting.CraftAmountMenu;

import dev.dalmetec.tc4modern.EssentiaItems;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.me.EssentiaContainerItemStrategy;
import dev.dalmetec.thaumicenergistics.me.EssentiaKey;

import io.netty.buffer.ByteBuf;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

/** AE2-style autocrafting essentia terminal. */
public class EssentiaTermMenu extends AbstractContainerMenu {
    /**
     * Sort values cycle 0 to 1 through action 3 and view values cycle 0 to 2 through action 4;
     * this class only stores, cycles and sends them.
     */
    public static final int SORT_ALPHABETIC = 0;
    public static final int SORT_AMOUNT = 1;
    public static final int VIEW_ALL = 0;
    public static final int VIEW_STORED = 1;
    public static final int VIEW_CRAFTABLE = 2;
    /**
     * Null on the client, where the buffer constructor is used, so every server-side path checks
     * it first.
     */
    @Nullable final Host host;
    final Player player;
    /**
     * The host's work slots, or a plain two-slot container when there is no host.
     */
    final Container work;
    final Slot input;
    final Slot output;
    /**
     * tickCounter and syncCounter pace the work in broadcastChanges; workCounter counts essentia
     * units moved, plus one per label, in the current pass.
     */
    int tickCounter, workCounter, syncCounter;
    /**
     * Wall-clock milliseconds of the last sound played, used to throttle sound.
     */
    long lastSound;
    /**
     * Null until the first send, so the first comparison in sync never matches.
     */
    List<Entry> lastSent;

    /**
     * Everything the menu needs from whatever holds it; temporarySlots decides whether the work
     * slots are handed back to the player on close.
     */
    public interface Host {
        @Nullable IGrid grid();
        IActionSource source(Player player);
        boolean stillValid(Player player);
        @Nullable Aspect selected();
        void selected(@Nullable Aspect aspect);
        int sortMode();
        int viewMode();
        void modes(int sort, int view);
        Container workSlots();
        boolean temporarySlots();
        @Nullable MenuHostLocator locator();
        default void tick() {}
    }

    /**
     * The aspect is carried as its tag string, and getAspect can return null for a tag this side
     * does not know.
     */
    public record Entry(String aspect, long amount, boolean craftable) {
        public Aspect getAspect() { return Aspect.getAspect(aspect); }
    }

    /**
     * Client-side view state that is replaced on each ListPayload; version goes up by one per
     * received list.
     */
    public List<Entry> entries = List.of();
    @Nullable public Aspect selected;
    public int sortMode, viewMode, version;

    /**
     * The buffer is not read, so the client menu is always built without a host.
     */
    public EssentiaTermMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(id, inventory, (Host) null);
    }

    public EssentiaTermMenu(int id, Inventory inventory, @Nullable Host host) {
        super(ThaumicEnergistics.ESSENTIA_TERMINAL_MENU.get(), id);
        this.host = host;
        this.player = inventory.player;
        // Slot order matters to quickMoveStack: 0 is input, 1 is output, 2 to 28 are main
        // inventory, 29 to 37 are hotbar.
        this.work = host != null ? host.workSlots() : new SimpleContainer(2);
        // Only jar labels and essentia containers can be placed in the input.
        input = addSlot(new Slot(work, 0, 8, 92) {
            @Override public boolean mayPlace(ItemStack stack) { return workable(stack); }
        });
        output = addSlot(new Slot(work, 1, 26, 92) {
            // The output only accepts items by taking them out.
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inventory, 9 + row * 9 + col, 8 + col * 18, 122 + row * 18));
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(inventory, col, 8 + col * 18, 180));
        if (host != null) {
            selected = host.selected();
            sortMode = host.sortMode();
            viewMode = host.viewMode();
        }
    }

    static boolean isLabel(ItemStack stack) {
        // Labels are recognised by comparing the item's registry id as text.
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals("tc4modern:jar_label");
    }

    static boolean workable(ItemStack stack) {
        return isLabel(stack) || EssentiaContainerItemStrategy.isContainer(stack);
    }

    @Override
    public boolean stillValid(Player player) { return host == null || host.stillValid(player); }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Only the server clears temporary work slots, which gives their items back to the
        // player's inventory or drops them.
        if (host != null && host.temporarySlots() && !player.level().isClientSide) clearContainer(player, work);
    }

    @Override
    public void broadcastChanges() {
        // Client menus and hostless menus skip all grid work and only run the base sync.
        if (host != null && player instanceof ServerPlayer sp) {
            host.tick();
            // The counter resets after reaching 4, so transfers run on every fourth call.
            if (++tickCounter > 3) {
                tickCounter = 0;
                transferFromWorkSlots();
            }
            // syncCounter starts at 0, so the first call syncs at once; after that, it counts down
            // from 5 and syncs on every sixth call.
            if (syncCounter-- <= 0) {
                syncCounter = 5;
                sync(sp, false);
            }
        }
        super.broadcastChanges();
    }

    void sync(ServerPlayer sp, boolean force) {
        ArrayList<Entry> list = new ArrayList<>();
        // host is non-null here because both callers check it first.
        IGrid grid = host.grid();
        if (grid != null) {
            // The filter keeps only essentia keys, which makes the cast in the second loop hold.
            Set<AEKey> craftable = grid.getCraftingService().getCraftables(key -> key instanceof EssentiaKey);
            HashSet<AEKey> seen = new HashSet<>();
            for (Object2LongMap.Entry<AEKey> e : grid.getStorageService().getCachedInventory())
                if (e.getKey() instanceof EssentiaKey k && e.getLongValue() > 0) {
                    list.add(new Entry(k.getAspect().getTag(), e.getLongValue(), craftable.contains(k)));
                    seen.add(k);
                }
            for (AEKey k : craftable)
                if (!seen.contains(k))
                    list.add(new Entry(((EssentiaKey) k).getAspect().getTag(), 0, true));
        }
        // Sorting by tag gives a stable order, so the equals check against lastSent is not
        // affected by storage iteration order.
        list.sort(Comparator.comparing(Entry::aspect));
        Aspect sel = host.selected();
        // A packet is skipped only when not forced and the list, the selected aspect (compared by
        // identity), sort and view all match the last values sent.
        if (!force && list.equals(lastSent) && sel == selected && sortMode == host.sortMode() && viewMode == host.viewMode())
            return;
        lastSent = list;
        selected = sel;
        sortMode = host.sortMode();
        viewMode = host.viewMode();
        PacketDistributor.sendToPlayer(sp,
            new ListPayload(containerId, list, sel == null ? "" : sel.getTag(), sortMode, viewMode));
    }

    /**
     * Gives the strategy a one-item copy to work on, and catches the changed item through
     * addOverflow; result stays EMPTY if the strategy never reports one.
     */
    static final class Ctx implements EssentiaContainerItemStrategy.Context {
        final ItemStack stack;
        ItemStack result = ItemStack.EMPTY;
        Ctx(ItemStack stack) { this.stack = stack.copyWithCount(1); }
        @Override public ItemStack getStack() { return stack; }
        @Override public void addOverflow(ItemStack overflow) { result = overflow; }
    }

    @Nullable
    ItemStack transfer(ItemStack one, @Nullable Aspect aspect, Actionable mode) {
        IGrid grid = host == null ? null : host.grid();
        if (grid == null || one.isEmpty()) return null;
        // Labels never touch grid storage: a copy is stamped with the aspect at amount 1 and
        // counts as one work unit on MODULATE.
        if (isLabel(one)) {
            if (aspect == null) return null;
            ItemStack marked = one.copyWithCount(1);
            EssentiaItems.setAspects(marked, new AspectList().add(aspect, 1));
            if (mode == Actionable.MODULATE) workCounter++;
            return marked;
        }
        if (!EssentiaContainerItemStrategy.isContainer(one)) return null;
        EssentiaContainerItemStrategy strategy = EssentiaContainerItemStrategy.INSTANCE;
        MEStorage storage = grid.getStorageService().getInventory();
        IEnergyService energy = grid.getEnergyService();
        IActionSource src = host.source(player);

        // A null contained stack means an empty container, which is filled from the grid;
        // otherwise the container's contents are emptied into the grid.
        GenericStack held = strategy.getContainedStack(one);
        if (held == null) {
            if (aspect == null) return null;
            EssentiaKey key = EssentiaKey.of(aspect);
            // Checks how much of the aspect, up to 64, could be pulled, then how much of that the
            // container would take; for example, 40 stored and a container that takes 8 gives put
            // = 8.
            long available = StorageHelper.poweredExtraction(energy, storage, key, 64, src, Actionable.SIMULATE);
            if (available <= 0) return null;
            Ctx ctx = new Ctx(one);
            long put = strategy.insert(ctx, key, available, Actionable.SIMULATE);
            if (put <= 0) return null;
            if (mode == Actionable.SIMULATE) return EssentiaItems.phialOf(aspect, 1);
            // The real extraction must match put exactly; any partial amount is returned to
            // storage so no essentia is lost and the container stays unfilled.
            long got = StorageHelper.poweredExtraction(energy, storage, key, put, src);
            if (got < put) {
                if (got > 0) StorageHelper.poweredInsert(energy, storage, key, got, src);
                return null;
            }
            // The container is filled only after the full amount has been taken from the grid.
            strategy.insert(ctx, key, put, Actionable.MODULATE);
            workCounter += (int) put;
            return ctx.result;
        }

        EssentiaKey key = (EssentiaKey) held.what();
        // Emptying mirrors filling: the grid's capacity limits how much the container is asked to
        // give up.
        long accepted = StorageHelper.poweredInsert(energy, storage, key, held.amount(), src, Actionable.SIMULATE);
        if (accepted <= 0) return null;
        Ctx ctx = new Ctx(one);
        long taken = strategy.extract(ctx, key, accepted, Actionable.SIMULATE);
        if (taken <= 0) return null;
        if (mode == Actionable.SIMULATE) return one;
        // Inserts into the grid before draining the container, and takes back any partial insert
        // on a shortfall.
        long inserted = StorageHelper.poweredInsert(energy, storage, key, taken, src);
        if (inserted < taken) {
            if (inserted > 0) StorageHelper.poweredExtraction(energy, storage, key, inserted, src);
            return null;
        }
        strategy.extract(ctx, key, taken, Actionable.MODULATE);
        workCounter += (int) taken;
        return ctx.result;
    }

    boolean fitsOutput(ItemStack result) {
        ItemStack out = output.getItem();
        // && binds tighter than ||, so an empty output always fits; otherwise the item and
        // components must match and the combined count must fit in one stack.
        return out.isEmpty() || ItemStack.isSameItemSameComponents(out, result)
            && out.getCount() + result.getCount() <= out.getMaxStackSize();
    }

    void transferFromWorkSlots() {
        // Resetting here limits the 64-unit cap and the sound check to this pass.
        workCounter = 0;
        // A full output stack means nothing more can be added, so the pass ends early.
        if (output.getItem().getCount() >= output.getItem().getMaxStackSize() && !output.getItem().isEmpty())
            return;
        // Items are handled one at a time, each simulated before the real transfer, and the loop
        // stops at the first item that cannot move.
        while (!input.getItem().isEmpty()) {
            ItemStack one = input.getItem().copyWithCount(1);
            ItemStack simulated = transfer(one, host.selected(), Actionable.SIMULATE);
            if (simulated == null) break;
            // Saved so a reversed transfer can restore the counter.
            int worked = workCounter;
            ItemStack result = transfer(one, host.selected(), Actionable.MODULATE);
            if (result == null) break;
            // The real transfer has already happened, so a result that cannot join the output slot
            // has to be reversed through undo, and its work does not count toward the sound.
            if (!fitsOutput(result)) {
                undo(one, result);
                workCounter = worked;
                break;
            }
            // An empty output takes the result itself; otherwise the matching stack grows by one.
            if (output.getItem().isEmpty()) output.set(result);
            else output.getItem().grow(1);
            input.getItem().shrink(1);
            input.setChanged();
            output.setChanged();
            // Caps a pass at about 64 units: up to 64 labels, or one container that moved 64
            // units.
            if (workCounter >= 64) break;
        }
        // Plays the page sound when the output holds labels, and the swim sound otherwise.
        if (workCounter > 0) sound(isLabel(output.getItem()) ? 1 : 0);
    }

    /**
     * Moves back the difference in essentia between the container before and after; for example,
     * empty before and 8 units after gives diff 8, which is inserted back into storage.
     */
    void undo(ItemStack before, ItemStack after) {
        IGrid grid = host.grid();
        if (grid == null) return;
        EssentiaContainerItemStrategy strategy = EssentiaContainerItemStrategy.INSTANCE;
        MEStorage storage = grid.getStorageService().getInventory();
        IActionSource src = host.source(player);
        GenericStack was = strategy.getContainedStack(before);
        GenericStack now = strategy.getContainedStack(after);
        long diff = (now == null ? 0 : now.amount()) - (was == null ? 0 : was.amount());
        AEKey key = now != null ? now.what() : was != null ? was.what() : null;
        if (key == null || diff == 0) return;
        if (diff > 0) storage.insert(key, diff, Actionable.MODULATE, src);
        else storage.extract(key, -diff, Actionable.MODULATE, src);
    }

    void sound(int type) {
        long now = System.currentTimeMillis();
        // Allows at most one sound per 900 ms of wall-clock time.
        if (now - lastSound < 900) return;
        lastSound = now;
        SoundEvent event = type == 1
            ? SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tc4modern", "page"))
            : SoundEvents.GENERIC_SWIM;
        // A null player in playSound plays the sound for everyone nearby, this player included;
        // page plays at volume 1 and swim at 0.2.
        player.level().playSound(null, player.blockPosition(), event, SoundSource.PLAYERS, type == 1 ? 1f : 0.2f, 1f);
    }

    /**
     * Works on the stack held on the cursor: one item is simulated, then transferred for real.
     */
    void interactHeld(@Nullable Aspect aspect) {
        ItemStack carried = getCarried();
        if (carried.isEmpty()) return;
        ItemStack one = carried.copyWithCount(1);
        ItemStack result = transfer(one, aspect, Actionable.SIMULATE);
        if (result == null) return;
        result = transfer(one, aspect, Actionable.MODULATE);
        if (result == null) return;
        // From a larger stack, one item is used up and the result goes into the inventory or is
        // dropped; a single item is swapped in place.
        if (carried.getCount() > 1) {
            carried.shrink(1);
            if (!player.getInventory().add(result)) player.drop(result, false);
        } else {
            setCarried(result);
        }
        sound(isLabel(result) ? 1 : 0);
        // Pushes the cursor and inventory changes right away; this also runs one round of the tick
        // work.
        broadcastChanges();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index < 2) {
            if (!moveItemStackTo(stack, 2, 38, true)) return ItemStack.EMPTY;
        } else if (workable(stack)) {
            if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        } else if (index < 29) {
            if (!moveItemStackTo(stack, 29, 38, false)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 2, 29, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    /**
     * Codes: 0 selects an aspect, 1 uses the held item, 2 opens AE2's craft amount screen, 3
     * toggles sort, 4 cycles view; unknown codes still force a sync.
     */
    void action(ServerPlayer sp, int action, @Nullable Aspect aspect, boolean reverse) {
        if (host == null) return;
        switch (action) {
            case 0 -> host.selected(aspect);
            case 1 -> interactHeld(aspect);
            case 2 -> {
                IGrid grid = host.grid();
                MenuHostLocator locator = host.locator();
                // Crafting opens only when an aspect is given, the grid and locator exist, and the
                // grid can craft that essentia.
                if (aspect != null && grid != null && locator != null && grid.getCraftingService().isCraftable(EssentiaKey.of(aspect)))
                    CraftAmountMenu.open(sp, locator, EssentiaKey.of(aspect), 1);
            }
            // Toggles sort between 0 and 1.
            case 3 -> host.modes((host.sortMode() + 1) % 2, host.viewMode());
            // reverse adds 2, which steps the view backwards, for example 0 to 2.
            case 4 -> host.modes(host.sortMode(), (host.viewMode() + (reverse ? 2 : 1)) % 3);
            default -> {}
        }
        sync(sp, true);
    }

    /**
     * Sent from server to client; an empty selected string stands for no selection.
     */
    public record ListPayload(int containerId, List<Entry> entries, String selected, int sort, int view) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ListPayload> TYPE =
            new CustomPacketPayload.Type<>(ThaumicEnergistics.id("essentia_terminal_list"));
        static final StreamCodec<ByteBuf, Entry> ENTRY = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, Entry::aspect,
            ByteBufCodecs.VAR_LONG, Entry::amount,
            ByteBufCodecs.BOOL, Entry::craftable,
            Entry::new);
        public static final StreamCodec<ByteBuf, ListPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ListPayload::containerId,
            ENTRY.apply(ByteBufCodecs.list()), ListPayload::entries,
            ByteBufCodecs.STRING_UTF8, ListPayload::selected,
            ByteBufCodecs.VAR_INT, ListPayload::sort,
            ByteBufCodecs.VAR_INT, ListPayload::view,
            ListPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }

        public static void handle(ListPayload p, IPayloadContext context) {
            context.enqueueWork(() -> {
                // Packets for a menu the player has since closed or replaced fail the id check and
                // are ignored.
                if (context.player().containerMenu instanceof EssentiaTermMenu menu
                    && menu.containerId == p.containerId()) {
                    // Entries whose tag does not resolve to an Aspect on this client are dropped.
                    menu.entries = p.entries().stream().filter(e -> e.getAspect() != null).toList();
                    menu.selected = p.selected().isEmpty() ? null : Aspect.getAspect(p.selected());
                    menu.sortMode = p.sort();
                    menu.viewMode = p.view();
                    menu.version++;
                }
            });
        }
    }

    public record ActionPayload(int containerId, int action, String aspect, boolean reverse) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ActionPayload> TYPE =
            new CustomPacketPayload.Type<>(ThaumicEnergistics.id("essentia_terminal_action"));
        public static final StreamCodec<ByteBuf, ActionPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ActionPayload::containerId,
            ByteBufCodecs.VAR_INT, ActionPayload::action,
            ByteBufCodecs.STRING_UTF8, ActionPayload::aspect,
            ByteBufCodecs.BOOL, ActionPayload::reverse,
            ActionPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }

        /**
         * Runs on the server's main thread, and only when the player's open menu is this terminal
         * with the same id.
         */
        public static void handle(ActionPayload p, IPayloadContext context) {
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer sp && sp.containerMenu instanceof EssentiaTermMenu menu
                    && menu.containerId == p.containerId())
                    menu.action(sp, p.action(), p.aspect().isEmpty() ? null : Aspect.getAspect(p.aspect()), p.reverse());
            });
        }
    }

    /**
     * A null aspect is sent as an empty string, which the server handler turns back into null.
     */
    public void send(int action, @Nullable Aspect aspect, boolean reverse) {
        PacketDistributor.sendToServer(new ActionPayload(containerId, action, aspect == null ? "" : aspect.getTag(), reverse));
    }
}
