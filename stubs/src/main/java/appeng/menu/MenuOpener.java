// Stand-in for AE2's MenuOpener: only the members this mod calls.
package appeng.menu;

import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.locator.MenuHostLocator;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;

public final class MenuOpener {
    private MenuOpener() { }

    /** Builds the menu through the host the locator finds and opens it on the player. */
    public static boolean open(MenuType<?> type, Player player, MenuHostLocator locator) {
        return MenuTypeBuilder.open(type, player, locator);
    }
}
