package dev.dalmetec.thaumicenergistics.item;

import appeng.menu.locator.ItemMenuHostLocator;

import dev.dalmetec.tc4modern.BaublesInventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Locates an item that lives in one of the player's equipped Baubles slots rather than the inventory, so AE2 menus
 * can be opened from a worn terminal.
 */
public record BaubleLocator(int slot) implements ItemMenuHostLocator {

    /**
     * Reads the slot on every call, so it returns whatever is in that bauble slot at that moment.
     */
    @Override
    public ItemStack locateItem(Player player) {
        return BaublesInventory.of(player).getItem(slot);
    }

    /**
     * Always null, because a worn item has no block it was used on.
     */
    public @Nullable BlockHitResult hitResult() {
        return null;
    }

    public void writeToPacket(FriendlyByteBuf buffer) {
        // Only the slot index goes over the wire, and readFromPacket reads back the same single
        // varint.
        buffer.writeVarInt(slot);
    }

    public static BaubleLocator readFromPacket(FriendlyByteBuf buffer) {
        return new BaubleLocator(buffer.readVarInt());
    }

    /** First equipped bauble slot whose item is an instance of {@code itemClass}, or {@code null}. */
    public static @Nullable BaubleLocator find(Player player, Class<?> itemClass) {
        var baubles = BaublesInventory.of(player);
        // Slots are scanned in order, so the lowest matching slot wins.
        for (int i = 0; i < baubles.getContainerSize(); i++)
            if (itemClass.isInstance(baubles.getItem(i).getItem()))
                return new BaubleLocator(i);
        return null;
    }
}
