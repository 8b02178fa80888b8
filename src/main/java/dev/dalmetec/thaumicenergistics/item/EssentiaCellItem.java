/*
 * Item for a portable essentia storage cell with one stack per slot. Its tooltip reads the cell's
 * contents through `EssentiaCellInventory`: byte and type usage, the partition flag, and, while
 * Shift is held, each stored aspect and amount. Crouch-using an empty, non-creative cell takes it
 * apart into a cell casing and the storage component for its type.
 */
package dev.dalmetec.thaumicenergistics.item;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.me.EssentiaCellInventory;
import dev.dalmetec.thaumicenergistics.me.EssentiaStorageType;

import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import thaumcraft.api.aspects.Aspect;

/** Portable essentia storage cell. Crouch-using an empty cell splits it into its casing and storage component. */
public final class EssentiaCellItem extends Item {
    /**
     * Storage tier: it sets the rarity, picks the component returned on disassembly, and marks
     * creative cells that cannot be taken apart.
     */
    public final EssentiaStorageType type;

    public EssentiaCellItem(EssentiaStorageType type) {
        super(new Item.Properties().stacksTo(1).rarity(type.rarity));
        this.type = type;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        // A null inventory means the stack has no usable cell data, so the tooltip gets no lines.
        var inventory = EssentiaCellInventory.of(stack, null);
        if (inventory == null) return;
        lines.add(Component.translatable("thaumicenergistics.tooltip.essentia.cell.bytes",
                inventory.getUsedBytes(), inventory.getTotalBytes()));
        lines.add(Component.translatable("thaumicenergistics.tooltip.essentia.cell.types",
                inventory.getUsedTypes(), inventory.getTotalTypes()));
        if (inventory.isPartitioned()) lines.add(Component.translatable("gui.ae2.Partitioned"));
        // Cells holding no aspects stop after the usage lines; otherwise, without Shift only a
        // hint line is added.
        if (inventory.getUsedTypes() <= 0) return;
        if (!ThaumicEnergistics.clientShiftDown()) {
            lines.add(Component.translatable("thaumicenergistics.tooltip.itemstack.details")
                    .withStyle(ChatFormatting.WHITE, ChatFormatting.ITALIC));
            return;
        }
        var stored = inventory.getStored();
        // Entries are object pairs of aspect and amount. They are sorted by aspect name so the
        // list order is stable between tooltip refreshes.
        stored.sort(Comparator.comparing(entry -> ((Aspect) entry[0]).getName()));
        for (var entry : stored) {
            var aspect = (Aspect) entry[0];
            lines.add(Component.literal(aspect.getChatcolor() + aspect.getName() + ChatFormatting.WHITE + " x " + entry[1]));
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        var held = player.getItemInHand(hand);
        // Only crouch-use of a non-creative cell goes on to disassembly; any other use passes.
        if (!player.isShiftKeyDown() || type.creative()) return InteractionResultHolder.pass(held);
        var inventory = EssentiaCellInventory.of(held, null);
        // Only a cell using zero bytes may be split, so stored essentia is never lost.
        if (inventory == null || inventory.getUsedBytes() != 0) return InteractionResultHolder.pass(held);
        // The client reports success without changing anything and leaves the real swap to the
        // server.
        if (level.isClientSide) return InteractionResultHolder.success(held);
        // If the casing cannot fit in the inventory the cell stays intact. Otherwise the held cell
        // is replaced by the component.
        if (!player.getInventory().add(new ItemStack(ThaumicEnergistics.CELL_CASING.get()))) return InteractionResultHolder.pass(held);
        return InteractionResultHolder.success(new ItemStack(ThaumicEnergistics.COMPONENTS.get(type).get()));
    }
}
