// Stand-in for Minecraft's Goal: one AI behaviour of a mob; whoever drives the mob calls these.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
    public abstract boolean canUse();

    public boolean canContinueToUse() { return canUse(); }

    public void start() {}
}
