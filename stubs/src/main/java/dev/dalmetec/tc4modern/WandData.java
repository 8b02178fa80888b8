// Stand-in for TC4 Modern's wand vis: centivis per primal kept in the wand stack's custom data under "vis".
package dev.dalmetec.tc4modern;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

public final class WandData {
    private WandData() {}

    static CompoundTag data(ItemStack stack) {
        CustomData d = stack.get(DataComponents.CUSTOM_DATA);
        return d == null ? new CompoundTag() : d.copyTag();
    }

    public static boolean isWand(ItemStack stack) { return !stack.isEmpty() && stack.getItem() instanceof Content.WandItem; }

    public static int capacity(ItemStack wand) { return isWand(wand) ? WandParts.rod(wand).capacity() : 0; }

    public static int get(ItemStack wand, Aspect aspect) {
        return isWand(wand) ? data(wand).getCompound("vis").getInt(aspect.getTag()) : 0;
    }

    static void set(ItemStack wand, Aspect aspect, int amount) {
        CustomData.update(DataComponents.CUSTOM_DATA, wand, t -> {
            CompoundTag vis = t.getCompound("vis");
            vis.putInt(aspect.getTag(), amount);
            t.put("vis", vis);
        });
    }

    // Adds centivis up to the capacity; returns what did not fit. Writes only when doit.
    public static int add(ItemStack wand, Aspect aspect, int amount, boolean doit) {
        if (!isWand(wand)) return amount;
        int have = get(wand, aspect), room = capacity(wand) - have, put = Math.min(room, amount);
        if (doit && put > 0) set(wand, aspect, have + put);
        return amount - put;
    }

    // The cost multiplier of the wand's cap.
    public static float craftingModifier(ItemStack wand, Player player, Aspect aspect) {
        return WandParts.cap(wand).modifier();
    }

    // Pays an arcane recipe's cost (in vis, i.e. 100 centivis each, scaled by the cap); all or nothing.
    public static boolean consumeCrafting(ItemStack wand, AspectList cost, boolean doit, Player player) {
        return consume(wand, cost, 100, doit, player);
    }

    static boolean consume(ItemStack wand, AspectList cost, int scale, boolean doit, Player player) {
        if (!isWand(wand)) return false;
        for (Aspect a : cost.getAspects())
            if (get(wand, a) < need(wand, cost, a, scale, player)) return false;
        if (doit) for (Aspect a : cost.getAspects()) set(wand, a, get(wand, a) - need(wand, cost, a, scale, player));
        return true;
    }

    private static int need(ItemStack wand, AspectList cost, Aspect a, int scale, Player player) {
        return (int) (cost.getAmount(a) * scale * craftingModifier(wand, player, a));
    }
}
