// Stand-in for AE2's FacadeItem: only the members this mod calls.
package appeng.items.parts;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.EntityBlock;

/** A cable facade that looks like a block; the block's item id is kept in the stack's custom data. */
public class FacadeItem extends Item {
    public FacadeItem(Item.Properties properties) { super(properties); }

    /** A facade of the item's block, or empty when the item is no plain block. */
    public ItemStack createFacadeForItem(ItemStack textureItem, boolean returnItem) {
        if (!(textureItem.getItem() instanceof BlockItem bi) || bi.getBlock() instanceof EntityBlock) return ItemStack.EMPTY;
        if (returnItem) return textureItem;
        var facade = new ItemStack(this);
        var id = BuiltInRegistries.ITEM.getKey(textureItem.getItem()).toString();
        CustomData.update(DataComponents.CUSTOM_DATA, facade, tag -> tag.putString("item", id));
        return facade;
    }

    /** The block item this facade shows, or empty. */
    public ItemStack getTextureItem(ItemStack facade) {
        var id = facade.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getString("item");
        return id.isEmpty() ? ItemStack.EMPTY : new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)));
    }
}
