// Stand-in for AE2's grid implementation (appeng.me.Grid and its services), kept plain; not AE2 code.
package appeng.api.networking;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.*;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.networking.storage.IStorageWatcherNode;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.ITickManager;
import appeng.api.networking.ticking.TickingRequest;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyFilter;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.IStorageMounts;
import appeng.api.storage.IStorageProvider;
import appeng.api.storage.MEStorage;
import appeng.api.util.AEColor;

import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The stand-in's grid: holds its nodes and routes storage over what they mount. Its power is one
 * stored figure capped by {@link #setPowerCapacity}, drawn by the nodes' idle usage each tick; a
 * node is active while on a powered grid. No channels, no grid splitting. Nothing ticks by itself:
 * whoever drives a test calls {@link #tick()}.
 */
public class PlainGrid implements IGrid {
    private final Set<Node<?>> nodes = new LinkedHashSet<>();
    private final Storage storage = new Storage();
    private final Energy energy = new Energy();
    private final Ticks ticks = new Ticks();
    private final Crafting crafting = new Crafting();

    /** Puts a created node on this grid, taking it off its previous one. */
    public void join(IManagedGridNode managed) {
        Node<?> node = (Node<?>) managed;
        if (!node.created) throw new IllegalStateException("Node not created yet");
        if (node.grid == this) return;
        if (node.grid != null) node.grid.leave(node);
        node.grid = this;
        nodes.add(node);
        ticks.add(node);
        storage.added(node);
        node.gridChanged();
        updateStates();
    }

    /** Moves every node (and the stored power) of {@code other} onto this grid. */
    public void merge(PlainGrid other) {
        if (other == this) return;
        energy.capacity += other.energy.capacity;
        energy.stored += other.energy.stored;
        for (Node<?> n : new ArrayList<>(other.nodes)) join(n);
    }

    void leave(Node<?> node) {
        if (!nodes.remove(node)) return;
        ticks.states.remove(node);
        storage.watchers.remove(node);
        storage.remount();
        node.grid = null;
        node.gridChanged();
        updateStates();
    }

    public void setPowerCapacity(double capacity) {
        energy.capacity = Math.max(0, capacity);
        energy.stored = Math.min(energy.stored, energy.capacity);
        updateStates();
    }

    /** One game tick: idle power is drawn, due tickers run, crafting jobs push, watchers hear of changes. */
    public void tick() {
        for (Node<?> n : nodes) energy.stored = Math.max(0, energy.stored - n.idlePowerUsage);
        ticks.tick();
        crafting.tick();
        storage.postWatcherUpdates();
        updateStates();
    }

    /** Tells each node's listener when its active state flipped. */
    private void updateStates() { for (Node<?> n : new ArrayList<>(nodes)) n.updateState(); }

    @Override public IStorageService getStorageService() { return storage; }
    @Override public IEnergyService getEnergyService() { return energy; }
    @Override public ITickManager getTickManager() { return ticks; }
    @Override public ICraftingService getCraftingService() { return crafting; }
    @Override public int size() { return nodes.size(); }

    @Override
    public <T> Set<T> getMachines(Class<T> machineClass) {
        Set<T> out = new LinkedHashSet<>();
        for (Node<?> n : nodes) if (n.owner.getClass() == machineClass) out.add(machineClass.cast(n.owner));
        return out;
    }

    private <S extends IGridNodeService> List<S> services(Class<S> type) {
        List<S> out = new ArrayList<>();
        for (Node<?> n : new ArrayList<>(nodes)) if (n.getService(type) != null) out.add(n.getService(type));
        return out;
    }

    final class Energy implements IEnergyService {
        double stored, capacity;

        @Override
        public double extractAEPower(double amount, Actionable mode, PowerMultiplier multiplier) {
            double take = Math.min(multiplier.multiply(Math.max(0, amount)), stored);
            if (mode == Actionable.MODULATE) stored -= take;
            return multiplier.divide(take);
        }

        @Override
        public double injectPower(double amount, Actionable mode) {
            double fit = Math.max(0, Math.min(amount, capacity - stored));
            if (mode == Actionable.MODULATE && fit > 0) {
                stored += fit;
                updateStates();
            }
            return amount - fit;
        }

        @Override public double getStoredPower() { return stored; }
        @Override public double getMaxStoredPower() { return capacity; }
        public boolean isNetworkPowered() { return stored > 0; }
    }

    record Mount(MEStorage storage, int priority) {}

    final class Storage implements IStorageService {
        final List<Mount> mounts = new ArrayList<>(); // highest priority first
        final List<IStorageProvider> globals = new ArrayList<>();
        final Map<Node<?>, Watcher> watchers = new LinkedHashMap<>();

        final MEStorage inventory = new MEStorage() {
            @Override
            public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
                List<Mount> order = new ArrayList<>(mounts);
                // preferred storage (partitioned cells, filtered buses) first, then the rest
                order.sort(Comparator.comparing(m -> !m.storage().isPreferredStorageFor(what, source)));
                long left = amount;
                for (int i = 0; i < order.size() && left > 0; i++) left -= order.get(i).storage().insert(what, left, mode, source);
                if (mode == Actionable.MODULATE && left != amount) postWatcherUpdates();
                return amount - left;
            }

            @Override
            public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
                long left = amount; // lowest priority first
                for (int i = mounts.size() - 1; i >= 0 && left > 0; i--) left -= mounts.get(i).storage().extract(what, left, mode, source);
                if (mode == Actionable.MODULATE && left != amount) postWatcherUpdates();
                return amount - left;
            }

            @Override
            public void getAvailableStacks(KeyCounter out) { for (Mount m : new ArrayList<>(mounts)) m.storage().getAvailableStacks(out); }

            @Override public Component getDescription() { return Component.literal("ME Network"); }
        };

        void added(Node<?> node) {
            IStorageWatcherNode w = node.getService(IStorageWatcherNode.class);
            if (w != null) {
                Watcher watcher = new Watcher(w);
                watchers.put(node, watcher);
                w.updateWatcher(watcher);
            }
            remount();
        }

        void remount() {
            List<Mount> fresh = new ArrayList<>();
            IStorageMounts into = (inv, prio) -> fresh.add(new Mount(inv, prio));
            for (IStorageProvider p : services(IStorageProvider.class)) p.mountInventories(into);
            for (IStorageProvider p : globals) p.mountInventories(into);
            fresh.sort(Comparator.comparingInt(m -> -m.priority()));
            mounts.clear();
            mounts.addAll(fresh);
            postWatcherUpdates();
        }

        void postWatcherUpdates() {
            if (watchers.isEmpty()) return;
            KeyCounter totals = getCachedInventory();
            for (Watcher w : new ArrayList<>(watchers.values())) {
                for (AEKey key : new ArrayList<>(w.keys)) {
                    long now = totals.get(key);
                    Long before = w.reported.put(key, now);
                    if (before == null || before != now) w.node.onStackChange(key, now);
                }
            }
        }

        @Override public MEStorage getInventory() { return inventory; }
        @Override public void refreshNodeStorageProvider(IGridNode node) { remount(); }

        @Override
        public KeyCounter getCachedInventory() {
            KeyCounter all = inventory.getAvailableStacks();
            all.removeZeros();
            return all;
        }

        @Override
        public void addGlobalStorageProvider(IStorageProvider provider) {
            globals.add(provider);
            remount();
        }
    }

    static final class Watcher implements IStackWatcher {
        final IStorageWatcherNode node;
        final Set<AEKey> keys = new LinkedHashSet<>();
        final Map<AEKey, Long> reported = new HashMap<>();

        Watcher(IStorageWatcherNode node) { this.node = node; }

        @Override public void add(AEKey what) { keys.add(what); }

        @Override
        public void reset() {
            keys.clear();
            reported.clear();
        }
    }

    static final class TickState {
        final IGridTickable device;
        final TickingRequest request;
        int rate, since;
        boolean sleeping;

        TickState(IGridTickable device, TickingRequest request) {
            this.device = device;
            this.request = request;
            rate = request.minTickRate();
            sleeping = request.isSleeping();
        }
    }

    final class Ticks implements ITickManager {
        final Map<Node<?>, TickState> states = new LinkedHashMap<>();

        void add(Node<?> node) {
            IGridTickable t = node.getService(IGridTickable.class);
            if (t != null) states.put(node, new TickState(t, t.getTickingRequest(node)));
        }

        void tick() {
            for (var e : new ArrayList<>(states.entrySet())) {
                TickState s = e.getValue();
                if (++s.since < s.rate || s.sleeping) continue;
                var mod = s.device.tickingRequest(e.getKey(), s.since);
                s.since = 0;
                int min = s.request.minTickRate(), max = s.request.maxTickRate();
                switch (mod) {
                    case IDLE -> s.rate = max;
                    case SLOWER -> s.rate = Math.min(max, s.rate + 1);
                    case FASTER -> s.rate = Math.max(min, s.rate - 1);
                    case URGENT -> s.rate = min;
                    case SAME -> { }
                }
            }
        }

        @Override
        public boolean wakeDevice(IGridNode node) {
            TickState s = states.get(node);
            if (s != null) s.sleeping = false;
            return s != null;
        }
    }

    // ---- crafting: one pattern per request, no sub-crafts ----

    record Plan(boolean simulation, KeyCounter usedItems, KeyCounter missingItems, @Nullable ICraftingProvider provider,
            @Nullable IPatternDetails pattern, long crafts, AEKey[] inputs) implements ICraftingPlan {}

    record Result(boolean successful, @Nullable CraftingSubmitErrorCode errorCode) implements ICraftingSubmitResult {}

    final class Crafting implements ICraftingService {
        final Map<Plan, long[]> jobs = new LinkedHashMap<>(); // plan -> crafts still to push

        @Override
        public Set<AEKey> getCraftables(AEKeyFilter filter) {
            Set<AEKey> out = new HashSet<>();
            for (ICraftingProvider p : services(ICraftingProvider.class))
                for (IPatternDetails d : p.getAvailablePatterns())
                    for (GenericStack o : d.getOutputs()) if (filter.matches(o.what())) out.add(o.what());
            return out;
        }

        @Override public boolean isCraftable(AEKey what) { return !getCraftables(what::equals).isEmpty(); }

        /**
         * The plan is worked out at once and handed back as an already completed future, and the
         * strategy argument is ignored. AE2 instead runs the calculation on a background thread,
         * so its future may not be done yet when the call returns.
         */
        @Override
        public Future<ICraftingPlan> beginCraftingCalculation(Level level, ICraftingSimulationRequester requester,
                AEKey what, long amount, CalculationStrategy strategy) {
            KeyCounter used = new KeyCounter(), missing = new KeyCounter(), stock = storage.getCachedInventory();
            for (ICraftingProvider p : services(ICraftingProvider.class)) {
                for (IPatternDetails d : p.getAvailablePatterns()) {
                    long perCraft = 0;
                    for (GenericStack o : d.getOutputs()) if (o.what().equals(what)) perCraft += o.amount();
                    if (perCraft <= 0) continue;
                    long crafts = (amount + perCraft - 1) / perCraft;
                    var ins = d.getInputs();
                    AEKey[] chosen = new AEKey[ins.length];
                    for (int i = 0; i < ins.length; i++) {
                        // the first option the network has enough of, else the first option
                        GenericStack pick = ins[i].getPossibleInputs()[0];
                        for (GenericStack o : ins[i].getPossibleInputs()) {
                            if (stock.get(o.what()) - used.get(o.what()) >= o.amount() * ins[i].getMultiplier() * crafts) {
                                pick = o;
                                break;
                            }
                        }
                        chosen[i] = pick.what();
                        used.add(pick.what(), pick.amount() * ins[i].getMultiplier() * crafts);
                    }
                    for (var e : used) if (e.getLongValue() > stock.get(e.getKey())) missing.add(e.getKey(), e.getLongValue() - stock.get(e.getKey()));
                    return CompletableFuture.completedFuture(new Plan(!missing.isEmpty(), used, missing, p, d, crafts, chosen));
                }
            }
            missing.add(what, amount);
            return CompletableFuture.completedFuture(new Plan(true, used, missing, null, null, 0, new AEKey[0]));
        }

        /** Takes the ingredients out of storage now; the crafts are pushed to the provider on later ticks. */
        @Override
        public ICraftingSubmitResult submitJob(ICraftingPlan plan, @Nullable ICraftingRequester requester,
                @Nullable ICraftingCPU target, boolean prioritizePower, IActionSource src) {
            // The requester, the target CPU and the power priority are ignored, and no crafting
            // CPU is needed. AE2 runs each job on a crafting CPU and refuses with NO_CPU_FOUND
            // when no suitable one is available.
            if (!(plan instanceof Plan p) || p.simulation() || p.pattern() == null) return new Result(false, CraftingSubmitErrorCode.INCOMPLETE_PLAN);
            MEStorage inv = storage.getInventory();
            for (var e : p.usedItems()) {
                if (inv.extract(e.getKey(), e.getLongValue(), Actionable.SIMULATE, src) < e.getLongValue()) {
                    return new Result(false, CraftingSubmitErrorCode.MISSING_INGREDIENT);
                }
            }
            for (var e : p.usedItems()) inv.extract(e.getKey(), e.getLongValue(), Actionable.MODULATE, src);
            jobs.put(p, new long[] { p.crafts() });
            return new Result(true, null);
        }

        void tick() {
            for (var job : new ArrayList<>(jobs.entrySet())) {
                Plan p = job.getKey();
                var ins = p.pattern().getInputs();
                while (job.getValue()[0] > 0 && !p.provider().isBusy()) {
                    KeyCounter[] holder = new KeyCounter[ins.length];
                    for (int i = 0; i < ins.length; i++) {
                        holder[i] = new KeyCounter();
                        for (GenericStack o : ins[i].getPossibleInputs())
                            if (o.what().equals(p.inputs()[i])) holder[i].add(o.what(), o.amount() * ins[i].getMultiplier());
                    }
                    if (!p.provider().pushPattern(p.pattern(), holder)) break;
                    job.getValue()[0]--;
                }
                // A job ends as soon as its last craft is pushed; nothing waits for the outputs or
                // tells the requester. AE2's crafting CPU, by contrast, keeps the job until the
                // crafted items come back.
                if (job.getValue()[0] == 0) jobs.remove(p);
            }
        }
    }

    /** A managed node and, once created, its grid node. */
    static final class Node<T> implements IManagedGridNode, IGridNode {
        final T owner;
        private final IGridNodeListener<? super T> listener;
        private final Map<Class<?>, IGridNodeService> services = new LinkedHashMap<>();
        private final Map<Direction, Node<?>> links = new EnumMap<>(Direction.class);
        private Set<GridFlags> flags = Set.of();
        private String tagName = "";
        private AEColor color = AEColor.TRANSPARENT;
        double idlePowerUsage;
        boolean inWorld, created, lastActive;
        @Nullable PlainGrid grid;

        Node(T owner, IGridNodeListener<? super T> listener) {
            this.owner = owner;
            this.listener = listener;
        }

        void gridChanged() { listener.onGridChanged(owner, this); }

        void updateState() {
            if (isActive() == lastActive) return;
            lastActive = !lastActive;
            listener.onStateChanged(owner, this, IGridNodeListener.State.POWER);
        }

        @Override public IManagedGridNode setFlags(GridFlags... f) { flags = Set.of(f); return this; }
        @Override public IManagedGridNode setIdlePowerUsage(double usagePerTick) { idlePowerUsage = usagePerTick; return this; }
        @Override public IManagedGridNode setInWorldNode(boolean inWorld) { this.inWorld = inWorld; return this; }
        @Override public IManagedGridNode setTagName(String name) { tagName = name; return this; }
        @Override public IManagedGridNode setGridColor(AEColor color) { this.color = color; return this; }

        @Override
        public <S extends IGridNodeService> IManagedGridNode addService(Class<S> serviceClass, S service) {
            if (created) throw new IllegalStateException("Services must be added before the node is created");
            services.put(serviceClass, service);
            return this;
        }

        /** Joins the grids of the other nodes of the same host (a cable bus) and, in-world, of the neighbours' nodes. */
        @Override
        public void create(Level level, @Nullable BlockPos pos) {
            if (created) throw new IllegalStateException("Node already created");
            created = true;
            Set<PlainGrid> found = new LinkedHashSet<>();
            if (pos != null && level.getBlockEntity(pos) instanceof IInWorldGridNodeHost own) {
                if (own.getGridNode(null) instanceof Node<?> n && n != this && n.grid != null) found.add(n.grid);
                for (Direction d : Direction.values())
                    if (own.getGridNode(d) instanceof Node<?> n && n != this && n.grid != null) found.add(n.grid);
            }
            if (pos != null && inWorld) {
                for (Direction d : Direction.values()) {
                    if (level.getBlockEntity(pos.relative(d)) instanceof IInWorldGridNodeHost h
                            && h.getGridNode(d.getOpposite()) instanceof Node<?> n && n != this && n.grid != null) {
                        links.put(d, n);
                        n.links.put(d.getOpposite(), this);
                        found.add(n.grid);
                    }
                }
            }
            PlainGrid target = found.isEmpty() ? new PlainGrid() : found.iterator().next();
            target.join(this);
            for (PlainGrid g : found) target.merge(g);
        }

        @Override
        public void destroy() {
            if (grid != null) grid.leave(this);
            links.forEach((d, n) -> n.links.remove(d.getOpposite()));
            links.clear();
            created = false;
            updateState();
        }

        @Override @Nullable public IGridNode getNode() { return created ? this : null; }
        @Override @Nullable public IGrid getGrid() { return grid; }
        @Override public boolean isReady() { return created; }
        /**
         * Only stored power counts. A node given REQUIRE_CHANNEL through setFlags is still active
         * here, whereas in AE2 such a node also needs a channel.
         */
        @Override public boolean isActive() { return grid != null && grid.energy.isNetworkPowered(); }
        @Override public boolean isOnline() { return isActive(); }
        @Override public boolean isPowered() { return isActive(); }

        @Override
        public boolean ifPresent(BiConsumer<IGrid, IGridNode> action) {
            if (!created || grid == null) return false;
            action.accept(grid, this);
            return true;
        }

        // The stand-in node keeps no state of its own between loads; its settings come from its owner.
        @Override public void loadFromNBT(CompoundTag tag) {}
        @Override public void saveToNBT(CompoundTag tag) {}

        @Nullable
        public <S extends IGridNodeService> S getService(Class<S> serviceClass) { return serviceClass.cast(services.get(serviceClass)); }

        @Override
        public Set<Direction> getConnectedSides() { return links.isEmpty() ? EnumSet.noneOf(Direction.class) : EnumSet.copyOf(links.keySet()); }

        @Override
        public String toString() { return "node[" + (tagName.isEmpty() ? owner : tagName) + (flags.isEmpty() ? "" : " " + flags) + ", " + color + "]"; }
    }
}
