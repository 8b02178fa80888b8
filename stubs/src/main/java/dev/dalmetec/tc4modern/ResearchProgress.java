// Stand-in for TC4 Modern's research progress: completed research keys read from and written to player data.
package dev.dalmetec.tc4modern;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import thaumcraft.api.research.ResearchCategories;

public final class ResearchProgress {
    private ResearchProgress() {}

    // The completed research, plus research that every player knows from the start.
    public static Set<String> completed(CompoundTag playerData) {
        var out = new LinkedHashSet<String>();
        for (var cat : ResearchCategories.researchCategories.values())
            for (var r : cat.research.values()) if (r.isAutoUnlock()) out.add(r.key);
        ListTag l = playerData.getCompound(ResearchKnowledge.KEY).getList(ResearchKnowledge.RESEARCH, 8);
        for (int i = 0; i < l.size(); i++) out.add(l.getString(i));
        return out;
    }

    public static void complete(CompoundTag playerData, String research) {
        ResearchKnowledge.grant(playerData, ResearchKnowledge.RESEARCH, research);
    }
}
