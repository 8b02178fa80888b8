// Stand-in for AE2's CableBusBlock: only the members this mod calls.
package appeng.block.networking;

import appeng.api.parts.IPart;
import appeng.block.AEBaseEntityBlock;
import appeng.blockentity.networking.CableBusBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import org.jetbrains.annotations.Nullable;

/** The block of a cable bus: a click goes to the part on the clicked face, else to the cable. */
public class CableBusBlock extends AEBaseEntityBlock<CableBusBlockEntity> {
    public CableBusBlock(Properties props) { super(props); }

    @Nullable
    private static IPart partAt(Level level, BlockPos pos, BlockHitResult hit) {
        // This stub chooses the part by the face that was hit and otherwise falls back to the
        // cable; AE2 instead selects the part whose bounds contain the hit point.
        if (!(level.getBlockEntity(pos) instanceof CableBusBlockEntity bus)) return null;
        var part = bus.getPart(hit.getDirection());
        return part != null ? part : bus.getPart(null);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        var part = partAt(level, pos, hit);
        return part != null && part.onUseWithoutItem(player, hit.getLocation())
                ? InteractionResult.sidedSuccess(level.isClientSide()) : InteractionResult.PASS;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        var part = partAt(level, pos, hit);
        return part != null && part.onUseItemOn(stack, player, hand, hit.getLocation())
                ? ItemInteractionResult.sidedSuccess(level.isClientSide()) : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }
}
