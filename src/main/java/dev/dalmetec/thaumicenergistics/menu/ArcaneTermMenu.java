package dev.dalmetec.thaumicenergistics.menu;

import appeng.api.config.Actionable;
import appeng.api.inventories.InternalInventory;
import appeng.api.networking.IGridNode;
import appeng.api.stacks.AEItemKey;
import appeng.helpers.ICraftingGridMenu;
import appeng.helpers.WirelessTerminalMenuHost;
import appeng.menu.SlotSemantic;
import appeng.menu.SlotSemantics;
import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.me.common.MEStorageMenu;
import appeng.menu.slot.AppEngSlot;
import appeng.menu.slot.CraftingMatrixSlot;

import dev.dalmetec.tc4modern.ArcaneRecipes;
import dev.dalmetec.tc4modern.ResearchProgress;
import dev.dalmetec.tc4modern.WandData;
import dev.dalmetec.tc4modern.WandParts;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.item.ArcaneMagnet;
import dev.dalmetec.thaumicenergistics.item.WirelessArcaneTerminalItem;
import dev.dalmetec.thaumicenergistics.part.ArcaneCraftingTerminalPart;
import dev.dalmetec.thaumicenergistics.part.VisInterfacePart;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

import org.jetbrains.annotations.Nullable;

/** ME terminal menu with a 3x3 crafting grid, a wand slot and four armor slots. The grid
 *  matches vanilla crafting recipes first and falls back to arcane recipes, which are
 *  paid for with vis from the wand in the wand slot. */
public class ArcaneTermMenu extends MEStorageMenu implements ICraftingGridMenu {
    public static final SlotSemantic WAND = SlotSemantics.register("THAUMICENERGISTICS_WAND",
            false);
    public static final SlotSemantic ARMOR = SlotSemantics.register("THAUMICENERGISTICS_ARMOR",
            false);
    public static final SlotSemantic RESULT = SlotSemantics.register(
            "THAUMICENERGISTICS_ARCANE_RESULT", false);

    public static final MenuType<ArcaneTermMenu> TYPE = MenuTypeBuilder
            .create(ArcaneTermMenu::newTerminal, ArcaneCraftingTerminalPart.class)
            .build(ThaumicEnergistics.id("arcane_crafting_terminal"));

    /**
     * Empty on purpose: calling it loads the class, which registers the static slot semantics and
     * menu types.
     */
    public static void init() {
    }

    final ArcaneTermHost terminal;
    final List<Slot> gridSlots = new ArrayList<>();
    final Slot wandSlot;
    final Slot resultSlot;
    /** Holds the current crafting result shown in the result slot. */
    final SimpleContainer result = new SimpleContainer(1);

    /** Most recent match for the current grid: a vanilla crafting recipe, or otherwise an
     *  arcane recipe entry; both null when nothing matches. */
    @Nullable RecipeHolder<CraftingRecipe> vanilla;
    @Nullable ArcaneRecipes.Entry arcane;

    /** Tick counter for charging the wand when opened from the wireless terminal. */
    int visTicks;

    @Override
    public InternalInventory getCraftingMatrix() {
        return terminal.grid();
    }

    @Override
    public IGridNode getGridNode() {
        // The wireless host provides its node through getActionableNode; a part uses the default
        // node.
        return terminal instanceof WirelessTerminalMenuHost<?> w ? w.getActionableNode()
                : super.getGridNode();
    }

    public ArcaneTermMenu(MenuType<?> menuType, int id, Inventory ip, ArcaneTermHost host) {
        super(menuType, id, ip, host, true);
        this.terminal = host;
        // Grid slots are added first and in grid order, so gridSlots index i is grid index i.
        for (int i = 0; i < 9; i++) {
            var s = new CraftingMatrixSlot(this, host.grid(), i);
            gridSlots.add(s);
            addSlot(s, SlotSemantics.CRAFTING_GRID);
        }
        // Wand slot: accepts a single wand, but no staff.
        this.wandSlot = addSlot(new AppEngSlot(host.wand(), 0) {
            @Override
            public boolean mayPlace(ItemStack s) {
                return WandData.isWand(s) && !WandParts.isStaff(s);
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }

            @Override
            public void setChanged() {
                super.setChanged();
                // Swapping the wand changes whether an arcane cost can be paid, so the result must
                // be recomputed.
                updateResult();
            }
        }, WAND);
        var armorSlots = new net.minecraft.world.entity.EquipmentSlot[] {
                net.minecraft.world.entity.EquipmentSlot.HEAD,
                net.minecraft.world.entity.EquipmentSlot.CHEST,
                net.minecraft.world.entity.EquipmentSlot.LEGS,
                net.minecraft.world.entity.EquipmentSlot.FEET };
        for (int i = 0; i < 4; i++) {
            final var type = armorSlots[i];
            addSlot(new AppEngSlot(host.armor(), i) {
                @Override
                public boolean mayPlace(ItemStack s) {
                    return s.canEquip(type, ArcaneTermMenu.this.getPlayer());
                }

                @Override
                public int getMaxStackSize() {
                    return 1;
                }
            }, ARMOR);
        }
        // Output slot: nothing can be placed; taking the result consumes the inputs (and
        // vis for arcane recipes) on the server.
        this.resultSlot = addSlot(new Slot(result, 0, 0, 0) {
            @Override
            public boolean mayPlace(ItemStack s) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                // Only the server pays for the craft; the client returns so inputs are not
                // consumed twice.
                if (!player.level().isClientSide) {
                    stack.onCraftedBy(player.level(), player, stack.getCount());
                    craft(player);
                    updateResult();
                }
            }
        }, RESULT);
        registerClientAction("clearGrid", this::clearGrid);
        registerClientAction("swapArmor", () -> terminal.swapArmor(getPlayer()));
        registerClientAction("cycleMagnet", this::cycleMagnet);
        // Fill the result slot for whatever the grid already holds when the menu opens.
        updateResult();
    }

    /** The nine crafting grid stacks in slot order. */
    public java.util.List<ItemStack> gridItems() {
        var list = new java.util.ArrayList<ItemStack>(9);
        for (Slot s : gridSlots) {
            list.add(s.getItem());
        }
        return list;
    }

    public ItemStack wand() {
        return wandSlot.getItem();
    }

    @Override
    public void slotsChanged(net.minecraft.world.Container container) {
        super.slotsChanged(container);
        updateResult();
    }

    /** The wireless terminal's stack if it has an arcane magnet installed; empty otherwise. */
    public ItemStack magnetTerminal() {
        return terminal instanceof WirelessArcaneTerminalItem.Host h
                && ArcaneMagnet.installed(h.getItemStack()) ? h.getItemStack() : ItemStack.EMPTY;
    }

    /** Advance the magnet to its next of three modes; the server applies it. */
    public void cycleMagnet() {
        if (isClientSide()) {
            sendClientAction("cycleMagnet");
            return;
        }
        ItemStack st = magnetTerminal();
        if (!st.isEmpty()) {
            // There are three modes: 0 goes to 1, 1 to 2, and 2 wraps back to 0.
            ArcaneMagnet.mode(st, (ArcaneMagnet.mode(st) + 1) % 3);
        }
    }

    /** On the server: every 10 ticks charge the wand when wireless, and refresh the result. */
    @Override
    public void broadcastChanges() {
        if (!isClientSide()) {
            // visTicks only advances for the wireless host, so charging happens on every 10th
            // broadcast.
            if (terminal instanceof WirelessArcaneTerminalItem.Host && ++visTicks >= 10) {
                visTicks = 0;
                chargeWireless();
            }
            updateResult();
        }
        super.broadcastChanges();
    }

    /** Charge the wand in the wand slot from the grid's vis interfaces, stopping once a
     *  charge result reports bit 2. */
    void chargeWireless() {
        IGridNode n = getGridNode();
        if (n == null || !getLinkStatus().connected()
                || !WandData.isWand(terminal.wand().getStackInSlot(0))) {
            return;
        }
        for (VisInterfacePart v : n.getGrid().getMachines(VisInterfacePart.class)) {
            if ((ArcaneCraftingTerminalPart.charge(terminal.wand(), v) & 2) != 0) {
                break;
            }
        }
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        // Keeps double-click gathering from taking crafted output, which would spend grid items
        // and vis.
        return slot != resultSlot && super.canTakeItemForPickAll(stack, slot);
    }

    void match() {
        var level = getPlayer().level();
        var items = gridItems();
        vanilla = level.getRecipeManager()
                .getRecipeFor(RecipeType.CRAFTING, CraftingInput.of(3, 3, items), level)
                .orElse(null);
        // Arcane recipes are tried only when no vanilla recipe matches, limited to research the
        // player has completed.
        arcane = vanilla == null
                ? ArcaneRecipes.find(items, ResearchProgress.completed(getPlayer().getPersistentData()))
                : null;
    }

    /** Recompute the matched recipe and put its output into the result slot. Arcane
     *  output only shows when the wand can pay the cost. Server-only. */
    public void updateResult() {
        if (isClientSide()) {
            return;
        }
        match();
        ItemStack out = ItemStack.EMPTY;
        if (vanilla != null) {
            out = vanilla.value().assemble(CraftingInput.of(3, 3, gridItems()),
                    getPlayer().level().registryAccess());
        } else if (arcane != null
                && WandData.consumeCrafting(wand(), arcane.cost(), false, getPlayer())) {
            out = arcane.output().copy();
        }
        // This runs on every broadcast, so the slot is only written when item, count or components
        // differ.
        if (!ItemStack.matches(out, result.getItem(0))) {
            result.setItem(0, out);
        }
    }

    /** Server-side craft from the result slot. Re-resolves the match, pays vis for arcane
     *  recipes, then consumes one of each grid stack and leaves remainders behind. */
    void craft(Player player) {
        // Match again rather than trust the shown result, since the grid or research may have
        // changed. updateResult passes false to consumeCrafting; this call passes true, at the
        // point of crafting.
        match();
        java.util.List<ItemStack> remainders = null;
        // These defaults are never used for arcane recipes, because remainders stays null there.
        int left = 0, top = 0, width = 3;
        if (vanilla != null) {
            var positioned = CraftingInput.ofPositioned(3, 3, gridItems());
            left = positioned.left();
            top = positioned.top();
            width = positioned.input().width();
            remainders = vanilla.value().getRemainingItems(positioned.input());
        } else if (arcane == null || !WandData.consumeCrafting(wand(), arcane.cost(), true, player)) {
            return;
        }
        for (int i = 0; i < 9; i++) {
            ItemStack stack = gridSlots.get(i).getItem();
            if (stack.isEmpty()) {
                continue;
            }
            // vanilla remainders are indexed over the recipe bounds, not the grid;
            // remap the grid slot before reading
            int at = (i / 3 - top) * width + (i % 3 - left);
            // Arcane recipes have no remainder list, so each grid stack supplies its own crafting
            // remainder.
            ItemStack remainder = remainders != null
                    ? (at >= 0 && at < remainders.size() ? remainders.get(at) : ItemStack.EMPTY)
                    : stack.getCraftingRemainingItem();
            if (!remainder.isEmpty()) {
                // A used-up single item is replaced by its remainder in place. For a larger stack
                // the remainder goes to the player's inventory, or is dropped if that is full.
                if (stack.getCount() == 1) {
                    terminal.grid().setItemDirect(i, remainder.copy());
                } else {
                    terminal.grid().setItemDirect(i, stack.copyWithCount(stack.getCount() - 1));
                    if (!player.getInventory().add(remainder.copy())) {
                        player.drop(remainder.copy(), false);
                    }
                }
            } else if (stack.getCount() == 1) {
                // The last item was used, so try to refill the slot. If nothing is found, the slot
                // becomes empty.
                terminal.grid().setItemDirect(i, replenish(player, stack));
            } else {
                terminal.grid().setItemDirect(i, stack.copyWithCount(stack.getCount() - 1));
            }
        }
        terminal.saveChanges();
    }

    /** Refill a used-up grid slot with one item: an identical stack from the player's
     *  inventory first, then the identical key from the network, then any other network
     *  variant of the same item. */
    ItemStack replenish(Player player, ItemStack like) {
        var inv = player.getInventory();
        for (int si = 0; si < inv.items.size(); si++) {
            var s = inv.items.get(si);
            if (ItemStack.isSameItemSameComponents(s, like)) {
                return inv.removeItem(si, 1);
            }
        }
        AEItemKey exact = AEItemKey.of(like);
        // poweredExtraction returns the amount it actually extracted and spends network energy. A
        // result of 1 means one item was taken.
        if (appeng.api.storage.StorageHelper.poweredExtraction(energySource, storage, exact, 1,
                getActionSource(), Actionable.MODULATE) == 1) {
            return exact.toStack();
        }
        // Fallback: the same item with different components, since keys that are not equal to
        // exact differ only in those.
        for (var e : storage.getAvailableStacks()) {
            if (e.getKey() instanceof AEItemKey ik && ik.getItem() == like.getItem()
                    && !ik.equals(exact)
                    && appeng.api.storage.StorageHelper.poweredExtraction(energySource, storage,
                            ik, 1, getActionSource(), Actionable.MODULATE) == 1) {
                return ik.toStack();
            }
        }
        return ItemStack.EMPTY;
    }

    /** Clear the crafting grid into the network. Leftovers that don't fit go to the
     *  player inventory, or are dropped. */
    public void clearGrid() {
        if (isClientSide()) {
            sendClientAction("clearGrid");
            return;
        }
        for (int i = 0; i < 9; i++) {
            ItemStack stack = terminal.grid().getStackInSlot(i);
            if (stack.isEmpty()) {
                continue;
            }
            long done = appeng.api.storage.StorageHelper.poweredInsert(energySource, storage,
                    AEItemKey.of(stack), stack.getCount(), getActionSource(), Actionable.MODULATE);
            // done never exceeds the stack count, so the cast is in range. rest is empty when
            // everything was stored.
            ItemStack rest = stack.copyWithCount(stack.getCount() - (int) done);
            if (!rest.isEmpty() && !getPlayer().getInventory().add(rest)) {
                getPlayer().drop(rest, false);
            }
            // The slot is cleared in all cases, because leftovers were already moved to the player
            // or the ground.
            terminal.grid().setItemDirect(i, ItemStack.EMPTY);
        }
        terminal.saveChanges();
        updateResult();
    }

    public void swapArmor() {
        sendClientAction("swapArmor");
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The server performs every move, and the client simply returns empty.
        if (isClientSide()) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(index);
        // Shift-click on the result slot: craft repeatedly while the inventory has room.
        if (slot == resultSlot) {
            shiftCraft(player);
            return ItemStack.EMPTY;
        }
        // Shift-clicking a wand in the player inventory moves a single wand into an empty wand
        // slot before any other routing.
        if (isPlayerSideSlot(slot) && slot.hasItem() && wandSlot.mayPlace(slot.getItem())
                && !wandSlot.hasItem()) {
            wandSlot.set(slot.getItem().split(1));
            slot.setChanged();
            return ItemStack.EMPTY;
        }
        if (gridSlots.contains(slot) && slot.hasItem()) {
            // Shift-click a filled grid slot: move the item into the ME network, the rest
            // into the player inventory; whatever fits nowhere stays in the slot.
            ItemStack stack = slot.getItem();
            long stored = appeng.api.storage.StorageHelper.poweredInsert(energySource, storage,
                    AEItemKey.of(stack), stack.getCount(), getActionSource(), Actionable.MODULATE);
            ItemStack rest = stack.copyWithCount(stack.getCount() - (int) stored);
            if (!rest.isEmpty() && !player.getInventory().add(rest)) {
                // add() shrinks rest to the part that did not fit, so only that part stays in the
                // grid slot.
                slot.set(rest);
                return ItemStack.EMPTY;
            }
            slot.set(rest.isEmpty() ? ItemStack.EMPTY : rest);
            return ItemStack.EMPTY;
        }
        return super.quickMoveStack(player, index);
    }

    /** Whether the main inventory has room for all of `stack`. */
    static boolean fits(Inventory inv, ItemStack stack) {
        int room = 0;
        for (var s : inv.items) {
            // An empty slot counts a full stack of room, and a matching partial slot counts its
            // free space. Example: one empty slot plus a 62/64 slot of the same item gives 66
            // room.
            room += s.isEmpty() ? stack.getMaxStackSize()
                    : ItemStack.isSameItemSameComponents(s, stack) ? s.getMaxStackSize() - s.getCount() : 0;
        }
        return room >= stack.getCount();
    }

    void shiftCraft(Player player) {
        ItemStack first = result.getItem(0).copy();
        if (first.isEmpty()) {
            return;
        }
        int made = 0;
        // Limits one shift-click to about a stack of output. With 3 items per craft this allows 21
        // crafts (63 items); with 4 per craft, 16 crafts.
        while (made + first.getCount() <= 64) {
            ItemStack out = result.getItem(0);
            // Stop when the grid now yields something else or nothing, or when the whole output
            // would not fit.
            if (out.isEmpty()
                    || !ItemStack.isSameItemSameComponents(out, first)
                    || !fits(player.getInventory(), out)) {
                break;
            }
            ItemStack give = out.copy();
            player.getInventory().add(give.copy()); // copy(): add() empties its argument
            give.onCraftedBy(player.level(), player, give.getCount());
            craft(player);
            // craft() does not refresh the result slot, so the next pass would otherwise see stale
            // output.
            updateResult();
            made += first.getCount();
        }
        broadcastChanges();
    }

    private static ArcaneTermMenu newWirelessTerminal(int id, Inventory ip,
            WirelessArcaneTerminalItem.Host host) {
        return new ArcaneTermMenu(WIRELESS_TYPE, id, ip, host);
    }

    public static final MenuType<ArcaneTermMenu> WIRELESS_TYPE = MenuTypeBuilder
            .create(ArcaneTermMenu::newWirelessTerminal, WirelessArcaneTerminalItem.Host.class)
            .build(ThaumicEnergistics.id("wireless_arcane_crafting_terminal"));

    private static ArcaneTermMenu newTerminal(int id, Inventory ip,
            ArcaneCraftingTerminalPart host) {
        return new ArcaneTermMenu(TYPE, id, ip, host);
    }
}
