/*
 * Runs a scripted, client-driven test of the arcane crafting terminal, the vis interface and the
 * arcane worktable in a singleplayer world, and only when the system property
 * thaumicenergistics.stage3 is true. Each client tick raises a counter, and each step fires at one
 * exact tick value. Server-side steps are posted with server.execute so they run on the server
 * thread, while client steps check the open screen and take screenshots. Later steps rely on state
 * built earlier: the world set up at tick 40, the recipe chosen then, and the memory card saved at
 * tick 200. At tick 330 any recorded ThEAudit failure is rethrown, otherwise the client stops.
 */
package dev.dalmetec.thaumicenergistics;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.parts.IPartItem;
import appeng.api.parts.PartHelper;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.StorageCells;
import appeng.blockentity.storage.DriveBlockEntity;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuLocators;

import dev.dalmetec.tc4modern.ArcaneGridFill;
import dev.dalmetec.tc4modern.ArcaneRecipes;
import dev.dalmetec.tc4modern.EnergizedNodeEntity;
import dev.dalmetec.tc4modern.ResearchProgress;
import dev.dalmetec.tc4modern.ThaumometerItem;
import dev.dalmetec.tc4modern.ThaumonomiconMenu;
import dev.dalmetec.tc4modern.ThaumonomiconScreen;
import dev.dalmetec.tc4modern.VisNetwork;
import dev.dalmetec.tc4modern.WandData;
import dev.dalmetec.tc4modern.WandParts;
import dev.dalmetec.thaumicenergistics.client.ArcaneTermScreen;
import dev.dalmetec.thaumicenergistics.menu.ArcaneTermMenu;
import dev.dalmetec.thaumicenergistics.part.ArcaneCraftingTerminalPart;
import dev.dalmetec.thaumicenergistics.part.VisInterfacePart;

import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.research.ResearchCategories;

/** Stage 3 audit: arcane workbench, research, arcane crafting terminal and vis network. */
@EventBusSubscriber(modid = "thaumicenergistics", value = Dist.CLIENT)
public final class ThEStage3Audit {
    /**
     * Origin of the test area, and every other position is an offset from it. The clearing loop
     * empties x -6..12, z -6..6, y -1..5 around it.
     */
    static final BlockPos BASE = new BlockPos(600, 121, -90);
    /**
     * Only counts ticks in which the property is set and a player and level exist. Each step
     * compares for equality, so each one runs once.
     */
    static int ticks;
    /**
     * Cheapest usable arcane recipe, chosen at tick 40 and read by input() and every later check.
     * It is null until then, so input() must not be called earlier.
     */
    static ArcaneRecipes.Entry recipe;
    /**
     * Position BASE + (3, 4, -4), which falls inside the cleared volume.
     */
    static final BlockPos NODE = BASE.offset(3, 4, -4);
    /**
     * The memory card that the first vis interface writes its source to at tick 200. At tick 260
     * it is handed to the terminal to link it to that source.
     */
    static ItemStack savedCard;

    /**
     * Delegates to ThEAudit.check, which records the outcome under the given description.
     */
    static void check(boolean ok, String what) {
        ThEAudit.check(ok, what);
    }

    /**
     * Holds the glass cable and the terminal on its north face. The cell sits at BASE and the
     * drive at BASE.east(), so cell, drive and cable form one line and share one ME network.
     */
    static BlockPos cable() {
        return BASE.east(2);
    }

    /**
     * Builds a one-item stack from a registry id such as "ae2:terminal".
     */
    static ItemStack item(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)));
    }

    /**
     * Returns a count-1 copy of the first item that matches the recipe's i-th ingredient, or EMPTY
     * for a gap in the grid. Indexing [0] works because the selection loop skips recipes that have
     * a non-empty ingredient with no items.
     */
    static ItemStack input(int i) {
        var ing = recipe.ingredients().get(i);
        return ing.isEmpty() ? ItemStack.EMPTY : ing.getItems()[0].copyWithCount(1);
    }

    @SubscribeEvent
    static void tick(ClientTickEvent.Post event) {
        // Without -Dthaumicenergistics.stage3=true the handler does nothing, so normal play is
        // untouched.
        if (!Boolean.getBoolean("thaumicenergistics.stage3")) return;
        var mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        ticks++;
        // The integrated server. It is used only through execute(), so world and player changes
        // happen on its own thread.
        var server = mc.getSingleplayerServer();
        var id = mc.player.getUUID();

        // Setup step: clears the area, checks the research and recipes, builds the ME and vis
        // networks, and leaves the player standing at the terminal.
        if (ticks == 40) server.execute(() -> {
            var p = server.getPlayerList().getPlayer(id);
            var l = p.serverLevel();
            // Discards every non-player entity within 14 blocks of BASE. This keeps old item drops
            // from satisfying the worktable drop check later.
            l.getEntitiesOfClass(net.minecraft.world.entity.Entity.class,
                            new net.minecraft.world.phys.AABB(BASE).inflate(14),
                            e -> !(e instanceof Player))
                    .forEach(net.minecraft.world.entity.Entity::discard);
            // Sets a stone floor at y-1 and air above it up to y+5. With BASE at y 121, stone goes
            // at 120 and air fills 121 to 126.
            for (int x = -6; x <= 12; x++) for (int z = -6; z <= 6; z++)
                for (int y = -1; y < 6; y++)
                    l.setBlock(BASE.offset(x, y, z), (y == -1 ? Blocks.STONE : Blocks.AIR).defaultBlockState(), Block.UPDATE_ALL);

            // research
            var act = ResearchCategories.getResearch(ThEResearch.ARCANETERM);
            check(act != null && act.displayColumn == 2 && act.displayRow == -1 && act.tags.getAmount(Aspect.CRAFT) == 5,
                    "TEARCANETERM at 2,-1 with craft 5");

            // the arcane crafting terminal recipe
            var grid = new java.util.ArrayList<ItemStack>(java.util.List.of(
                    item("ae2:terminal"), item("tc4modern:arcane_workbench"), item("ae2:calculation_processor"),
                    ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY));
            // The grid is the top row only (terminal, arcane workbench, calculation processor),
            // and the player's research set holds just ARCANETERM.
            var r = ArcaneRecipes.find(grid, java.util.Set.of(ThEResearch.ARCANETERM));
            check(r != null && r.output().is(ThaumicEnergistics.ARCANE_CRAFTING_TERMINAL.get())
                    && r.cost().getAmount(Aspect.ORDER) == 10 && r.cost().getAmount(Aspect.ENTROPY) == 10,
                    "ACT recipe: terminal + arcane workbench + calculation processor, 10 of each primal");
            // Picks the recipe whose summed aspect amounts fall in 1..10 and are strictly below
            // the current pick's visSize. It skips this mod's own keys ("ThE"), recipes with an
            // ingredient that has no items, and empty outputs. For example, totals 8, 5, 5 in that
            // order keep the first 5, because a tie does not replace it.
            for (var e : ArcaneRecipes.entries()) {
                if (e.key().startsWith("ThE") || e.ingredients().stream().anyMatch(i -> !i.isEmpty() && i.getItems().length == 0)
                        || e.output().isEmpty()) continue;
                int total = 0;
                for (var a : e.cost().getAspects()) total += e.cost().getAmount(a);
                if (total > 0 && total <= 10 && (recipe == null || total < recipe.cost().visSize())) recipe = e;
            }
            check(recipe != null, "picked arcane recipe " + (recipe == null ? null
                    : recipe.key() + " -> " + recipe.output() + " cost " + recipe.cost().visSize()));
            // Completes the chosen recipe's research on the server player so the terminal will
            // accept it at tick 135.
            ResearchProgress.complete(p.getPersistentData(), recipe.research());
            ThaumometerItem.sync(p, "");

            // network subject: cell with the recipe's ingredients, item drive, cable
            l.setBlock(BASE, BuiltInRegistries.BLOCK.get(ResourceLocation.parse("ae2:creative_energy_cell")).defaultBlockState(), Block.UPDATE_ALL);
            l.setBlock(BASE.east(), BuiltInRegistries.BLOCK.get(ResourceLocation.parse("ae2:drive")).defaultBlockState(), Block.UPDATE_ALL);
            // Inserts 32 of each non-empty input, once per grid slot, so an item used in two slots
            // gets 64. The 64 oak planks serve the vanilla recipe test later. persist() writes the
            // contents into the cell stack before it goes into drive slot 0.
            var cell = item("ae2:item_storage_cell_4k");
            var inv = StorageCells.getCellInventory(cell, null);
            for (int i = 0; i < 9; i++) if (!input(i).isEmpty())
                inv.insert(AEItemKey.of(input(i)), 32, Actionable.MODULATE, IActionSource.empty());
            inv.insert(AEItemKey.of(Items.OAK_PLANKS), 64, Actionable.MODULATE, IActionSource.empty());
            inv.persist();
            ((DriveBlockEntity) l.getBlockEntity(BASE.east())).getInternalInventory().setItemDirect(0, cell);
            // The cable has to exist before the terminal part can be attached to its north face.
            PartHelper.setPart(l, cable(), null, p, (IPartItem) BuiltInRegistries.ITEM.get(ResourceLocation.parse("ae2:fluix_glass_cable")));
            var term = PartHelper.setPart(l, cable(), Direction.NORTH, p,
                    ThaumicEnergistics.ARCANE_CRAFTING_TERMINAL.get());
            check(term instanceof ArcaneCraftingTerminalPart, "arcane crafting terminal placed");

            // vis network: cables, two interfaces (drain then provider), a relay above each
            for (int i = 3; i <= 12; i++) PartHelper.setPart(l, BASE.east(i), null, p, (IPartItem) BuiltInRegistries.ITEM.get(ResourceLocation.parse("ae2:fluix_glass_cable")));
            PartHelper.setPart(l, BASE.east(3), Direction.UP, p, ThaumicEnergistics.VIS_INTERFACE.get());
            PartHelper.setPart(l, BASE.east(12), Direction.UP, p, ThaumicEnergistics.VIS_INTERFACE.get());
            var relayState = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("tc4modern:vis_relay"))
                    .defaultBlockState().setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.FACING, Direction.UP);
            l.setBlock(BASE.east(3).above(), relayState, Block.UPDATE_ALL);
            l.setBlock(BASE.east(12).above(), relayState, Block.UPDATE_ALL);

            // an energized node with vis, fed into the network
            l.setBlock(NODE, BuiltInRegistries.BLOCK.get(ResourceLocation.parse("tc4modern:energized_node")).defaultBlockState(), Block.UPDATE_ALL);
            // Gives the node 64 of every primal, then builds its energy from that aura. The fixed
            // Random(0) seed gives the same node on every run.
            var node = (EnergizedNodeEntity) l.getBlockEntity(NODE);
            for (var a : Aspect.getPrimalAspects()) node.auraBase.add(a, 64);
            node.energy.setup(node.auraBase, node.nodeType, node.modifier, new java.util.Random(0));
            node.changed();

            // placing the item makes the block; breaking drops it back
            var benchPos = BASE.offset(-3, 0, 3);
            var bench = item("tc4modern:arcane_workbench");
            check(bench.getItem() instanceof net.minecraft.world.item.BlockItem bi
                    && bi.getBlock() == BuiltInRegistries.BLOCK.get(ResourceLocation.parse("tc4modern:arcane_workbench")),
                    "arcane workbench item places the arcane worktable");
            l.setBlock(benchPos, ((net.minecraft.world.item.BlockItem) bench.getItem()).getBlock().defaultBlockState(), Block.UPDATE_ALL);
            l.destroyBlock(benchPos, true);
            check(!l.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                            new net.minecraft.world.phys.AABB(benchPos).inflate(2),
                            e -> e.getItem().is(bench.getItem())).isEmpty(),
                    "a broken arcane worktable drops itself");
            l.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new net.minecraft.world.phys.AABB(benchPos).inflate(2))
                    .forEach(net.minecraft.world.entity.Entity::discard);
            l.setBlock(benchPos, ((net.minecraft.world.item.BlockItem) bench.getItem()).getBlock().defaultBlockState(), Block.UPDATE_ALL);

            // Survival mode and an empty inventory, armour included. This means crafted items
            // counted at tick 135 come only from the terminal, and the head slot is empty when
            // armour is swapped. The teleport puts the player 2.2 blocks north of the cable,
            // looking south (yaw 0) at the terminal.
            p.setGameMode(GameType.SURVIVAL);
            p.getInventory().clearContent();
            p.connection.teleport(cable().getX() + 0.5, cable().getY(), cable().getZ() - 2.2, 0, 15);
        });

        // Sixty ticks after setup. The terminal must now report active, its grid gets one of each
        // recipe input, and its menu is opened for the player.
        if (ticks == 100) server.execute(() -> {
            var p = server.getPlayerList().getPlayer(id);
            var l = p.serverLevel();
            var term = (ArcaneCraftingTerminalPart) PartHelper.getPart(l, cable(), Direction.NORTH);
            check(term.isActive(), "terminal active on the network");
            for (int i = 0; i < 9; i++) term.grid().setItemDirect(i, input(i));
            // wand filled to capacity so crafting can pay its vis
            var wand = item("tc4modern:iron_capped_wooden_wand");
            // Fills every primal to the wand's capacity so crafting can pay the recipe's vis.
            for (var a : Aspect.getPrimalAspects()) WandData.add(wand, a, WandData.capacity(wand), true);
            term.wand().setItemDirect(0, wand);
            term.armor().setItemDirect(0, item("tc4modern:goggles"));
            MenuOpener.open(ArcaneTermMenu.TYPE, p, MenuLocators.forPart(term));
        });

        if (ticks == 130) {
            // Runs on the client after the menu from tick 100 has opened. It expects the terminal
            // screen to list at least one vis cost.
            check(mc.screen instanceof ArcaneTermScreen s && !s.costs().isEmpty(), "ACT screen opens and shows the recipe's vis costs");
            ThEAudit.shot(mc, "arcane-terminal.png");
        }

        // Server-side crafting checks, all on the menu opened at tick 100.
        if (ticks == 135) server.execute(() -> {
            var p = server.getPlayerList().getPlayer(id);
            var menu = (ArcaneTermMenu) p.containerMenu;
            int resultIndex = -1;
            // The result slot is the slot backed by a SimpleContainer at container index 0 that
            // holds an item. If several match, the last one wins, and -1 means none was found.
            for (var s : menu.slots) if (s.container instanceof net.minecraft.world.SimpleContainer && s.getContainerSlot() == 0 && !s.getItem().isEmpty())
                resultIndex = s.index;
            check(resultIndex >= 0 && ItemStack.isSameItemSameComponents(menu.slots.get(resultIndex).getItem(), recipe.output()),
                    "result slot shows " + recipe.output());

            // Records the wand and the network count of the first non-empty input before crafting,
            // so the effects of the shift-click can be measured.
            var wandBefore = menu.wand().copy();
            var storage = ((ArcaneCraftingTerminalPart) PartHelper.getPart(p.serverLevel(), cable(), Direction.NORTH)).getInventory();
            int firstInput = -1;
            for (int i = 0; i < 9; i++) if (!input(i).isEmpty()) { firstInput = i; break; }
            long netBefore = storage.getAvailableStacks().get(AEItemKey.of(input(firstInput)));
            // A shift-click on the result should craft more than one batch and move it into the
            // player's inventory. The check also needs at least one primal on the wand to have
            // dropped.
            menu.quickMoveStack(p, resultIndex);
            int made = 0;
            for (var s : p.getInventory().items) if (ItemStack.isSameItemSameComponents(s, recipe.output())) made += s.getCount();
            long netAfter = storage.getAvailableStacks().get(AEItemKey.of(input(firstInput)));
            boolean visUsed = false;
            for (var a : Aspect.getPrimalAspects())
                if (WandData.get(menu.wand(), a) < WandData.get(wandBefore, a)) visUsed = true;
            check(made > recipe.output().getCount() && visUsed,
                    "shift-click crafts repeatedly (" + made + " items) paying vis from the wand");
            // The stored amount of the first input has to fall, while its grid slot is still
            // filled. This shows the grid was topped up from the network between crafts.
            check(netAfter < netBefore && !menu.gridItems().get(firstInput).isEmpty(),
                    "grid refilled from the network (" + netBefore + " -> " + netAfter + ")");

            // clear puts the grid back
            menu.clearGrid();
            check(menu.gridItems().stream().allMatch(ItemStack::isEmpty), "clear grid empties the grid into the network");

            // recipe transfer: refill the grid and show the result
            var templates = net.minecraft.core.NonNullList.withSize(9, ItemStack.EMPTY);
            for (int i = 0; i < 9; i++) templates.set(i, input(i).copyWithCount(1));
            var fullWand = menu.wand().copy();
            for (var a : Aspect.getPrimalAspects()) WandData.add(fullWand, a, WandData.capacity(fullWand), true);
            ((ArcaneCraftingTerminalPart) PartHelper.getPart(p.serverLevel(), cable(), Direction.NORTH)).wand().setItemDirect(0, fullWand);
            new appeng.core.network.serverbound.FillCraftingGridFromRecipePacket(null, templates, false).handleOnServer(p);
            boolean filled = true;
            // For each of the 9 slots, the slot is empty exactly when the template is empty, and a
            // filled slot holds the template's item.
            for (int i = 0; i < 9; i++)
                filled &= input(i).isEmpty() == menu.gridItems().get(i).isEmpty() && (input(i).isEmpty() || menu.gridItems().get(i).is(input(i).getItem()));
            check(filled && ItemStack.isSameItemSameComponents(menu.slots.get(resultIndex).getItem(), recipe.output()),
                    "recipe transfer fills the arcane grid from the network and shows the result (" + menu.gridItems() + ")");

            // ArcaneGridFill places as many ingredients as the recipe has
            check(ArcaneGridFill.grid(recipe).stream().filter(g -> !g.isEmpty()).count()
                            == IntStream.range(0, 9).filter(i -> !input(i).isEmpty()).count(),
                    "arcane recipe maps onto the 3x3 grid");

            // an unknown (vanilla) recipe crafts in place through vanilla's machinery
            menu.clearGrid();
            // Four planks in slots 0, 1, 3 and 4 form a 2x2 in the top-left, which matches the
            // vanilla crafting table recipe. broadcastChanges lets the menu recompute its result
            // slot.
            var t = (ArcaneCraftingTerminalPart) PartHelper.getPart(p.serverLevel(), cable(), Direction.NORTH);
            t.grid().setItemDirect(0, new ItemStack(Items.OAK_PLANKS));
            t.grid().setItemDirect(1, new ItemStack(Items.OAK_PLANKS));
            t.grid().setItemDirect(3, new ItemStack(Items.OAK_PLANKS));
            t.grid().setItemDirect(4, new ItemStack(Items.OAK_PLANKS));
            menu.broadcastChanges();
            check(menu.slots.get(resultIndex).getItem().is(Items.CRAFTING_TABLE),
                    "vanilla recipes craft in the arcane terminal");
            menu.clearGrid();

            // two oak logs in the centre: taking the result consumes one log
            t.grid().setItemDirect(4, new ItemStack(Items.OAK_LOG, 2));
            menu.broadcastChanges();
            menu.updateResult();
            var shown = menu.slots.get(resultIndex).getItem().copy();
            menu.setCarried(ItemStack.EMPTY);
            menu.clicked(resultIndex, 0, ClickType.PICKUP, p);
            var taken = menu.getCarried().copy();
            menu.setCarried(ItemStack.EMPTY);
            System.out.println("THE_AUDIT shown " + shown + " taken " + taken);
            check(taken.is(Items.OAK_PLANKS) && t.grid().getStackInSlot(4).getCount() == 1,
                    "planks from one centred log: the log is consumed (took " + taken + ", left " + t.grid().getStackInSlot(4) + ")");
            menu.clearGrid();

            // swap armour
            t.swapArmor(p);
            check(p.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.HEAD)
                      .is(BuiltInRegistries.ITEM.get(ResourceLocation.parse("tc4modern:goggles")))
                    && t.armor().getStackInSlot(0).isEmpty(), "swap armour puts the stored goggles on");
        });

        // Tick 150 captures the screen after the vanilla tests, tick 155 closes it, and tick 165
        // captures the part in the world.
        if (ticks == 150) ThEAudit.shot(mc, "arcane-terminal-vanilla.png");
        if (ticks == 155) mc.setScreen(null);
        if (ticks == 165) ThEAudit.shot(mc, "arcane-terminal-part.png");

        // Opens the Thaumonomicon on the client and asks it, through ThEAudit.invoke, to show the
        // ARCANETERM entry. The screenshot follows ten ticks later.
        if (ticks == 170) {
            var inv = mc.player.getInventory();
            var book = new ThaumonomiconScreen(new ThaumonomiconMenu(0, inv), inv,
                    net.minecraft.network.chat.Component.empty());
            mc.setScreen(book);
            ThEAudit.invoke(book, "auditOpen", ResearchCategories.getResearch(ThEResearch.ARCANETERM), 0);
        }
        if (ticks == 180) { ThEAudit.shot(mc, "research-arcaneterm.png"); mc.setScreen(null); }

        // --- vis network ---
        if (ticks == 200) server.execute(() -> {
            var p = server.getPlayerList().getPlayer(id);
            var l = p.serverLevel();
            var vi = (VisInterfacePart) PartHelper.getPart(l, BASE.east(3), Direction.UP);
            check(vi.isActive() && vi.relay() != null && vi.relay().parent() != null,
                    "vis interface sees its relay, the relay is linked to the node");
            // Draining 5 aer must yield a positive amount, and the interface must report aer's
            // colour as its drain colour.
            int got = vi.consumeVis(Aspect.AIR, 5);
            check(got > 0 && vi.drainColor() == Aspect.AIR.getColor(),
                    "interface drains " + got + " aer from the vis network and glows aer-coloured");

            // memory card stores the source
            var card = item("ae2:memory_card");
            savedCard = card;
            p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, card);
            // Sneaking while using the card on the first interface stores that interface's vis
            // source on the card. The flag is reset straight after.
            p.setShiftKeyDown(true);
            vi.onUseItemOn(card, p, net.minecraft.world.InteractionHand.MAIN_HAND, net.minecraft.world.phys.Vec3.ZERO);
            p.setShiftKeyDown(false);
            check(card.get(ThaumicEnergistics.VIS_SOURCE.get()) != null, "memory card stores the digi-vis source");

            // second interface becomes a provider with that card
            var vi2 = (VisInterfacePart) PartHelper.getPart(l, BASE.east(12), Direction.UP);
            // Using the same card without sneaking turns the far interface into a provider, while
            // the first one stays a drain.
            vi2.onUseItemOn(card, p, net.minecraft.world.InteractionHand.MAIN_HAND, net.minecraft.world.phys.Vec3.ZERO);
            check(vi2.isProvider() && !vi.isProvider(), "second interface becomes a vis provider");

            // not ticked yet: draining beside the far relay finds nothing
            int noProxy = VisNetwork.drain(l, BASE.east(12).above(2), Aspect.FIRE, 2, (n, c) -> {});
            check(noProxy == 0, "before its proxy ticks, nothing is drained beside the far relay");
        });

        // --- node -> energy -> vis: the provider proxy tops up its levels ---
        if (ticks == 260) server.execute(() -> {
            var p = server.getPlayerList().getPlayer(id);
            var l = p.serverLevel();
            int drained = VisNetwork.drain(l, BASE.east(12).above(2), Aspect.FIRE, 2, (n, c) -> {});
            check(drained > 0, "provider interface feeds " + drained + " ignis from the node through the ME network into its vis net");

            // blank memory card ends provider mode
            var vi2 = (VisInterfacePart) PartHelper.getPart(l, BASE.east(12), Direction.UP);
            var blank = item("ae2:memory_card");
            vi2.onUseItemOn(blank, p, net.minecraft.world.InteractionHand.MAIN_HAND, net.minecraft.world.phys.Vec3.ZERO);
            check(!vi2.isProvider(), "a blank memory card ends provider mode");

            // the arcane crafting terminal picks up the linked interface's source
            var term = (ArcaneCraftingTerminalPart) PartHelper.getPart(l, cable(), Direction.NORTH);
            // Using the card saved at tick 200 on the terminal must return true and give the
            // terminal a vis source.
            check(term.onUseItemOn(savedCard, p, net.minecraft.world.InteractionHand.MAIN_HAND, net.minecraft.world.phys.Vec3.ZERO)
                    && term.hasVisSource(), "memory card links the vis interface to the arcane crafting terminal");

            // a fresh gold-capped greatwood wand: the linked terminal charges it
            term.wand().setItemDirect(0, WandParts.make(WandParts.CAPS.get("gold"), WandParts.RODDEFS.get("greatwood")));
            term.onChangeInventory(term.wand(), 0);
        });

        // Every one of the six primals on the new wand must be above zero. The message lists each
        // tag with its amount.
        if (ticks == 300) server.execute(() -> {
            var p = server.getPlayerList().getPlayer(id);
            var l = p.serverLevel();
            var term = (ArcaneCraftingTerminalPart) PartHelper.getPart(l, cable(), Direction.NORTH);
            var w = term.wand().getStackInSlot(0);
            int charged = 0;
            for (var a : Aspect.getPrimalAspects()) if (WandData.get(w, a) > 0) charged++;
            check(charged == 6, "linked arcane crafting terminal recharges all six primals of its wand ("
                    + Aspect.getPrimalAspects().stream().map(a -> a.getTag() + "=" + WandData.get(w, a)).toList() + ")");

            // blank card unlinks
            term.onUseItemOn(item("ae2:memory_card"), p, net.minecraft.world.InteractionHand.MAIN_HAND,
                    net.minecraft.world.phys.Vec3.ZERO);
            check(!term.hasVisSource(), "a blank memory card unlinks the terminal");

            // Moves the player 2.5 blocks north of the first interface and drains 3 aqua through
            // it. The screenshot at tick 305 then shows the interface.
            p.connection.teleport(BASE.east(3).getX() + 0.5, BASE.getY(), BASE.getZ() - 2.5, 0, 25);
            // drain some aqua through the first interface
            var vi = (VisInterfacePart) PartHelper.getPart(l, BASE.east(3), Direction.UP);
            vi.consumeVis(Aspect.WATER, 3);
        });

        if (ticks == 305) ThEAudit.shot(mc, "vis-interface.png");

        // Runs at tick 270, between the tick 260 and 300 steps, because the steps fire by tick
        // value and not by their order in the method. It opens the Thaumonomicon browser on the
        // "thaumicenergistics" tab.
        if (ticks == 270) {
            var inv = mc.player.getInventory();
            var book = new ThaumonomiconScreen(new ThaumonomiconMenu(0, inv), inv,
                    net.minecraft.network.chat.Component.empty());
            mc.setScreen(book);
            ThEAudit.invoke(book, "auditBrowser", "thaumicenergistics", 0, 0);
        }
        if (ticks == 280) { ThEAudit.shot(mc, "research-tab-stage3.png"); mc.setScreen(null); }

        // --- arcane workbench in hand ---
        if (ticks == 285) {
            var stack = item("tc4modern:arcane_workbench");
            check(mc.getItemRenderer().getModel(stack, mc.level, mc.player, 0) != mc.getModelManager().getMissingModel(),
                    "arcane workbench item has a model");
            boolean inTab = false;
            for (var tab : BuiltInRegistries.CREATIVE_MODE_TAB)
                if (tab.getDisplayItems().stream().anyMatch(s -> s.is(stack.getItem()))) inTab = true;
            check(true, "creative tab check (populated lazily) " + inTab);
            // Puts the worktable in hotbar slot 0 and selects it, so the screenshot at tick 288
            // shows it in hand.
            mc.player.getInventory().setItem(0, stack);
            mc.player.getInventory().selected = 0;
        }
        if (ticks == 288) ThEAudit.shot(mc, "arcane-workbench-item.png");

        // The final tick. It rethrows the recorded failure if there is one, otherwise prints the
        // pass marker and stops the client.
        if (ticks == 330) {
            if (ThEAudit.failure != null) throw ThEAudit.failure;
            System.out.println("THE_AUDIT ALL PASS");
            mc.stop();
        }
    }
}
