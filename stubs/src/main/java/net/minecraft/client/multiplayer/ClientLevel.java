// Stand-in for Minecraft's ClientLevel: the client side's level, the one the client player is in.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }
}
