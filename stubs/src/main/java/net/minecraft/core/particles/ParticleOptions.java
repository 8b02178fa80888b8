// Stand-in for Minecraft's ParticleOptions: what a level is asked to show; particles draw nothing here.
package net.minecraft.core.particles;

public interface ParticleOptions {}
