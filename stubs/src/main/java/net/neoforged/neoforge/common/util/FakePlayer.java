// Stand-in for NeoForge's FakePlayer: a server player that no person controls (golems, machines).
package net.neoforged.neoforge.common.util;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level) { super(level); }
}
