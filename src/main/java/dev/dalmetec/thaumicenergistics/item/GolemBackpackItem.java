package dev.dalmetec.thaumicenergistics.item;

import appeng.api.features.IGridLinkableHandler;
import appeng.api.ids.AEComponents;
import appeng.core.localization.GuiText;
import appeng.core.localization.Tooltips;

import java.util.List;

import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.jetbrains.annotations.Nullable;

/** A backpack item that can be linked to an ME grid; the link is stored as the stack's wireless link target. */
public class GolemBackpackItem extends Item {
    public GolemBackpackItem(Properties properties) {
        // Linked backpacks never stack, so each one keeps its own link.
        super(properties.stacksTo(1));
    }

    /**
     * Links and unlinks by writing or clearing AE2's wireless link target component on the stack.
     */
    public static final IGridLinkableHandler LINKABLE_HANDLER = new IGridLinkableHandler() {
        public boolean canLink(ItemStack stack) {
            // Only backpacks accept a link; any other item is refused.
            return stack.getItem() instanceof GolemBackpackItem;
        }

        @Override
        public void link(ItemStack stack, GlobalPos pos) {
            // Linking again overwrites the previous target.
            stack.set(AEComponents.WIRELESS_LINK_TARGET, pos);
        }

        public void unlink(ItemStack stack) {
            stack.remove(AEComponents.WIRELESS_LINK_TARGET);
        }
    };

    /** The linked grid position, or {@code null} if this backpack is not linked. */
    public static @Nullable GlobalPos link(ItemStack backpack) {
        return backpack.get(AEComponents.WIRELESS_LINK_TARGET);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        // Shows only whether the backpack is linked, not the linked position.
        lines.add(link(stack) == null ? Tooltips.of(GuiText.Unlinked, Tooltips.RED) : Tooltips.of(GuiText.Linked, Tooltips.GREEN));
    }
}
