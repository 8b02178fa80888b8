/*
 * Menu for the cell workbench: menu slot 0 holds a single essentia cell, slots 1 to 27 mirror the
 * main player inventory and 28 to 36 the hotbar. Button clicks reach clickMenuButton, which
 * forwards them to the bound workbench entity, and shift-clicks route through quickMoveStack using
 * that slot layout. When the block entity cannot be found, a one-slot SimpleContainer backs the
 * cell slot and stillValid returns false. partition() reads the cell in slot 0 directly, so it
 * works without a workbench.
 */
package dev.dalmetec.thaumicenergistics.block;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.item.EssentiaCellItem;
import dev.dalmetec.thaumicenergistics.me.EssentiaCellInventory;
import dev.dalmetec.thaumicenergistics.me.EssentiaTiles;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;

/**
 * Workbench menu: one cell slot plus the player inventory. The buttons go through {@link CellWorkbenchEntity};
 * buttons 0..62 edit the cell's partition with the carried stack's aspect.
 */
public final class CellWorkbenchMenu extends AbstractContainerMenu {

    public static final int CELL_X = 152;
    public static final int CELL_Y = 8;

    // Button ids above the 63-aspect widget range 0..62.
    public static final int BUTTON_TO_CONTENTS = 100;
    public static final int BUTTON_CLEAR = 101;

    @Nullable
    public final CellWorkbenchEntity workbench;
    /**
     * Either the workbench's own inventory or the throwaway container; slot 0 of the menu is bound
     * to index 0 of it.
     */
    final Container cellContainer;

    /** Client constructor. */
    public CellWorkbenchMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // Reads the block position the server wrote into the open packet and looks up the block
        // entity in the client level; anything that is not a CellWorkbenchEntity yields null.
        this(id, inventory,
                inventory.player.level().getBlockEntity(buf.readBlockPos()) instanceof CellWorkbenchEntity w ? w : null);
    }

    public CellWorkbenchMenu(int id, Inventory inventory, @Nullable CellWorkbenchEntity workbench) {
        super(ThaumicEnergistics.CELL_WORKBENCH_MENU.get(), id);
        this.workbench = workbench;
        // Without a block entity, a throwaway container backs the cell slot.
        this.cellContainer = workbench != null ? workbench.inventory : new SimpleContainer(1);

        addSlot(new Slot(cellContainer, 0, CELL_X, CELL_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.getItem() instanceof EssentiaCellItem;
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }
        });

        // Main inventory rows map menu slots 1 to 27 onto player inventory indices 9 to 35; for
        // row 1, col 2 that is index 20 at x 44, y 187.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, 9 + row * 9 + col, 8 + col * 18, 169 + row * 18));
            }
        }
        // Hotbar is added last, so player indices 0 to 8 become menu slots 28 to 36 at y 227.
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 227));
        }
    }

    /** The partition of the cell in the cell slot, empty if there is none. */
    public List<Aspect> partition() {
        ItemStack cell = slots.get(0).getItem();
        // EssentiaCellInventory.of may return null for a stack it cannot read as a cell, including
        // an empty slot, which gives the empty list.
        EssentiaCellInventory inv = EssentiaCellInventory.of(cell, null);
        return inv == null ? List.of() : inv.getPartition();
    }

    @Override
    public boolean clickMenuButton(Player player, int button) {
        // Without a workbench every button is refused, so a client menu with no block entity
        // cannot edit anything.
        if (workbench == null) return false;
        if (button == BUTTON_CLEAR) {
            workbench.clear();
            return true;
        }
        if (button == BUTTON_TO_CONTENTS) {
            workbench.toContents();
            return true;
        }
        // Only ids 0 to 62 are partition widgets; any other id is rejected.
        if (button < 0 || button >= 63) return false;
        List<Aspect> list = workbench.partition();
        // A widget index at or past the partition size counts as an empty widget; with partition
        // [A, B], button 2 is empty while button 1 is B.
        Aspect widget = button < list.size() ? list.get(button) : null;
        Aspect held = EssentiaTiles.filterAspect(getCarried());
        // Empty widget plus carried aspect adds it, filled widget with an empty hand removes it,
        // and both filled replaces the widget's aspect with the carried one; empty widget with an
        // empty hand changes nothing.
        if (widget == null && held != null) workbench.add(held);
        else if (widget != null && held == null) workbench.remove(widget);
        else if (widget != null) workbench.replace(widget, held);
        broadcastChanges();
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        // Shift-clicking the cell sends it to any player slot, searching from the hotbar end
        // backwards.
        if (index == 0) {
            if (!moveItemStackTo(stack, 1, slots.size(), true)) return ItemStack.EMPTY;
        } else if (stack.getItem() instanceof EssentiaCellItem && !slots.get(0).hasItem()) {
            if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        } else {
            Aspect aspect = EssentiaTiles.filterAspect(stack);
            // An item that names an aspect the workbench accepts is added to the partition instead
            // of being moved, and the stack stays where it was.
            if (aspect != null && workbench != null && workbench.add(aspect)) {
                broadcastChanges();
                return ItemStack.EMPTY;
            } else if (index < 28 ? !moveItemStackTo(stack, 28, 37, false) : !moveItemStackTo(stack, 1, 28, false)) {
                return ItemStack.EMPTY;
            }
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        // Every path returns EMPTY, whether or not anything moved.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is a squared distance, so the player must be within 8 blocks of the workbench's
        // centre.
        return workbench != null && !workbench.isRemoved()
                && player.distanceToSqr(workbench.getBlockPos().getCenter()) <= 64.0;
    }
}
