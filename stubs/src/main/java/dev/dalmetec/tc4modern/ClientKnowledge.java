// Stand-in for TC4 Modern's client copy of the player's knowledge, as the last sync sent it.
package dev.dalmetec.tc4modern;

import net.minecraft.nbt.CompoundTag;

public final class ClientKnowledge {
    private ClientKnowledge() {}

    public static CompoundTag knowledge = new CompoundTag();
}
