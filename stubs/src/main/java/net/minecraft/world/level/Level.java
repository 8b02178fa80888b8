// Stand-in for Minecraft's Level: block states, block entities and entities kept in memory.
// There is no game loop: whoever drives a test ticks what it needs.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapability;
import org.jetbrains.annotations.Nullable;

public class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final RecipeManager recipes = new RecipeManager();
    protected long gameTime, dayTime;

    /** A level of the overworld; a client level when clientSide is true. */
    public Level(boolean clientSide) { this(OVERWORLD, clientSide); }

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.isClientSide = clientSide;
    }

    public boolean isClientSide() { return isClientSide; }
    public ResourceKey<Level> dimension() { return dimension; }
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    public RecipeManager getRecipeManager() { return recipes; }

    public long getGameTime() { return gameTime; }
    /** Advances the clocks by one tick. */
    public void tickTime() { gameTime++; dayTime++; }

    /** Positions inside the build height (-64..319) are loaded: the level has no chunks to unload. */
    public boolean isLoaded(BlockPos pos) { return pos.getY() >= -64 && pos.getY() < 320; }

    /** Inside the world border. */
    public boolean mayInteract(Player player, BlockPos pos) {
        return Math.abs(pos.getX()) < 29_999_984 && Math.abs(pos.getZ()) < 29_999_984;
    }

    public BlockState getBlockState(BlockPos pos) { return states.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /**
     * Puts a state at pos. A different block drops the old block entity (through onRemove); an
     * EntityBlock without a fitting one gets a fresh one from newBlockEntity. Flags are ignored.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!isLoaded(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) states.remove(pos);
        else states.put(pos, state);
        // As the game does: the server tells the old block (which drops its entity if the block
        // changed); the client just drops the entity.
        if (!isClientSide) old.onRemove(this, pos, state, false);
        else if (!old.is(state.getBlock())) removeBlockEntity(pos);
        BlockEntity be = blockEntities.get(pos);
        if (be != null && state.hasBlockEntity() && !be.getType().isValid(state)) {
            removeBlockEntity(pos);
            be = null;
        }
        if (be != null) be.setBlockState(state);
        else if (state.getBlock() instanceof EntityBlock eb) {
            BlockEntity fresh = eb.newBlockEntity(pos, state);
            if (fresh != null) setBlockEntity(fresh);
        }
        return true;
    }

    public void setBlockEntity(BlockEntity be) {
        BlockEntity old = blockEntities.put(be.getBlockPos(), be);
        if (old != null && old != be) old.setRemoved();
        be.setLevel(this);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    /** NeoForge's capability lookup: asks the capability for the block at pos. */
    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> cap, BlockPos pos, C context) {
        return cap.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    /**
     * Replaces the block with air; with drop, the block's item falls as an item entity, carrying
     * the components its block entity collects.
     */
    public boolean destroyBlock(BlockPos pos, boolean drop) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop && !isClientSide) {
            ItemStack stack = new ItemStack(state.getBlock().asItem());
            BlockEntity be = getBlockEntity(pos);
            if (be != null) {
                DataComponentMap components = be.collectComponents();
                for (DataComponentType<?> type : components.keySet()) copy(components, type, stack);
            }
            if (!stack.isEmpty())
                addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    private static <T> void copy(DataComponentMap from, DataComponentType<T> type, ItemStack to) {
        to.set(type, from.get(type));
    }

    /** Hands a block event to the block at pos, as the game does once the event is due. */
    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        BlockState state = getBlockState(pos);
        if (state.is(block)) state.triggerEvent(this, pos, id, param);
    }

    // Rendering and sound: nothing to do here.
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}
    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(@Nullable Player except, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    /** Walks the blocks on the ray and stops at the first one that is not air. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.from, to = ctx.to;
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int steps = (int) Math.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz) * 16);
        BlockPos last = blockAt(from);
        Direction face = nearest(-dx, -dy, -dz);
        for (int i = 0; i <= steps; i++) {
            double t = steps == 0 ? 0 : (double) i / steps;
            Vec3 at = new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t);
            BlockPos pos = blockAt(at);
            if (!pos.equals(last)) {
                // The face entered is the one toward the block the ray came from.
                int sx = pos.getX() - last.getX(), sy = pos.getY() - last.getY(), sz = pos.getZ() - last.getZ();
                face = nearest(-sx, -sy, -sz);
                last = pos;
            }
            if (!isEmptyBlock(pos)) return new BlockHitResult(at, face, pos, false);
        }
        return BlockHitResult.miss(to, nearest(-dx, -dy, -dz), blockAt(to));
    }

    private static BlockPos blockAt(Vec3 v) {
        return new BlockPos((int) Math.floor(v.x), (int) Math.floor(v.y), (int) Math.floor(v.z));
    }

    private static Direction nearest(double x, double y, double z) {
        Direction best = Direction.NORTH;
        double most = -Double.MAX_VALUE;
        for (Direction d : Direction.values()) {
            double dot = d.getStepX() * x + d.getStepY() * y + d.getStepZ() * z;
            if (dot > most) { most = dot; best = d; }
        }
        return best;
    }

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    /** The entities of the class whose box touches the area and that are not removed. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        entities.removeIf(Entity::isRemoved);
        for (Entity e : entities)
            if (cls.isInstance(e) && e.getBoundingBox().intersects(area) && filter.test(cls.cast(e))) out.add(cls.cast(e));
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB area) {
        return getEntitiesOfClass(cls, area, e -> true);
    }
}
