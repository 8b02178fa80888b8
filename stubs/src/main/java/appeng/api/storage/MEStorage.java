// Stand-in for AE2's MEStorage: only the members this mod calls.
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

import net.minecraft.network.chat.Component;

/** Something that stores keys; by default it accepts, holds and yields nothing. */
public interface MEStorage {
    default boolean isPreferredStorageFor(AEKey what, IActionSource source) { return false; }

    /** @return the amount accepted (SIMULATE changes nothing) */
    default long insert(AEKey what, long amount, Actionable mode, IActionSource source) { return 0; }

    /** @return the amount removed (SIMULATE changes nothing) */
    default long extract(AEKey what, long amount, Actionable mode, IActionSource source) { return 0; }

    default void getAvailableStacks(KeyCounter out) {}

    default KeyCounter getAvailableStacks() {
        KeyCounter out = new KeyCounter();
        getAvailableStacks(out);
        return out;
    }

    Component getDescription();
}
