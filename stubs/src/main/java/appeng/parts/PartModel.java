// Stand-in for AE2's PartModel: only the members this mod calls.
package appeng.parts;

import appeng.api.parts.IPartModel;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

public class PartModel implements IPartModel {
    private final List<ResourceLocation> models;

    public PartModel(ResourceLocation... models) { this.models = List.of(models); }

    public List<ResourceLocation> getModels() { return models; }
}
