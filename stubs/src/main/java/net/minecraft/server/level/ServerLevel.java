// Stand-in for Minecraft's ServerLevel: a server-side level that belongs to a MinecraftServer.
package net.minecraft.server.level;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    /** The overworld of a new server of its own. */
    public ServerLevel() { this(new MinecraftServer(), OVERWORLD); }

    /** A level of the given dimension, added to the server. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        server.addLevel(this);
    }

    public MinecraftServer getServer() { return server; }

    public void setDayTime(long time) { dayTime = time; }

    /** Particles are drawn by clients, so nothing happens here. */
    public <T extends ParticleOptions> void sendParticles(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {}
}
