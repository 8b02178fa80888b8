// Stand-in for Minecraft's Abilities: what the player's game mode allows.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative mode: placing and using items costs nothing. */
    public boolean instabuild;
}
