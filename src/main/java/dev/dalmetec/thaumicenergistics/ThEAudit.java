/*
 * Runs a scripted, opt-in audit on the client tick, using the integrated server for every world
 * change. Ticks are counted only once a player and level exist, and each step keys on one exact
 * tick. Tick 40 queues a server task that clears the site, runs the cell, research and aspect
 * checks, builds the network and sets up the player. Tick 120 checks the network, opens the
 * terminal menu and runs the workbench and container checks. Later client ticks take screenshots,
 * open book and workbench screens and read the 64k tooltip. The steps share ticks, failure and
 * aspectTable, and tick 250 ends the run by rethrowing any stored failure.
 */
package dev.dalmetec.thaumicenergistics;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.parts.IPartItem;
import appeng.api.parts.PartHelper;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKeyTypes;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageCells;
import appeng.api.storage.cells.CellState;
import appeng.blockentity.storage.DriveBlockEntity;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuLocators;
import appeng.menu.me.common.MEStorageMenu;

import com.mojang.blaze3d.platform.NativeImage;

import dev.dalmetec.tc4modern.ArcaneRecipes;
import dev.dalmetec.tc4modern.EssentiaItems;
import dev.dalmetec.tc4modern.RecipeAspects;
import dev.dalmetec.tc4modern.ThaumonomiconMenu;
import dev.dalmetec.tc4modern.ThaumonomiconScreen;
import dev.dalmetec.thaumicenergistics.block.CellWorkbenchEntity;
import dev.dalmetec.thaumicenergistics.block.CellWorkbenchMenu;
import dev.dalmetec.thaumicenergistics.client.CellWorkbenchScreen;
import dev.dalmetec.thaumicenergistics.me.EssentiaCellInventory;
import dev.dalmetec.thaumicenergistics.me.EssentiaContainerItemStrategy;
import dev.dalmetec.thaumicenergistics.me.EssentiaKey;
import dev.dalmetec.thaumicenergistics.me.EssentiaKeyType;
import dev.dalmetec.thaumicenergistics.me.EssentiaStorageType;
import dev.dalmetec.thaumicenergistics.part.EssentiaTerminalPart;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.research.ResearchCategories;

/**
 * Opt-in (-Dthaumicenergistics.audit=true) audit suite running against the
 * integrated server: the essentia cell inventory (values, partitions, creative
 * mode), the research entries and TC4 Modern's arcane recipes, the AE2 aspect
 * sweep (every ae2 item must carry tags), the part placing and the ME storage
 * menu, the essentia container strategies, the 64k cell tooltip, and
 * screenshots of the terminal, the research tab and pages and the cell
 * workbench GUI.
 */
@EventBusSubscriber(modid = "thaumicenergistics", value = Dist.CLIENT)
public final class ThEAudit {

    /**
     * Fixed site for the audit; the tick-40 task clears blocks within six blocks of it and removes
     * non-player entities within twelve.
     */
    static final BlockPos BASE = new BlockPos(600, 121, -90);

    /**
     * Counts client ticks after the world is loaded; since each step tests for one exact value,
     * each step runs once.
     */
    static int ticks;
    /**
     * Set true on the server thread when the tick-40 setup completes; volatile because another
     * thread writes it.
     */
    static volatile boolean built;

    /**
     * A failed check, kept because the server's task loop only logs what a server task throws;
     * each suite rethrows it on the client before it reports all-pass.
     */
    static volatile IllegalStateException failure;

    /**
     * A failing check throws; on the client thread that aborts the run. Each passing check prints
     * a line with the THE_AUDIT prefix.
     */
    static void check(boolean ok, String what) {
        // The assignment inside the throw stores the failure before throwing, so a failure inside
        // a server task is still seen at tick 250; a later failure replaces an earlier one.
        if (!ok) throw failure = new IllegalStateException("THE_AUDIT FAIL " + what);
        System.out.println("THE_AUDIT PASS " + what);
    }

    /**
     * Looks up the registered cell item for the storage type and returns a fresh one-count stack,
     * so separate checks never share contents.
     */
    static ItemStack cell(EssentiaStorageType type) {
        return new ItemStack(ThaumicEnergistics.CELLS.get(type).get());
    }

    static EssentiaKey key(Aspect aspect) {
        return EssentiaKey.of(aspect);
    }

    /**
     * Captures the main render target and writes it to the audit directory under the working
     * directory; try-with-resources frees the native image, and an I/O error becomes unchecked and
     * aborts the calling tick.
     */
    static void shot(Minecraft mc, String name) {
        try {
            Path dir = Path.of("audit");
            Files.createDirectories(dir);
            try (NativeImage image = Screenshot.takeScreenshot(mc.getMainRenderTarget())) {
                image.writeToFile(dir.resolve(name));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- cell inventory, no world needed ----

    static void cells() {
        // Resolving the key type by its id must return the same instance the addon registered, or
        // AE2 would not route essentia keys to it.
        check(AEKeyTypes.get(ThaumicEnergistics.id("essentia")) == EssentiaKeyType.TYPE,
                "essentia key type registered with AE2");
        var src = IActionSource.empty();

        // 1k cell: 2 essentia per byte, 12 types
        ItemStack one = cell(EssentiaStorageType.TYPE_1K);
        // The null second argument passes no save provider to AE2's cell lookup, so no host is
        // told about changes.
        var inv = (EssentiaCellInventory) StorageCells.getCellInventory(one, null);
        check(inv != null && inv.getTotalBytes() == 1024 && inv.getTotalTypes() == 12, "1k cell: 1024 bytes, 12 types");
        // 1024 bytes at 2 essentia per byte gives 2048, so offering 3000 returns 2048; SIMULATE
        // must leave used bytes at 0.
        check(inv.insert(key(Aspect.ORDER), 3000, Actionable.SIMULATE, src) == 2048 && inv.getUsedBytes() == 0,
                "simulate fills to 2048 essentia without storing");
        // MODULATE stores the same 2048, which uses 2048 / 2 = 1024 bytes, all of the cell, hence
        // FULL.
        check(inv.insert(key(Aspect.ORDER), 3000, Actionable.MODULATE, src) == 2048 && inv.getUsedBytes() == 1024
                && inv.getStatus() == CellState.FULL, "1k cell holds exactly 2048 ordo and reports full");
        // the inventory is persisted in the item, not cached
        var reread = (EssentiaCellInventory) StorageCells.getCellInventory(one, null);
        var available = new KeyCounter();
        reread.getAvailableStacks(available);
        check(available.get(key(Aspect.ORDER)) == 2048, "cell contents persist in the item");
        // Removing 47 leaves an odd amount, and the last single essentia still occupies a whole
        // byte, so bytes round up.
        check(reread.extract(key(Aspect.ORDER), 47, Actionable.MODULATE, src) == 47 && reread.getUsedBytes() == 1001,
                "extract 47 leaves 2001 essentia = ceil(2001/2) = 1001 bytes");

        // 64k cell: 12 types, 65536 bytes
        ItemStack big = cell(EssentiaStorageType.TYPE_64K);
        var bigInv = (EssentiaCellInventory) StorageCells.getCellInventory(big, null);
        // Every aspect is offered 10; only those accepted in full are counted, so with a 12-type
        // limit the count stops at 12 whatever order the aspect map iterates in.
        int accepted = 0;
        for (Aspect aspect : Aspect.aspects.values()) {
            if (bigInv.insert(key(aspect), 10, Actionable.MODULATE, src) == 10) accepted++;
        }
        check(accepted == 12 && bigInv.getUsedTypes() == 12 && bigInv.getStatus() == CellState.TYPES_FULL,
                "64k cell accepts exactly 12 aspects, status types-full");
        // The 16k total is read from a separate new cell, not from any stack used above.
        check(bigInv.getTotalBytes() == 65536
                        && ((EssentiaCellInventory) StorageCells.getCellInventory(cell(EssentiaStorageType.TYPE_16K), null)).getTotalBytes() == 16384,
                "64k = 65536 bytes, 16k = 16384 bytes");

        // partitioning
        ItemStack part = cell(EssentiaStorageType.TYPE_4K);
        var partInv = (EssentiaCellInventory) StorageCells.getCellInventory(part, null);
        // With the partition set to ignis, an ordo insert must return 0 while ignis is accepted.
        partInv.setPartition(List.of(Aspect.FIRE));
        check(partInv.insert(key(Aspect.ORDER), 5, Actionable.MODULATE, src) == 0
                && partInv.insert(key(Aspect.FIRE), 5, Actionable.MODULATE, src) == 5, "partitioned cell takes only its aspects");

        // creative cell
        ItemStack creative = cell(EssentiaStorageType.CREATIVE);
        var cInv = (EssentiaCellInventory) StorageCells.getCellInventory(creative, null);
        cInv.setPartition(List.of(Aspect.AIR, Aspect.MAGIC));
        // The inventory is read again from the stack so the checks see the partition as stored in
        // the item, not the earlier instance.
        cInv = (EssentiaCellInventory) StorageCells.getCellInventory(creative, null);
        var cc = new KeyCounter();
        cInv.getAvailableStacks(cc);
        // The creative cell reports 2,000,000,000 of each partitioned aspect and gives any extract
        // of them in full, but an aspect outside its partition, such as ignis, yields 0.
        check(cc.get(key(Aspect.AIR)) == 2_000_000_000 && cInv.extract(key(Aspect.MAGIC), 999, Actionable.MODULATE, src) == 999
                && cInv.extract(key(Aspect.FIRE), 1, Actionable.MODULATE, src) == 0, "creative cell: 2e9 of each partitioned aspect, infinite extract");
        check(cInv.insert(key(Aspect.AIR), 10, Actionable.MODULATE, src) == 0, "creative cell accepts nothing");
        // Item keys must be refused by both the creative cell and the 1k inventory from the start
        // of this method.
        check(cInv.insert(AEItemKey.of(Items.DIRT), 1, Actionable.MODULATE, src) == 0
                && inv.insert(AEItemKey.of(Items.DIRT), 1, Actionable.SIMULATE, src) == 0, "essentia cells refuse items");
    }

    // ---- research, recipes through TC4 Modern's own engine ----

    static void research() {
        // Each of the four research keys must resolve and belong to this addon's category.
        for (String key : List.of(ThEResearch.BASIC, ThEResearch.CORES, ThEResearch.STORAGE, ThEResearch.ESSTERM)) {
            check(ResearchCategories.getResearch(key) != null
                    && ResearchCategories.getResearch(key).category.equals("thaumicenergistics"), "research " + key + " in tab");
        }
        // TESTORAGE at its original position
        var storage = ResearchCategories.getResearch(ThEResearch.STORAGE);
        check(storage.displayColumn == 0 && storage.displayRow == 2 && storage.getComplexity() == 2
                && storage.tags.getAmount(Aspect.VOID) == 5, "TESTORAGE original position, complexity and aspects");
        // pseudo nodes are linked to their research via siblings
        check(ResearchCategories.getResearch("thaumicenergistics.Pseudo.DISTILESSENTIA") != null
                && Arrays.asList(ResearchCategories.getResearch("DISTILESSENTIA").siblings)
                .contains("thaumicenergistics.Pseudo.DISTILESSENTIA"), "pseudo DISTILESSENTIA linked as sibling");

        // The string is read row by row into nine slots: E Q blank / Q P Q / blank Q E, with
        // spaces becoming empty stacks through the default branch.
        var grid = new ArrayList<ItemStack>();
        for (char ch : "EQ QPQ QE".toCharArray()) {
            grid.add(switch (ch) {
                case 'Q' -> new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("ae2:charged_certus_quartz_crystal")));
                case 'P' -> new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("ae2:logic_processor")));
                case 'E' -> new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("tc4modern:wisp_essence")));
                default -> ItemStack.EMPTY;
            });
        }
        // The set lists the research the finder treats as known; the same grid with an empty set
        // must find nothing.
        var found = ArcaneRecipes.find(grid, Set.of(ThEResearch.STORAGE));
        check(found != null && found.output().is(ThaumicEnergistics.COMPONENTS.get(EssentiaStorageType.TYPE_1K).get())
                && found.cost().getAmount(Aspect.FIRE) == 3, "1k component arcane recipe with charged certus (quartz group), fire 3 order 1");
        check(ArcaneRecipes.find(grid, Set.of()) == null, "component recipe locked behind TESTORAGE");
    }

    // ---- aspects for every ae2 item, exported as a table ----

    static final List<String> aspectTable = new ArrayList<>();

    static void aspects(Level level) {
        int total = 0;
        int empty = 0;
        // Walks every registered item and keeps only the ae2 namespace; any item whose derived
        // aspects are empty counts against the check at the end.
        for (var item : BuiltInRegistries.ITEM) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            if (!id.getNamespace().equals("ae2")) continue;
            total++;
            var tags = RecipeAspects.get(new ItemStack(item), level);
            if (tags.isEmpty()) empty++;
            aspectTable.add(id.getPath() + "\t" + tags);
        }
        try {
            Files.createDirectories(Path.of("audit"));
            // Files.write replaces any earlier table.
            Files.write(Path.of("audit", "ae2-aspects.tsv"), aspectTable);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Both a minimum item count and zero empty entries are required, so a namespace that
        // resolves few items cannot pass by accident.
        check(total > 250 && empty == 0, "every AE2 item has aspects (" + total + " items)");
        check(RecipeAspects.get(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("ae2:certus_quartz_crystal"))), level)
                .equals(Map.of("vitreus", 2)), "certus quartz = vitreus 2 (original base)");
        var fluix = RecipeAspects.get(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("ae2:fluix_crystal"))), level);
        check(fluix.get("vitreus") == 2 && fluix.get("potentia") == 6, "fluix crystal = vitreus 2 potentia 6");
        var logic = RecipeAspects.get(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("ae2:logic_processor"))), level);
        // The logic processor needs at least 3 cognitio and no more than 6 distinct aspects.
        check(logic.getOrDefault("cognitio", 0) >= 3 && logic.size() <= 6, "logic processor derived from its inscriber recipe with the original mind bonus " + logic);
        var cell = RecipeAspects.get(cell(EssentiaStorageType.TYPE_1K), level);
        check(cell.getOrDefault("auram", 0) >= 5 && cell.getOrDefault("praecantatio", 0) >= 3,
                "essentia cell = 1k item cell tags + magic 3 + aura 5 " + cell);
    }

    // ---- the world, the network, the menu ----

    @SubscribeEvent
    static void tick(ClientTickEvent.Post event) {
        // Runs only when the audit property is on and no stage2 to stage6 property is set, so
        // later stages can reuse the same launch without this schedule.
        if (!Boolean.getBoolean("thaumicenergistics.audit")
                || Boolean.getBoolean("thaumicenergistics.stage2")
                || Boolean.getBoolean("thaumicenergistics.stage3")
                || Boolean.getBoolean("thaumicenergistics.stage4")
                || Boolean.getBoolean("thaumicenergistics.stage5")
                || Boolean.getBoolean("thaumicenergistics.stage6")) return;
        var mc = Minecraft.getInstance();
        // Nothing advances until the player and level exist, so tick 40 is counted from world
        // load.
        if (mc.player == null || mc.level == null) return;
        ticks++;
        // The integrated server; server.execute queues each lambda onto the server thread, where
        // all world edits here happen.
        var server = mc.getSingleplayerServer();
        // The UUID is captured so each server task can look up the matching ServerPlayer on its
        // own thread.
        UUID id = mc.player.getUUID();

        if (ticks == 40) {
            server.execute(() -> {
                ServerPlayer p = server.getPlayerList().getPlayer(id);
                ServerLevel l = p.serverLevel();
                // Removes every entity except players from the box grown by 12 around BASE.
                l.getEntitiesOfClass(Entity.class, new AABB(BASE).inflate(12),
                        e -> !(e instanceof Player)).forEach(Entity::discard);
                // This clears a 13×13 area, 6 blocks high, with a stone floor one block below
                // BASE. UPDATE_ALL both updates neighbours and sends the change to clients.
                for (int x = -6; x <= 6; x++) for (int z = -6; z <= 6; z++) for (int y = -1; y < 6; y++) {
                    l.setBlock(BASE.offset(x, y, z), (y == -1 ? Blocks.STONE : Blocks.AIR).defaultBlockState(), Block.UPDATE_ALL);
                }
                // 6000 is noon in game ticks, giving even daylight for the screenshots.
                l.setDayTime(6000);

                // These run on the server thread; a failing check throws out of this task, which
                // skips the network build and player setup below.
                cells();
                research();
                aspects(l);

                // network: creative energy cell (infinite power), a drive and a
                // cable carrying this addon's terminal part
                l.setBlock(BASE, BuiltInRegistries.BLOCK.get(ResourceLocation.parse("ae2:creative_energy_cell")).defaultBlockState(), Block.UPDATE_ALL);
                l.setBlock(BASE.east(), BuiltInRegistries.BLOCK.get(ResourceLocation.parse("ae2:drive")).defaultBlockState(), Block.UPDATE_ALL);
                var cablePos = BASE.east(2);
                // A null side places the cable core first, so the terminal placed next has a cable
                // to attach to on its north face.
                PartHelper.setPart(l, cablePos, null, p, (IPartItem<?>) BuiltInRegistries.ITEM.get(ResourceLocation.parse("ae2:fluix_glass_cable")));
                var terminal = PartHelper.setPart(l, cablePos, Direction.NORTH, p, ThaumicEnergistics.ESSENTIA_TERMINAL.get());
                check(terminal instanceof EssentiaTerminalPart, "essentia terminal part placed on cable");

                DriveBlockEntity drive = (DriveBlockEntity) l.getBlockEntity(BASE.east());
                // The amounts 640, 128 and 75 are the exact values the network check at tick 120
                // expects to see.
                ItemStack filled = cell(EssentiaStorageType.TYPE_4K);
                var fi = (EssentiaCellInventory) StorageCells.getCellInventory(filled, null);
                fi.insert(key(Aspect.AIR), 640, Actionable.MODULATE, IActionSource.empty());
                fi.insert(key(Aspect.FIRE), 128, Actionable.MODULATE, IActionSource.empty());
                fi.insert(key(Aspect.MAGIC), 75, Actionable.MODULATE, IActionSource.empty());
                // Slot 0 gets the filled 4k cell and slot 1 an empty 1k cell, giving the network
                // room to accept the ordo inserted later.
                drive.getInternalInventory().setItemDirect(0, filled);
                drive.getInternalInventory().setItemDirect(1, cell(EssentiaStorageType.TYPE_1K));

                // stand in front of the terminal for the screenshots
                p.connection.teleport(cablePos.getX() + 0.5, cablePos.getY(), cablePos.getZ() - 2.2, 0, 15);
                // creative mode, cleared inventory, one small cell and the filled 64k cell
                p.setGameMode(GameType.CREATIVE);
                p.getInventory().clearContent();
                p.getInventory().setItem(0, cell(EssentiaStorageType.TYPE_1K));
                // Slot 1 holds the prepared 64k cell whose tooltip is read at tick 240.
                p.getInventory().setItem(1, big64());
                built = true;
            });
        }

        // Eighty ticks after setup, by when the checks expect the network to have formed and be
        // powered.
        if (ticks == 120) {
            server.execute(() -> {
                ServerPlayer p = server.getPlayerList().getPlayer(id);
                var l = p.serverLevel();
                var terminal = (EssentiaTerminalPart) PartHelper.getPart(l, BASE.east(2), Direction.NORTH);
                // The grid is null when the terminal's node is not connected, which the check
                // below treats as a failure.
                var grid = terminal.getMainNode().getGrid();
                check(grid != null && terminal.isActive(), "terminal powered and on the network");
                MEStorage storage = grid.getStorageService().getInventory();
                var seen = new KeyCounter();
                storage.getAvailableStacks(seen);
                check(seen.get(key(Aspect.AIR)) == 640 && seen.get(key(Aspect.FIRE)) == 128 && seen.get(key(Aspect.MAGIC)) == 75,
                        "network sees the essentia in the drive cell");
                // insert ordo, extract aer, through the network
                check(storage.insert(key(Aspect.ORDER), 300, Actionable.MODULATE, IActionSource.empty()) == 300
                                && storage.extract(key(Aspect.AIR), 40, Actionable.MODULATE, IActionSource.empty()) == 40,
                        "network inserts ordo and extracts aer through the cells");
                // Opens the storage menu on the server with a locator tied to the part; the
                // client's menu is checked at tick 160.
                MenuOpener.open(MEStorageMenu.TYPE, p, MenuLocators.forPart(terminal));
                // the workbench and the phial/jar strategies
                workbenchAndContainers(p, l);
            });
        }

        if (ticks == 160) {
            check(mc.player.containerMenu instanceof MEStorageMenu, "essentia terminal opens the ME storage menu");
            shot(mc, "essentia-terminal.png");
        }

        if (ticks == 170) {
            // Closing the menu lets tick 180 capture the terminal in the world.
            mc.player.closeContainer();
        }

        if (ticks == 180) {
            shot(mc, "terminal-on-cable.png");
        }

        // research: open the Thaumonomicon on the new tab
        if (ticks == 190) {
            var inv = mc.player.getInventory();
            // The book screen is built on the client with menu id 0 and the player's inventory,
            // then driven through reflection.
            var book = new ThaumonomiconScreen(new ThaumonomiconMenu(0, inv), inv, Component.empty());
            mc.setScreen(book);
            invoke(book, "auditBrowser", "thaumicenergistics", 0, 0);
        }
        if (ticks == 200) shot(mc, "research-tab.png");

        // Reflectively opens the same research twice, with arguments 2 and then 4, each followed
        // by a screenshot.
        if (ticks == 205) invoke(mc.screen, "auditOpen", ResearchCategories.getResearch(ThEResearch.STORAGE), 2);
        if (ticks == 215) shot(mc, "research-storage-recipes.png");
        if (ticks == 220) invoke(mc.screen, "auditOpen", ResearchCategories.getResearch(ThEResearch.STORAGE), 4);
        if (ticks == 230) {
            shot(mc, "research-storage-cells.png");
            mc.setScreen(null);
        }

        // open the essentia cell workbench screen from the server
        if (ticks == 235) server.execute(() -> {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            var wb = (CellWorkbenchEntity) p.serverLevel().getBlockEntity(WORKBENCH);
            p.openMenu(new SimpleMenuProvider((cid, inv, pl) -> new CellWorkbenchMenu(cid, inv, wb),
                    Component.translatable("thaumicenergistics.gui.essentia.cell.workbench.title")),
                    buf -> buf.writeBlockPos(WORKBENCH));
        });
        // Three ticks after the server opened the menu, the client screen must be the workbench
        // screen.
        if (ticks == 238) check(mc.screen instanceof CellWorkbenchScreen, "essentia cell workbench GUI opens");
        if (ticks == 239) shot(mc, "cell-workbench.png");

        if (ticks == 240) {
            mc.setScreen(null);
            var lines = new ArrayList<Component>();
            // Slot 1 is the 64k cell from big64: 900 aqua plus 33 terra is 933 essentia, and 933 /
            // 2 rounded up is 467 bytes, in 2 of 12 types.
            ItemStack stack = mc.player.getInventory().getItem(1);
            // Calls the item's tooltip method directly, with a context built from the client
            // level, so no hover screen is needed.
            stack.getItem().appendHoverText(stack, Item.TooltipContext.of(mc.level), lines, TooltipFlag.NORMAL);
            System.out.println("THE_AUDIT tooltip " + lines.stream().map(Component::getString).toList());
            check(lines.size() >= 3 && lines.get(0).getString().contains("467") && lines.get(0).getString().contains("65536")
                            && lines.get(1).getString().contains("2") && lines.get(1).getString().contains("12"),
                    "64k cell tooltip: 467 of 65536 bytes, 2 of 12 types");
        }
        if (ticks == 250) {
            // Server-task failures do not reach this thread on their own, so the stored one is
            // rethrown here; otherwise the run reports success and stops the client.
            if (failure != null) throw failure;
            System.out.println("THE_AUDIT ALL PASS");
            mc.stop();
        }
    }

    /**
     * Two blocks west of BASE, inside the cleared area and on the opposite side from the drive and
     * cable.
     */
    static final BlockPos WORKBENCH = BASE.west(2);

    static ItemStack phial(Aspect aspect) {
        // A phial of the aspect holding 8, the unit the container checks below also expect.
        return EssentiaItems.phialOf(aspect, 8);
    }

    static void workbenchAndContainers(ServerPlayer p, ServerLevel l) {
        l.setBlock(WORKBENCH, ThaumicEnergistics.CELL_WORKBENCH.get().defaultBlockState(), Block.UPDATE_ALL);
        var entity = (CellWorkbenchEntity) l.getBlockEntity(WORKBENCH);
        entity.inventory.setItem(0, cell(EssentiaStorageType.TYPE_1K));
        // Built directly with id 0 rather than opened, so button clicks run the workbench logic on
        // the server without a client screen.
        var menu = new CellWorkbenchMenu(0, p.getInventory(), entity);
        // a phial stamps its aspect on the clicked widget, an empty hand clears it
        menu.setCarried(phial(Aspect.FIRE));
        menu.clickMenuButton(p, 0);
        check(entity.partition().equals(List.of(Aspect.FIRE)), "workbench: clicking an empty widget with an ignis phial partitions ignis");
        menu.setCarried(phial(Aspect.AIR));
        menu.clickMenuButton(p, 0);
        check(entity.partition().equals(List.of(Aspect.AIR)), "workbench: clicking a used widget with another aspect replaces it");
        menu.setCarried(phial(Aspect.WATER));
        // Trace: ignis at widget 0 gives [ignis]; aer there gives [aer]; aqua at widget 5 adds a
        // second entry, [aer, aqua]; an empty hand on widget 0 removes aer, leaving [aqua].
        menu.clickMenuButton(p, 5);
        menu.setCarried(ItemStack.EMPTY);
        menu.clickMenuButton(p, 0);
        check(entity.partition().equals(List.of(Aspect.WATER)), "workbench: empty hand removes the clicked aspect");
        // Button 101 clears the partition and button 100 copies the cell's current contents into
        // it.
        menu.clickMenuButton(p, 101);
        check(entity.partition().isEmpty(), "workbench: clear button");
        // partition to current contents
        var filled = cell(EssentiaStorageType.TYPE_1K);
        var fi = (EssentiaCellInventory) StorageCells.getCellInventory(filled, null);
        fi.insert(key(Aspect.EARTH), 10, Actionable.MODULATE, IActionSource.empty());
        fi.insert(key(Aspect.ORDER), 4, Actionable.MODULATE, IActionSource.empty());
        entity.inventory.setItem(0, filled);
        menu.clickMenuButton(p, 100);
        check(entity.partition().equals(List.of(Aspect.EARTH, Aspect.ORDER)), "workbench: partition to current contents");
        menu.setCarried(ItemStack.EMPTY);
        entity.inventory.setItem(0, ItemStack.EMPTY);

        // leave a cell partitioned to ten aspects in the workbench
        var shown = cell(EssentiaStorageType.TYPE_4K);
        var si = (EssentiaCellInventory) StorageCells.getCellInventory(shown, null);
        si.setPartition(List.of(Aspect.AIR, Aspect.FIRE, Aspect.WATER, Aspect.EARTH, Aspect.ORDER,
                Aspect.ENTROPY, Aspect.MAGIC, Aspect.MIND, Aspect.CRYSTAL, Aspect.ENERGY));
        entity.inventory.setItem(0, shown);

        // empty phial: takes exactly 8 essentia
        var ps = EssentiaContainerItemStrategy.INSTANCE;
        p.getInventory().setItem(5, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("tc4modern:phial"))));
        var ctx = ps.findPlayerSlotContext(p, 5);
        // An offer of 7 is refused because the phial takes only a full 8; an offer of 20 fills it
        // with exactly 8.
        check(ctx != null && ps.insert(ctx, key(Aspect.ORDER), 7, Actionable.SIMULATE) == 0
                        && ps.insert(ctx, key(Aspect.ORDER), 20, Actionable.MODULATE) == 8,
                "empty phial fills with exactly 8 essentia");
        // the filled phial may land in any slot of the player inventory
        int phialSlot = -1;
        // Scans the 36 main inventory slots; the last slot holding an essentia_phial wins.
        for (int i = 0; i < 36; i++) {
            var st = p.getInventory().getItem(i);
            if (BuiltInRegistries.ITEM.getKey(st.getItem()).getPath().equals("essentia_phial")) phialSlot = i;
        }
        check(phialSlot >= 0 && ps.getContainedStack(p.getInventory().getItem(phialSlot)).amount() == 8,
                "filled ordo phial returned to inventory");
        // empty that exact phial again: only its own aspect, all 8
        var pctx = ps.findPlayerSlotContext(p, phialSlot);
        // The phial holds ordo, so an ignis extract gives 0 while ordo empties all 8.
        check(ps.extract(pctx, key(Aspect.FIRE), 8, Actionable.SIMULATE) == 0
                && ps.extract(pctx, key(Aspect.ORDER), 8, Actionable.MODULATE) == 8, "phial empties all 8 of its own aspect only");

        // warded jar: holds 64
        p.getInventory().setItem(6, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("tc4modern:warded_jar"))));
        var jctx = ps.findPlayerSlotContext(p, 6);
        // 100 aer offered, only 64 accepted, the jar's capacity.
        check(ps.insert(jctx, key(Aspect.AIR), 100, Actionable.MODULATE) == 64, "jar fills to 64");
        int jarSlot = -1;
        for (int i = 0; i < 36; i++) {
            var st = p.getInventory().getItem(i);
            // getContainedStack can return null for stacks that hold no essentia, hence the null
            // test before reading the amount.
            var c = ps.getContainedStack(st);
            if (c != null && c.amount() == 64) jarSlot = i;
        }
        // Taking 30 leaves 34 in the jar.
        check(jarSlot >= 0 && ps.extract(ps.findPlayerSlotContext(p, jarSlot), key(Aspect.AIR), 30, Actionable.MODULATE) == 30,
                "jar gives back part of its essentia");

        // Restores the layout set at tick 40, so tick 240 finds the 64k cell in slot 1 again.
        p.getInventory().clearContent();
        p.getInventory().setItem(0, cell(EssentiaStorageType.TYPE_1K));
        p.getInventory().setItem(1, big64());
    }

    /**
     * Builds the 64k cell shown in the tooltip check, holding 900 aqua and 33 terra in two types.
     */
    static ItemStack big64() {
        ItemStack big = cell(EssentiaStorageType.TYPE_64K);
        var inv = (EssentiaCellInventory) StorageCells.getCellInventory(big, null);
        inv.insert(key(Aspect.WATER), 900, Actionable.MODULATE, IActionSource.empty());
        inv.insert(key(Aspect.EARTH), 33, Actionable.MODULATE, IActionSource.empty());
        return big;
    }

    /**
     * Searches only the target's own declared methods, not superclasses, and calls the first with
     * a matching name and argument count, so argument types are not checked; exceptions thrown by
     * the called method are wrapped too, since InvocationTargetException is a
     * ReflectiveOperationException.
     */
    static void invoke(Object target, String name, Object... args) {
        try {
            for (var m : target.getClass().getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    m.invoke(target, args);
                    return;
                }
            }
            throw new IllegalStateException("No " + name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
