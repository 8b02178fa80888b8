// Stand-in for Baubles' IBauble: an item that can be worn in a bauble slot.
package baubles.api;

import net.minecraft.world.item.ItemStack;

public interface IBauble {
    BaubleType getBaubleType(ItemStack stack);
}
