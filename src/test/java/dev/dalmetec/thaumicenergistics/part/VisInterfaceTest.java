package dev.dalmetec.thaumicenergistics.part;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.parts.IPartHost;
import appeng.api.parts.PartHelper;
import appeng.core.definitions.AEItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import dev.dalmetec.tc4modern.EnergizedNodeEntity;
import dev.dalmetec.tc4modern.VisNetwork;
import dev.dalmetec.thaumicenergistics.*;
import java.util.*;
import net.minecraft.core.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import thaumcraft.api.aspects.Aspect;

/** The vis interface between a vis relay and the ME grid. */
class VisInterfaceTest {
    static final BlockPos A = new BlockPos(0, 64, 0), B = new BlockPos(20, 64, 0);
    final TestWorld w = new TestWorld();
    final EnergizedNodeEntity node;

    VisInterfaceTest() {
        w.level.setBlock(A.above(3), BuiltInRegistries.BLOCK.get(ResourceLocation.parse("tc4modern:energized_node")).defaultBlockState(), 3);
        node = (EnergizedNodeEntity) w.level.getBlockEntity(A.above(3));
        for (var a : Aspect.getPrimalAspects()) node.auraBase.add(a, 64);
        node.energy.setup(node.auraBase, node.nodeType, node.modifier, new java.util.Random(0));
    }

    /** An interface on the grid facing up, with a vis relay on it facing {@code relay} (null: none). */
    VisInterfacePart place(BlockPos pos, Direction relay) {
        var vi = w.part(ThaumicEnergistics.VIS_INTERFACE.get(), pos, Direction.UP);
        relay(pos, relay);
        return vi;
    }

    void relay(BlockPos pos, Direction facing) {
        w.level.setBlock(pos.above(), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
        if (facing != null) w.level.setBlock(pos.above(), BuiltInRegistries.BLOCK.get(ResourceLocation.parse("tc4modern:vis_relay"))
                .defaultBlockState().setValue(BlockStateProperties.FACING, facing), 3);
    }

    void use(ItemStack held, BlockPos pos, boolean sneak) {
        w.player.setShiftKeyDown(sneak);
        w.player.setItemInHand(InteractionHand.MAIN_HAND, held);
        w.level.getBlockState(pos).useItemOn(held, w.level, w.player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.ZERO, Direction.UP, pos, false));
        w.player.setShiftKeyDown(false);
    }

    int drainAt(BlockPos pos, Aspect aspect) { return VisNetwork.drain(w.level, pos, aspect, 2, (n, c) -> {}); }

    @Test
    void consumeVisDrawsFromTheRelayInFrontAndGlowsInTheDrainedColour() {
        var vi = place(A, Direction.UP);
        double power = w.grid.getEnergyService().getStoredPower();
        assertEquals(5, vi.consumeVis(Aspect.AIR, 5));
        assertEquals(Aspect.AIR.getColor(), vi.drainColor());
        assertTrue(w.grid.getEnergyService().getStoredPower() < power);

        // the renderer draws the runes in that colour
        List<Integer> colours = new ArrayList<>();
        VertexConsumer out = new VertexConsumer() {
            @Override public VertexConsumer setColor(int r, int g, int b, int a) { colours.add(r << 16 | g << 8 | b); return this; }
        };
        vi.renderDynamic(0, new PoseStack(), type -> out, 0, 0);
        assertEquals(Collections.nCopies(4, Aspect.AIR.getColor()), colours);

        // nothing from a relay that faces away, none at all, or without power
        relay(A, Direction.NORTH);
        assertEquals(0, vi.consumeVis(Aspect.AIR, 5));
        var bare = place(B, null);
        assertEquals(0, bare.consumeVis(Aspect.AIR, 5));
        relay(A, Direction.UP);
        w.grid.setPowerCapacity(0);
        assertEquals(0, vi.consumeVis(Aspect.AIR, 5));
        assertEquals(59, node.consumeVis(Aspect.AIR, 100), "the relay was not drained");
    }

    @Test
    void aMemoryCardMakesASecondInterfaceAProviderThatServesItsRelay() {
        var source = place(A, Direction.UP);
        var provider = place(B, Direction.UP);
        var card = new ItemStack(AEItems.MEMORY_CARD);
        use(card, A, true);
        assertNotNull(card.get(ThaumicEnergistics.VIS_SOURCE.get()));
        use(card, A, false);
        assertFalse(source.isProvider(), "not its own provider");
        var other = PartHelper.setPart(w.level, new BlockPos(40, 64, 0), Direction.UP, w.player, ThaumicEnergistics.VIS_INTERFACE.get());
        use(card, new BlockPos(40, 64, 0), false);
        assertFalse(other.isProvider(), "not on another grid");

        use(card, B, false);
        assertTrue(provider.isProvider());
        assertEquals(0, drainAt(B.above(2), Aspect.FIRE), "no proxy before the grid ticks it");
        w.tick(30);
        assertEquals(2, drainAt(B.above(2), Aspect.FIRE));

        // saved: the reloaded part is still the provider of the same link
        var old = w.level.getBlockEntity(B);
        var be = ((EntityBlock) old.getBlockState().getBlock()).newBlockEntity(B, old.getBlockState());
        be.loadWithComponents(old.saveWithoutMetadata(null), null);
        w.level.setBlockEntity(be);
        var loaded = (VisInterfacePart) ((IPartHost) be).getPart(Direction.UP);
        assertEquals(provider.uid(), loaded.uid());
        w.grid.join(loaded.getMainNode());
        assertEquals(0, drainAt(B.above(2), Aspect.WATER), "the old part's proxy went with it");
        w.tick(30);
        assertEquals(2, drainAt(B.above(2), Aspect.WATER));

        use(new ItemStack(AEItems.MEMORY_CARD), B, false);
        assertFalse(loaded.isProvider(), "a blank card ends provider mode");
        assertEquals(0, drainAt(B.above(2), Aspect.WATER));
    }
}
