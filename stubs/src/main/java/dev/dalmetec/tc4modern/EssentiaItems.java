// Stand-in for TC4 Modern's essentia items: the aspects a phial, jar or label carries, kept in its custom data.
package dev.dalmetec.tc4modern;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

public final class EssentiaItems {
    private EssentiaItems() {}

    static boolean holdsEssentia(Item item) {
        return item == Content.ESSENTIA_PHIAL || item == Content.WARDED_JAR_ITEM || item == Content.VOID_JAR_ITEM
                || item == Content.JAR_LABEL;
    }

    // The aspects the stack carries (empty when none yet), or null for items that hold no essentia.
    public static AspectList getAspects(ItemStack stack) {
        if (stack.isEmpty() || !holdsEssentia(stack.getItem())) return null;
        AspectList list = new AspectList();
        CustomData d = stack.get(DataComponents.CUSTOM_DATA);
        if (d != null) list.readFromNBT(d.copyTag());
        return list;
    }

    public static void setAspects(ItemStack stack, AspectList aspects) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> {
            t.remove("Aspects");
            aspects.writeToNBT(t);
        });
    }

    // One filled phial holding amount of the aspect.
    public static ItemStack phialOf(Aspect aspect, int amount) {
        ItemStack s = new ItemStack(Content.ESSENTIA_PHIAL);
        setAspects(s, new AspectList().add(aspect, amount));
        return s;
    }
}
