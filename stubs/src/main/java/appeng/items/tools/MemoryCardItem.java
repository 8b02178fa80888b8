// Stand-in for AE2's MemoryCardItem: only the members this mod calls.
package appeng.items.tools;

import appeng.api.implementations.items.IMemoryCard;
import appeng.api.implementations.items.MemoryCardMessages;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

/** Carries settings from one machine to another; parts export and import through it. */
public class MemoryCardItem extends Item implements IMemoryCard {
    public MemoryCardItem(Item.Properties properties) { super(properties.stacksTo(1)); }

    @Override
    public void notifyUser(Player player, MemoryCardMessages msg) {
        player.displayClientMessage(Component.translatable("chat.ae2." + msg.name()), true);
    }
}
