// Stand-in for AE2's PlayerSource: only the members this mod calls.
package appeng.me.helpers;

import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;
import java.util.Optional;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

/** An action caused by a player, possibly through a machine. */
public class PlayerSource implements IActionSource {
    private final Player player;
    @Nullable private final IActionHost via;

    public PlayerSource(Player player, @Nullable IActionHost via) {
        this.player = player;
        this.via = via;
    }

    @Override public Optional<Player> player() { return Optional.of(player); }
    @Override public Optional<IActionHost> machine() { return Optional.ofNullable(via); }
}
