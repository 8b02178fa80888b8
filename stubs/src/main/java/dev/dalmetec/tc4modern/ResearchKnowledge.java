// Stand-in for TC4 Modern's research knowledge: what a player has researched, scanned and discovered,
// kept in the player's persistent data under "tc4modern_knowledge".
package dev.dalmetec.tc4modern;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.research.ResearchCategories;

public final class ResearchKnowledge {
    private ResearchKnowledge() {}

    public static final String KEY = "tc4modern_knowledge";
    public static final String RESEARCH = "research", SCANS = "scans", ASPECTS = "aspects";

    static CompoundTag knowledge(CompoundTag playerData) {
        if (!playerData.contains(KEY)) playerData.put(KEY, new CompoundTag());
        return playerData.getCompound(KEY);
    }

    public static boolean has(CompoundTag playerData, String list, String entry) {
        ListTag l = playerData.getCompound(KEY).getList(list, 8);
        for (int i = 0; i < l.size(); i++) if (l.getString(i).equals(entry)) return true;
        return false;
    }

    static void grant(CompoundTag playerData, String list, String entry) {
        if (has(playerData, list, entry)) return;
        CompoundTag k = knowledge(playerData);
        ListTag l = k.getList(list, 8);
        l.add(StringTag.valueOf(entry));
        k.put(list, l);
    }

    // Every registered research and every aspect.
    public static void grantAll(CompoundTag playerData) {
        for (var cat : ResearchCategories.researchCategories.values())
            for (String key : cat.research.keySet()) grant(playerData, RESEARCH, key);
        for (Aspect a : Aspect.aspects.values()) grant(playerData, ASPECTS, a.getTag());
    }

    // Every registered item counts as scanned.
    public static void grantAllItemScans(CompoundTag playerData) {
        for (var id : BuiltInRegistries.ITEM.keySet()) grant(playerData, SCANS, id.toString());
    }
}
