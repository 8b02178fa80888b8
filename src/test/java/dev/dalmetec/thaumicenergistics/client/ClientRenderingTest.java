/*
 * Draws through the renderers that the booted mod registered and records the calls in place of
 * pixels. The buffers lambda logs each RenderType requested, counts vertices and keeps the last
 * colour set, and the tests assert on those fields. The first pose entry is captured so each test
 * can check that drawing popped everything it pushed. Counters such as LegacyModels.gearboxes and
 * GolemBackpackLayer.rendered are static and live across tests, so each test reads them first and
 * checks the change.
 */
package dev.dalmetec.thaumicenergistics.client;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.client.AEKeyRenderHandler;
import appeng.api.client.AEKeyRendering;
import appeng.api.util.AEColor;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import dev.dalmetec.tc4modern.Golemancy;
import dev.dalmetec.tc4modern.StrawGolem;
import dev.dalmetec.thaumicenergistics.TestWorld;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.block.GearBoxEntity;
import dev.dalmetec.thaumicenergistics.block.ProviderEntity;
import dev.dalmetec.thaumicenergistics.golem.WifiGolems;
import dev.dalmetec.thaumicenergistics.item.GolemBackpackItem;
import dev.dalmetec.thaumicenergistics.me.EssentiaKey;
import dev.dalmetec.thaumicenergistics.me.EssentiaKeyType;
import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.junit.jupiter.api.Test;
import thaumcraft.api.aspects.Aspect;

/** The client side as the booted mod wires it, drawn on the stand-in renderer: what gets drawn is recorded. */
class ClientRenderingTest {
    final TestWorld w = new TestWorld();
    final PoseStack pose = new PoseStack();
    /**
     * The bottom pose entry; assertSame against pose.last() after drawing shows that pushes and
     * pops were balanced.
     */
    final PoseStack.Pose top = pose.last();
    /**
     * Render types in the order they were requested.
     */
    final List<RenderType> types = new ArrayList<>();
    /**
     * vertices counts every addVertex call; colour keeps only the last ARGB value set.
     */
    int vertices, colour;
    final MultiBufferSource buffers = type -> {
        types.add(type);
        return new VertexConsumer() {
            // Only counts the vertex; its coordinates are ignored.
            @Override public VertexConsumer addVertex(PoseStack.Pose p, float x, float y, float z) { vertices++; return this; }
            @Override public VertexConsumer setColor(int argb) { colour = argb; return this; }
            // Packs the channels into one ARGB int, e.g. r=255, g=0, b=0, a=255 gives 0xFFFF0000.
            @Override public VertexConsumer setColor(int r, int g, int b, int a) { return setColor(a << 24 | r << 16 | g << 8 | b); }
        };
    };

    /** Draws the block entity with the renderer the mod registered for its type. */
    @SuppressWarnings("unchecked")
    <T extends BlockEntity> void render(BlockEntity be, float partial) {
        // The renderer provider is looked up by the block entity's type; the casts just match its
        // type parameter.
        var provider = (BlockEntityRendererProvider<T>) w.host.renderers.blockEntityRenderers.get(be.getType());
        BlockEntityRenderer<T> renderer = provider.create(new BlockEntityRendererProvider.Context());
        // Full-bright light 0xF000F0 and overlay 0.
        renderer.render((T) be, partial, pose, buffers, 0xF000F0, 0);
    }

    @Test
    void essentiaKeysAreDrawnAndNamedThroughAE2() {
        @SuppressWarnings("unchecked")
        var handler = (AEKeyRenderHandler<EssentiaKey>) AEKeyRendering.get(EssentiaKeyType.TYPE);
        assertSame(EssentiaKeyRenderer.INSTANCE, handler);
        var key = EssentiaKey.of(Aspect.FIRE);
        // GUI drawing goes through GuiGraphics, not buffers, so it adds no render type to the list
        // checked below.
        handler.drawInGui(Minecraft.getInstance(), new GuiGraphics(), 8, 8, key);
        handler.drawOnBlockFace(pose, buffers, key, 0.5f, 0xF000F0, w.level);
        assertEquals(List.of(RenderType.entityTranslucent(Aspect.FIRE.getImage())), types);
        // One textured quad for the block face: 4 vertices.
        assertEquals(4, vertices);
        // The aspect's RGB colour, made opaque by setting alpha to 0xFF.
        assertEquals(0xFF000000 | Aspect.FIRE.getColor(), colour);
        assertSame(top, pose.last());
        assertEquals(Aspect.FIRE.getName(), handler.getDisplayName(key).getString());
    }

    @Test
    void gearboxesAndAssemblerRenderAsBlocksAndItems() {
        // Snapshot of the static draw counters, so only this test's draws are checked.
        int gearboxes = LegacyModels.gearboxes, assemblers = LegacyModels.assemblers;
        render(w.place(ThaumicEnergistics.THAUMIUM_GEARBOX.get(), BlockPos.ZERO), 0);
        GearBoxEntity box = w.place(ThaumicEnergistics.IRON_GEARBOX.get(), BlockPos.ZERO.east());
        box.shaftRotation = 0.5f;
        render(box, 0.5f);
        // a spinning shaft is drawn where it was part of a tick ago
        assertEquals(0.4f, LegacyModels.SHAFT.xRot, 1e-6);
        render(w.place(ThaumicEnergistics.ARCANE_ASSEMBLER.get(), BlockPos.ZERO.west()), 0);
        // Each gearbox requests one render type, while the assembler requests two, both with its
        // texture.
        assertEquals(List.of(LegacyModels.THAUMIUM, LegacyModels.IRON, LegacyModels.ASSEMBLER, LegacyModels.ASSEMBLER),
                types.stream().map(RenderType::texture).toList());
        // The assembler's second render type is translucent.
        assertEquals("entity_translucent", types.get(3).name());
        assertEquals(gearboxes + 2, LegacyModels.gearboxes);
        assertEquals(assemblers + 1, LegacyModels.assemblers);

        // the items draw through the same models
        for (var item : List.of(ThaumicEnergistics.THAUMIUM_GEARBOX_ITEM.get(), ThaumicEnergistics.ARCANE_ASSEMBLER_ITEM.get()))
            w.host.clientExtensions.items.get(item).getCustomRenderer()
                    .renderByItem(new ItemStack(item), ItemDisplayContext.NONE, pose, buffers, 0xF000F0, 0);
        // Index 4 is the first type after the four block draws: the thaumium gearbox item.
        assertEquals(LegacyModels.THAUMIUM, types.get(4).texture());
        assertEquals(gearboxes + 3, LegacyModels.gearboxes);
        // Each item draw adds one to the same counters as a block draw.
        assertEquals(assemblers + 2, LegacyModels.assemblers);
        assertSame(top, pose.last());
    }

    @Test
    void golemRendererCarriesTheBackpackLayer() {
        // orElseThrow fails the test if the golem renderer has no backpack layer.
        var layer = (GolemBackpackLayer<?>) w.host.layers.getRenderer(Golemancy.ENTITY.get()).layers.stream()
                .filter(l -> l instanceof GolemBackpackLayer).findFirst().orElseThrow();
        var golem = new StrawGolem(Golemancy.ENTITY.get(), w.level);
        int rendered = GolemBackpackLayer.rendered;
        layer.render(pose, buffers, 0xF000F0, golem, 0, 0, 0, 10, 0, 0);
        // A golem with no core and no backpack draws nothing and leaves the counter unchanged.
        assertEquals(rendered, GolemBackpackLayer.rendered);
        assertEquals(0, vertices);

        // a gather core, then a linked backpack, fitted by right-clicks
        w.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Golemancy.GATHER.get()));
        golem.interact(w.player, InteractionHand.MAIN_HAND);
        var backpack = new ItemStack(ThaumicEnergistics.GOLEM_WIFI_BACKPACK.get());
        // Links the backpack to the origin of the overworld before it is fitted.
        GolemBackpackItem.LINKABLE_HANDLER.link(backpack, GlobalPos.of(Level.OVERWORLD, BlockPos.ZERO));
        w.player.setItemInHand(InteractionHand.MAIN_HAND, backpack);
        golem.interact(w.player, InteractionHand.MAIN_HAND);
        layer.render(pose, buffers, 0xF000F0, golem, 0, 0, 0, 10, 0, 0);
        // The fitted golem is drawn once, with the thaumium skin.
        assertEquals(rendered + 1, GolemBackpackLayer.rendered);
        assertEquals(List.of(RenderType.entityCutoutNoCull(WifiGolems.Skin.THAUMIUM.texture)), types);
        // four aspect faces, tinted red while the golem is out of range
        assertEquals(16, vertices);
        assertEquals(0xFFFF0000, colour);
        assertSame(top, pose.last());
    }

    @Test
    void visInterfaceDrawsItsRunesInTheDrainColour() {
        var part = w.part(ThaumicEnergistics.VIS_INTERFACE.get(), BlockPos.ZERO, Direction.NORTH);
        // Before any update arrives the part draws nothing.
        part.renderDynamic(0, pose, buffers, 0xF000F0, 0);
        assertEquals(0, vertices);
        // the server's update stream brings the colour of the aspect last drained
        var buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), w.level.registryAccess());
        // The update carries the colour as a plain RGB int.
        buf.writeInt(0x33CC99);
        // readFromStream returns true once it has read the colour.
        assertTrue(part.readFromStream(buf));
        part.renderDynamic(0, pose, buffers, 0xF000F0, 0);
        assertEquals(List.of(RenderType.entityTranslucentEmissive(dev.dalmetec.thaumicenergistics.part.VisInterfacePart.RUNES)), types);
        assertEquals(4, vertices);
        // The received RGB colour drawn with full alpha added.
        assertEquals(0xFF33CC99, colour);
        assertSame(top, pose.last());
    }

    @Test
    void providerAndBusTintsFollowStateAndColour() {
        var tint = w.host.blockColors.colors.get(ThaumicEnergistics.ESSENTIA_PROVIDER.get());
        // Both providers share a single colour handler.
        assertSame(tint, w.host.blockColors.colors.get(ThaumicEnergistics.INFUSION_PROVIDER.get()));
        BlockPos pos = new BlockPos(0, 64, 0);
        ProviderEntity provider = w.place(ThaumicEnergistics.ESSENTIA_PROVIDER.get(), pos);
        var state = w.level.getBlockState(pos);
        // off the grid: black
        assertEquals(0xFF000000, tint.getColor(state, w.level, pos, 1));
        // on the grid beside a red cable: the cable's colour, once the provider has looked
        w.grid.join(provider.getMainNode());
        w.cable(pos.east(), AEColor.RED);
        // The provider needs 20 server ticks before it picks up the colour of the cable beside it.
        for (int i = 0; i < 20; i++) provider.serverTick();
        // The cable's medium shade, made opaque.
        assertEquals(0xFF000000 | AEColor.RED.mediumVariant, tint.getColor(state, w.level, pos, 1));
        // other layers, and no level or position: untinted
        assertEquals(-1, tint.getColor(state, w.level, pos, 0));
        assertEquals(-1, tint.getColor(state, null, pos, 1));
        assertEquals(-1, tint.getColor(state, w.level, null, 1));

        for (var bus : List.of(ThaumicEnergistics.ESSENTIA_IMPORT_BUS.get(), ThaumicEnergistics.ESSENTIA_EXPORT_BUS.get(),
                ThaumicEnergistics.ESSENTIA_STORAGE_BUS.get())) {
            var colors = w.host.itemColors.colors.get(bus);
            // Bus items tint layer 1 with the transparent colour's black shade and leave layer 0
            // white.
            assertEquals(0xFF000000 | AEColor.TRANSPARENT.blackVariant, colors.getColor(new ItemStack(bus), 1));
            assertEquals(0xFFFFFFFF, colors.getColor(new ItemStack(bus), 0));
        }
    }
}
