// Stand-in for TC4 Modern's aspect container lookup: registered adapters first, then the warded jars.
package dev.dalmetec.tc4modern.api;

import dev.dalmetec.tc4modern.WardedJarEntity;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

public final class AspectContainers {
    private AspectContainers() {}

    // Essentia held by a block, as buses and golems see it.
    public interface Container {
        AspectList getAspects();
        int capacity();
        boolean canExtract();
        boolean canInject();
        boolean accepts(Aspect aspect);
        // Takes exactly n, or nothing.
        boolean take(Aspect aspect, int n);
        // Adds up to n; returns what did not fit.
        int add(Aspect aspect, int n);

        default int stored() { return getAspects().visSize(); }

        // Whether the container destroys what it cannot hold.
        default boolean voids() { return false; }
    }

    private static final List<Function<BlockEntity, Container>> ADAPTERS = new ArrayList<>();

    // The adapter answers null for block entities it does not cover.
    public static void register(Function<BlockEntity, Container> adapter) { ADAPTERS.add(adapter); }

    public static Container find(Level level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) return null;
        for (var a : ADAPTERS) {
            Container c = a.apply(be);
            if (c != null) return c;
        }
        return be instanceof WardedJarEntity jar ? jar.container() : null;
    }
}
