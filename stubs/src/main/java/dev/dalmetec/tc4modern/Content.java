// Stand-in for TC4 Modern's registrations: the tc4modern items, blocks and block entity types this mod
// names, put into the stand-in registries once, when this class loads.
package dev.dalmetec.tc4modern;

import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class Content {
    private Content() {}

    // Loads this class, so everything below is registered.
    public static void init() {}

    // A block carrying a block entity made by the factory.
    static class TileBlock extends Block implements EntityBlock {
        private final BiFunction<BlockPos, BlockState, BlockEntity> factory;

        TileBlock(BiFunction<BlockPos, BlockState, BlockEntity> factory) {
            super(BlockBehaviour.Properties.of().strength(2f));
            this.factory = factory;
        }

        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return factory.apply(pos, state); }
    }

    static final class RelayBlock extends TileBlock {
        RelayBlock() { super(VisRelayEntity::new); }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(BlockStateProperties.FACING);
        }
    }

    // A wand: its cap and rod come from its data, else these defaults. A focus named in its data
    // ("focus": item id) is used on right-click.
    static final class WandItem extends Item {
        final String cap, rod;

        WandItem(String cap, String rod) {
            super(new Item.Properties().stacksTo(1));
            this.cap = cap;
            this.rod = rod;
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            ItemStack wand = player.getItemInHand(hand);
            ResourceLocation id = ResourceLocation.tryParse(WandData.data(wand).getString("focus"));
            if (id != null && BuiltInRegistries.ITEM.get(id) instanceof FociContent.Focus f && f.onFocusRightClick(wand, level, player))
                return InteractionResultHolder.success(wand);
            return super.use(level, player, hand);
        }
    }

    static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath("tc4modern", path); }

    static <T extends Item> T item(String path, T item) { return Registry.register(BuiltInRegistries.ITEM, id(path), item); }

    static Item item(String path) { return item(path, new Item(new Item.Properties())); }

    static <T extends Block> T block(String path, T block) {
        Registry.register(BuiltInRegistries.BLOCK, id(path), block);
        item(path, new BlockItem(block, new Item.Properties()));
        return block;
    }

    static Block block(String path) { return block(path, new Block(BlockBehaviour.Properties.of().strength(2f))); }

    static <T extends BlockEntity> BlockEntityType<T> type(String path, BlockEntityType.BlockEntitySupplier<T> f, Block... blocks) {
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id(path), BlockEntityType.Builder.of(f, blocks).build(null));
    }

    static final Block WARDED_JAR = block("warded_jar", new TileBlock(WardedJarEntity::new));
    static final Block VOID_JAR = block("void_jar", new TileBlock(WardedJarEntity::new));
    static final Block ESSENTIA_TUBE = block("essentia_tube", new TileBlock(EssentiaTubeEntity::new));
    static final Block ALEMBIC = block("alembic", new TileBlock(AlembicEntity::new));
    static final Block VIS_RELAY = block("vis_relay", new RelayBlock());
    static final Block ENERGIZED_NODE = block("energized_node", new TileBlock(EnergizedNodeEntity::new));
    static final Block SPA = block("spa", new SpaBlock());

    static final BlockEntityType<WardedJarEntity> JAR_TYPE = type("warded_jar", WardedJarEntity::new, WARDED_JAR, VOID_JAR);
    static final BlockEntityType<EssentiaTubeEntity> TUBE_TYPE = type("essentia_tube", EssentiaTubeEntity::new, ESSENTIA_TUBE);
    static final BlockEntityType<AlembicEntity> ALEMBIC_TYPE = type("alembic", AlembicEntity::new, ALEMBIC);
    static final BlockEntityType<VisRelayEntity> RELAY_TYPE = type("vis_relay", VisRelayEntity::new, VIS_RELAY);
    static final BlockEntityType<EnergizedNodeEntity> NODE_TYPE = type("energized_node", EnergizedNodeEntity::new, ENERGIZED_NODE);
    static final BlockEntityType<SpaEntity> SPA_TYPE = type("spa", SpaEntity::new, SPA);
    // The spa's tank is its fluid handler on every side.
    static { new net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent().registerBlockEntity(
            net.neoforged.neoforge.capabilities.Capabilities.FluidHandler.BLOCK, SPA_TYPE, (be, side) -> be.tank); }

    static final Item WARDED_JAR_ITEM = WARDED_JAR.asItem();
    static final Item VOID_JAR_ITEM = VOID_JAR.asItem();
    static final Item ESSENTIA_PHIAL = item("essentia_phial");
    static final Item JAR_LABEL = item("jar_label");
    static final Item WAND = item("wand", new WandItem("iron", "wood"));

    static {
        item("iron_capped_wooden_wand", new WandItem("iron", "wood"));
        for (String s : new String[] { "phial", "quicksilver_drop", "salis_mundus", "wisp_essence", "zombie_brain", "nitor",
                "thaumium_ingot", "thaumonomicon", "thaumometer", "goggles", "vis_filter", "air_shard", "earth_shard",
                "fire_shard", "water_shard", "order_shard", "entropy_shard", "balanced_shard" }) item(s);
        for (String s : new String[] { "essentia_tube_filter", "warded_glass", "arcane_workbench", "mirror_essentia",
                "arcane_stone", "obsidian_tile", "amber_block", "thaumium_block", "greatwood_log", "greatwood_planks",
                "flesh_block", "tallow_block" }) block(s);
        Golemancy.registerItems();
    }
}
