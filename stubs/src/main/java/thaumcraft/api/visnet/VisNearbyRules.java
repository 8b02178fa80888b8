// Stand-in for the Thaumcraft API's vis-net neighbour rules: a node of the vis network.
package thaumcraft.api.visnet;

import thaumcraft.api.aspects.Aspect;

public final class VisNearbyRules {
    private VisNearbyRules() {}

    public interface Node {
        int x();
        int y();
        int z();
        int range();
        // Relay colour, -1 for none.
        int attunement();
        boolean loaded();
        // Takes up to amount centivis of the aspect; returns what it gave.
        int consumeVis(Aspect aspect, int amount);
    }
}
