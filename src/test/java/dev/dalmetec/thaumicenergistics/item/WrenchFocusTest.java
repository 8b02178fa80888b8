package dev.dalmetec.thaumicenergistics.item;

import static org.junit.jupiter.api.Assertions.*;

import appeng.core.definitions.AEBlocks;
import dev.dalmetec.tc4modern.WandData;
import dev.dalmetec.tc4modern.WandParts;
import dev.dalmetec.thaumicenergistics.TestWorld;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import thaumcraft.api.aspects.Aspect;

class WrenchFocusTest {
    final TestWorld w = new TestWorld();
    // the player at 0.5, 64, 0.5 looks south at eye height onto this block
    final BlockPos target = new BlockPos(0, 65, 2);

    /** An iron-capped wand with the wrench focus and {@code vis} centivis of ignis and aer, in the main hand. */
    ItemStack wand(int vis) {
        var wand = WandParts.make(WandParts.CAPS.get("iron"), WandParts.RODDEFS.get("wood"));
        CustomData.update(DataComponents.CUSTOM_DATA, wand, t -> t.putString("focus", "thaumicenergistics:focus_aewrench"));
        WandData.add(wand, Aspect.FIRE, vis, true);
        WandData.add(wand, Aspect.AIR, vis, true);
        w.player.setItemInHand(InteractionHand.MAIN_HAND, wand);
        w.player.moveTo(0.5, 64, 0.5, 0, 0);
        return wand;
    }

    boolean use(ItemStack wand) {
        return wand.getItem().use(w.level, w.player, InteractionHand.MAIN_HAND).getResult().consumesAction();
    }

    @Test
    void sneakingWandUseDismantlesAnAeBlockAndPaysForIt() {
        w.level.setBlock(target, AEBlocks.ENERGY_CELL.defaultBlockState(), 3);
        var wand = wand(100);
        w.player.setShiftKeyDown(true);
        assertTrue(use(wand));
        assertTrue(w.level.isEmptyBlock(target));
        assertTrue(w.level.getEntitiesOfClass(ItemEntity.class, new AABB(target).inflate(1)).stream()
                .anyMatch(e -> e.getItem().is(AEBlocks.ENERGY_CELL.asItem())));
        // 10 vis of each at the iron cap's 1.1, and the wand is back in the hand
        assertEquals(89, WandData.get(wand, Aspect.FIRE));
        assertEquals(89, WandData.get(wand, Aspect.AIR));
        assertSame(wand, w.player.getMainHandItem());
    }

    @Test
    void nothingActsNothingIsPaid() {
        w.level.setBlock(target, AEBlocks.ENERGY_CELL.defaultBlockState(), 3);
        var wand = wand(100);
        // a plain use does not wrench
        assertFalse(use(wand));
        assertFalse(w.level.isEmptyBlock(target));
        // too little vis: nothing happens
        w.player.setShiftKeyDown(true);
        var poor = wand(10);
        assertFalse(use(poor));
        assertFalse(w.level.isEmptyBlock(target));
        // a block the wrench does nothing to costs nothing
        w.level.setBlock(target, Blocks.STONE.defaultBlockState(), 3);
        wand(100);
        assertFalse(use(w.player.getMainHandItem()));
        assertEquals(100, WandData.get(w.player.getMainHandItem(), Aspect.FIRE));
        assertFalse(w.level.isEmptyBlock(target));
    }
}
