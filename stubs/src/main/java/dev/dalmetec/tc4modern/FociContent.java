// Stand-in for TC4 Modern's wand foci: the focus item base and paying a focus's vis from the wand.
package dev.dalmetec.tc4modern;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import thaumcraft.api.aspects.AspectList;

public final class FociContent {
    private FociContent() {}

    // A focus fitted to a wand; the wand calls onFocusRightClick when used.
    public abstract static class Focus extends Item {
        protected Focus() { super(new Item.Properties().stacksTo(1)); }

        // Centivis per use.
        public abstract AspectList getVisCost(ItemStack focusstack);
        public abstract String getSortingHelperBase();
        public abstract int getActivationCooldown(ItemStack focusstack);
        public abstract int getFocusColor(ItemStack focusstack);
        public abstract int[] getPossibleUpgradesByRank(ItemStack focusstack, int rank);
        public abstract boolean onFocusRightClick(ItemStack wandstack, Level world, Player player);
    }

    // Pays the cost (centivis, scaled by the cap) from the wand; all or nothing.
    public static boolean consumeAllVis(ItemStack wand, Player player, AspectList cost, boolean doit) {
        return WandData.consume(wand, cost, 1, doit, player);
    }
}
