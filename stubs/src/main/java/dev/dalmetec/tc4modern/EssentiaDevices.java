// Stand-in for TC4 Modern's essentia device items: only the jar label this mod names.
package dev.dalmetec.tc4modern;

import java.util.function.Supplier;
import net.minecraft.world.item.Item;

public final class EssentiaDevices {
    private EssentiaDevices() {}

    public static final Supplier<Item> LABEL = () -> Content.JAR_LABEL;
}
