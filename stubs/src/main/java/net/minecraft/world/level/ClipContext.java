// Stand-in for Minecraft's ClipContext: a ray from one point to another for Level.clip.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    final Vec3 from, to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
    }

    // Every non-air block stops the ray and fluids are ignored, so these only name the choice.
    public enum Block { OUTLINE }

    public enum Fluid { NONE }
}
