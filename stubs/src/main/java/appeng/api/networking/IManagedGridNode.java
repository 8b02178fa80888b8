// Stand-in for AE2's IManagedGridNode: only the members this mod calls.
package appeng.api.networking;

import appeng.api.util.AEColor;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** The node a machine or part owns: configured first, then created in the world, then destroyed. */
public interface IManagedGridNode {
    IManagedGridNode setFlags(GridFlags... flags);

    IManagedGridNode setIdlePowerUsage(double usagePerTick);

    IManagedGridNode setInWorldNode(boolean inWorld);

    IManagedGridNode setTagName(String name);

    IManagedGridNode setGridColor(AEColor color);

    <T extends IGridNodeService> IManagedGridNode addService(Class<T> serviceClass, T service);

    /** Creates the node at {@code pos}; it joins the grid of a connected node, or a new grid. */
    void create(Level level, @Nullable BlockPos pos);

    void destroy();

    @Nullable
    IGridNode getNode();

    @Nullable
    IGrid getGrid();

    boolean isReady();

    boolean isActive();

    boolean isOnline();

    boolean isPowered();

    /** Runs {@code action} when the node exists and is on a grid; returns whether it ran. */
    boolean ifPresent(BiConsumer<IGrid, IGridNode> action);

    void loadFromNBT(CompoundTag tag);

    void saveToNBT(CompoundTag tag);
}
