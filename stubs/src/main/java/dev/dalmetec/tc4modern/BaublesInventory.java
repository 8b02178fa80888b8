// Stand-in for TC4 Modern's bauble slots on a player: four slots (amulet, two rings, belt), kept per player.
package dev.dalmetec.tc4modern;

import baubles.api.IBauble;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class BaublesInventory extends SimpleContainer {
    private static final Map<Player, BaublesInventory> WORN = new WeakHashMap<>();

    BaublesInventory() { super(4); }

    public static BaublesInventory of(Player player) {
        return WORN.computeIfAbsent(player, p -> new BaublesInventory());
    }

    // Whether the stack is a bauble that may go into this slot of the player's baubles.
    public static boolean fits(int slot, ItemStack stack, Player player) {
        return slot >= 0 && slot < of(player).getContainerSize()
                && stack.getItem() instanceof IBauble b && b.getBaubleType(stack).hasSlot(slot);
    }
}
