// Stand-in for Thaumcraft 4's ResearchCategoryList: one tab's icon, background and research.
package thaumcraft.api.research;

import java.util.LinkedHashMap;
import net.minecraft.resources.ResourceLocation;

public class ResearchCategoryList {
    public final ResourceLocation icon;
    public final ResourceLocation background;
    public final LinkedHashMap<String, ResearchItem> research = new LinkedHashMap<>();

    public ResearchCategoryList(ResourceLocation icon, ResourceLocation background) {
        this.icon = icon;
        this.background = background;
    }
}
