// Stand-in for AE2's IActionSource: only the members this mod calls.
package appeng.api.networking.security;

import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/** Who causes a storage operation: a player, a machine, both, or nobody. */
public interface IActionSource {
    static IActionSource empty() { return of(null, null); }

    static IActionSource ofPlayer(Player player) { return of(player, null); }

    static IActionSource ofPlayer(Player player, IActionHost via) { return of(player, via); }

    static IActionSource ofMachine(IActionHost machine) { return of(null, machine); }

    private static IActionSource of(@Nullable Player player, @Nullable IActionHost machine) {
        return new IActionSource() {};
    }
}
