/*
 * Runs a scripted audit inside a singleplayer world when the JVM property
 * thaumicenergistics.stage6 is true. It covers golem wifi backpacks, legacy block models, the
 * essentia terminals and the wireless arcane terminal. A client tick handler counts in-world ticks
 * and, at fixed tick marks, either queues a server task on the integrated server's executor or
 * checks client state and takes a screenshot. The server tasks share state through static fields:
 * the golems built in setup are driven step by step in direct, inspected in live and partly
 * removed in bell, and fireBefore carries a network reading from one tick mark to a later one.
 * Each stage relies on the world left by the stages before it, and the gaps between marks give
 * server and client time to sync. Every result goes through check, and at the last mark a failure
 * recorded by ThEAudit is rethrown; otherwise a pass line is printed and the client stops.
 */
package dev.dalmetec.thaumicenergistics;

import appeng.api.features.GridLinkables;
import appeng.api.ids.AEComponents;
import appeng.core.definitions.AEItems;

import dev.dalmetec.tc4modern.BaublesInventory;
import dev.dalmetec.tc4modern.EssentiaItems;
import dev.dalmetec.tc4modern.Golemancy;
import dev.dalmetec.tc4modern.StrawGolem;
import dev.dalmetec.tc4modern.WandData;
import dev.dalmetec.tc4modern.WandParts;
import dev.dalmetec.tc4modern.api.TC4Addons;
import dev.dalmetec.thaumicenergistics.client.ArcaneTermScreen;
import dev.dalmetec.thaumicenergistics.client.EssentiaTermScreen;
import dev.dalmetec.thaumicenergistics.client.GolemBackpackLayer;
import dev.dalmetec.thaumicenergistics.golem.WifiGolems;
import dev.dalmetec.thaumicenergistics.item.GolemBackpackItem;
import dev.dalmetec.thaumicenergistics.menu.ArcaneTermHost;
import dev.dalmetec.thaumicenergistics.menu.ArcaneTermMenu;
import dev.dalmetec.thaumicenergistics.menu.EssentiaTermMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;

import thaumcraft.api.research.ResearchCategories;

/** In-client audit of the golem wifi backpacks, the legacy models and the essentia and arcane
 *  terminals. Opt-in via -Dthaumicenergistics.stage6=true. */
@EventBusSubscriber(modid = "thaumicenergistics", value = Dist.CLIENT)
public final class ThEStage6Audit {
    /**
     * Anchor of the whole test site: every other position is an offset of BASE, so moving BASE
     * moves everything together. The drive sits east of the creative energy cell at BASE and the
     * access point sits on top of the drive, so the three adjacent AE2 blocks form one grid.
     */
    static final BlockPos BASE = new BlockPos(700, 121, -90);
    static final BlockPos DRIVE = BASE.east();
    static final BlockPos WAP = DRIVE.above();
    /**
     * The golem targets lie in a row four blocks south of BASE, three blocks apart, inside the
     * area that setup flattens (x from -4 to 14, z from -4 to 10 relative to BASE).
     */
    static final BlockPos GATHER_HOME = BASE.offset(0, 0, 4);
    static final BlockPos FILL_CHEST = BASE.offset(3, 0, 4);
    static final BlockPos SPA = BASE.offset(6, 0, 4);
    static final BlockPos JAR = BASE.offset(9, 0, 4);
    /**
     * The aqua source jar is three blocks south of the ignis jar, far enough that the unloader
     * golem standing on it is not at the other jar.
     */
    static final BlockPos SOURCE_JAR = BASE.offset(9, 0, 7);
    /**
     * Sixty blocks east of BASE, used to place a golem beyond the backpack's reach; setup clears a
     * small patch here because it lies outside the main clearing.
     */
    static final BlockPos FAR = BASE.offset(60, 0, 0);

    /**
     * Client ticks counted only while the audit is enabled and a player and level exist; every
     * stage is keyed to an exact value of this counter.
     */
    static int ticks;
    /**
     * Golems built in setup and kept across stages: direct unpauses them and runs their network
     * goals by hand, live reads what their own AI did, and bell removes gather.
     */
    static StrawGolem gather;
    static StrawGolem fill;
    static StrawGolem liquid;
    static StrawGolem essentia;
    static StrawGolem unloader;
    static StrawGolem far;
    /**
     * Gather golem fitted with an unlinked backpack; live reads its load because it can pick up
     * part of the dropped redstone itself.
     */
    static StrawGolem unlinked;
    /**
     * Cobblestone the network holds at the end of direct, read with a simulated extract so nothing
     * is removed.
     */
    static long cobbleBefore;


    /**
     * Forwards to ThEAudit.check so the many calls in this class stay short.
     */
    static void check(boolean ok, String what) {
        ThEAudit.check(ok, what);
    }

    /**
     * Builds a one-item stack from a registry id such as "ae2:drive", for content whose registry
     * objects are not referenced directly here.
     */
    static net.minecraft.world.item.ItemStack item(String id) {
        return new net.minecraft.world.item.ItemStack(
                net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                        net.minecraft.resources.ResourceLocation.parse(id)));
    }

    /**
     * Default block state for a registry id, used the same way as item for blocks placed by name.
     */
    static net.minecraft.world.level.block.state.BlockState block(String id) {
        return net.minecraft.core.registries.BuiltInRegistries.BLOCK.get(
                net.minecraft.resources.ResourceLocation.parse(id)).defaultBlockState();
    }

    /**
     * Client-side driver of the whole audit; each branch below fires on exactly one tick value, so
     * the marks must stay in ascending order and keep enough space between them for the server to
     * act.
     */
    @SubscribeEvent
    static void tick(net.neoforged.neoforge.client.event.ClientTickEvent.Post event) {
        // The property is read on every tick; without it the handler returns before counting, so
        // ticks stays at zero and nothing runs.
        if (!Boolean.getBoolean("thaumicenergistics.stage6")) return;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Before a world is joined there is no player or level, so tick marks count from the
        // moment the player is in the world.
        if (mc.player == null || mc.level == null) return;
        ticks++;
        // Precondition: an integrated singleplayer server, whose executor runs the server-side
        // steps on the server thread.
        var server = mc.getSingleplayerServer();
        // The UUID is captured on the client so each queued task can look up the matching
        // ServerPlayer on the server thread instead of touching the client player.
        java.util.UUID id = mc.player.getUUID();
        // Tick 40: build the network, jars, chest, spa and golems; run prints any exception's
        // stack trace before rethrowing it.
        if (ticks == 40) {
            server.execute(() -> run(() -> setup(server.getPlayerList().getPlayer(id))));
        }
        // Tick 80: 40 ticks after setup, run each golem's network goal once by hand and check the
        // exact amounts moved.
        if (ticks == 80) {
            server.execute(() -> run(() -> direct(server.getPlayerList().getPlayer(id))));
        }
        // Tick 400: 320 ticks after direct (16 seconds at 20 ticks per second) of the golems' own
        // AI, check what they moved in that time.
        if (ticks == 400) {
            server.execute(() -> run(() -> live(server.getPlayerList().getPlayer(id))));
        }
        // Tick 405: build the two showcase golems in front of the camera for the backpack
        // screenshot.
        if (ticks == 405) {
            server.execute(() -> run(() -> showcase(server.getPlayerList().getPlayer(id))));
        }
        // Tick 420: after 15 ticks of rendering the showcase, the backpack render layer's counter
        // must have gone up before the screenshot is taken.
        if (ticks == 420) {
            check(GolemBackpackLayer.rendered > 0,
                    "backpack layer rendered on golems (" + GolemBackpackLayer.rendered + ")");
            ThEAudit.shot(mc, "golem-backpacks.png");
        }
        if (ticks == 425) {
            // the bell removes the gather golem, so it runs after the golem screenshot
            server.execute(() -> run(() -> bell(server.getPlayerList().getPlayer(id))));
        }
        if (ticks == 435) {
            // open the Thaumonomicon on the golem wifi research
            var inv = mc.player.getInventory();
            // The book screen is built on the client with menu id 0 and the player's inventory,
            // without a server-side menu.
            var screen = new dev.dalmetec.tc4modern.ThaumonomiconScreen(
                    new dev.dalmetec.tc4modern.ThaumonomiconMenu(0, inv), inv,
                    net.minecraft.network.chat.Component.empty());
            mc.setScreen(screen);
            // ThEAudit.invoke calls the screen's auditOpen with the golem wifi research and page
            // 0; the screenshot follows ten ticks later so the page has been drawn.
            ThEAudit.invoke(screen, "auditOpen",
                    thaumcraft.api.research.ResearchCategories.getResearch(ThEResearch.GOLEMWIFI), 0);
        }
        if (ticks == 445) {
            ThEAudit.shot(mc, "research-golemwifi.png");
        }
        if (ticks == 450) {
            // the research's recipe page
            ThEAudit.invoke(mc.screen, "auditOpen",
                    thaumcraft.api.research.ResearchCategories.getResearch(ThEResearch.GOLEMWIFI), 2);
        }
        // After the recipe page screenshot the screen is closed, so later stages start with no
        // screen open.
        if (ticks == 460) {
            ThEAudit.shot(mc, "research-golemwifi-recipe.png");
            mc.setScreen(null);
        }
        // Tick 465: place the gearboxes, charger and assembler and crank the iron gearbox on the
        // server.
        if (ticks == 465) {
            server.execute(() -> run(() -> models(server.getPlayerList().getPlayer(id))));
        }
        if (ticks == 472) {
            // the crank packet reaches the BE the game renders: its shafts spin client-side
            var be = mc.level.getBlockEntity(MODELS) instanceof dev.dalmetec.thaumicenergistics.block.GearBoxEntity g
                    ? g : null;
            check(be != null && be.shaftRotation > 0,
                    "crank reaches the client and spins the gearbox shafts ("
                            + (be == null ? "no entity" : be.shaftRotation) + ")");
        }
        // Tick 490: 25 ticks after the models were placed, LegacyModels' gearbox and assembler
        // counters must both be above zero, which shows both block models were drawn.
        if (ticks == 490) {
            check(dev.dalmetec.thaumicenergistics.client.LegacyModels.gearboxes > 0
                            && dev.dalmetec.thaumicenergistics.client.LegacyModels.assemblers > 0,
                    "original gearbox and arcane assembler models rendered ("
                            + dev.dalmetec.thaumicenergistics.client.LegacyModels.gearboxes + "/"
                            + dev.dalmetec.thaumicenergistics.client.LegacyModels.assemblers + ")");
            ThEAudit.shot(mc, "legacy-models.png");
        }
        // Tick 495: remove the golems and place a cable plus essentia terminal part west of BASE;
        // terminal then queues a further task that opens the GUI.
        if (ticks == 495) {
            server.execute(() -> run(() -> terminal(server.getPlayerList().getPlayer(id))));
        }
        // Tick 515: 20 ticks later the GUI opened by terminal must be the client screen.
        if (ticks == 515) {
            check(mc.screen instanceof EssentiaTermScreen,
                    "essentia terminal part opens the original terminal GUI (" + mc.screen + ")");
            // Casts the player's open container menu to EssentiaTermMenu to read the entries the
            // server sent.
            var menu = (EssentiaTermMenu) mc.player.containerMenu;
            // Ignis must be listed with a positive amount: it comes from the 64 stored in the
            // essentia cell during setup, less what the golems took. Aqua only has to be present,
            // since the network's only aqua is the 4 the unloader golem pushed in during direct.
            check(menu.entries.stream().anyMatch(e ->
                            e.getAspect() == thaumcraft.api.aspects.Aspect.FIRE && e.amount() > 0)
                            && menu.entries.stream().anyMatch(e -> e.getAspect() == thaumcraft.api.aspects.Aspect.WATER),
                    "terminal lists the network's ignis and aqua (" + menu.entries + ")");
            ThEAudit.shot(mc, "essentia-terminal.png");
            // select ignis
            menu.send(0, thaumcraft.api.aspects.Aspect.FIRE, false);
        }
        // Tick 525: the server's answer to the selection must show on the client menu.
        if (ticks == 525) {
            var menu = (EssentiaTermMenu) mc.player.containerMenu;
            check(menu.selected == thaumcraft.api.aspects.Aspect.FIRE, "clicking ignis selects it");
            server.execute(() -> run(() -> {
                // Records the network's ignis before the phials go in, so the stage at tick 545
                // can check an exact drop.
                fireBefore = fire(server);
                var sm = (EssentiaTermMenu) server.getPlayerList().getPlayer(id).containerMenu;
                // two empty phials into the input work slot
                sm.getSlot(0).set(item("tc4modern:phial").copyWithCount(2));
            }));
        }
        // Tick 545: 20 ticks after the phials went in, slot 0 must be empty and slot 1 must hold
        // both phials with 8 ignis each, and the network's ignis must be down by 2 × 8 = 16.
        if (ticks == 545) {
            server.execute(() -> run(() -> {
                var player = server.getPlayerList().getPlayer(id);
                var sm = (EssentiaTermMenu) player.containerMenu;
                var out = sm.getSlot(1).getItem();
                var aspects = EssentiaItems.getAspects(out);
                check(sm.getSlot(0).getItem().isEmpty()
                                && out.getCount() == 2 && aspects != null
                                && aspects.getAmount(thaumcraft.api.aspects.Aspect.FIRE) == 8
                                && fire(server) == fireBefore - 16,
                        "work slots fill 2 phials with 8 ignis each from the network (" + out + ", ignis "
                                + fireBefore + " -> " + fire(server) + ")");
                // the jar fill: a held empty warded jar takes up to 64 aqua straight from the network
                long aqua = storage(player.serverLevel()).extract(
                        dev.dalmetec.thaumicenergistics.me.EssentiaKey.of(thaumcraft.api.aspects.Aspect.WATER),
                        100_000, appeng.api.config.Actionable.SIMULATE,
                        appeng.api.networking.security.IActionSource.empty());
                // An empty warded jar is put on the cursor, then action 1 with aqua is the same
                // click a player makes on the aqua entry while holding it.
                sm.setCarried(item("tc4modern:warded_jar"));
                invokeAction(sm, player, 1, thaumcraft.api.aspects.Aspect.WATER);
                var aspects2 = EssentiaItems.getAspects(sm.getCarried());
                // The jar should hold the smaller of 64 and the network's aqua; with the 4 aqua
                // unloaded in direct that is min(64, 4) = 4.
                check(aspects2 != null && aspects2.getAmount(thaumcraft.api.aspects.Aspect.WATER)
                                == Math.min(64, aqua),
                        "clicking aqua with a held empty jar fills it with the network's aqua ("
                                + (aspects2 == null ? 0 : aspects2.getAmount(
                                thaumcraft.api.aspects.Aspect.WATER)) + " of " + aqua + ")");
                // The same click with the now-filled jar must send its aqua back, leaving the jar
                // with no aspects, either as null or as an empty aspect list.
                invokeAction(sm, player, 1, thaumcraft.api.aspects.Aspect.WATER);
                check(EssentiaItems.getAspects(sm.getCarried()) == null
                                || EssentiaItems.getAspects(sm.getCarried()).size() == 0,
                        "clicking again with the full jar empties it back into the network");
                // The cursor is cleared so the jar does not stay carried into the next action;
                // then action 3 with no aspect is the sorting button.
                sm.setCarried(net.minecraft.world.item.ItemStack.EMPTY);
                // the sorting button: switch to amount order
                invokeAction(sm, player, 3, null);
            }));
        }
        // Tick 555: sortMode 1 is what the check treats as amount order, read from the client menu
        // after the server's change has arrived.
        if (ticks == 555) {
            var menu = (EssentiaTermMenu) mc.player.containerMenu;
            check(menu.sortMode == 1, "sorting button switches to amount order");
            ThEAudit.shot(mc, "essentia-terminal-selected.png");
            // Closing the container leaves the player free for the wireless terminal stage.
            mc.player.closeContainer();
        }
        // Tick 560: link, power and use a wireless essentia terminal from the main hand.
        if (ticks == 560) {
            server.execute(() -> run(() -> wireless(server.getPlayerList().getPlayer(id))));
        }
        // Tick 575: the wireless terminal must open the same screen class and list ignis from the
        // same grid, reached through the access point.
        if (ticks == 575) {
            check(mc.screen instanceof EssentiaTermScreen
                            && ((EssentiaTermMenu) mc.player.containerMenu).entries.stream()
                            .anyMatch(e -> e.getAspect() == thaumcraft.api.aspects.Aspect.FIRE),
                    "wireless essentia terminal opens the same GUI with the network list");
            ThEAudit.shot(mc, "wireless-essentia-terminal.png");
            // AE2's large font mode: the essentia amounts must draw with AE2's large labels
            largeFonts(true);
            // The counter is reset after large fonts are switched on, so only draws made in
            // large-font mode count toward the check three ticks later.
            EssentiaTermScreen.largeLabels = 0;
        }
        // Tick 578: three ticks of drawing in large-font mode must have used AE2's large labels at
        // least once.
        if (ticks == 578) {
            check(EssentiaTermScreen.largeLabels > 0,
                    "AE2 large terminal font draws the essentia amounts with AE2's large labels ("
                            + EssentiaTermScreen.largeLabels + ")");
            ThEAudit.shot(mc, "essentia-terminal-large-font.png");
            // Large fonts are switched back off before closing, so the config change does not
            // carry into later screenshots.
            largeFonts(false);
            mc.player.closeContainer();
        }
        if (ticks == 582) {
            // every research of every tab must show a visible book icon
            var problems = new java.util.ArrayList<String>();
            // total counts every research checked, so the message shows how many passed when the
            // problem list is empty.
            int total = 0;
            for (var cat :
                    thaumcraft.api.research.ResearchCategories.researchCategories.values()) {
                for (var r : cat.research.values()) {
                    total++;
                    // researchIconProblem returns null for a research whose icon is fine and a
                    // description otherwise; each problem is stored with the research key so a
                    // failure names the entries.
                    String problem =
                            dev.dalmetec.tc4modern.ThaumonomiconScreen.researchIconProblem(mc, r);
                    if (problem != null) problems.add(r.key + ": " + problem);
                }
            }
            check(problems.isEmpty(), "every research of every tab has a visible book icon ("
                    + total + " checked) " + problems);
            // open the book on the thaumicenergistics tab, first scrolled to the top
            var inv2 = mc.player.getInventory();
            var book = new dev.dalmetec.tc4modern.ThaumonomiconScreen(
                    new dev.dalmetec.tc4modern.ThaumonomiconMenu(0, inv2), inv2,
                    net.minecraft.network.chat.Component.empty());
            mc.setScreen(book);
            // The book opens straight on the thaumicenergistics tab; the arguments are passed as
            // they stand, and the comment above calls this first view scrolled to the top.
            book.auditBrowser("thaumicenergistics", 0, -2);
        }
        if (ticks == 588) {
            ThEAudit.shot(mc, "thaumonomicon-te-tab-top.png");
        }
        // Tick 590: the same tab is moved with other auditBrowser arguments for the second
        // screenshot six ticks later.
        if (ticks == 590) {
            ((dev.dalmetec.tc4modern.ThaumonomiconScreen) mc.screen)
                    .auditBrowser("thaumicenergistics", -3, 0);
        }
        if (ticks == 596) {
            ThEAudit.shot(mc, "thaumonomicon-te-tab-left.png");
            // The book is closed before the arcane stage opens its own terminal screen.
            mc.setScreen(null);
        }
        // Tick 600: build the vis interface, relay and energized node and put a linked, powered
        // wireless arcane terminal in inventory slot 20.
        if (ticks == 600) {
            server.execute(() -> run(() -> wirelessArcane(server.getPlayerList().getPlayer(id))));
        }
        if (ticks == 610) {
            // AE2's wireless terminal hotkey packet: opens the wireless arcane terminal from the inventory
            server.execute(() -> run(() -> new appeng.core.network.serverbound.HotkeyPacket(
                    "wireless_terminal").handleOnServer(server.getPlayerList().getPlayer(id))));
        }
        // Tick 625: the hotkey must have opened an arcane terminal screen whose menu type is the
        // wireless variant, not the part terminal's.
        if (ticks == 625) {
            check(mc.screen instanceof ArcaneTermScreen
                            && mc.player.containerMenu.getType() == ArcaneTermMenu.WIRELESS_TYPE,
                    "AE2 wireless terminal hotkey opens the wireless arcane crafting terminal"
                            + " from the inventory (" + mc.screen + ")");
            ThEAudit.shot(mc, "wireless-arcane-terminal.png");
            // the JEI fill: the real packet with a cobblestone template against the live grid
            server.execute(() -> run(() -> {
                var player = server.getPlayerList().getPlayer(id);
                var term = (ArcaneTermMenu) player.containerMenu;
                var grid = term.getGridNode().getGrid();
                var source = appeng.api.networking.security.IActionSource.ofPlayer(player);
                // Eight cobblestone are inserted into the grid first, so the fill below has
                // exactly enough to pull from the network.
                grid.getStorageService().getInventory().insert(
                        appeng.api.stacks.AEItemKey.of(net.minecraft.world.item.Items.COBBLESTONE),
                        8, appeng.api.config.Actionable.MODULATE, source);
                // Nine template slots, filled in every slot but index 4, the centre, which is the
                // furnace shape: a ring of 8 cobblestone.
                var templates = net.minecraft.core.NonNullList.withSize(9,
                        net.minecraft.world.item.ItemStack.EMPTY);
                for (int i : new int[] { 0, 1, 2, 3, 5, 6, 7, 8 }) {
                    templates.set(i, new net.minecraft.world.item.ItemStack(
                            net.minecraft.world.item.Items.COBBLESTONE));
                }
                // AE2's fill packet is handled directly on the server thread with a null recipe id
                // and the templates, standing in for a JEI transfer.
                new appeng.core.network.serverbound.FillCraftingGridFromRecipePacket(
                        null, templates, false).handleOnServer(player);
                // Slot 8 is the last ring slot to be filled; it and a furnace in any menu slot
                // show that the whole ring came from the network and the result was computed.
                var matrix = term.getCraftingMatrix();
                check(matrix.getStackInSlot(8).is(net.minecraft.world.item.Items.COBBLESTONE)
                                && term.slots.stream().anyMatch(sl ->
                                sl.getItem().is(net.minecraft.world.item.Items.FURNACE)),
                        "JEI fill pulls 8 cobblestone from the network into the wireless grid, furnace shown as result");
                // a gold-capped greatwood wand into the terminal's wand slot
                var wand = WandParts.make(WandParts.CAPS.get("gold"),
                        WandParts.RODDEFS.get("greatwood"));
                ((ArcaneTermHost) term.getTarget()).wand().setItemDirect(0, wand);
                // Slot 20 is where wirelessArcane put the terminal item; the grid and wand just
                // changed in the open menu must already be stored in the item's components.
                var stack = player.getInventory().getItem(20);
                ItemContainerContents craftingInv = stack.get(AEComponents.CRAFTING_INV);
                ItemContainerContents wandInv = stack.get(ThaumicEnergistics.ARCANE_WAND_INV.get());
                // Slot 0 of the stored crafting grid must be cobblestone and slot 0 of the stored
                // wand inventory a wand, so both inventories live on the item.
                check(craftingInv != null && craftingInv.getStackInSlot(0).is(net.minecraft.world.item.Items.COBBLESTONE)
                                && wandInv != null && WandData.isWand(wandInv.getStackInSlot(0)),
                        "grid and wand are stored on the wireless terminal item");
            }));
        }
        // Tick 720: about a hundred ticks with the terminal open give the vis interface and relay
        // time to charge the wand, and every primal aspect must end above zero.
        if (ticks == 720) {
            server.execute(() -> run(() -> {
                var player = server.getPlayerList().getPlayer(id);
                var term = (ArcaneTermMenu) player.containerMenu;
                var held = ((ArcaneTermHost) term.getTarget()).wand().getStackInSlot(0);
                check(thaumcraft.api.aspects.Aspect.getPrimalAspects().stream().allMatch(a ->
                                WandData.get(held, a) > 0),
                        "open wireless arcane terminal recharges its wand from the network's"
                                + " vis relay interface ("
                                + thaumcraft.api.aspects.Aspect.getPrimalAspects().stream().map(a ->
                                        a.getTag() + "=" + WandData.get(held, a)).toList() + ")");
                // The terminal is closed before the item is moved to a bauble slot at tick 730.
                player.closeContainer();
            }));
        }
        // Tick 730: test the terminal as a worn bauble with the magnet card.
        if (ticks == 730) {
            server.execute(() -> run(() -> {
                var player = server.getPlayerList().getPlayer(id);
                var level = player.serverLevel();
                // the wireless terminal can be worn as a bauble
                var term = player.getInventory().getItem(20);
                // fits is asked for bauble slots 1 and 3; the check message calls these ring and
                // belt.
                check(BaublesInventory.fits(1, term, player)
                                && BaublesInventory.fits(3, term, player),
                        "wireless terminal fits any Baubles slot (ring, belt)");
                // the wtlib magnet card slots into the terminal item itself
                var card = dev.dalmetec.thaumicenergistics.item.ArcaneMagnet.card();
                // card() can return null, and the check reports that rather than letting the next
                // line fail with an unclear message.
                check(card != null, "ae2wtlib magnet card present");
                // addItems returns what it could not place, so an empty result means the card went
                // into the terminal's upgrade inventory.
                check(ThaumicEnergistics.WIRELESS_ARCANE_TERMINAL.get()
                                .getUpgrades(term).addItems(new net.minecraft.world.item.ItemStack(card)).isEmpty(),
                        "magnet card goes into the wireless arcane terminal's upgrades");
                // Mode 2 is the setting the later button check calls network: cycling from it must
                // reach 0, which that check calls off.
                dev.dalmetec.thaumicenergistics.item.ArcaneMagnet.mode(term, 2);
                // A copy of the terminal goes into bauble slot 1 and slot 20 is emptied, so only
                // the worn terminal can pull items and answer the hotkey.
                BaublesInventory.of(player).setItem(1, term.copy());
                player.getInventory().setItem(20, net.minecraft.world.item.ItemStack.EMPTY);
                // Three diamonds are dropped six blocks east of the player; setNoPickUpDelay lets
                // them be collected at once within the 20 ticks before the next check.
                var drop = new net.minecraft.world.entity.item.ItemEntity(level,
                        player.getX() + 6, player.getY() + 1, player.getZ(),
                        new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.DIAMOND, 3));
                drop.setNoPickUpDelay();
                level.addFreshEntity(drop);
            }));
        }
        // Tick 750: the diamonds must be in the worn terminal's linked grid and none in the
        // player's inventory, which shows the magnet sent them to the network rather than to the
        // player.
        if (ticks == 750) {
            server.execute(() -> run(() -> {
                var player = server.getPlayerList().getPlayer(id);
                var worn = BaublesInventory.of(player).getItem(1);
                var link = ThaumicEnergistics.WIRELESS_ARCANE_TERMINAL.get().getLinkedGrid(worn,
                        player.level(), null);
                long diamonds = link.getStorageService().getInventory().getAvailableStacks().get(
                        appeng.api.stacks.AEItemKey.of(net.minecraft.world.item.Items.DIAMOND));
                check(diamonds >= 3 && player.getInventory().countItem(
                                net.minecraft.world.item.Items.DIAMOND) == 0,
                        "magnet from the worn terminal pulls dropped diamonds into the ME"
                                + " network (" + diamonds + ")");
                // the terminal itself: the same key opens it from the ring slot
                new appeng.core.network.serverbound.HotkeyPacket("wireless_terminal")
                        .handleOnServer(player);
            }));
        }
        // Tick 765: the hotkey sent at 750 must have opened the arcane terminal screen from the
        // bauble slot.
        if (ticks == 765) {
            check(mc.screen instanceof ArcaneTermScreen,
                    "wireless terminal key opens the terminal worn in a Baubles slot ("
                            + mc.screen + ")");
            ThEAudit.shot(mc, "wireless-arcane-terminal-bauble.png");
        }
        if (ticks == 770) {
            // the GUI's magnet button cycles the worn terminal's card: network -> off
            server.execute(() -> run(() -> {
                var player = server.getPlayerList().getPlayer(id);
                var term = (ArcaneTermMenu) player.containerMenu;
                // magnetTerminal must return the worn terminal with its card, otherwise the menu
                // has no card to cycle.
                check(!term.magnetTerminal().isEmpty(), "terminal GUI sees the magnet card");
                term.cycleMagnet();
                // The mode is read back from bauble slot 1, so the check covers the item the
                // player wears and not a copy held by the menu.
                check(dev.dalmetec.thaumicenergistics.item.ArcaneMagnet.mode(
                                BaublesInventory.of(player).getItem(1)) == 0,
                        "magnet button cycles network -> off on the worn terminal");
                // Closing the terminal leaves no menu open before the final tick.
                player.closeContainer();
            }));
        }
        // Tick 780: a failure recorded by ThEAudit during any stage is rethrown here; otherwise
        // the pass line is printed and the client exits.
        if (ticks == 780) {
            if (ThEAudit.failure != null) throw ThEAudit.failure;
            System.out.println("THE_AUDIT ALL PASS");
            mc.stop();
        }
    }

    /**
     * Switches AE2's client large-font option by reflection, since the config's client section and
     * its useLargeFonts value are private fields. Any reflection failure becomes an
     * IllegalStateException, which stops the tick where it was called.
     */
    static void largeFonts(boolean on) {
        try {
            var c = appeng.core.AEConfig.class.getDeclaredField("client");
            c.setAccessible(true);
            Object client = c.get(appeng.core.AEConfig.instance());
            var f = client.getClass().getDeclaredField("useLargeFonts");
            f.setAccessible(true);
            ((net.neoforged.neoforge.common.ModConfigSpec.BooleanValue) f.get(client)).set(on);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Wraps each queued server task: the stack trace is printed where the failure happened, then
     * the exception is rethrown unchanged.
     */
    static void run(Runnable action) {
        try {
            action.run();
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Spawns a golem centred on pos with that home block and face, then has the player use the
     * core item and, if given, the backpack on it, just as a player would. The golem is paused
     * before the interactions so its AI does nothing until direct unpauses it, and the main hand
     * is emptied at the end so no leftover stack reaches the next call.
     */
    static StrawGolem golem(ServerLevel level, ServerPlayer player, BlockPos pos,
                            net.minecraft.core.Direction face, net.minecraft.world.item.Item core,
                            net.minecraft.world.item.ItemStack backpack) {
        StrawGolem golem = Golemancy.ENTITY.get().create(level);
        golem.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
        golem.home = pos;
        golem.homeFace = face;
        level.addFreshEntity(golem);
        golem.paused = true;
        player.setItemInHand(InteractionHand.MAIN_HAND, new net.minecraft.world.item.ItemStack(core));
        player.interactOn(golem, InteractionHand.MAIN_HAND);
        // An empty backpack stack skips the second interaction; setup and showcase always pass a
        // stack, linked or not.
        if (!backpack.isEmpty()) {
            player.setItemInHand(InteractionHand.MAIN_HAND, backpack);
            player.interactOn(golem, InteractionHand.MAIN_HAND);
        }
        player.setItemInHand(InteractionHand.MAIN_HAND, net.minecraft.world.item.ItemStack.EMPTY);
        return golem;
    }

    /**
     * New golem wifi backpack linked to the access point at WAP in the level's dimension, through
     * the same link handler the access point uses.
     */
    static net.minecraft.world.item.ItemStack linked(ServerLevel level) {
        var backpack = new net.minecraft.world.item.ItemStack(ThaumicEnergistics.GOLEM_WIFI_BACKPACK.get());
        GolemBackpackItem.LINKABLE_HANDLER.link(backpack,
                net.minecraft.core.GlobalPos.of(level.dimension(), WAP));
        return backpack;
    }

    /**
     * The grid's storage, reached through the drive at DRIVE; the cast needs the drive placed by
     * setup, so this works only after setup has run.
     */
    static appeng.api.storage.MEStorage storage(ServerLevel level) {
        return ((appeng.blockentity.storage.DriveBlockEntity) level.getBlockEntity(DRIVE))
                .getMainNode().getGrid().getStorageService().getInventory();
    }

    // clear the area, then build the network, the golems and their targets
    static void setup(ServerPlayer player) {
        // Clears the site of earlier runs, builds the ME network with stocked cells, the chest,
        // spa and jars, then the golems, checking the registration and refusal rules on the way.
        ServerLevel level = player.serverLevel();
        // Non-player entities within 70 blocks of BASE are discarded; 70 covers the far golem's
        // spot 60 blocks east.
        level.getEntitiesOfClass(Entity.class, new AABB(BASE).inflate(70), e -> !(e instanceof Player))
                .forEach(Entity::discard);
        // flatten generously in every direction
        for (int dx = -4; dx <= 14; dx++) for (int dz = -4; dz <= 10; dz++) {
            // Layer -1 becomes stone as a floor and layers 0 to 4 become air, over x -4..14 and z
            // -4..10 relative to BASE, which holds every target and golem home.
            for (int dy = -1; dy < 5; dy++) {
                level.setBlock(BASE.offset(dx, dy, dz),
                        (dy == -1 ? Blocks.STONE : Blocks.AIR).defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        // far-away clearing for the range test
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            // At FAR only a 5 by 5 floor and two layers of air are made, enough for the far golem
            // to stand.
            level.setBlock(FAR.offset(dx, -1, dz), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(FAR.offset(dx, 0, dz), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(FAR.offset(dx, 1, dz), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        // A second purge after the rebuild removes entities created while blocks were replaced,
        // such as spilled container contents.
        level.getEntitiesOfClass(Entity.class, new AABB(BASE).inflate(70), e -> !(e instanceof Player))
                .forEach(Entity::discard);
        // Creative mode and an empty inventory make the later hand-held interactions start from a
        // known state.
        player.setGameMode(GameType.CREATIVE);
        player.getInventory().clearContent();

        // Registration checks first: the research entry, the arcane recipe and the grid-linkable
        // handler must all exist before the backpack can be tested.
        check(ResearchCategories.getResearch(ThEResearch.GOLEMWIFI) != null,
                "research TEGOLEMWIFIBACKPACK");
        check(TC4Addons.arcaneRecipes().stream().anyMatch(r -> r.key().equals("ThEGolemWifiBackpack")),
                "backpack arcane recipe (TIT/NWN/FCF)");
        check(GridLinkables.get(ThaumicEnergistics.GOLEM_WIFI_BACKPACK.get()) != null,
                "backpack links in access points");

        // the network: drive with 3 cells, creative power, a wireless access point
        level.setBlock(BASE, block("ae2:creative_energy_cell"), Block.UPDATE_ALL);
        level.setBlock(DRIVE, block("ae2:drive"), Block.UPDATE_ALL);
        // The access point is set facing up, on top of the drive.
        BlockState access = block("ae2:wireless_access_point");
        level.setBlock(WAP, appeng.api.orientation.IOrientationStrategy.get(access).setFacing(access,
                net.minecraft.core.Direction.UP), Block.UPDATE_ALL);

        // Each cell is filled through its own cell inventory with MODULATE before it is put in the
        // drive, so the contents are part of the item when the drive reads it. The 64 iron ingots
        // feed the fill golem.
        var items = item("ae2:item_storage_cell_4k");
        appeng.api.storage.StorageCells.getCellInventory(items, null).insert(
                appeng.api.stacks.AEItemKey.of(Items.IRON_INGOT), 64,
                appeng.api.config.Actionable.MODULATE, appeng.api.networking.security.IActionSource.empty());
        // 8000 mB of water on a fluid cell supplies the liquid golem's 100 mB steps and the spa.
        var tank = item("ae2:fluid_storage_cell_4k");
        appeng.api.storage.StorageCells.getCellInventory(tank, null).insert(
                appeng.api.stacks.AEFluidKey.of(Fluids.WATER), 8000,
                appeng.api.config.Actionable.MODULATE, appeng.api.networking.security.IActionSource.empty());
        // A 1k essentia cell with 64 ignis, the network's only essentia until the unloader pushes
        // in aqua.
        var cell = ThEAudit.cell(
                dev.dalmetec.thaumicenergistics.me.EssentiaStorageType.TYPE_1K);
        appeng.api.storage.StorageCells.getCellInventory(cell, null).insert(
                dev.dalmetec.thaumicenergistics.me.EssentiaKey.of(thaumcraft.api.aspects.Aspect.FIRE), 64,
                appeng.api.config.Actionable.MODULATE, appeng.api.networking.security.IActionSource.empty());
        // setItemDirect puts the three cells in drive slots 0 to 2.
        var drive = (appeng.blockentity.storage.DriveBlockEntity) level.getBlockEntity(DRIVE);
        drive.getInternalInventory().setItemDirect(0, items);
        drive.getInternalInventory().setItemDirect(1, tank);
        drive.getInternalInventory().setItemDirect(2, cell);

        level.setBlock(FILL_CHEST, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        // The spa is the liquid golem's target; a redstone block is placed directly below it.
        level.setBlock(SPA, ((dev.dalmetec.tc4modern.SpaBlock) dev.dalmetec.tc4modern.Hygiene.SPA.get())
                .defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(SPA.below(), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        // The target jar is filtered to ignis, which is what the essentia golem's goal should take
        // from the network for it.
        level.setBlock(JAR, block("tc4modern:warded_jar"), Block.UPDATE_ALL);
        ((dev.dalmetec.tc4modern.WardedJarEntity) level.getBlockEntity(JAR)).state.aspectFilter =
                thaumcraft.api.aspects.Aspect.FIRE;
        // The source jar starts with 20 aqua and is where the unloader golem stands.
        level.setBlock(SOURCE_JAR, block("tc4modern:warded_jar"), Block.UPDATE_ALL);
        var source = (dev.dalmetec.tc4modern.WardedJarEntity) level.getBlockEntity(SOURCE_JAR);
        source.state.aspect = thaumcraft.api.aspects.Aspect.WATER;
        source.state.amount = 20;

        // an unlinked backpack is refused outright
        unlinked = golem(level, player, BASE.offset(-2, 0, 8),
                net.minecraft.core.Direction.UP, Golemancy.GATHER.get(),
                new net.minecraft.world.item.ItemStack(ThaumicEnergistics.GOLEM_WIFI_BACKPACK.get()));
        // A backpack with no link must not be fitted: WifiGolems.data gives null for the golem.
        check(WifiGolems.data(unlinked) == null, "an unlinked backpack is refused");
        // guard golems take no backpack
        var guard = golem(level, player, BASE.offset(-3, 0, 8),
                net.minecraft.core.Direction.UP, Golemancy.GUARD.get(),
                linked(level));
        // A guard golem must refuse even a linked backpack.
        check(WifiGolems.data(guard) == null
                && !player.getMainHandItem().is(ThaumicEnergistics.GOLEM_WIFI_BACKPACK.get()),
                "guard golems take no backpack");
        // Any menu opened by the guard interaction is closed, and the guard is removed so it takes
        // no part in later stages.
        player.closeContainer();
        guard.discard();

        // The gather golem's backpack must be accepted, which WifiGolems.data shows by returning
        // data.
        gather = golem(level, player, GATHER_HOME, net.minecraft.core.Direction.UP,
                Golemancy.GATHER.get(), linked(level));
        check(WifiGolems.data(gather) != null, "linked backpack fitted to a gather golem");
        fill = golem(level, player, FILL_CHEST.north(), net.minecraft.core.Direction.NORTH,
                Golemancy.FILL.get(), linked(level));
        // The fill golem's filter asks for 16 iron ingots, the amount live later expects in the
        // chest.
        fill.filters.setItem(0, new net.minecraft.world.item.ItemStack(Items.IRON_INGOT, 16));
        liquid = golem(level, player, SPA.north(), net.minecraft.core.Direction.NORTH,
                Golemancy.LIQUID.get(), linked(level));
        // A water bucket in the liquid golem's filter selects water as its fluid.
        liquid.filters.setItem(0, new net.minecraft.world.item.ItemStack(Items.WATER_BUCKET));
        essentia = golem(level, player, JAR.offset(0, 0, -2), net.minecraft.core.Direction.UP,
                Golemancy.ESSENTIA.get(), linked(level));
        // A marker tag for JAR added to the essentia golem; the check in direct shows its goal
        // finds the ignis jar this way.
        net.minecraft.nbt.CompoundTag filter = new net.minecraft.nbt.CompoundTag();
        filter.putLong("pos", JAR.asLong());
        filter.putByte("side", (byte) 1);
        filter.putByte("color", (byte) -1);
        essentia.markers.add(filter);
        // The unloader stands on top of the aqua source jar, which its goal treats as a source for
        // unloading.
        unloader = golem(level, player, SOURCE_JAR.above(), net.minecraft.core.Direction.UP,
                Golemancy.ESSENTIA.get(), linked(level));
        far = golem(level, player, FAR, net.minecraft.core.Direction.UP,
                Golemancy.GATHER.get(), linked(level));

        // an iron block facade on the gather golem's backpack picks its skin
        player.setItemInHand(InteractionHand.MAIN_HAND,
                AEItems.FACADE.get()
                        .createFacadeForItem(new net.minecraft.world.item.ItemStack(Items.IRON_BLOCK), false));
        // Using an iron block facade on the gather golem gives its backpack the iron skin and
        // stores the facade, which bell later expects to drop.
        player.interactOn(gather, InteractionHand.MAIN_HAND);
        player.setItemInHand(InteractionHand.MAIN_HAND, net.minecraft.world.item.ItemStack.EMPTY);
        check(WifiGolems.data(gather).getByte("skin") == WifiGolems.Skin.IRON.ordinal()
                        && WifiGolems.data(gather).contains("facade"),
                "iron block facade gives the iron backpack skin");

        // look down over the clearing
        player.connection.teleport(BASE.getX() + 4.5, BASE.getY() + 3, BASE.getZ() - 3, 0f, 40f);
    }

    // the network goals, called directly: exactly the work each golem asks of the network
    static void direct(ServerPlayer player) {
        // Runs each golem's network goal for one step by hand and checks the exact amounts, before
        // any AI timer or navigation has a say.
        ServerLevel level = player.serverLevel();
        var node = ((appeng.blockentity.networking.WirelessAccessPointBlockEntity)
                level.getBlockEntity(WAP)).getMainNode();
        // The access point must be active; the message adds power, online state, grid size and
        // connected sides, so a failure shows why.
        check(((appeng.blockentity.networking.WirelessAccessPointBlockEntity)
                        level.getBlockEntity(WAP)).isActive(),
                "access point active on the ad-hoc network (state " + level.getBlockState(WAP)
                        + ", powered " + node.isPowered() + ", online " + node.isOnline()
                        + ", grid " + (node.getGrid() == null
                        ? "none" : node.getGrid().size() + " nodes")
                        + ", sides " + (node.getNode() == null ? "?"
                        : node.getNode().getConnectedSides()) + ")");
        // All seven golems are unpaused here so their AI runs from now until live checks the
        // result.
        for (StrawGolem g : new StrawGolem[] { gather, fill, liquid, essentia, unloader, far, unlinked }) {
            g.paused = false;
        }
        var storage = storage(level);
        var source = appeng.api.networking.security.IActionSource.empty();
        WifiGolems.NetworkGoal goal;

        // gather: deposit 8 items per step into the network
        gather.carried(new net.minecraft.world.item.ItemStack(Items.COBBLESTONE, 20));
        // A fresh goal is made for each golem; canUse must accept it, then start runs one transfer
        // at once. With 20 cobblestone carried and 8 per step, 12 remain and the network holds 8.
        goal = new WifiGolems.NetworkGoal(gather);
        check(goal.canUse(), "gather golem in range wants the network");
        goal.start();
        check(gather.carried().getCount() == 12
                && storage.extract(appeng.api.stacks.AEItemKey.of(Items.COBBLESTONE), 64,
                appeng.api.config.Actionable.SIMULATE, source) == 8,
                "gather golem deposits 8 items per step (" + gather.carried() + ")");
        // The same step must set the golem's in-range flag in its backpack data.
        check(WifiGolems.data(gather).getBoolean("range"), "in-range flag synced on the golem");

        // fill: min(8, carry limit) iron from the network
        goal = new WifiGolems.NetworkGoal(fill);
        // The fill golem's goal should want the iron its chest filter names.
        check(goal.canUse(), "fill golem wants iron for its chest");
        goal.start();
        // It takes at most 8 per step and no more than its carry limit; for example a carry limit
        // of 4 gives min(8, 4) = 4 ingots.
        check(fill.carried().is(Items.IRON_INGOT)
                && fill.carried().getCount() == Math.min(8, fill.carryLimit()),
                "fill golem takes min(8, carry limit) iron from the network (" + fill.carried() + ")");

        // liquid: 100 mB for the spa
        goal = new WifiGolems.NetworkGoal(liquid);
        // The liquid golem's goal must want water for the spa.
        check(goal.canUse(), "liquid golem wants water for its spa");
        goal.start();
        // One step moves exactly 100 mB of water onto the golem.
        check(liquid.fluidCarried().is(net.minecraft.world.level.material.Fluids.WATER)
                && liquid.fluidCarried().getAmount() == 100,
                "liquid golem takes 100 mB water (" + liquid.fluidCarried().getAmount() + ")");

        // essentia: 4 of the labelled aspect
        goal = new WifiGolems.NetworkGoal(essentia);
        // The essentia golem's goal must find the jar through its marker.
        check(goal.canUse(), "essentia golem finds the labelled ignis jar");
        goal.start();
        // One step moves 4 ignis onto the golem, leaving the network with 64 - 4 = 60.
        check(essentia.essentia() == thaumcraft.api.aspects.Aspect.FIRE && essentia.essentiaAmount() == 4,
                "essentia golem takes 4 ignis from the network (" + essentia.essentiaAmount() + ")");

        // essentia unloading at a source (standing on the aqua source jar)
        unloader.essentia(thaumcraft.api.aspects.Aspect.WATER, 10);
        unloader.getNavigation().stop();
        goal = new WifiGolems.NetworkGoal(unloader);
        check(goal.canUse(), "essentia golem at a source unloads into the network");
        goal.start();
        // One step unloads 4 aqua: 10 - 4 = 6 stay on the golem, and since the network had no aqua
        // before, exactly 4 can be extracted.
        check(unloader.essentiaAmount() == 6
                && storage.extract(dev.dalmetec.thaumicenergistics.me.EssentiaKey.of(
                        thaumcraft.api.aspects.Aspect.WATER), 64,
                appeng.api.config.Actionable.SIMULATE, source) == 4,
                "4 aqua unloaded into the network");

        // range: 60 blocks away the backpack reaches nothing
        goal = new WifiGolems.NetworkGoal(far);
        // The far golem carries 4 dirt; 60 blocks from the access point canUse must refuse, the
        // range flag stays false and the load stays 4.
        far.carried(new net.minecraft.world.item.ItemStack(Items.DIRT, 4));
        check(!goal.canUse() && !WifiGolems.data(far).getBoolean("range")
                        && far.carried().getCount() == 4,
                "a golem 60 blocks away is out of range");

        // Cobblestone in the network now, 8 from the step above, read by a simulated extract.
        cobbleBefore = storage.extract(appeng.api.stacks.AEItemKey.of(Items.COBBLESTONE), 640,
                appeng.api.config.Actionable.SIMULATE, source);
        // redstone for the live gather golem to pick up
        var dropEntity = new net.minecraft.world.entity.item.ItemEntity(level,
                GATHER_HOME.getX() + 1.5, GATHER_HOME.getY(), GATHER_HOME.getZ() + 0.5,
                new net.minecraft.world.item.ItemStack(Items.REDSTONE, 5));
        // Five redstone are dropped one block east of the gather golem's home with no pickup
        // delay, for its AI to collect during the live phase.
        dropEntity.setPickUpDelay(0);
        level.addFreshEntity(dropEntity);
    }

    // the AI ran on its own: real goals, real timers, real navigation
    static void live(ServerPlayer player) {
        // Checks what the golems' own AI moved in the 320 ticks since direct.
        ServerLevel level = player.serverLevel();
        var storage = storage(level);
        var source = appeng.api.networking.security.IActionSource.empty();
        // A debug line with the gather golem's load, position and nearby drops is printed before
        // the checks, so a failure can be traced in the log.
        System.out.println("THE_AUDIT debug gather carried " + gather.carried() + " pos "
                + gather.blockPosition() + " drops "
                + level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                new AABB(GATHER_HOME).inflate(8)).stream()
                .map(e -> e.getItem() + "@" + e.blockPosition()).toList());
        // Exactly 20 cobblestone are expected: 8 from the hand-run step plus the 12 the golem
        // still carried, with its load now empty.
        long cobble = storage.extract(appeng.api.stacks.AEItemKey.of(Items.COBBLESTONE), 640,
                appeng.api.config.Actionable.SIMULATE, source);
        // The 5 redstone must all be accounted for: at least 3 in the network and the rest on the
        // unlinked golem, for example 3 + 2 = 5.
        long redstone = storage.extract(appeng.api.stacks.AEItemKey.of(Items.REDSTONE), 64,
                appeng.api.config.Actionable.SIMULATE, source);
        // the unlinked golem may pick up part of the redstone itself
        long onUnlinked = unlinked.carried().is(Items.REDSTONE) ? unlinked.carried().getCount() : 0;
        check(gather.carried().isEmpty() && cobble == 20
                        && redstone >= 3 && redstone + onUnlinked == 5,
                "live gather golem: carried load and picked-up redstone end in the network"
                        + " (cobble " + cobble + ", redstone " + redstone
                        + ", unlinked golem holds " + onUnlinked + ")");
        // The chest is read through its item handler capability on the north face, summing iron
        // over all slots.
        var chest = level.getCapability(Capabilities.ItemHandler.BLOCK, FILL_CHEST,
                net.minecraft.core.Direction.NORTH);
        int iron = 0;
        for (int i = 0; i < chest.getSlots(); i++) {
            if (chest.getStackInSlot(i).is(Items.IRON_INGOT)) iron += chest.getStackInSlot(i).getCount();
        }
        // At least min(16, 3 × carry limit) iron is expected, three trips or the filter's 16; with
        // a carry limit of 4 that is 12.
        check(iron >= Math.min(16, 3 * fill.carryLimit()),
                "live fill golem keeps stocking its chest with iron from the network (" + iron + ")");
        var spa = (dev.dalmetec.tc4modern.SpaEntity) level.getBlockEntity(SPA);
        // At least 500 mB of water in the spa means five or more 100 mB trips.
        check(spa.tank.getFluidAmount() >= 500
                        && spa.tank.getFluid().is(net.minecraft.world.level.material.Fluids.WATER),
                "live liquid golem filled the spa from the network ("
                        + spa.tank.getFluidAmount() + " mB)");
        var jar = (dev.dalmetec.tc4modern.WardedJarEntity) level.getBlockEntity(JAR);
        // At least 8 ignis in the jar means two or more trips of 4.
        check(jar.state.amount >= 8 && jar.state.aspect == thaumcraft.api.aspects.Aspect.FIRE,
                "live essentia golem filled the ignis jar from the network (" + jar.state.amount + ")");
    }

    // parked over open ground for the eye-level golem shots
    static void showcase(ServerPlayer player) {
        // Builds a separate flat area north of the main site with two golems posed for the
        // backpack render screenshot.
        ServerLevel level = player.serverLevel();
        // The showcase spot is BASE offset by (4, 0, -9), outside the main clearing; it gets a 7
        // by 8 stone floor with three layers of air above.
        BlockPos at = BASE.offset(4, 0, -9);
        for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 4; dz++) {
            level.setBlock(at.offset(dx, -1, dz), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            for (int dy = 0; dy < 3; dy++) {
                level.setBlock(at.offset(dx, dy, dz), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        // A gather golem with a plain linked backpack on the left and a fill golem on the right,
        // whose backpack then gets a gold block facade for a second skin.
        StrawGolem left = golem(level, player, at, net.minecraft.core.Direction.UP,
                Golemancy.GATHER.get(), linked(level));
        StrawGolem right = golem(level, player, at.east(), net.minecraft.core.Direction.UP,
                Golemancy.FILL.get(), linked(level));
        // a gold block facade on the second golem's backpack
        player.setItemInHand(InteractionHand.MAIN_HAND,
                AEItems.FACADE.get()
                        .createFacadeForItem(new net.minecraft.world.item.ItemStack(Items.GOLD_BLOCK), false));
        player.interactOn(right, InteractionHand.MAIN_HAND);
        player.setItemInHand(InteractionHand.MAIN_HAND, net.minecraft.world.item.ItemStack.EMPTY);
        // Each golem is unpaused but has its AI disabled, so it stays where it is while rendered;
        // body, head and yaw are all set to 160 so the model faces the camera.
        for (StrawGolem g : new StrawGolem[] { left, right }) {
            g.paused = false;
            g.setNoAi(true);
            // facing the camera
            g.setYRot(160);
            g.setYBodyRot(160);
            g.setYHeadRot(160);
            // moveTo shifts the golem half a block west and sets its yaw again.
            g.moveTo(g.getX() - 0.5, g.getY(), g.getZ(), 160, 0);
            WifiGolems.data(g);
        }
        new WifiGolems.NetworkGoal(left).canUse();
        new WifiGolems.NetworkGoal(right).canUse();
        // The player is placed just in front of the pair, facing back toward them, for the
        // eye-level shot.
        player.connection.teleport(at.getX() + 1, at.getY() + 0.2, at.getZ() + 2.2, 180f, 15f);
    }

    /**
     * Site of the model screenshot, BASE offset by (4, 0, -16), north of the showcase area.
     */
    static final BlockPos MODELS = BASE.offset(4, 0, -16);
    /**
     * Network ignis read at tick 525, before the phials went in; tick 545 expects it 16 lower.
     */
    static long fireBefore;

    // the gearboxes and the arcane assembler for the model screenshot
    static void models(ServerPlayer player) {
        // Clears a 9 by 7 area with a stone floor, then places the iron gearbox at MODELS with a
        // charger holding a certus crystal east of it, the thaumium gearbox two blocks west and
        // the arcane assembler three blocks east.
        ServerLevel level = player.serverLevel();
        for (int dx = -3; dx <= 5; dx++) for (int dz = -2; dz <= 4; dz++) {
            level.setBlock(MODELS.offset(dx, -1, dz), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            for (int dy = 0; dy < 3; dy++) {
                level.setBlock(MODELS.offset(dx, dy, dz), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        level.setBlock(MODELS, ThaumicEnergistics.IRON_GEARBOX.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(MODELS.east(), block("ae2:charger"), Block.UPDATE_ALL);
        ((appeng.blockentity.misc.ChargerBlockEntity) level.getBlockEntity(MODELS.east()))
                .getInternalInventory().setItemDirect(0, item("ae2:certus_quartz_crystal"));
        level.setBlock(MODELS.west(2), ThaumicEnergistics.THAUMIUM_GEARBOX.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(MODELS.east(3),
                ThaumicEnergistics.ARCANE_ASSEMBLER.get().defaultBlockState(), Block.UPDATE_ALL);
        // the gearbox cranks: the full server->block entity->packet->client chain must carry
        // the rotation, verified on the entity the game itself renders
        ThaumicEnergistics.IRON_GEARBOX.get()
                .crank(level, MODELS);
        // The hotbar is refilled with the gearbox, assembler and backpack items, with slot 0
        // selected, so the held item shows in the screenshot.
        player.getInventory().clearContent();
        player.getInventory().setItem(0, new net.minecraft.world.item.ItemStack(ThaumicEnergistics.IRON_GEARBOX_ITEM.get()));
        player.getInventory().setItem(1, new net.minecraft.world.item.ItemStack(ThaumicEnergistics.THAUMIUM_GEARBOX_ITEM.get()));
        player.getInventory().setItem(2, new net.minecraft.world.item.ItemStack(ThaumicEnergistics.ARCANE_ASSEMBLER_ITEM.get()));
        player.getInventory().setItem(3, new net.minecraft.world.item.ItemStack(ThaumicEnergistics.GOLEM_WIFI_BACKPACK.get()));
        player.getInventory().selected = 0;
        // The camera stands 3.6 blocks south of the gearbox, facing north toward the row.
        player.connection.teleport(MODELS.getX() + 2, MODELS.getY() + 0.8, MODELS.getZ() + 3.6, 180f, 20f);
    }

    /**
     * Terminal host position, west of the creative energy cell, so a cable placed here joins the
     * grid.
     */
    static final BlockPos TERMINAL = BASE.west();

    /**
     * Network ignis found by a simulated extract with a ceiling of 100,000; nothing is removed,
     * and an amount above the ceiling would read as 100,000.
     */
    static long fire(net.minecraft.server.MinecraftServer server) {
        return storage(server.overworld()).extract(
                dev.dalmetec.thaumicenergistics.me.EssentiaKey.of(thaumcraft.api.aspects.Aspect.FIRE),
                100_000, appeng.api.config.Actionable.SIMULATE, appeng.api.networking.security.IActionSource.empty());
    }

    /**
     * Calls EssentiaTermMenu's private action method by reflection, always with false as its last
     * argument. This file uses action 1 with an aspect for a click with a held item and action 3
     * with no aspect for the sorting button.
     */
    static void invokeAction(EssentiaTermMenu menu, ServerPlayer player, int action,
                             thaumcraft.api.aspects.Aspect aspect) {
        try {
            var m = EssentiaTermMenu.class.getDeclaredMethod("action", ServerPlayer.class,
                    int.class, thaumcraft.api.aspects.Aspect.class, boolean.class);
            m.setAccessible(true);
            m.invoke(menu, player, action, aspect, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void terminal(ServerPlayer player) {
        // Every golem within 70 blocks of BASE is removed first, so none is in view of the
        // terminal screenshots.
        ServerLevel level = player.serverLevel();
        level.getEntitiesOfClass(StrawGolem.class, new AABB(BASE).inflate(70)).forEach(Entity::discard);
        level.setBlock(TERMINAL, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // A fluix glass cable goes in the centre of the host (null side), then the essentia
        // terminal on its west face.
        appeng.api.parts.PartHelper.setPart(level, TERMINAL, null, player,
                (appeng.api.parts.IPartItem<?>) net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                        net.minecraft.resources.ResourceLocation.parse("ae2:fluix_glass_cable")));
        appeng.api.parts.PartHelper.setPart(level, TERMINAL, net.minecraft.core.Direction.WEST, player,
                ThaumicEnergistics.ESSENTIA_TERMINAL.get());
        // The player stands a block and a half west of the terminal, facing east (yaw -90) toward
        // it.
        player.connection.teleport(TERMINAL.getX() - 1.5, TERMINAL.getY(), TERMINAL.getZ() + 0.5, -90f, 10f);
        // The host block entity must carry the essentia terminal part on its west face before the
        // GUI is opened from it.
        var host = (appeng.api.parts.IPartHost) level.getBlockEntity(TERMINAL);
        check(host != null
                && host.getPart(net.minecraft.core.Direction.WEST)
                instanceof dev.dalmetec.thaumicenergistics.part.EssentiaTerminalPart,
                "essentia terminal part placed");
        // open the GUI as a later server task, outside the part placement
        server(player).execute(() -> run(() ->
                host.getPart(net.minecraft.core.Direction.WEST).onUseWithoutItem(player,
                        TERMINAL.getCenter())));
    }

    /**
     * Shorthand for the player's server, used to queue follow-up tasks.
     */
    static net.minecraft.server.MinecraftServer server(ServerPlayer player) {
        return player.getServer();
    }

    /**
     * Builds a wireless essentia terminal linked to the access point and charged with 1,000,000
     * AE, then puts it in the emptied main hand.
     */
    static void wireless(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        var item = new net.minecraft.world.item.ItemStack(ThaumicEnergistics.WIRELESS_ESSENTIA_TERMINAL.get());
        appeng.items.tools.powered.WirelessTerminalItem.LINKABLE_HANDLER.link(item,
                net.minecraft.core.GlobalPos.of(level.dimension(), WAP));
        ThaumicEnergistics.WIRELESS_ESSENTIA_TERMINAL.get().injectAEPower(item, 1_000_000,
                appeng.api.config.Actionable.MODULATE);
        player.getInventory().clearContent();
        player.setItemInHand(InteractionHand.MAIN_HAND, item);
        player.connection.teleport(BASE.getX() + 0.5, BASE.getY(), BASE.getZ() + 3.5, 0f, 10f);
        // The item is used in a later server task, after the teleport above has been handled.
        server(player).execute(() -> run(() ->
                item.getItem().use(level, player, InteractionHand.MAIN_HAND)));
    }

    // the vis path end to end: vis interface part on the ad-hoc network + a vis relay block
    // and an energized node with 64 of each primal; the opened wireless arcane terminal
    // must charge its wand on its own
    static void wirelessArcane(ServerPlayer player) {
        // Places the vis interface on the terminal host's top face, so it shares the cable's grid.
        ServerLevel level = player.serverLevel();
        appeng.api.parts.PartHelper.setPart(level, TERMINAL, net.minecraft.core.Direction.UP, player,
                ThaumicEnergistics.VIS_INTERFACE.get());
        // a vis relay on top of the interface, facing up
        level.setBlock(TERMINAL.above(),
                net.minecraft.core.registries.BuiltInRegistries.BLOCK.get(
                                net.minecraft.resources.ResourceLocation.parse("tc4modern:vis_relay"))
                        .defaultBlockState()
                        .setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.FACING,
                                net.minecraft.core.Direction.UP), Block.UPDATE_ALL);
        // The energized node is three blocks above and four blocks north of the relay.
        var nodePos = TERMINAL.above().offset(0, 3, -4);
        level.setBlock(nodePos, net.minecraft.core.registries.BuiltInRegistries.BLOCK.get(
                net.minecraft.resources.ResourceLocation.parse("tc4modern:energized_node")).defaultBlockState(), Block.UPDATE_ALL);
        // The node's aura gets 64 of each primal aspect; energy is set up with a Random seeded 0
        // so every run starts from the same node state, and changed records the update.
        var node = (dev.dalmetec.tc4modern.EnergizedNodeEntity) level.getBlockEntity(nodePos);
        for (var a : thaumcraft.api.aspects.Aspect.getPrimalAspects()) node.auraBase.add(a, 64);
        node.energy.setup(node.auraBase, node.nodeType, node.modifier, new java.util.Random(0));
        node.changed();

        // the wireless arcane terminal links in an access point like AE2's own terminals
        var terminalItem = new net.minecraft.world.item.ItemStack(
                ThaumicEnergistics.WIRELESS_ARCANE_TERMINAL.get());
        // The wireless arcane terminal must have a grid-linkable handler, or the link below would
        // not be possible through the access point.
        check(appeng.api.features.GridLinkables.get(terminalItem.getItem()) != null,
                "wireless arcane terminal links in access points");
        // Linked to the access point and charged with 1,000,000 AE so the terminal can open and
        // stay powered for the later stages.
        appeng.items.tools.powered.WirelessTerminalItem.LINKABLE_HANDLER.link(terminalItem,
                net.minecraft.core.GlobalPos.of(level.dimension(), WAP));
        ThaumicEnergistics.WIRELESS_ARCANE_TERMINAL.get()
                .injectAEPower(terminalItem, 1_000_000, appeng.api.config.Actionable.MODULATE);
        // The inventory is emptied before the terminal is placed in slot 20, so the hotkey has
        // only this one terminal to find.
        player.getInventory().clearContent();
        // in the main inventory, where the hotkey has to find it
        player.getInventory().setItem(20, terminalItem);
        // The player is moved back to the base site, three and a half blocks south of BASE, where
        // the grid is in the access point's reach.
        player.connection.teleport(BASE.getX() + 0.5, BASE.getY(), BASE.getZ() + 3.5, 0f, 10f);
    }

    /**
     * Rings the golem bell at the gather golem and checks what drops; it relies on gather still
     * being alive, which is why it runs after the golem screenshot.
     */
    static void bell(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // clear earlier drops so only the bell's drops are looked at
        AABB area = new AABB(gather.blockPosition()).inflate(3);
        // Item entities within 3 blocks of the golem are removed first, so only the bell's drops
        // are counted.
        level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, area).forEach(Entity::discard);
        var bell = new net.minecraft.world.item.ItemStack(Golemancy.BELL.get());
        // onLeftClickEntity is called directly with the player and the golem, the same path as
        // hitting the golem with the bell.
        bell.getItem().onLeftClickEntity(bell, player, gather);
        var drops = level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, area);
        var backpack = drops.stream().map(net.minecraft.world.entity.item.ItemEntity::getItem)
                .filter(s -> s.is(ThaumicEnergistics.GOLEM_WIFI_BACKPACK.get())).findFirst();
        // The golem must be removed and the dropped backpack must still carry its link.
        check(gather.isRemoved() && backpack.isPresent()
                        && GolemBackpackItem.link(backpack.get()) != null,
                "golem bell drops the still-linked backpack");
        // the facade drops with the backpack
        check(drops.stream().anyMatch(e -> e.getItem().getItem() instanceof appeng.items.parts.FacadeItem),
                "golem bell drops the backpack facade");
    }
}
