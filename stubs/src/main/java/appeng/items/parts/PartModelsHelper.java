// Stand-in for AE2's PartModelsHelper: only the members this mod calls.
package appeng.items.parts;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

public final class PartModelsHelper {
    private PartModelsHelper() { }

    /** The models named by the {@link PartModels} static fields of the class and its superclasses. */
    public static List<ResourceLocation> createModels(Class<?> cls) {
        List<ResourceLocation> out = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            // Only annotated fields are read here, and annotated methods are skipped, unlike AE2,
            // whose helper also takes models from annotated static methods.
            for (Field f : c.getDeclaredFields()) {
                if (!f.isAnnotationPresent(PartModels.class)) continue;
                if (!Modifier.isStatic(f.getModifiers())) throw new IllegalStateException("@PartModels on non-static field " + f);
                try {
                    f.setAccessible(true);
                    Object v = f.get(null);
                    if (v instanceof ResourceLocation rl) out.add(rl);
                    else if (v instanceof Collection<?> list) for (Object o : list) out.add((ResourceLocation) o);
                    else throw new IllegalStateException("@PartModels field " + f + " holds no model location");
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return out;
    }
}
