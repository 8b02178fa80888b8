// Stand-in for Minecraft's Entity: a level, a position and rotation, an id and removal. Nothing moves on its own.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    private double x, y, z;
    private float yRot, xRot;
    private UUID uuid = UUID.randomUUID();
    private boolean removed, shiftKeyDown;
    private final CompoundTag persistentData = new CompoundTag();
    public int tickCount;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public Level level() { return level; }
    public RegistryAccess registryAccess() { return level.registryAccess(); }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public double distanceToSqr(Vec3 v) { return position().distanceToSqr(v); }

    public AABB getBoundingBox() {
        double r = type.width / 2;
        return new AABB(x - r, y, z - r, x + r, y + type.height, z + r);
    }

    /**
     * Eyes sit at 0.85 of the height for every type. That is Minecraft's default, but its standing
     * players have eyes at 1.62, not the 1.53 this gives.
     */
    public Vec3 getEyePosition() { return new Vec3(x, y + type.height * 0.85, z); }

    /** The unit look vector from the rotation (yaw 0 faces south, pitch 90 faces down). */
    public Vec3 getViewVector(float partialTick) {
        // partialTick is ignored; Minecraft blends the previous and current rotation by it.
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public UUID getUUID() { return uuid; }

    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    public boolean isRemoved() { return removed; }
    public boolean isAlive() { return !removed; }
    /**
     * Only sets the flag; Minecraft's discard also takes the entity out of its level.
     */
    public void discard() { removed = true; }

    /** NeoForge's per-entity custom data. */
    public CompoundTag getPersistentData() { return persistentData; }

    /** A player used this entity; the default does nothing. */
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** Drops the stack as an item entity just above this one; null when there is nothing to drop. */
    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide) return null;
        // No pickup delay is set; Minecraft gives an item dropped this way its default delay of 10
        // ticks.
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        level.addFreshEntity(item);
        return item;
    }
}
