package dev.dalmetec.thaumicenergistics;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.PlainGrid;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartItem;
import appeng.api.parts.PartHelper;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageCells;
import appeng.api.storage.cells.StorageCell;
import appeng.api.util.AEColor;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.blockentity.networking.WirelessAccessPointBlockEntity;
import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEItems;
import appeng.parts.AEBasePart;
import dev.dalmetec.tc4modern.ArcaneRecipes;
import dev.dalmetec.tc4modern.EnergizedNodeEntity;
import dev.dalmetec.tc4modern.WardedJarEntity;
import dev.dalmetec.thaumicenergistics.me.EssentiaKey;
import dev.dalmetec.thaumicenergistics.me.EssentiaStorageType;
import dev.dalmetec.thaumicenergistics.part.VisInterfacePart;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.fml.HostLauncher;
import thaumcraft.api.aspects.Aspect;

/**
 * Plays the host for the tests: the booted mod, a server level with one player (also the client's
 * player, since one process plays both sides), and a powered grid with a 64k essentia cell mounted.
 */
public class TestWorld {
    public final HostLauncher host = HostLauncher.boot();
    public final ServerLevel level = new ServerLevel();
    public final ServerPlayer player = new ServerPlayer(level);
    public final PlainGrid grid = new PlainGrid();
    public final ItemStack cell = cell(EssentiaStorageType.TYPE_64K);
    public final StorageCell cellInv = StorageCells.getCellInventory(cell, null);

    public TestWorld() {
        level.getServer().getPlayerList().placeNewPlayer(player);
        Minecraft.getInstance().player = player;
        grid.setPowerCapacity(1_000_000);
        grid.getEnergyService().injectPower(1_000_000, Actionable.MODULATE);
        grid.getStorageService().addGlobalStorageProvider(mounts -> mounts.mount(cellInv, 0));
    }

    public static Item item(String id) { return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)); }

    public static Block block(String id) { return BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id)); }

    public static ItemStack cell(EssentiaStorageType type) { return new ItemStack(ThaumicEnergistics.CELLS.get(type).get()); }

    public static ArcaneRecipes.Entry arcane(String key) {
        return ArcaneRecipes.entries().stream().filter(e -> e.key().equals(key)).findFirst().orElseThrow();
    }

    /** The recipe's 3x3 grid: one of the first choice of each ingredient. */
    public static List<ItemStack> grid(ArcaneRecipes.Entry recipe) {
        var grid = new ArrayList<ItemStack>();
        for (var ing : recipe.ingredients()) grid.add(ing.isEmpty() ? ItemStack.EMPTY : ing.getItems()[0].copyWithCount(1));
        return grid;
    }

    public MEStorage network() { return grid.getStorageService().getInventory(); }

    public long stored(Aspect aspect) { return grid.getStorageService().getCachedInventory().get(EssentiaKey.of(aspect)); }

    public void put(Aspect aspect, long amount) { network().insert(EssentiaKey.of(aspect), amount, Actionable.MODULATE, null); }

    /** Mounts a cell of {@code cell} (an AE2 item or fluid cell) on the grid, at priority 1. */
    public StorageCell mount(ItemLike cell) {
        StorageCell inv = StorageCells.getCellInventory(new ItemStack(cell), null);
        grid.getStorageService().addGlobalStorageProvider(m -> m.mount(inv, 1));
        return inv;
    }

    /** Places a part on a cable bus at {@code pos} and puts its node on the grid. */
    public <T extends IPart> T part(IPartItem<T> item, BlockPos pos, Direction side) {
        T part = PartHelper.setPart(level, pos, side, player, item);
        grid.join(((AEBasePart) part).getMainNode());
        return part;
    }

    /** Sets the block at {@code pos} and returns its block entity. */
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T place(Block block, BlockPos pos) {
        level.setBlock(pos, block.defaultBlockState(), 3);
        return (T) level.getBlockEntity(pos);
    }

    /** Saves the block entity at {@code pos} and puts a fresh one, loaded from that save, in its place. */
    @SuppressWarnings("unchecked")
    public <T> T reload(BlockPos pos) {
        var old = level.getBlockEntity(pos);
        var be = ((EntityBlock) old.getBlockState().getBlock()).newBlockEntity(pos, old.getBlockState());
        be.loadWithComponents(old.saveWithoutMetadata(level.registryAccess()), level.registryAccess());
        level.setBlockEntity(be);
        return (T) be;
    }

    /** An AE2 cable at {@code pos}, off the grid, painted {@code colour}. */
    public void cable(BlockPos pos, AEColor colour) {
        PartHelper.setPart(level, pos, null, player, AEItems.FLUIX_GLASS_CABLE.get());
        ((CableBusBlockEntity) level.getBlockEntity(pos)).recolourBlock(null, colour, player);
    }

    /** A warded (or void) jar at {@code pos} holding {@code amount} of {@code aspect}. */
    public WardedJarEntity jar(BlockPos pos, boolean voidJar, Aspect aspect, int amount) {
        WardedJarEntity jar = place(block(voidJar ? "tc4modern:void_jar" : "tc4modern:warded_jar"), pos);
        jar.state.aspect = aspect;
        jar.state.amount = amount;
        return jar;
    }

    /** A wireless access point at {@code pos} on the grid. */
    public void accessPoint(BlockPos pos) {
        grid.join(((WirelessAccessPointBlockEntity) place(AEBlocks.WIRELESS_ACCESS_POINT, pos)).getMainNode());
    }

    /** An energized node at {@code pos} offering {@code each} of every primal. */
    public EnergizedNodeEntity visNode(BlockPos pos, int each) {
        EnergizedNodeEntity node = place(block("tc4modern:energized_node"), pos);
        for (var a : Aspect.getPrimalAspects()) node.auraBase.add(a, each);
        node.energy.setup(node.auraBase, node.nodeType, node.modifier, new Random(0));
        return node;
    }

    /** A vis interface at {@code pos} on the grid, a vis relay on it facing up, and a node above offering {@code each}. */
    public VisInterfacePart visSource(BlockPos pos, int each) {
        var vi = part(ThaumicEnergistics.VIS_INTERFACE.get(), pos, Direction.UP);
        level.setBlock(pos.above(), block("tc4modern:vis_relay").defaultBlockState().setValue(BlockStateProperties.FACING, Direction.UP), 3);
        visNode(pos.above(3), each);
        return vi;
    }

    /** A pattern provider on the grid offering one pattern that makes {@code aspect}, as AE2's would. */
    public void craftable(Aspect aspect) {
        IPatternDetails details = PatternDetailsHelper.decodePattern(PatternDetailsHelper.encodeProcessingPattern(
                List.of(new GenericStack(AEItemKey.of(Items.DIRT), 1)), List.of(new GenericStack(EssentiaKey.of(aspect), 1))), level);
        IManagedGridNode node = GridHelper.createManagedNode(this, (IGridNodeListener<Object>) (o, n) -> {})
                .addService(ICraftingProvider.class, new ICraftingProvider() {
                    public List<IPatternDetails> getAvailablePatterns() { return List.of(details); }
                    public boolean pushPattern(IPatternDetails p, KeyCounter[] in) { return false; }
                    public boolean isBusy() { return false; }
                });
        node.create(level, null);
        grid.join(node);
    }

    /** Right-clicks the block at {@code pos} on {@code side} with an empty hand; returns the open menu. */
    @SuppressWarnings("unchecked")
    public <M extends AbstractContainerMenu> M open(BlockPos pos, Direction side) {
        level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(pos.getCenter(), side, pos, false));
        return (M) player.containerMenu;
    }

    /** Right-clicks the block at {@code pos} on {@code side} with {@code held} in the main hand. */
    public void useOn(ItemStack held, BlockPos pos, Direction side, boolean sneak) {
        player.setShiftKeyDown(sneak);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        level.getBlockState(pos).useItemOn(held, level, player, InteractionHand.MAIN_HAND, new BlockHitResult(pos.getCenter(), side, pos, false));
        player.setShiftKeyDown(false);
    }

    /** The client's copy of {@code menu}, built by its type from what the server wrote on opening it. */
    @SuppressWarnings("unchecked")
    public <M extends AbstractContainerMenu> M client(M menu) {
        return (M) menu.getType().create(menu.containerId, player.getInventory(), player.lastMenuData());
    }

    /** The screen the mod registered for the menu's type, built on {@code menu} and shown. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <S extends Screen> S screen(AbstractContainerMenu menu) {
        var screen = (S) ((MenuScreens.ScreenConstructor) host.screens.screens.get(menu.getType()))
                .create(menu, player.getInventory(), Component.empty());
        Minecraft.getInstance().setScreen(screen);
        return screen;
    }

    public List<String> tooltip(ItemStack stack) {
        var lines = new ArrayList<Component>();
        stack.getItem().appendHoverText(stack, Item.TooltipContext.of(level), lines, TooltipFlag.NORMAL);
        return lines.stream().map(Component::getString).toList();
    }

    /** {@code n} game ticks: the level's clock and the grid's tickers. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) { level.tickTime(); grid.tick(); }
    }

    /** {@code n} game ticks, each also running the block entity's own server ticker. */
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> void tick(T be, int n) {
        var state = be.getBlockState();
        var ticker = ((EntityBlock) state.getBlock()).getTicker(level, state, (BlockEntityType<T>) be.getType());
        for (int i = 0; i < n; i++) { tick(1); ticker.tick(level, be.getBlockPos(), state, be); }
    }
}
