// Stand-in for NeoForge's IPayloadContext: who a payload came from (or goes to) and the main-thread queue.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sending player on the server side, the local player on the client side. */
    Player player();

    /** Runs the work on the main thread; this host has one thread, so it runs at once. */
    void enqueueWork(Runnable work);
}
