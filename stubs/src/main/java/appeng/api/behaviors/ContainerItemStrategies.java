// Stand-in for AE2's ContainerItemStrategies: only the members this mod calls.
package appeng.api.behaviors;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import java.util.LinkedHashMap;
import java.util.Map;

/** The container item strategy of each key type. */
public final class ContainerItemStrategies {
    private static final Map<AEKeyType, ContainerItemStrategy<?, ?>> STRATEGIES = new LinkedHashMap<>();

    private ContainerItemStrategies() {}

    public static synchronized <T extends AEKey> void register(AEKeyType keyType, Class<T> keyClass,
            ContainerItemStrategy<T, ?> strategy) {
        if (keyType.getKeyClass() != keyClass) throw new IllegalArgumentException(keyClass + " is not the key class of " + keyType);
        if (STRATEGIES.putIfAbsent(keyType, strategy) != null) throw new IllegalStateException("Already registered for " + keyType);
    }
}
