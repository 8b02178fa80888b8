// Stand-in for AE2's AEBlocks: only the members this mod calls.
package appeng.core.definitions;

import appeng.block.AEBaseBlock;
import appeng.block.AEBaseEntityBlock;
import appeng.block.networking.CableBusBlock;
import appeng.blockentity.AEBaseBlockEntity;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.blockentity.misc.ChargerBlockEntity;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.blockentity.networking.CreativeEnergyCellBlockEntity;
import appeng.blockentity.networking.WirelessAccessPointBlockEntity;
import appeng.blockentity.storage.DriveBlockEntity;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

/** AE2's blocks with their items and block entity types, registered under "ae2:<id>" when loaded. */
public final class AEBlocks {
    public static final CableBusBlock CABLE_BUS = entityBlock("cable_bus", new CableBusBlock(props().noOcclusion()),
            CableBusBlockEntity.class, CableBusBlockEntity::new, false);
    public static final AEBaseEntityBlock<DriveBlockEntity> DRIVE = entityBlock("drive", new AEBaseEntityBlock<>(props()),
            DriveBlockEntity.class, DriveBlockEntity::new, true);
    public static final AEBaseEntityBlock<ChargerBlockEntity> CHARGER = entityBlock("charger", new AEBaseEntityBlock<>(props()),
            ChargerBlockEntity.class, ChargerBlockEntity::new, true);
    public static final AEBaseEntityBlock<WirelessAccessPointBlockEntity> WIRELESS_ACCESS_POINT = entityBlock("wireless_access_point",
            new AEBaseEntityBlock<>(props()), WirelessAccessPointBlockEntity.class, WirelessAccessPointBlockEntity::new, true);
    public static final AEBaseEntityBlock<CreativeEnergyCellBlockEntity> CREATIVE_ENERGY_CELL = entityBlock("creative_energy_cell",
            new AEBaseEntityBlock<>(props()), CreativeEnergyCellBlockEntity.class, CreativeEnergyCellBlockEntity::new, true);
    /**
     * A plain block here; in AE2 the energy cell has its own block entity that stores power.
     */
    public static final AEBaseBlock ENERGY_CELL = block("energy_cell", new AEBaseBlock(props()), true);
    /**
     * AE2 gives crafting storage and interface their own block entity classes; here both are bare
     * networked ones.
     */
    public static final AEBaseEntityBlock<AENetworkedBlockEntity> CRAFTING_STORAGE_1K = entityBlock("1k_crafting_storage",
            new AEBaseEntityBlock<>(props()), AENetworkedBlockEntity.class, AENetworkedBlockEntity::new, true);
    public static final AEBaseEntityBlock<AENetworkedBlockEntity> INTERFACE = entityBlock("interface",
            new AEBaseEntityBlock<>(props()), AENetworkedBlockEntity.class, AENetworkedBlockEntity::new, true);
    public static final AEBaseBlock QUARTZ_GLASS = block("quartz_glass", new AEBaseBlock(props().noOcclusion()), true);
    public static final AEBaseBlock QUARTZ_VIBRANT_GLASS = block("quartz_vibrant_glass", new AEBaseBlock(props().noOcclusion()), true);
    /**
     * In AE2 the vibration chamber and molecular assembler also carry block entities; here they
     * are plain blocks.
     */
    public static final AEBaseBlock VIBRATION_CHAMBER = block("vibration_chamber", new AEBaseBlock(props()), true);
    public static final AEBaseBlock MOLECULAR_ASSEMBLER = block("molecular_assembler", new AEBaseBlock(props().noOcclusion()), true);

    private AEBlocks() { }

    private interface Factory<T extends BlockEntity> {
        T create(BlockEntityType<T> type, BlockPos pos, BlockState state);
    }

    /** Loads this class, which registers the blocks. */
    static void init() { }

    private static Block.Properties props() { return AEBaseBlock.defaultProps(MapColor.METAL, SoundType.METAL); }

    private static <B extends Block> B block(String id, B block, boolean withItem) {
        var rl = ResourceLocation.fromNamespaceAndPath("ae2", id);
        // Registered at once on class load; AE2 uses NeoForge's registration events.
        Registry.register(BuiltInRegistries.BLOCK, rl, block);
        if (withItem) Registry.register(BuiltInRegistries.ITEM, rl, new BlockItem(block, new Item.Properties()));
        return block;
    }

    private static <T extends AEBaseBlockEntity, B extends AEBaseEntityBlock<T>> B entityBlock(String id, B block, Class<T> cls,
            Factory<T> factory, boolean withItem) {
        block(id, block, withItem);
        List<BlockEntityType<T>> holder = new ArrayList<>();
        var type = BlockEntityType.Builder.<T>of((pos, state) -> factory.create(holder.get(0), pos, state), block).build(null);
        holder.add(type);
        Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("ae2", id), type);
        // Passes no tickers, where AE2 gives ticking block entities their tickers.
        block.setBlockEntity(cls, type, null, null);
        if (withItem) AEBaseBlockEntity.registerBlockEntityItem(type, block.asItem());
        return block;
    }
}
