// Stand-in for TC4 Modern's Thaumonomicon menu: a menu with no slots, opened with the book.
package dev.dalmetec.tc4modern;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class ThaumonomiconMenu extends AbstractContainerMenu {
    public ThaumonomiconMenu(int id, Inventory inventory) {
        super(null, id);
    }

    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    @Override public boolean stillValid(Player player) { return true; }
}
