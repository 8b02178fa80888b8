// Stand-in for AE2's CablePart: only the members this mod calls.
package appeng.parts.networking;

import appeng.api.parts.IPartItem;
import appeng.api.parts.IPartModel;
import appeng.parts.AEBasePart;
import appeng.parts.PartModel;
import net.minecraft.resources.ResourceLocation;

/** The cable in the centre of a cable bus: an in-world node that links to the neighbours. */
public class CablePart extends AEBasePart {
    private static final IPartModel MODEL = new PartModel(ResourceLocation.fromNamespaceAndPath("ae2", "part/cable/glass/fluix"));

    public CablePart(IPartItem<?> partItem) {
        super(partItem);
        getMainNode().setInWorldNode(true);
    }

    @Override
    public IPartModel getStaticModels() { return MODEL; }
}
