// Stand-in for Minecraft's PathNavigation: a mob's walking. There is no path finding here, so no
// path is ever under way: navigation is always done and stopping has nothing to stop.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    public boolean isDone() { return true; }

    public void stop() {}
}
