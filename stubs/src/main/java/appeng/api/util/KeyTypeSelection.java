// Stand-in for AE2's KeyTypeSelection: only the members this mod calls.
package appeng.api.util;

import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.AEKeyTypes;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/** Which key types a terminal shows: the registered types the filter supports, each on or off. */
public final class KeyTypeSelection {
    private final Runnable listener;
    private final Map<AEKeyType, Boolean> enabled = new LinkedHashMap<>();

    public KeyTypeSelection(Runnable listener, Predicate<AEKeyType> supported) {
        this.listener = listener;
        for (AEKeyType type : AEKeyTypes.getAll()) if (supported.test(type)) enabled.put(type, false);
    }

    public void setEnabled(AEKeyType type, boolean on) {
        if (!enabled.containsKey(type)) throw new IllegalArgumentException("Unsupported key type " + type);
        if (enabled.put(type, on) != on) listener.run();
    }

    public Set<AEKeyType> enabledSet() {
        Set<AEKeyType> out = new LinkedHashSet<>();
        enabled.forEach((t, on) -> { if (on) out.add(t); });
        return out;
    }
}
