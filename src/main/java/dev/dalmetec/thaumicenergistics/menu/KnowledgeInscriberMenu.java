package dev.dalmetec.thaumicenergistics.menu;

import dev.dalmetec.tc4modern.ArcaneRecipes;
import dev.dalmetec.tc4modern.ResearchProgress;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.block.KnowledgeInscriberEntity;
import dev.dalmetec.thaumicenergistics.craft.ArcanePattern;
import dev.dalmetec.thaumicenergistics.craft.KnowledgeCore;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The knowledge inscriber menu: the knowledge core, a 3x3 ghost grid for an arcane recipe, its
 * result, the core's stored pattern outputs, and the player inventory. Button 0 saves the grid's
 * recipe to the core or erases it, button 1 clears the grid, and clicking a stored output loads
 * its pattern into the grid. Recipe matching and all edits happen on the server.
 */
public final class KnowledgeInscriberMenu extends AbstractContainerMenu {

    /** What button 0 would do; anything but SAVE and DELETE explains why it does nothing. */
    public enum SaveState { SAVE, DELETE, FULL, MISSING, INVALID }

    @Nullable public final KnowledgeInscriberEntity inscriber;
    final Player player;
    final Container core;
    final SimpleContainer grid = new SimpleContainer(9);
    final SimpleContainer result = new SimpleContainer(1);
    final SimpleContainer stored = new SimpleContainer(KnowledgeCore.MAX);
    public final int gridStart, resultSlot, storedStart;
    final int coreSlot, playerStart;
    final DataSlot save = DataSlot.standalone();
    /** The recipe the grid matches, server side. */
    @Nullable ArcaneRecipes.Entry recipe;
    ItemStack lastCore = ItemStack.EMPTY;

    public KnowledgeInscriberMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // Any other block entity at the position leaves the inscriber null and the menu invalid.
        this(id, inv, inv.player.level().getBlockEntity(buf.readBlockPos()) instanceof KnowledgeInscriberEntity e ? e : null);
    }

    public KnowledgeInscriberMenu(int id, Inventory inv, @Nullable KnowledgeInscriberEntity inscriber) {
        super(ThaumicEnergistics.KNOWLEDGE_INSCRIBER_MENU.get(), id);
        this.inscriber = inscriber;
        this.player = inv.player;
        core = inscriber != null ? inscriber.inventory : new SimpleContainer(1);
        coreSlot = slots.size();
        addSlot(new Slot(core, 0, 187, 8) {
            @Override
            public boolean mayPlace(ItemStack s) {
                return s.is(ThaumicEnergistics.KNOWLEDGE_CORE.get());
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }
        });
        // Three rows of seven stored outputs, the grid under them, the result beside the grid.
        storedStart = slots.size();
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 7; c++)
                addSlot(ArcaneAssemblerMenu.locked(stored, r * 7 + c, 26 + c * 18, 25 + r * 18));
        gridStart = slots.size();
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 3; c++)
                addSlot(ArcaneAssemblerMenu.locked(grid, r * 3 + c, 26 + c * 18, 89 + r * 18));
        resultSlot = slots.size();
        addSlot(ArcaneAssemblerMenu.locked(result, 0, 118, 107));
        playerStart = slots.size();
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                addSlot(new Slot(inv, 9 + r * 9 + c, 8 + c * 18, 162 + r * 18));
        for (int c = 0; c < 9; c++)
            addSlot(new Slot(inv, c, 8 + c * 18, 220));
        addDataSlot(save);
        save.set(SaveState.INVALID.ordinal());
        sync();
    }

    public SaveState saveState() {
        var all = SaveState.values();
        return all[Math.max(0, Math.min(all.length - 1, save.get()))];
    }

    List<ItemStack> gridItems() {
        var items = new ArrayList<ItemStack>();
        for (int i = 0; i < 9; i++) items.add(grid.getItem(i));
        return items;
    }

    /** Server only: the stored outputs when the core changed, then the recipe, result and save state. */
    void sync() {
        if (inscriber == null || player.level().isClientSide) return;
        var regs = player.level().registryAccess();
        var c = core.getItem(0);
        // lastCore is a copy, so an edit of the core in place is noticed too.
        if (!ItemStack.matches(c, lastCore)) {
            lastCore = c.copy();
            var list = c.isEmpty() ? List.<ArcanePattern>of() : KnowledgeCore.read(c, regs);
            for (int i = 0; i < KnowledgeCore.MAX; i++)
                stored.setItem(i, i < list.size() ? list.get(i).output().copy() : ItemStack.EMPTY);
        }
        recipe = ArcaneRecipes.find(gridItems(), ResearchProgress.completed(player.getPersistentData()));
        var out = recipe == null ? ItemStack.EMPTY : recipe.output().copy();
        if (!ItemStack.matches(out, result.getItem(0))) result.setItem(0, out);
        SaveState state;
        if (c.isEmpty()) state = SaveState.MISSING;
        else if (recipe == null) state = SaveState.INVALID;
        else if (KnowledgeCore.forOutput(c, recipe.output(), regs) != null) state = SaveState.DELETE;
        else if (KnowledgeCore.read(c, regs).size() >= KnowledgeCore.MAX) state = SaveState.FULL;
        else state = SaveState.SAVE;
        save.set(state.ordinal());
    }

    @Override
    public void broadcastChanges() {
        sync();
        super.broadcastChanges();
    }

    @Override
    public void clicked(int slotId, int button, ClickType type, Player p) {
        // Ghost grid: a click sets one copy of the carried stack, an empty hand clears the slot,
        // and the carried stack stays. The client waits for the sync.
        if (slotId >= gridStart && slotId < gridStart + 9) {
            if (!p.level().isClientSide) {
                ItemStack carried = getCarried();
                grid.setItem(slotId - gridStart, carried.isEmpty() ? ItemStack.EMPTY : carried.copyWithCount(1));
                sync();
            }
            return;
        }
        // A stored output loads its pattern into the grid, one preferred item per slot.
        if (slotId >= storedStart && slotId < storedStart + KnowledgeCore.MAX) {
            if (!p.level().isClientSide && !stored.getItem(slotId - storedStart).isEmpty()) {
                var pattern = KnowledgeCore.forOutput(core.getItem(0), stored.getItem(slotId - storedStart),
                        p.level().registryAccess());
                if (pattern != null) {
                    for (int i = 0; i < ArcanePattern.SIZE; i++) grid.setItem(i, pattern.preferred(i).copy());
                    sync();
                }
            }
            return;
        }
        super.clicked(slotId, button, type, p);
    }

    @Override
    public boolean clickMenuButton(Player p, int button) {
        if (inscriber == null) return false;
        if (button == 1) {
            grid.clearContent();
            sync();
            return true;
        }
        if (button != 0) return false;
        sync();
        var c = core.getItem(0);
        var regs = p.level().registryAccess();
        if (saveState() == SaveState.SAVE) {
            var pattern = ArcanePattern.of(gridItems(), recipe);
            if (pattern == null || !KnowledgeCore.add(c, pattern, regs)) return false;
        } else if (saveState() != SaveState.DELETE || !KnowledgeCore.remove(c, recipe.output(), regs)) {
            return false;
        }
        // The core was edited in place, so its container must be told for the entity to save it.
        core.setChanged();
        sync();
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player p, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem() || !slot.mayPickup(p)) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        if (index >= playerStart) {
            // A core goes into the empty core slot; anything else moves between the main
            // inventory and the hotbar.
            boolean moved = slots.get(coreSlot).mayPlace(stack) && !slots.get(coreSlot).hasItem()
                    && moveItemStackTo(stack, coreSlot, coreSlot + 1, false);
            int hotbar = playerStart + 27;
            if (!moved && (index < hotbar ? !moveItemStackTo(stack, hotbar, playerStart + 36, false)
                    : !moveItemStackTo(stack, playerStart, hotbar, false)))
                return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, playerStart, playerStart + 36, true))
            return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        // Always EMPTY, so a shift-click performs at most one move.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player p) {
        // 64 is the square of an 8-block reach.
        return inscriber != null && !inscriber.isRemoved() && p.distanceToSqr(inscriber.getBlockPos().getCenter()) <= 64;
    }
}
