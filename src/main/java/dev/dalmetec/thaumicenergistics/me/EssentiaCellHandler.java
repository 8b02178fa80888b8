/*
 * Singleton AE2 cell handler that recognizes essentia cell items by their item class and opens a
 * new EssentiaCellInventory on each getCellInventory call, which loads the stack's stored data
 * afresh.
 */
package dev.dalmetec.thaumicenergistics.me;

import appeng.api.storage.cells.ICellHandler;
import appeng.api.storage.cells.ISaveProvider;

import dev.dalmetec.thaumicenergistics.item.EssentiaCellItem;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** AE2 {@link ICellHandler} for essentia storage cells. */
public final class EssentiaCellHandler implements ICellHandler {

    public static final EssentiaCellHandler INSTANCE = new EssentiaCellHandler();

    private EssentiaCellHandler() {}

    @Override
    public boolean isCell(ItemStack stack) {
        // A null stack is reported as not a cell instead of failing on getItem.
        return stack != null && stack.getItem() instanceof EssentiaCellItem;
    }

    @Override
    public @Nullable EssentiaCellInventory getCellInventory(ItemStack stack, @Nullable ISaveProvider container) {
        // Returns null for stacks that are not essentia cells, even if isCell was not checked
        // first.
        return EssentiaCellInventory.of(stack, container);
    }
}
