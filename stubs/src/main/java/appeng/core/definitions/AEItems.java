// Stand-in for AE2's AEItems: only the members this mod calls.
package appeng.core.definitions;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.StorageCells;
import appeng.items.parts.FacadeItem;
import appeng.items.storage.BasicStorageCell;
import appeng.me.cells.BasicCellHandler;
import appeng.items.parts.PartItem;
import appeng.items.tools.MemoryCardItem;
import appeng.items.tools.NetworkToolItem;
import appeng.parts.networking.CablePart;
import java.util.List;
import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** AE2's items, each registered under "ae2:<id>" when this class loads, with AE2's blocks and cell handler. */
public final class AEItems {
    public static final ItemDefinition<Item> CERTUS_QUARTZ_CRYSTAL = item("certus_quartz_crystal", Item::new);
    public static final ItemDefinition<Item> CERTUS_QUARTZ_CRYSTAL_CHARGED = item("charged_certus_quartz_crystal", Item::new);
    public static final ItemDefinition<Item> FLUIX_CRYSTAL = item("fluix_crystal", Item::new);
    public static final ItemDefinition<Item> LOGIC_PROCESSOR = item("logic_processor", Item::new);
    public static final ItemDefinition<Item> CALCULATION_PROCESSOR = item("calculation_processor", Item::new);
    public static final ItemDefinition<Item> ENGINEERING_PROCESSOR = item("engineering_processor", Item::new);
    public static final ItemDefinition<Item> FORMATION_CORE = item("formation_core", Item::new);
    public static final ItemDefinition<Item> ANNIHILATION_CORE = item("annihilation_core", Item::new);
    public static final ItemDefinition<Item> WIRELESS_RECEIVER = item("wireless_receiver", Item::new);
    public static final ItemDefinition<Item> TERMINAL = item("terminal", Item::new);
    public static final ItemDefinition<Item> MONITOR = item("monitor", Item::new);
    public static final ItemDefinition<Item> SEMI_DARK_MONITOR = item("semi_dark_monitor", Item::new);
    public static final ItemDefinition<Item> DARK_MONITOR = item("dark_monitor", Item::new);
    public static final ItemDefinition<Item> ME_P2P_TUNNEL = item("me_p2p_tunnel", Item::new);
    public static final ItemDefinition<Item> CABLE_INTERFACE = item("cable_interface", Item::new);
    public static final ItemDefinition<BasicStorageCell> ITEM_CELL_1K = item("item_storage_cell_1k", p -> new BasicStorageCell(p, AEItemKey.TYPE, 1));
    public static final ItemDefinition<BasicStorageCell> ITEM_CELL_4K = item("item_storage_cell_4k", p -> new BasicStorageCell(p, AEItemKey.TYPE, 4));
    public static final ItemDefinition<BasicStorageCell> FLUID_CELL_4K = item("fluid_storage_cell_4k", p -> new BasicStorageCell(p, AEFluidKey.TYPE, 4));
    public static final ItemDefinition<Item> CAPACITY_CARD = item("capacity_card", Item::new);
    public static final ItemDefinition<Item> SPEED_CARD = item("speed_card", Item::new);
    public static final ItemDefinition<Item> REDSTONE_CARD = item("redstone_card", Item::new);
    public static final ItemDefinition<Item> INVERTER_CARD = item("inverter_card", Item::new);
    public static final ItemDefinition<Item> ENERGY_CARD = item("energy_card", Item::new);
    public static final ItemDefinition<Item> BLANK_PATTERN = item("blank_pattern", Item::new);
    public static final ItemDefinition<Item> PROCESSING_PATTERN = item("processing_pattern", p -> new Item(p.stacksTo(1)));
    public static final ItemDefinition<MemoryCardItem> MEMORY_CARD = item("memory_card", MemoryCardItem::new);
    public static final ItemDefinition<NetworkToolItem> NETWORK_TOOL = item("network_tool", NetworkToolItem::new);
    public static final ItemDefinition<Item> CERTUS_QUARTZ_WRENCH = item("certus_quartz_wrench", p -> new Item(p.stacksTo(1)));
    public static final ItemDefinition<FacadeItem> FACADE = item("facade", FacadeItem::new);
    public static final ItemDefinition<PartItem<CablePart>> FLUIX_GLASS_CABLE =
            item("fluix_glass_cable", p -> new PartItem<>(p, CablePart.class, CablePart::new));

    private static final List<ItemDefinition<Item>> CARDS = List.of(CAPACITY_CARD, SPEED_CARD, REDSTONE_CARD, INVERTER_CARD, ENERGY_CARD);

    static {
        // Loading this class also loads the blocks and adds the basic cell handler, unlike AE2,
        // which does both from its own mod setup.
        AEBlocks.init();
        StorageCells.addCellHandler(BasicCellHandler.INSTANCE);
    }

    private AEItems() { }

    /** Whether the stack is one of AE2's upgrade cards. */
    public static boolean isUpgradeCard(ItemStack stack) {
        for (var card : CARDS) if (stack.is(card.asItem())) return true;
        return false;
    }

    /**
     * Registers the item right away with Registry.register when the class loads, unlike AE2, which
     * registers its items through a NeoForge DeferredRegister during the registry event, so the
     * registry is never frozen or waited for here.
     */
    static <T extends Item> ItemDefinition<T> item(String id, Function<Item.Properties, T> factory) {
        var rl = ResourceLocation.fromNamespaceAndPath("ae2", id);
        return new ItemDefinition<>(rl, Registry.register(BuiltInRegistries.ITEM, rl, factory.apply(new Item.Properties())));
    }
}
