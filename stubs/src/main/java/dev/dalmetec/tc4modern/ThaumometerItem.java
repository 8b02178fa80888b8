// Stand-in for TC4 Modern's thaumometer: only its knowledge sync, which records a scan and sends the knowledge to the client.
package dev.dalmetec.tc4modern;

import net.minecraft.world.entity.player.Player;

public final class ThaumometerItem {
    private ThaumometerItem() {}

    // scanned: the item id just scanned, or "" for none. One process plays both sides, so the
    // client copy is set directly.
    public static void sync(Player player, String scanned) {
        var data = player.getPersistentData();
        if (!scanned.isEmpty()) ResearchKnowledge.grant(data, ResearchKnowledge.SCANS, scanned);
        ClientKnowledge.knowledge = ResearchKnowledge.knowledge(data).copy();
    }
}
