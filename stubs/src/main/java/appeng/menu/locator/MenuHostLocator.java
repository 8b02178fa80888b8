// Stand-in for AE2's MenuHostLocator: only the members this mod calls.
package appeng.menu.locator;

import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

/** Finds the object a menu is opened for, on either side. */
public interface MenuHostLocator {
    @Nullable
    <T> T locate(Player player, Class<T> hostInterface);
}
