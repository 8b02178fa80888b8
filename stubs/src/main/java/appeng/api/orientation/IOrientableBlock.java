// Stand-in for AE2's IOrientableBlock: only the members this mod calls.
package appeng.api.orientation;

/** A block that can be turned; its strategy says how. */
public interface IOrientableBlock {
    default IOrientationStrategy getOrientationStrategy() { return OrientationStrategies.none(); }
}
