// Stand-in for FML's FMLEnvironment: the physical side, set by the host launcher before the mod loads.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {}

    public static Dist dist;
}
