// Stand-in for AE2's PartModel: only the members this mod calls.
package appeng.parts;

import appeng.api.parts.IPartModel;
import net.minecraft.resources.ResourceLocation;

public class PartModel implements IPartModel {
    public PartModel(ResourceLocation... models) {}
}
