// Stand-in for TC4 Modern's vis network: nodes registered per level; a drain asks the nodes whose range covers
// the drawing position, nearest first. No vis physics.
package dev.dalmetec.tc4modern;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.visnet.VisNearbyRules;
import thaumcraft.api.visnet.VisParentRules;

public final class VisNetwork {
    private VisNetwork() {}

    private static final Map<Level, List<VisNearbyRules.Node>> NODES = new WeakHashMap<>();

    static List<VisNearbyRules.Node> nodes(Level level) { return NODES.computeIfAbsent(level, l -> new ArrayList<>()); }

    public static void register(Level level, VisNearbyRules.Node node) {
        var list = nodes(level);
        if (!list.contains(node)) list.add(node);
    }

    public static void unregister(Level level, VisNearbyRules.Node node) { nodes(level).remove(node); }

    static double dist(VisNearbyRules.Node n, int x, int y, int z) {
        double dx = n.x() - x, dy = n.y() - y, dz = n.z() - z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    // Other nodes within the parent's range that share its attunement (or have none).
    public static List<VisNearbyRules.Node> children(Level level, VisParentRules.Node parent) {
        var out = new ArrayList<VisNearbyRules.Node>();
        for (var n : nodes(level))
            if (n != parent && n.loaded() && dist(n, parent.x(), parent.y(), parent.z()) <= parent.range()
                    && (n.attunement() < 0 || parent.attunement() < 0 || n.attunement() == parent.attunement()))
                out.add(n);
        return out;
    }

    // The loaded nodes whose range covers pos, nearest first.
    static List<VisNearbyRules.Node> near(Level level, BlockPos pos) {
        var near = new ArrayList<VisNearbyRules.Node>();
        for (var n : nodes(level))
            if (n.loaded() && dist(n, pos.getX(), pos.getY(), pos.getZ()) <= n.range()) near.add(n);
        near.sort(Comparator.comparingDouble(n -> dist(n, pos.getX(), pos.getY(), pos.getZ())));
        return near;
    }

    // Draws up to amount centivis of the aspect for a block at pos; each node's share goes to onDrain.
    public static int drain(Level level, BlockPos pos, Aspect aspect, int amount, BiConsumer<VisNearbyRules.Node, Integer> onDrain) {
        int got = 0;
        for (var n : near(level, pos)) {
            if (got >= amount) break;
            int g = n.consumeVis(aspect, amount - got);
            if (g > 0) {
                got += g;
                onDrain.accept(n, g);
            }
        }
        return got;
    }
}
