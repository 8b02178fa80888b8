// Stand-in for AE2's AEKeyRendering: only the members this mod calls.
package appeng.api.client;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import java.util.HashMap;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

/** The render handler registered for each key type. */
public final class AEKeyRendering {
    private static final Map<AEKeyType, AEKeyRenderHandler<?>> HANDLERS = new HashMap<>();

    private AEKeyRendering() { }

    public static <T extends AEKey> void register(AEKeyType type, Class<T> keyClass, AEKeyRenderHandler<T> handler) {
        if (type.getKeyClass() != keyClass) throw new IllegalArgumentException(keyClass + " is not the key class of " + type);
        if (HANDLERS.putIfAbsent(type, handler) != null) throw new IllegalStateException("Already registered for " + type);
    }

    @Nullable
    public static AEKeyRenderHandler<?> get(AEKeyType type) { return HANDLERS.get(type); }
}
