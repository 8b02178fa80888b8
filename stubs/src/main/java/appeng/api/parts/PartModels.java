// Stand-in for AE2's PartModels: only the members this mod calls.
package appeng.api.parts;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** The part models to load (collected only; nothing is baked). */
public final class PartModels {
    private static final Set<ResourceLocation> MODELS = new LinkedHashSet<>();

    private PartModels() {}

    public static synchronized void registerModels(Collection<ResourceLocation> partModels) { MODELS.addAll(partModels); }
}
