// Stand-in for the Thaumcraft API's vis-net parent rules: a node that feeds child nodes.
package thaumcraft.api.visnet;

public final class VisParentRules {
    private VisParentRules() {}

    public interface Node extends VisNearbyRules.Node {
        Iterable<? extends VisNearbyRules.Node> children();
    }
}
