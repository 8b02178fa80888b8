// Stand-in for AE2's IPartCollisionHelper: only the members this mod calls.
package appeng.api.parts;

/** Collects a part's boxes, in sixteenths of a block, as if the part faced north. */
public interface IPartCollisionHelper {
    void addBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);
}
