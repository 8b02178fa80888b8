// Stand-in for Minecraft's Mob: a living entity with a navigation and an AI switch. No AI runs here.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation();

    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public PathNavigation getNavigation() { return navigation; }
    public void setNoAi(boolean noAi) {}
}
