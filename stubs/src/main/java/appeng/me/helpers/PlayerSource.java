// Stand-in for AE2's PlayerSource: only the members this mod calls.
package appeng.me.helpers;

import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

/** An action caused by a player, possibly through a machine. */
public class PlayerSource implements IActionSource {
    public PlayerSource(Player player, @Nullable IActionHost via) {}
}
