/*
 * Block for the arcane assembler that handles two kinds of right-click. A memory card copies the
 * vis source it carries into the block entity, clears it if the card is empty, or reports a wrong
 * machine if the card holds other settings. A right-click with no item opens the machine's menu on
 * the server, writing the block position and a network-tool flag into the open-menu buffer.
 */
package dev.dalmetec.thaumicenergistics.block;

import appeng.api.ids.AEComponents;
import appeng.api.implementations.items.IMemoryCard;
import appeng.api.implementations.items.MemoryCardMessages;
import appeng.block.AEBaseEntityBlock;
import appeng.items.tools.NetworkToolItem;
import appeng.util.InteractionUtil;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.part.VisInterfacePart;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

public class ArcaneAssemblerBlock extends AEBaseEntityBlock<ArcaneAssemblerEntity> {

    public ArcaneAssemblerBlock() {
        super(defaultProps(MapColor.METAL, SoundType.METAL).strength(1.0f).noOcclusion());
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // The card is intercepted only when the block entity is an assembler and the player is not
        // in alternate use mode; every other case, including a sneaking player, falls through to
        // the default handling at the end.
        if (held.getItem() instanceof IMemoryCard mem
                && level.getBlockEntity(pos) instanceof ArcaneAssemblerEntity be
                && !InteractionUtil.isInAlternateUseMode(player)) {
            // State changes and chat notices happen only on the server, while the client just
            // reports success so the hand animation plays.
            if (!level.isClientSide()) {
                VisInterfacePart.VisSource src = held.get(ThaumicEnergistics.VIS_SOURCE.get());
                // Order matters: a vis source component wins first, a card with neither a vis
                // source nor an exported settings source counts as empty and clears, and a card
                // holding some other machine's settings is rejected without changing anything.
                if (src != null) {
                    be.setVisSource(src);
                    mem.notifyUser(player, MemoryCardMessages.SETTINGS_LOADED);
                } else if (held.get(AEComponents.EXPORTED_SETTINGS_SOURCE) == null) {
                    be.setVisSource(null);
                    mem.notifyUser(player, MemoryCardMessages.SETTINGS_CLEARED);
                } else {
                    mem.notifyUser(player, MemoryCardMessages.INVALID_MACHINE);
                }
            }
            // Client and server both report success here, so the default item handling never runs
            // once the card branch is taken.
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        return super.useItemOn(held, state, level, pos, player, hand, hit);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The ServerPlayer check confines menu opening to the server; on the client this method
        // only returns success.
        if (player instanceof ServerPlayer sp
                && level.getBlockEntity(pos) instanceof ArcaneAssemblerEntity machine) {
            sp.openMenu(new SimpleMenuProvider(
                            (id, inv, p) -> machine.menu(id, inv),
                            Component.translatable("thaumicenergistics.gui.arcane.assembler.title")),
                    buf -> {
                        // Whatever reads this buffer on the client must consume the values in this
                        // order: position first, then the tool flag.
                        buf.writeBlockPos(pos);
                        // whether the player carries a network tool
                        buf.writeBoolean(NetworkToolItem.findNetworkToolInv(player) != null);
                    });
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
