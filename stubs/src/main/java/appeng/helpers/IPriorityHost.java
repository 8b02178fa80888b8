// Stand-in for AE2's IPriorityHost: only the members this mod calls.
package appeng.helpers;

import appeng.menu.ISubMenu;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Something with a storage priority that the priority menu edits. */
public interface IPriorityHost {
    int getPriority();

    void setPriority(int newValue);

    void returnToMainMenu(Player player, ISubMenu subMenu);

    ItemStack getMainMenuIcon();
}
