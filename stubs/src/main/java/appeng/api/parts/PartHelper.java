// Stand-in for AE2's PartHelper: only the members this mod calls.
package appeng.api.parts;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/** Places parts on the cable bus at a position, putting a cable bus block there first if needed. */
public final class PartHelper {
    private static final ResourceLocation CABLE_BUS = ResourceLocation.fromNamespaceAndPath("ae2", "cable_bus");

    private PartHelper() {}

    @Nullable
    public static <T extends IPart> T setPart(Level level, BlockPos pos, @Nullable Direction side, @Nullable Player player,
            IPartItem<T> partItem) {
        if (!(level.getBlockEntity(pos) instanceof IPartHost)) {
            Block bus = BuiltInRegistries.BLOCK.get(CABLE_BUS);
            if (!BuiltInRegistries.BLOCK.containsKey(CABLE_BUS)) throw new IllegalStateException("No " + CABLE_BUS + " block registered");
            level.setBlock(pos, bus.defaultBlockState(), Block.UPDATE_ALL);
        }
        if (!(level.getBlockEntity(pos) instanceof IPartHost host)) throw new IllegalStateException("No part host at " + pos);
        return host.addPart(partItem, side, player);
    }

    @Nullable
    public static IPart getPart(Level level, BlockPos pos, @Nullable Direction side) {
        return level.getBlockEntity(pos) instanceof IPartHost host ? host.getPart(side) : null;
    }
}
