// Stand-in for AE2's IPartItem: only the members this mod calls.
package appeng.api.parts;

import net.minecraft.world.level.ItemLike;

/** The item of a part: makes a fresh part to place on a host. */
public interface IPartItem<P extends IPart> extends ItemLike {

    P createPart();
}
