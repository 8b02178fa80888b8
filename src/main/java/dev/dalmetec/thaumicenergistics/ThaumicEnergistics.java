/*
 * Serves as the mod's entry point: it declares deferred registers for items, blocks, block entity
 * types, menus, data components and a creative tab, then fills them through static fields whose
 * suppliers run only when the platform fires each registry's event. The constructor attaches every
 * register to the mod bus and wires the content into AE2 and the Thaumcraft addon API: cell
 * handlers, container strategies, pattern decoders, aspect containers, capabilities and network
 * payloads. Work that touches other mods' registries, such as upgrade cards, linkables and
 * hotkeys, is deferred to common setup. Client-only listeners live in the nested Client class and
 * are attached only on a physical client. Many suppliers call get() on holders from other
 * registers, so they depend on blocks being registered before items and items before block entity
 * types.
 */
package dev.dalmetec.thaumicenergistics;

import appeng.api.AECapabilities;
import appeng.api.behaviors.ContainerItemStrategies;
import appeng.api.client.AEKeyRendering;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.features.GridLinkables;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartItem;
import appeng.api.parts.PartModels;
import appeng.api.storage.StorageCells;
import appeng.api.upgrades.Upgrades;
import appeng.api.util.AEColor;
import appeng.blockentity.AEBaseBlockEntity;
import appeng.core.definitions.AEItems;
import appeng.hotkeys.HotkeyActions;
import appeng.init.client.InitScreens;
import appeng.items.parts.PartItem;
import appeng.items.parts.PartModelsHelper;
import appeng.items.tools.powered.WirelessTerminalItem;
import appeng.menu.locator.MenuLocators;

import dev.dalmetec.tc4modern.Golemancy;
import dev.dalmetec.tc4modern.api.AspectContainers;
import dev.dalmetec.tc4modern.api.TC4Addons;
import dev.dalmetec.thaumicenergistics.block.ArcaneAssemblerBlock;
import dev.dalmetec.thaumicenergistics.block.ArcaneAssemblerEntity;
import dev.dalmetec.thaumicenergistics.block.CellWorkbenchBlock;
import dev.dalmetec.thaumicenergistics.block.CellWorkbenchEntity;
import dev.dalmetec.thaumicenergistics.block.CellWorkbenchMenu;
import dev.dalmetec.thaumicenergistics.block.DistillationEncoderEntity;
import dev.dalmetec.thaumicenergistics.block.EssentiaProviderEntity;
import dev.dalmetec.thaumicenergistics.block.FacingMachineBlock;
import dev.dalmetec.thaumicenergistics.block.GearBoxBlock;
import dev.dalmetec.thaumicenergistics.block.GearBoxEntity;
import dev.dalmetec.thaumicenergistics.block.InfusionProviderEntity;
import dev.dalmetec.thaumicenergistics.block.KnowledgeInscriberEntity;
import dev.dalmetec.thaumicenergistics.block.MachineBlock;
import dev.dalmetec.thaumicenergistics.block.ProviderBlock;
import dev.dalmetec.thaumicenergistics.block.ProviderEntity;
import dev.dalmetec.thaumicenergistics.block.VibrationChamberBlock;
import dev.dalmetec.thaumicenergistics.block.VibrationChamberEntity;
import dev.dalmetec.thaumicenergistics.client.ArcaneAssemblerScreen;
import dev.dalmetec.thaumicenergistics.client.ArcaneTermScreen;
import dev.dalmetec.thaumicenergistics.client.CellWorkbenchScreen;
import dev.dalmetec.thaumicenergistics.client.DistillationEncoderScreen;
import dev.dalmetec.thaumicenergistics.client.EssentiaIOBusScreen;
import dev.dalmetec.thaumicenergistics.client.EssentiaKeyRenderer;
import dev.dalmetec.thaumicenergistics.client.EssentiaLevelEmitterScreen;
import dev.dalmetec.thaumicenergistics.client.EssentiaStorageBusScreen;
import dev.dalmetec.thaumicenergistics.client.EssentiaTermScreen;
import dev.dalmetec.thaumicenergistics.client.GolemBackpackLayer;
import dev.dalmetec.thaumicenergistics.client.KnowledgeInscriberScreen;
import dev.dalmetec.thaumicenergistics.client.LegacyModels;
import dev.dalmetec.thaumicenergistics.client.VibrationChamberScreen;
import dev.dalmetec.thaumicenergistics.craft.ArcanePatternDetails;
import dev.dalmetec.thaumicenergistics.craft.KnowledgeCore;
import dev.dalmetec.thaumicenergistics.golem.WifiGolems;
import dev.dalmetec.thaumicenergistics.item.ArcaneMagnet;
import dev.dalmetec.thaumicenergistics.item.BaubleLocator;
import dev.dalmetec.thaumicenergistics.item.EssentiaCellItem;
import dev.dalmetec.thaumicenergistics.item.GolemBackpackItem;
import dev.dalmetec.thaumicenergistics.item.WirelessArcaneTerminalItem;
import dev.dalmetec.thaumicenergistics.item.WirelessEssentiaTerminalItem;
import dev.dalmetec.thaumicenergistics.item.WrenchFocusItem;
import dev.dalmetec.thaumicenergistics.me.EssentiaCellHandler;
import dev.dalmetec.thaumicenergistics.me.EssentiaContainerItemStrategy;
import dev.dalmetec.thaumicenergistics.me.EssentiaKey;
import dev.dalmetec.thaumicenergistics.me.EssentiaKeyType;
import dev.dalmetec.thaumicenergistics.me.EssentiaStorageType;
import dev.dalmetec.thaumicenergistics.menu.ArcaneAssemblerMenu;
import dev.dalmetec.thaumicenergistics.menu.ArcaneTermMenu;
import dev.dalmetec.thaumicenergistics.menu.DistillationEncoderMenu;
import dev.dalmetec.thaumicenergistics.menu.EssentiaIOBusMenu;
import dev.dalmetec.thaumicenergistics.menu.EssentiaLevelEmitterMenu;
import dev.dalmetec.thaumicenergistics.menu.EssentiaStorageBusMenu;
import dev.dalmetec.thaumicenergistics.menu.EssentiaTermMenu;
import dev.dalmetec.thaumicenergistics.menu.KnowledgeInscriberMenu;
import dev.dalmetec.thaumicenergistics.menu.ThresholdPayload;
import dev.dalmetec.thaumicenergistics.menu.VibrationChamberMenu;
import dev.dalmetec.thaumicenergistics.part.ArcaneCraftingTerminalPart;
import dev.dalmetec.thaumicenergistics.part.EssentiaExportBusPart;
import dev.dalmetec.thaumicenergistics.part.EssentiaIOBusPart;
import dev.dalmetec.thaumicenergistics.part.EssentiaImportBusPart;
import dev.dalmetec.thaumicenergistics.part.EssentiaLevelEmitterPart;
import dev.dalmetec.thaumicenergistics.part.EssentiaMonitors;
import dev.dalmetec.thaumicenergistics.part.EssentiaStorageBusPart;
import dev.dalmetec.thaumicenergistics.part.EssentiaTerminalPart;
import dev.dalmetec.thaumicenergistics.part.VisInterfacePart;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

/**
 * NeoForge constructs this class once at mod load and passes the mod event bus to the constructor;
 * ID must equal the mod id declared in the mod's metadata for the annotation to match.
 */
@Mod(ThaumicEnergistics.ID)
public final class ThaumicEnergistics {

    /**
     * Namespace used by every register below and by id(), so each registered name ends up as
     * thaumicenergistics:<name>.
     */
    public static final String ID = "thaumicenergistics";

    /**
     * Builds a location in this mod's namespace; for example id("gear_box") gives
     * thaumicenergistics:gear_box.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(ID, path);
    }

    // ---- Registries ---------------------------------------------------
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(ID);
    /**
     * A DeferredRegister only collects named suppliers. Nothing is constructed until the
     * constructor calls register(bus) and the matching registry event fires, so calling get() on a
     * holder before then throws.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, ID);
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, ID);
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, ID);

    // ---- Essentia cells + their workbench + tier components -------
    public static final DeferredBlock<CellWorkbenchBlock> CELL_WORKBENCH = BLOCKS.register(
            "essentia_cell_workbench",
            () -> new CellWorkbenchBlock(BlockBehaviour.Properties.of()
                    .strength(1f).sound(SoundType.METAL).requiresCorrectToolForDrops()));
    /**
     * build(null) passes no data-fixer type. The type is valid only on CELL_WORKBENCH, so placing
     * this block entity on any other block is rejected.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CellWorkbenchEntity>> CELL_WORKBENCH_ENTITY =
            BLOCK_ENTITIES.register("essentia_cell_workbench",
                    () -> BlockEntityType.Builder.of(CellWorkbenchEntity::new, CELL_WORKBENCH.get()).build(null));
    /**
     * IMenuTypeExtension.create makes a menu type whose client-side constructor also receives the
     * extra buffer the server writes when it opens the menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<CellWorkbenchMenu>> CELL_WORKBENCH_MENU =
            MENUS.register("essentia_cell_workbench", () -> IMenuTypeExtension.create(CellWorkbenchMenu::new));

    /**
     * One cell per storage type, in the order {@link EssentiaStorageType#values()}
     * declares; creative types get no storage component.
     */
    public static final Map<EssentiaStorageType, DeferredItem<EssentiaCellItem>> CELLS =
            new EnumMap<>(EssentiaStorageType.class);
    /**
     * Keyed by the same enum as CELLS. Iteration follows the enum's declaration order, and get()
     * on a creative tier returns null because the loop below never puts one.
     */
    public static final Map<EssentiaStorageType, DeferredItem<Item>> COMPONENTS =
            new EnumMap<>(EssentiaStorageType.class);
    static {
        // Registers names of the form "essentia_cell_" + suffix. Every tier's suffix must
        // therefore differ, or ITEMS receives the same name twice and registration fails.
        for (EssentiaStorageType tier : EssentiaStorageType.values()) {
            // The lambda captures tier, so each cell item is built later, at item registration,
            // with the tier it was declared for.
            CELLS.put(tier, ITEMS.register("essentia_cell_" + tier.suffix, () -> new EssentiaCellItem(tier)));
            // Only non-creative tiers get a component; its rarity is taken from the tier.
            if (!tier.creative()) {
                COMPONENTS.put(tier, ITEMS.register("essentia_storage_component_" + tier.suffix,
                        () -> new Item(new Item.Properties().rarity(tier.rarity))));
            }
        }
    }
    /**
     * The item takes the block's registry name, "essentia_cell_workbench", and places that block.
     */
    public static final DeferredItem<BlockItem> CELL_WORKBENCH_ITEM = ITEMS.registerSimpleBlockItem(CELL_WORKBENCH);
    public static final DeferredItem<Item> CELL_CASING = ITEMS.register("essentia_cell_casing",
            () -> new Item(new Item.Properties()));
    // Plain crafting components.
    public static final DeferredItem<Item> COALESCENCE_CORE = ITEMS.register("coalescence_core",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> DIFFUSION_CORE = ITEMS.register("diffusion_core",
            () -> new Item(new Item.Properties()));

    // ---- Essentia terminal, buses, level emitter and monitors ----
    public static final DeferredItem<PartItem<EssentiaTerminalPart>> ESSENTIA_TERMINAL = ITEMS.register(
            "essentia_terminal", () -> {
                // Same two steps as part(), written inline: the part's models are registered when
                // the item is built, before the PartItem exists.
                PartModels.registerModels(PartModelsHelper.createModels(EssentiaTerminalPart.class));
                return new PartItem<>(new Item.Properties(), EssentiaTerminalPart.class, EssentiaTerminalPart::new);
            });
    /**
     * Each part() call below registers an item under the given name whose placed part is built by
     * the factory.
     */
    public static final DeferredItem<PartItem<EssentiaImportBusPart>> ESSENTIA_IMPORT_BUS = part(
            "essentia_import_bus", EssentiaImportBusPart.class, EssentiaImportBusPart::new);
    public static final DeferredItem<PartItem<EssentiaExportBusPart>> ESSENTIA_EXPORT_BUS = part(
            "essentia_export_bus", EssentiaExportBusPart.class, EssentiaExportBusPart::new);
    public static final DeferredItem<PartItem<EssentiaStorageBusPart>> ESSENTIA_STORAGE_BUS = part(
            "essentia_storage_bus", EssentiaStorageBusPart.class, EssentiaStorageBusPart::new);
    public static final DeferredItem<PartItem<EssentiaLevelEmitterPart>> ESSENTIA_LEVEL_EMITTER = part(
            "essentia_level_emitter", EssentiaLevelEmitterPart.class, EssentiaLevelEmitterPart::new);
    /**
     * The storage and conversion monitors are two part classes nested in EssentiaMonitors, and
     * each gets its own item.
     */
    public static final DeferredItem<PartItem<EssentiaMonitors.Storage>> ESSENTIA_STORAGE_MONITOR = part(
            "essentia_storage_monitor", EssentiaMonitors.Storage.class, EssentiaMonitors.Storage::new);
    public static final DeferredItem<PartItem<EssentiaMonitors.Conversion>> ESSENTIA_CONVERSION_MONITOR = part(
            "essentia_conversion_monitor", EssentiaMonitors.Conversion.class, EssentiaMonitors.Conversion::new);
    public static final DeferredItem<PartItem<ArcaneCraftingTerminalPart>> ARCANE_CRAFTING_TERMINAL = part(
            "arcane_crafting_terminal", ArcaneCraftingTerminalPart.class, ArcaneCraftingTerminalPart::new);
    public static final DeferredItem<PartItem<VisInterfacePart>> VIS_INTERFACE = part(
            "vis_interface", VisInterfacePart.class, VisInterfacePart::new);

    // ---- Essentia / infusion provider machines ----
    public static final DeferredBlock<ProviderBlock<EssentiaProviderEntity>> ESSENTIA_PROVIDER =
            BLOCKS.register("essentia_provider", () -> new ProviderBlock<>());
    /**
     * The type parameter only fixes which entity class the block is paired with. The block learns
     * its actual BlockEntityType later, when provider() calls setBlockEntity.
     */
    public static final DeferredBlock<ProviderBlock<InfusionProviderEntity>> INFUSION_PROVIDER =
            BLOCKS.register("infusion_provider", () -> new ProviderBlock<>());

    /**
     * These provider items are read by the block entity suppliers below, which pass them to
     * provider().
     */
    public static final DeferredItem<BlockItem> ESSENTIA_PROVIDER_ITEM =
            ITEMS.registerSimpleBlockItem(ESSENTIA_PROVIDER);
    public static final DeferredItem<BlockItem> INFUSION_PROVIDER_ITEM =
            ITEMS.registerSimpleBlockItem(INFUSION_PROVIDER);

    /**
     * The supplier calls get() on both the block and its item, so both must already be registered
     * when block entity types are registered.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EssentiaProviderEntity>>
            ESSENTIA_PROVIDER_ENTITY = BLOCK_ENTITIES.register("essentia_provider", () -> provider(ESSENTIA_PROVIDER.get(), ESSENTIA_PROVIDER_ITEM.get(), EssentiaProviderEntity.class, EssentiaProviderEntity::new));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<InfusionProviderEntity>>
            INFUSION_PROVIDER_ENTITY = BLOCK_ENTITIES.register("infusion_provider", () -> provider(INFUSION_PROVIDER.get(), INFUSION_PROVIDER_ITEM.get(), InfusionProviderEntity.class, InfusionProviderEntity::new));

    // ---- Knowledge core, wrench focus, arcane patterns and their machines ----
    public static final DeferredItem<Item> KNOWLEDGE_CORE = ITEMS.register("knowledge_core",
            () -> new Item(new Item.Properties().stacksTo(1)) {
                @Override
                public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
                    // Reads the stack's custom data, which is null on a stack that never received
                    // any.
                    CustomData data = stack.get(DataComponents.CUSTOM_DATA);
                    // Only a list of compounds is counted; a missing component or a list of
                    // another type counts as 0 and adds no line.
                    int n = data == null ? 0 : data.copyTag().getList("Patterns", Tag.TAG_COMPOUND).size();
                    // For example, a core holding three pattern compounds gets the grey line "3 /
                    // " followed by KnowledgeCore.MAX. An empty list adds nothing.
                    if (n > 0) {
                        tip.add(Component.literal(n + " / " + KnowledgeCore.MAX).withStyle(ChatFormatting.GRAY));
                    }
                }
            });

    /**
     * WrenchFocusItem::new is used as a no-argument supplier, so that class builds its own item
     * properties.
     */
    public static final DeferredItem<WrenchFocusItem> FOCUS_AEWRENCH = ITEMS.register(
            "focus_aewrench", WrenchFocusItem::new);

    // Kept out of the creative tab.
    public static final DeferredItem<Item> ARCANE_PATTERN = ITEMS.register(
            "arcane_pattern", () -> new Item(new Item.Properties().stacksTo(1)));

    /**
     * The block is handed the entity factory and its own translation key. The entity type built
     * further down must be bound to this same block.
     */
    public static final DeferredBlock<MachineBlock<KnowledgeInscriberEntity>> KNOWLEDGE_INSCRIBER =
            BLOCKS.register("knowledge_inscriber", () -> new MachineBlock<>(
                    BlockBehaviour.Properties.of().strength(1f).sound(SoundType.METAL),
                    KnowledgeInscriberEntity::new, "block.thaumicenergistics.knowledge_inscriber"));
    /**
     * Registered the same way as the inscriber, but as a facing variant of the machine block.
     */
    public static final DeferredBlock<FacingMachineBlock<DistillationEncoderEntity>> DISTILLATION_ENCODER =
            BLOCKS.register("distillation_encoder", () -> new FacingMachineBlock<>(
                    BlockBehaviour.Properties.of().strength(1f).sound(SoundType.METAL),
                    DistillationEncoderEntity::new, "block.thaumicenergistics.distillation_encoder"));
    /**
     * The assembler block's entity type and server ticker are attached later, inside the
     * ARCANE_ASSEMBLER_ENTITY supplier.
     */
    public static final DeferredBlock<ArcaneAssemblerBlock> ARCANE_ASSEMBLER =
            BLOCKS.register("arcane_assembler", ArcaneAssemblerBlock::new);

    public static final DeferredItem<BlockItem> KNOWLEDGE_INSCRIBER_ITEM =
            ITEMS.registerSimpleBlockItem(KNOWLEDGE_INSCRIBER);
    public static final DeferredItem<BlockItem> DISTILLATION_ENCODER_ITEM =
            ITEMS.registerSimpleBlockItem(DISTILLATION_ENCODER);
    /**
     * A custom BlockItem, so the supplier calls ARCANE_ASSEMBLER.get() and needs the block to be
     * registered before items.
     */
    public static final DeferredItem<BlockItem> ARCANE_ASSEMBLER_ITEM =
            ITEMS.register("arcane_assembler",
                    () -> new BlockItem(ARCANE_ASSEMBLER.get(), new Item.Properties()) {
                        @Override
                        public void appendHoverText(ItemStack stack, TooltipContext ctx,
                                               List<Component> tip, TooltipFlag flag) {
                            CustomData data = stack.get(DataComponents.CUSTOM_DATA);
                            // A stack with no custom data at all, such as one freshly taken from
                            // the creative tab, always shows the line.
                            if (data == null) {
                                tip.add(Component.translatable("thaumicenergistics.tooltip.arcane.assembler.hasVis")
                                        .withStyle(ChatFormatting.DARK_PURPLE));
                                return;
                            }
                            // getBoolean yields false both when the flag is stored as false and
                            // when the key is missing.
                            boolean hasVis = data.copyTag().getBoolean("has_vis_tag");
                            if (!hasVis) {
                                // If has_vis_tag was never written, show the line.
                                tip.add(Component.translatable("thaumicenergistics.tooltip.arcane.assembler.hasVis")
                                        .withStyle(ChatFormatting.DARK_PURPLE));
                            } else {
                                // getCompound returns an empty compound when stored_vis is absent.
                                // That is why the next check also calls contains: an explicitly
                                // stored empty compound suppresses the line, while a missing key
                                // shows it.
                                CompoundTag aspects = data.copyTag().getCompound("stored_vis");
                                // Once stored_vis is present, nothing is added to the tooltip.
                                if (aspects.isEmpty() && !data.copyTag().contains("stored_vis")) {
                                    tip.add(Component.translatable("thaumicenergistics.tooltip.arcane.assembler.hasVis")
                                            .withStyle(ChatFormatting.DARK_PURPLE));
                                }
                            }
                        }
                    });

    /**
     * Bound only to KNOWLEDGE_INSCRIBER. No ticker is installed here; that is left to the block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<KnowledgeInscriberEntity>>
            KNOWLEDGE_INSCRIBER_ENTITY = BLOCK_ENTITIES.register("knowledge_inscriber",
            () -> BlockEntityType.Builder.of(KnowledgeInscriberEntity::new, KNOWLEDGE_INSCRIBER.get()).build(null));
    /**
     * Bound only to DISTILLATION_ENCODER, in the same way as the inscriber.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DistillationEncoderEntity>>
            DISTILLATION_ENCODER_ENTITY = BLOCK_ENTITIES.register("distillation_encoder",
            () -> BlockEntityType.Builder.of(DistillationEncoderEntity::new, DISTILLATION_ENCODER.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ArcaneAssemblerEntity>>
            ARCANE_ASSEMBLER_ENTITY = BLOCK_ENTITIES.register("arcane_assembler",
            () -> {
                // Hands the type and its server ticker to the block and ties it to the block item.
                BlockEntityType<ArcaneAssemblerEntity> type = BlockEntityType.Builder.of(
                        ArcaneAssemblerEntity::new, ARCANE_ASSEMBLER.get()).build(null);
                // The client ticker is null, so only the server side ticks, calling serverTick on
                // the assembler entity once per tick.
                ARCANE_ASSEMBLER.get().setBlockEntity(ArcaneAssemblerEntity.class, type, null,
                        (level, pos, state, entity) -> entity.serverTick());
                // Tells AE2 which item belongs to this block entity type. This is why
                // ARCANE_ASSEMBLER_ITEM must already be registered when this supplier runs.
                AEBaseBlockEntity.registerBlockEntityItem(type, ARCANE_ASSEMBLER_ITEM.get());
                return type;
            });

    /**
     * Each machine menu receives the opening buffer through IMenuTypeExtension, just as the
     * workbench menu does.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<KnowledgeInscriberMenu>>
            KNOWLEDGE_INSCRIBER_MENU = MENUS.register("knowledge_inscriber",
            () -> IMenuTypeExtension.create(KnowledgeInscriberMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<DistillationEncoderMenu>>
            DISTILLATION_ENCODER_MENU = MENUS.register("distillation_encoder",
            () -> IMenuTypeExtension.create(DistillationEncoderMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<ArcaneAssemblerMenu>>
            ARCANE_ASSEMBLER_MENU = MENUS.register("arcane_assembler",
            () -> IMenuTypeExtension.create(ArcaneAssemblerMenu::new));

    // ---- Essentia vibration chamber ----
    public static final DeferredBlock<VibrationChamberBlock> VIBRATION_CHAMBER =
            BLOCKS.register("essentia_vibration_chamber", VibrationChamberBlock::new);
    /**
     * A plain block item, but it is also the item tied to the chamber's entity type in the
     * supplier below.
     */
    public static final DeferredItem<BlockItem> VIBRATION_CHAMBER_ITEM =
            ITEMS.registerSimpleBlockItem(VIBRATION_CHAMBER);
    /**
     * The chamber follows the assembler's pattern: the block is handed its type, and AE2 is told
     * the matching item.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VibrationChamberEntity>>
            VIBRATION_CHAMBER_ENTITY = BLOCK_ENTITIES.register("essentia_vibration_chamber",
            () -> {
                BlockEntityType<VibrationChamberEntity> type = BlockEntityType.Builder.of(
                        VibrationChamberEntity::new, VIBRATION_CHAMBER.get()).build(null);
                // Both tickers are null, so the chamber block installs no ticker on either side.
                VIBRATION_CHAMBER.get().setBlockEntity(VibrationChamberEntity.class, type, null, null);
                // Requires VIBRATION_CHAMBER_ITEM to be registered already, as for the assembler.
                AEBaseBlockEntity.registerBlockEntityItem(type, VIBRATION_CHAMBER_ITEM.get());
                return type;
            });
    public static final DeferredHolder<MenuType<?>, MenuType<VibrationChamberMenu>>
            VIBRATION_CHAMBER_MENU = MENUS.register("essentia_vibration_chamber",
            () -> IMenuTypeExtension.create(VibrationChamberMenu::new));

    // ---- Gearboxes + the iron gear item ----
    public static final DeferredBlock<GearBoxBlock> IRON_GEARBOX = BLOCKS.register("gear_box",
            () -> new GearBoxBlock(BlockBehaviour.Properties.of()
                    .strength(2f).sound(SoundType.METAL).requiresCorrectToolForDrops()
                    .noOcclusion(), false));
    /**
     * Built like the iron gearbox except for the final constructor flag, which is true here and
     * false there.
     */
    public static final DeferredBlock<GearBoxBlock> THAUMIUM_GEARBOX = BLOCKS.register("golem_gear_box",
            () -> new GearBoxBlock(BlockBehaviour.Properties.of()
                    .strength(2f).sound(SoundType.METAL).requiresCorrectToolForDrops()
                    .noOcclusion(), true));
    /**
     * One entity type serves both gearbox blocks, so GearBoxEntity appears on either. The renderer
     * registered in Client applies to both.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GearBoxEntity>>
            GEARBOX_ENTITY = BLOCK_ENTITIES.register("gear_box",
            () -> BlockEntityType.Builder.of(GearBoxEntity::new,
                    IRON_GEARBOX.get(), THAUMIUM_GEARBOX.get()).build(null));

    /**
     * These two gearbox items also get the custom item renderer in Client.itemExtensions.
     */
    public static final DeferredItem<BlockItem> IRON_GEARBOX_ITEM =
            ITEMS.registerSimpleBlockItem(IRON_GEARBOX);
    public static final DeferredItem<BlockItem> THAUMIUM_GEARBOX_ITEM =
            ITEMS.registerSimpleBlockItem(THAUMIUM_GEARBOX);
    /**
     * A plain crafting item with default properties.
     */
    public static final DeferredItem<Item> IRON_GEAR = ITEMS.register("iron_gear",
            () -> new Item(new Item.Properties()));

    // ---- WiFi golems: the backpack links a golem to the network.
    public static final DeferredItem<GolemBackpackItem> GOLEM_WIFI_BACKPACK = ITEMS.register(
            "golem_wifi_backpack", () -> new GolemBackpackItem(new Item.Properties()));

    // ---- Wireless terminals ----
    public static final DeferredItem<WirelessEssentiaTerminalItem> WIRELESS_ESSENTIA_TERMINAL =
            ITEMS.register("wireless_essentia_terminal",
                    () -> new WirelessEssentiaTerminalItem(new Item.Properties()));
    /**
     * The registry name is "wireless_arcane_crafting_terminal", not the field name; recipes and
     * models must use that name.
     */
    public static final DeferredItem<WirelessArcaneTerminalItem> WIRELESS_ARCANE_TERMINAL =
            ITEMS.register("wireless_arcane_crafting_terminal",
                    () -> new WirelessArcaneTerminalItem(new Item.Properties()));

    // ---- Data components ----
    public static final DeferredRegister.DataComponents COMPONENTS_REG =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, ID);
    /** A stored vis source (see VisInterfacePart.VisSource). */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<VisInterfacePart.VisSource>>
            VIS_SOURCE = COMPONENTS_REG.registerComponentType("vis_source",
            b -> b.persistent(VisInterfacePart.VisSource.CODEC)
                    .networkSynchronized(VisInterfacePart.VisSource.STREAM));
    /** Stored wand inventory. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ItemContainerContents>>
            ARCANE_WAND_INV = COMPONENTS_REG.registerComponentType("arcane_wand_inv",
            b -> b.persistent(ItemContainerContents.CODEC)
                    .networkSynchronized(ItemContainerContents.STREAM_CODEC));
    /** Stored armor inventory. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ItemContainerContents>>
            ARCANE_ARMOR_INV = COMPONENTS_REG.registerComponentType("arcane_armor_inv",
            b -> b.persistent(ItemContainerContents.CODEC)
                    .networkSynchronized(ItemContainerContents.STREAM_CODEC));

    // ---- Menus ----
    public static final DeferredHolder<MenuType<?>, MenuType<EssentiaIOBusMenu>> IO_BUS_MENU =
            MENUS.register("essentia_io_bus", () -> IMenuTypeExtension.create(EssentiaIOBusMenu::new));
    /**
     * Each bus or emitter menu type is looked up here when its screen is registered in
     * Client.screens.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<EssentiaStorageBusMenu>> STORAGE_BUS_MENU =
            MENUS.register("essentia_storage_bus", () -> IMenuTypeExtension.create(EssentiaStorageBusMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<EssentiaLevelEmitterMenu>> LEVEL_EMITTER_MENU =
            MENUS.register("essentia_level_emitter", () -> IMenuTypeExtension.create(EssentiaLevelEmitterMenu::new));
    /**
     * Paired with EssentiaTermScreen on the client; the terminal's list and action payloads are
     * registered in the constructor.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<EssentiaTermMenu>> ESSENTIA_TERMINAL_MENU =
            MENUS.register("essentia_terminal", () -> IMenuTypeExtension.create(EssentiaTermMenu::new));

    // ---- Creative tab ----
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.ThaumicEnergistics"))
                    .icon(() -> new ItemStack(CELLS.get(EssentiaStorageType.TYPE_64K).get()))
                    .displayItems((params, out) -> {
                        // Walks every holder in ITEMS in registration order, so the tab lists
                        // items in field declaration order, with cells and components in enum
                        // order. Block items appear too, because they are registered through
                        // ITEMS.
                        for (var entry : ITEMS.getEntries()) {
                            // Arcane patterns are not listed.
                            if (entry.get() == ARCANE_PATTERN.get()) {
                                continue;
                            }
                            // Adds the item with default stack settings. Any new item registered
                            // through ITEMS shows up here without further changes.
                            out.accept(entry.get());
                        }
                    })
                    .build());

    /**
     * Registers a part item under name. Its models are registered from cls inside the supplier, so
     * this happens when items are registered. For example, part("essentia_import_bus", ...) yields
     * the item thaumicenergistics:essentia_import_bus.
     */
    static <T extends IPart> DeferredItem<PartItem<T>> part(
            String name, Class<T> cls, Function<IPartItem<T>, T> factory) {
        return ITEMS.register(name, () -> {
            PartModels.registerModels(PartModelsHelper.createModels(cls));
            return new PartItem<>(new Item.Properties(), cls, factory);
        });
    }

    /**
     * Builds the entity type for a single provider block. It then hands the block that type with a
     * server-only ticker that calls serverTick, and records the block item with AE2. It is called
     * from inside BLOCK_ENTITIES suppliers, so block and item must already exist.
     */
    static <T extends ProviderEntity> BlockEntityType<T> provider(
            ProviderBlock<T> block, Item item, Class<T> cls, net.minecraft.world.level.block.entity.BlockEntityType.BlockEntitySupplier<T> factory) {
        BlockEntityType<T> type = BlockEntityType.Builder.of(factory, block).build(null);
        // The client ticker slot is null, so providers do not tick on the client.
        block.setBlockEntity(cls, type, null, (level, pos, state, entity) -> entity.serverTick());
        // Gives AE2 the item belonging to this type, as done for the assembler and chamber.
        AEBaseBlockEntity.registerBlockEntityItem(type, item);
        return type;
    }

    /**
     * Runs before any registry event fires. Everything here either attaches registers or adds
     * listeners and handlers, and nothing calls get() on a holder.
     */
    public ThaumicEnergistics(IEventBus bus) {
        // Each register must be attached here. A register left unattached never fires, and its
        // holders stay empty.
        ITEMS.register(bus);
        BLOCKS.register(bus);
        BLOCK_ENTITIES.register(bus);
        MENUS.register(bus);
        COMPONENTS_REG.register(bus);
        TABS.register(bus);

        // The event this listener receives is chosen by the parameter type of
        // EssentiaKeyType.register.
        bus.addListener(EssentiaKeyType::register);
        // Adds the essentia handler to AE2's list of cell handlers, which AE2 asks when it needs
        // the storage inside a cell item.
        StorageCells.addCellHandler(EssentiaCellHandler.INSTANCE);

        // Lets AE2 fill and empty essentia containers.
        ContainerItemStrategies.register(EssentiaKeyType.TYPE, EssentiaKey.class,
                EssentiaContainerItemStrategy.INSTANCE);
        // Runs during construction, before registry events, alongside the other AE2 hooks.
        ArcaneTermMenu.init();
        // Registers a decoder, so AE2 can turn encoded arcane patterns into ArcanePatternDetails
        // when it reads patterns.
        PatternDetailsHelper.registerDecoder(ArcanePatternDetails.DECODER);

        // Deferred until common setup, because the upgrade and hotkey registrations in setup need
        // the registered items.
        bus.addListener(this::setup);

        // Golem hook, and the vibration chamber exposed as an insert-only aspect container.
        TC4Addons.registerGolemHook(WifiGolems.INSTANCE);
        // The resolver returns a container only for a VibrationChamberEntity and null for any
        // other block entity. Each container reads the chamber's fields live rather than caching
        // them.
        AspectContainers.register(tile -> tile instanceof VibrationChamberEntity evc ? new AspectContainers.Container() {
            @Override
            public AspectList getAspects() {
                // Builds a fresh list on every call. It holds at most one aspect: the stored one
                // with its amount.
                AspectList l = new AspectList();
                // An empty chamber, with a null aspect or an amount of zero or less, reports an
                // empty list rather than adding a zero entry.
                if (evc.stored != null && evc.storedAmount > 0) l.add(evc.stored, evc.storedAmount);
                return l;
            }

            @Override
            public int capacity() {
                // Reports a fixed capacity of 64 whatever the chamber holds.
                return 64;
            }

            @Override
            public boolean canExtract() {
                // Extraction is refused here, and take() below also always refuses.
                return false;
            }

            @Override
            public boolean canInject() {
                return true;
            }

            @Override
            public boolean accepts(Aspect a) {
                // Simulates inserting one unit of the aspect without changing the chamber. The
                // aspect counts as accepted only when that one unit would be taken.
                return evc.insert(a, 1, true) == 1;
            }

            @Override
            public boolean take(Aspect a, int n) {
                return false; // consumer only
            }

            @Override
            public int add(Aspect a, int n) {
                // Inserts for real and returns what was not taken. For example, if insert takes 4
                // of n = 10, add returns 6.
                return n - evc.insert(a, n, false);
            }
        } : null);

        // Register the providers, the assembler and the vibration chamber as AE2 grid node hosts.
        bus.addListener((RegisterCapabilitiesEvent event) -> {
            // The block entity itself is returned as the grid node host for every side, including
            // a null side.
            event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST,
                    ESSENTIA_PROVIDER_ENTITY.get(), (be, side) -> be);
            event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST,
                    INFUSION_PROVIDER_ENTITY.get(), (be, side) -> be);
            event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST,
                    ARCANE_ASSEMBLER_ENTITY.get(), (be, side) -> be);
            event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST,
                    VIBRATION_CHAMBER_ENTITY.get(), (be, side) -> be);
        });

        // Registers the mod's network payloads when the payload event fires on the mod bus.
        bus.addListener((RegisterPayloadHandlersEvent event) -> {
            // Client and server must register this channel with the same version string "1"; a
            // mismatch stops them connecting.
            PayloadRegistrar r = event.registrar("1");
            // Sent from client to server; handled by ThresholdPayload.handle on the server.
            r.playToServer(ThresholdPayload.TYPE, ThresholdPayload.CODEC, ThresholdPayload::handle);
            r.playToServer(EssentiaTermMenu.ActionPayload.TYPE, EssentiaTermMenu.ActionPayload.CODEC, EssentiaTermMenu.ActionPayload::handle);
            // Sent from server to client; this is the one client-bound payload registered here.
            r.playToClient(EssentiaTermMenu.ListPayload.TYPE, EssentiaTermMenu.ListPayload.CODEC, EssentiaTermMenu.ListPayload::handle);
        });

        // On a dedicated server none of the Client methods are referenced, so its client-only
        // classes are never loaded.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // Each Client method's parameter type picks the event it listens to.
            bus.addListener(Client::clientSetup);
            bus.addListener(Client::screens);
            bus.addListener(Client::itemColors);
            bus.addListener(Client::blockColors);
            bus.addListener(Client::layers);
            bus.addListener(Client::renderers);
            bus.addListener(Client::itemExtensions);
        }
    }

    /**
     * Common setup runs in parallel across mods, so everything here is queued to the main thread
     * with enqueueWork before it touches AE2's upgrade, linkable and hotkey tables.
     */
    private void setup(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            ThEResearch.register();
            AEAspects.register();
            // Both I/O buses register their cards under this one group key, which puts them under
            // one heading in the card tooltips.
            String transport = "thaumicenergistics.group.essentia.transport";
            for (PartItem<? extends EssentiaIOBusPart> bus : List.of(ESSENTIA_IMPORT_BUS.get(), ESSENTIA_EXPORT_BUS.get())) {
                // Per bus the limits become: up to 2 capacity cards, 1 redstone card and 2 speed
                // cards.
                Upgrades.add(AEItems.CAPACITY_CARD, bus, 2, transport);
                Upgrades.add(AEItems.REDSTONE_CARD, bus, 1, transport);
                Upgrades.add(AEItems.SPEED_CARD, bus, 2, transport);
            }
            // The storage bus takes a single inverter card, with no tooltip group.
            Upgrades.add(AEItems.INVERTER_CARD, ESSENTIA_STORAGE_BUS.get(), 1);
            // Registered on the assembler's item, so up to 4 speed cards fit the assembler.
            Upgrades.add(AEItems.SPEED_CARD, ARCANE_ASSEMBLER_ITEM.get(), 4);
            // Wireless terminals take energy cards and can be linked to a network.
            Upgrades.add(AEItems.ENERGY_CARD, WIRELESS_ESSENTIA_TERMINAL.get(), 2);
            // Uses AE2's stock wireless-terminal link handler, so a security or wireless access
            // point can link this terminal to a network.
            GridLinkables.register(WIRELESS_ESSENTIA_TERMINAL.get(), WirelessTerminalItem.LINKABLE_HANDLER);
            Upgrades.add(AEItems.ENERGY_CARD, WIRELESS_ARCANE_TERMINAL.get(), 2);
            // Same as for the essentia terminal: 2 energy cards and the stock link handler.
            GridLinkables.register(WIRELESS_ARCANE_TERMINAL.get(), WirelessTerminalItem.LINKABLE_HANDLER);
            // The wireless terminal hotkey opens a terminal found in the inventory.
            HotkeyActions.register(WIRELESS_ARCANE_TERMINAL.get(), WIRELESS_ARCANE_TERMINAL.get()::openFromInventory, "wireless_terminal");
            // Both terminals share the "wireless_terminal" hotkey id, each trying to open itself
            // from the inventory.
            HotkeyActions.register(WIRELESS_ESSENTIA_TERMINAL.get(), WIRELESS_ESSENTIA_TERMINAL.get()::openFromInventory, "wireless_terminal");
            // Lets a menu opened from a bauble slot be sent to the client and located again there.
            // The locator is written and read with these two methods.
            MenuLocators.register(BaubleLocator.class, BaubleLocator::writeToPacket, BaubleLocator::readFromPacket);
            // Fallback: open the first wireless terminal worn in a bauble slot.
            HotkeyActions.register(player -> {
                // Tries the arcane terminal first, then the essentia terminal; the first one found
                // worn is opened.
                for (WirelessTerminalItem terminal : List.of(WIRELESS_ARCANE_TERMINAL.get(), WIRELESS_ESSENTIA_TERMINAL.get())) {
                    // Searches by the terminal's runtime class, so a subclass item is matched by
                    // its own class.
                    BaubleLocator at = BaubleLocator.find(player, terminal.getClass());
                    // Returns as soon as one terminal is found, so a second worn terminal is never
                    // opened.
                    if (at != null) return terminal.openFromInventory(player, at);
                }
                // Returns false when neither terminal is worn.
                return false;
            }, "wireless_terminal");
            // The magnet card, when available, fits the wireless arcane terminal and gets its hotkey.
            Item magnet = ArcaneMagnet.card();
            // card() returns null when the magnet card is unavailable. In that case no upgrade
            // slot and no magnet hotkey are registered.
            if (magnet != null) {
                Upgrades.add(magnet, WIRELESS_ARCANE_TERMINAL.get(), 1);
                // Registered under the "ae2wtlib_magnet" hotkey id rather than the wireless
                // terminal one.
                HotkeyActions.register(ArcaneMagnet::cycle, "ae2wtlib_magnet");
            }
            // The backpack gets its own link handler from GolemBackpackItem rather than AE2's
            // terminal handler.
            GridLinkables.register(GOLEM_WIFI_BACKPACK.get(), GolemBackpackItem.LINKABLE_HANDLER);
        });
    }

    /** Whether shift is held on the client; always false on a dedicated server. */
    public static boolean clientShiftDown() {
        // The && short-circuits on a server, so Client and the screen class are never touched
        // there.
        return FMLEnvironment.dist == Dist.CLIENT && Client.shift();
    }

    /** Client-only wiring, kept in a nested class so dedicated servers never load the client classes it uses. */
    static final class Client {
        /**
         * Queued to the main thread, so the essentia key renderer is registered outside the
         * parallel setup phase.
         */
        static void clientSetup(FMLClientSetupEvent event) {
            event.enqueueWork(() -> AEKeyRendering.register(EssentiaKeyType.TYPE, EssentiaKey.class, EssentiaKeyRenderer.INSTANCE));
        }

        static void layers(EntityRenderersEvent.AddLayers event) {
            // The cast to Object lets the pattern match compile whatever type getRenderer is
            // declared to return. The layer is added only when the golem's renderer is a
            // LivingEntityRenderer.
            if ((Object) event.getRenderer(Golemancy.ENTITY.get()) instanceof LivingEntityRenderer golem) {
                // The backpack layer is built around the golem renderer it is attached to.
                golem.addLayer(new GolemBackpackLayer<>(golem));
            }
        }

        static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            // The render context is ignored; one gearbox renderer serves both gearbox blocks,
            // since they share GEARBOX_ENTITY.
            event.registerBlockEntityRenderer(GEARBOX_ENTITY.get(), ctx -> new LegacyModels.GearboxRenderer());
            // The assembler's block entity renders through the assembler renderer.
            event.registerBlockEntityRenderer(ARCANE_ASSEMBLER_ENTITY.get(), ctx -> new LegacyModels.AssemblerRenderer());
        }

        static void itemExtensions(RegisterClientExtensionsEvent event) {
            // Gearbox + assembler items render through the legacy model renderer.
            event.registerItem(new IClientItemExtensions() {
                @Override
                public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    // Returns one shared renderer instance for all three items listed below.
                    return LegacyModels.ItemRenderer.INSTANCE;
                }
            }, IRON_GEARBOX_ITEM.get(), THAUMIUM_GEARBOX_ITEM.get(), ARCANE_ASSEMBLER_ITEM.get());
        }

        static boolean shift() {
            // Reads the client's keyboard state through the screen helper, so it is valid only on
            // a physical client.
            return net.minecraft.client.gui.screens.Screen.hasShiftDown();
        }

        /**
         * Pairs each menu type with its screen so that an opened menu shows its screen on the
         * client.
         */
        static void screens(RegisterMenuScreensEvent event) {
            // Each event.register call binds a menu type registered above to its screen
            // constructor.
            event.register(CELL_WORKBENCH_MENU.get(), CellWorkbenchScreen::new);
            event.register(ESSENTIA_TERMINAL_MENU.get(), EssentiaTermScreen::new);
            event.register(IO_BUS_MENU.get(), EssentiaIOBusScreen::new);
            event.register(STORAGE_BUS_MENU.get(), EssentiaStorageBusScreen::new);
            event.register(LEVEL_EMITTER_MENU.get(), EssentiaLevelEmitterScreen::new);
            event.register(KNOWLEDGE_INSCRIBER_MENU.get(), KnowledgeInscriberScreen::new);
            event.register(DISTILLATION_ENCODER_MENU.get(), DistillationEncoderScreen::new);
            event.register(ARCANE_ASSEMBLER_MENU.get(), ArcaneAssemblerScreen::new);
            // The chamber screen is the last of the plain registrations; the arcane terminal ones
            // below go through AE2's helper.
            event.register(VIBRATION_CHAMBER_MENU.get(), VibrationChamberScreen::new);
            // The arcane terminal screen, for both the wired and the wireless menu.
            InitScreens.register(event, ArcaneTermMenu.TYPE, ArcaneTermScreen::new,
                    "/screens/thaumicenergistics/arcane_crafting_terminal.json");
            // Uses the same screen class and style file as the wired terminal, so the two
            // terminals look alike.
            InitScreens.register(event, ArcaneTermMenu.WIRELESS_TYPE, ArcaneTermScreen::new,
                    "/screens/thaumicenergistics/arcane_crafting_terminal.json");
        }

        // Tint layer 1 of the providers with their colour while active, black otherwise.
        static void blockColors(RegisterColorHandlersEvent.Block event) {
            // Returning -1 leaves the layer untinted. That is the result for any layer other than
            // 1, and whenever level or pos is missing, as in item rendering.
            event.register((state, level, pos, tint) -> {
                if (tint != 1 || level == null || pos == null) return -1;
                var be = level.getBlockEntity(pos);
                // ORing in 0xFF000000 makes the colour fully opaque. For example, an active
                // provider whose mediumVariant is 0x3366CC tints 0xFF3366CC, while an inactive
                // one, or a missing entity, gives opaque black.
                return be instanceof ProviderEntity p && p.isActive() ? (0xFF000000 | p.getColor().mediumVariant) : 0xFF000000;
            }, ESSENTIA_PROVIDER.get(), INFUSION_PROVIDER.get());
        }

        /**
         * 0xFFFFFFFF multiplies a layer by white, leaving it unchanged. Only layer 1 is darkened,
         * and opaque alpha is ORed in there as well.
         */
        static void itemColors(RegisterColorHandlersEvent.Item event) {
            // Bus icons: layer 1 gets the transparent colour's dark variant, the rest stays untinted.
            event.register((stack, layer) -> layer == 1 ? 0xFF000000 | AEColor.TRANSPARENT.blackVariant : 0xFFFFFFFF,
                    ESSENTIA_IMPORT_BUS.get(), ESSENTIA_EXPORT_BUS.get(), ESSENTIA_STORAGE_BUS.get());
        }
    }

}
