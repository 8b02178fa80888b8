package dev.dalmetec.thaumicenergistics.part;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.items.tools.NetworkToolItem;
import appeng.parts.AEBasePart;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Opens the menus of this mod's cable parts and resolves the host part again
 * on the client.
 */
public final class PartMenus {
    private PartMenus() {
    }

    /**
     * A part that builds its own menu.
     */
    public interface Host extends IPart {
        AbstractContainerMenu createMenu(int id, Inventory inv);

        /**
         * True while the host block entity lives, the part still sits on its
         * side and the player is within 8 blocks.
         */
        default boolean stillValid(Player player) {
            // Every Host is assumed to be an AEBasePart; anything else fails this cast.
            BlockEntity be = ((AEBasePart) this).getBlockEntity();
            return be != null
                && !be.isRemoved()
                && be instanceof IPartHost host
                && (host.getPart(((AEBasePart) this).getSide()) == this)
                && player.distanceToSqr(be.getBlockPos().getCenter()) <= 64.0D;
        }
    }

    /** Opens the part's menu; the position, side and network-tool flag are unpacked in {@link #read}. */
    public static boolean open(Host part, Player player) {
        AEBasePart base = (AEBasePart) part;
        // On the client, return true so the use counts as handled; the server opens the menu.
        if (base.getBlockEntity().getLevel().isClientSide) {
            return true;
        }
        Direction side = base.getSide();
        ((ServerPlayer) player).openMenu(
            new SimpleMenuProvider(
                (id, inv, p) -> part.createMenu(id, inv),
                base.getPartItem().asItem().getDescription()),
            buf -> {
                // The write order of position, side and tool flag must match the read order in
                // read.
                buf.writeBlockPos(base.getBlockEntity().getBlockPos());
                buf.writeEnum(side);
                // Records whether a network tool was found on the player when the menu opened.
                buf.writeBoolean(NetworkToolItem.findNetworkToolInv(player) != null);
            });
        return true;
    }

    /**
     * Whether the player carried a network tool, as read by the last
     * {@link #read} on this thread.
     */
    public static final ThreadLocal<Boolean> HAS_NETWORK_TOOL = ThreadLocal.withInitial(() -> false);

    /**
     * Resolves the host part from the position and side that {@link #open}
     * wrote. Null when no part of the given type sits there.
     */
    @Nullable
    public static <T> T read(Inventory inventory, RegistryFriendlyByteBuf buf, Class<T> type) {
        BlockPos pos = buf.readBlockPos();
        Direction side = buf.readEnum(Direction.class);
        // Set before the part is resolved, so menu construction on this thread can read it.
        HAS_NETWORK_TOOL.set(buf.readBoolean());
        // Null when no part host is at the position or the part on that side is not of the
        // requested type.
        return inventory.player.level().getBlockEntity(pos) instanceof IPartHost host
            && type.isInstance(host.getPart(side)) ? (T) host.getPart(side) : null;
    }
}
