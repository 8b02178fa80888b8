// Stand-in for AE2's MEStorageMenu: only the members this mod calls.
package appeng.menu.me.common;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.ILinkStatus;
import appeng.api.storage.ITerminalHost;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageHelper;
import appeng.core.network.serverbound.GuiActionPacket;
import appeng.helpers.WirelessTerminalMenuHost;
import appeng.menu.SlotSemantic;
import appeng.menu.SlotSemantics;
import appeng.menu.implementations.MenuTypeBuilder;
import appeng.parts.AEBasePart;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.jetbrains.annotations.Nullable;

/** A terminal menu over the host's grid storage, with named client actions run on the server. */
public class MEStorageMenu extends AbstractContainerMenu {
    public static final MenuType<MEStorageMenu> TYPE = MenuTypeBuilder.create(MEStorageMenu::new, ITerminalHost.class)
            .build(ResourceLocation.fromNamespaceAndPath("ae2", "item_terminal"));

    private final ITerminalHost host;
    private final Player player;
    private final Map<Slot, SlotSemantic> semantics = new HashMap<>();
    private final Map<String, Runnable> clientActions = new HashMap<>();
    private final Set<GridInventoryEntry> entries = new LinkedHashSet<>();
    /** Power while the host has no grid: none. */
    private static final IEnergyService NO_POWER = new IEnergyService() {
        @Override public double extractAEPower(double amount, Actionable mode, PowerMultiplier multiplier) { return 0; }
        @Override public double getStoredPower() { return 0; }
        @Override public double getMaxStoredPower() { return 0; }
        @Override public double injectPower(double amount, Actionable mode) { return amount; }
    };

    /** The host's storage and its grid's power (none without a grid), refreshed on the server. */
    protected IEnergyService energySource = NO_POWER;
    protected MEStorage storage;

    public MEStorageMenu(int id, Inventory ip, ITerminalHost host) { this(TYPE, id, ip, host, true); }

    public MEStorageMenu(MenuType<?> menuType, int id, Inventory ip, ITerminalHost host, boolean bindInventory) {
        super(menuType, id);
        this.host = host;
        this.player = ip.player;
        if (bindInventory) {
            for (int i = 0; i < 27; i++) addSlot(new Slot(ip, 9 + i, 0, 0), SlotSemantics.PLAYER_INVENTORY);
            for (int i = 0; i < 9; i++) addSlot(new Slot(ip, i, 0, 0), SlotSemantics.PLAYER_HOTBAR);
        }
        refresh();
    }

    /** The host the menu was opened for. */
    public Object getTarget() { return host; }

    public Player getPlayer() { return player; }

    public boolean isClientSide() { return player.level().isClientSide(); }

    public Slot addSlot(Slot slot, SlotSemantic semantic) {
        semantics.put(slot, semantic);
        return addSlot(slot);
    }

    @Nullable
    public SlotSemantic getSlotSemantic(Slot slot) { return semantics.get(slot); }

    public boolean isPlayerSideSlot(Slot slot) {
        var s = semantics.get(slot);
        return s != null && s.playerSide();
    }

    @Nullable
    public IGridNode getGridNode() { return host instanceof IActionHost a ? a.getActionableNode() : null; }

    public IActionSource getActionSource() { return IActionSource.ofPlayer(player, host instanceof IActionHost a ? a : null); }

    public ILinkStatus getLinkStatus() {
        var node = getGridNode();
        return node != null && node.isActive() ? ILinkStatus.ofConnected() : ILinkStatus.ofDisconnected();
    }

    /** The network entries last seen by this menu. */
    public IClientRepo getClientRepo() { return () -> entries; }

    protected void registerClientAction(String name, Runnable action) { clientActions.put(name, action); }

    /** On the client, asks the server-side menu to run the named action. */
    protected void sendClientAction(String name) { PacketDistributor.sendToServer(new GuiActionPacket(containerId, name)); }

    /** Runs a registered client action; called with the action a client sent. */
    public void runClientAction(String name) {
        var action = clientActions.get(name);
        if (action != null) action.run();
    }

    private void refresh() {
        var node = getGridNode();
        IGrid grid = node != null && node.isActive() ? node.getGrid() : null;
        energySource = grid != null ? grid.getEnergyService() : NO_POWER;
        storage = host.getInventory();
        entries.clear();
        for (var e : storage.getAvailableStacks()) entries.add(new GridInventoryEntry(e.getKey(), e.getLongValue()));
    }

    @Override
    public void broadcastChanges() {
        if (!isClientSide()) refresh();
        super.broadcastChanges();
    }

    /** Player slots are moved into the network. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        var slot = slots.get(index);
        if (isClientSide() || !isPlayerSideSlot(slot) || !slot.hasItem()) return ItemStack.EMPTY;
        var stack = slot.getItem();
        long stored = StorageHelper.poweredInsert(energySource, storage, AEItemKey.of(stack), stack.getCount(),
                getActionSource(), Actionable.MODULATE);
        slot.set(stack.copyWithCount(stack.getCount() - (int) stored));
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        if (host instanceof WirelessTerminalMenuHost<?> w) return w.isValid();
        if (host instanceof AEBasePart p) {
            var be = p.getBlockEntity();
            return be != null && !be.isRemoved() && p.getHost().getPart(p.getSide()) == p;
        }
        return true;
    }
}
