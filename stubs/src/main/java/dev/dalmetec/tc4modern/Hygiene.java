// Stand-in for TC4 Modern's hygiene content: only the spa block this mod names.
package dev.dalmetec.tc4modern;

import java.util.function.Supplier;
import net.minecraft.world.level.block.Block;

public final class Hygiene {
    private Hygiene() {}

    public static final Supplier<Block> SPA = () -> Content.SPA;
}
