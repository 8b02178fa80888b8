// Stand-in for AE2's AEKeyTypes: only the members this mod calls.
package appeng.api.stacks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** The key type registry: AE2's own item and fluid types plus whatever addons register. */
public final class AEKeyTypes {
    private static final Map<ResourceLocation, AEKeyType> TYPES = new LinkedHashMap<>();

    static {
        register(AEItemKey.TYPE);
        register(AEFluidKey.TYPE);
    }

    private AEKeyTypes() {}

    public static void register(AEKeyType type) {
        if (TYPES.containsKey(type.getId())) throw new IllegalStateException("Key type already registered: " + type.getId());
        TYPES.put(type.getId(), type);
    }

    @Nullable
    public static AEKeyType get(ResourceLocation id) { return TYPES.get(id); }

    public static List<AEKeyType> getAll() { return Collections.unmodifiableList(new ArrayList<>(TYPES.values())); }
}
