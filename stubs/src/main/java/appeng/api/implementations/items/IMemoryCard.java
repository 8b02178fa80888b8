// Stand-in for AE2's IMemoryCard: only the members this mod calls.
package appeng.api.implementations.items;

import net.minecraft.world.entity.player.Player;

public interface IMemoryCard {
    void notifyUser(Player player, MemoryCardMessages msg);
}
