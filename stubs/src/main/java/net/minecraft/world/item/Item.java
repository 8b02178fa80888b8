// Stand-in for Minecraft's Item: properties plus the overridable hooks this mod's items use, with plain defaults.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    private final int maxStackSize;

    public Item(Properties properties) { maxStackSize = properties.maxStackSize; }

    @Override public Item asItem() { return this; }

    public int getMaxStackSize() { return maxStackSize; }

    /** "item.<namespace>.<path>" from the item's registry id. */
    public String getDescriptionId() { return id("item", BuiltInRegistries.ITEM.getKey(this)); }

    static String id(String kind, ResourceLocation key) { return kind + "." + key.getNamespace() + "." + key.getPath().replace('/', '.'); }

    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    public Component getName(ItemStack stack) { return getDescription(); }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {}

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) { return InteractionResult.PASS; }

    /** True for the main hand only; armour-like items override this. */
    public boolean canEquip(ItemStack stack, EquipmentSlot slot, LivingEntity entity) { return slot == EquipmentSlot.MAINHAND; }

    /** What stays in the grid after crafting with stack: nothing by default. */
    public ItemStack getCraftingRemainingItem(ItemStack stack) { return ItemStack.EMPTY; }

    /** True when the item handled the hit itself. */
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) { return false; }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public static class Properties {
        int maxStackSize = 64;

        public Properties stacksTo(int n) { maxStackSize = n; return this; }
        public Properties rarity(Rarity r) { return this; }
    }

    /** What a tooltip is built against: the level when there is one. */
    public interface TooltipContext {
        TooltipContext EMPTY = () -> null;

        Level level();

        static TooltipContext of(Level level) { return level == null ? EMPTY : () -> level; }
    }
}
