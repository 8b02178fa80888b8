// Stand-in for Thaumcraft 4's ResearchCategoryList: one tab's research (its icon and background are not kept).
package thaumcraft.api.research;

import java.util.LinkedHashMap;
import net.minecraft.resources.ResourceLocation;

public class ResearchCategoryList {
    public final LinkedHashMap<String, ResearchItem> research = new LinkedHashMap<>();

    public ResearchCategoryList(ResourceLocation icon, ResourceLocation background) {}
}
