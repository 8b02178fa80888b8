/*
 * Runs a client-driven, tick-scheduled in-game check of stage 5 content, and only when the system
 * property thaumicenergistics.stage5 is true. Each client tick bumps a counter, and at fixed
 * counts the code queues work on the integrated server thread, opens screens, takes screenshots
 * and finally stops the client. setup builds a cleared stone platform, places the blocks under
 * test and runs the checks that can be answered at once. verify runs 260 ticks later for results
 * that need time to happen: the chamber burning ignis and the chargers charging. All positions
 * derive from BASE, and every check goes through ThEAudit.check.
 */
package dev.dalmetec.thaumicenergistics;

import appeng.api.features.GridLinkables;
import appeng.core.definitions.AEItems;
import appeng.helpers.WirelessTerminalMenuHost;
import appeng.menu.locator.MenuLocators;

import dev.dalmetec.tc4modern.CrucibleRecipes;
import dev.dalmetec.tc4modern.api.AspectContainers;
import dev.dalmetec.thaumicenergistics.block.VibrationChamberEntity;
import dev.dalmetec.thaumicenergistics.item.WrenchFocusItem;
import dev.dalmetec.thaumicenergistics.me.EssentiaKeyType;
import dev.dalmetec.thaumicenergistics.menu.VibrationChamberMenu;

import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.crafting.CrucibleRecipe;
import thaumcraft.api.research.ResearchCategories;

/**
 * Stage 5 checks: the Certus dupe recipe, AE2 facades, the essentia-only
 * wireless terminal, the Essentia Vibration Chamber, both gearboxes (crank
 * restrictions + charger hookup), and the wrench focus.
 */
@EventBusSubscriber(modid = "thaumicenergistics", value = Dist.CLIENT)
public final class ThEStage5Audit {

    /**
     * Every position below is an offset from BASE that lies inside the area setup clears (x
     * -6..12, z -6..8); for example, TGB is BASE plus (4,0,4) = (604,121,-86), and CHARGER2 is one
     * block east of it at (605,121,-86).
     */
    static final BlockPos BASE = new BlockPos(600, 121, -90);
    static final BlockPos EVC = BASE.east(2);
    /**
     * The energy cell sits directly west of the chamber, touching it.
     */
    static final BlockPos CELL = BASE.east(1);
    static final BlockPos GB = BASE.offset(0, 0, 4);
    /**
     * Each charger is placed directly east of its gearbox so the two blocks touch.
     */
    static final BlockPos CHARGER = GB.east();
    static final BlockPos TGB = BASE.offset(4, 0, 4);
    static final BlockPos CHARGER2 = TGB.east();
    static final BlockPos WRENCHED = BASE.offset(-3, 0, 0);

    /**
     * Delegates to the shared ThEAudit helper so that all stages report failures the same way.
     */
    static void check(final boolean ok, final String what) {
        ThEAudit.check(ok, what);
    }

    /**
     * The vanilla item registry is defaulted, so an unknown id yields an air item and an empty
     * stack, while a malformed id makes ResourceLocation.parse throw.
     */
    static ItemStack item(final String id) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)));
    }

    /**
     * Unknown ids resolve to the block registry's default, air, so the result is air's default
     * state.
     */
    static BlockState block(final String id) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id)).defaultBlockState();
    }

    /**
     * Counts only ticks where the property is set and a player and level exist, so the schedule
     * starts once the world is loaded.
     */
    static int ticks;

    @SubscribeEvent
    static void tick(final ClientTickEvent.Post event) {
        // Boolean.getBoolean is true only for a system property equal to "true" ignoring case; any
        // other value or no property leaves the whole audit inert.
        if (!Boolean.getBoolean("thaumicenergistics.stage5")) {
            return;
        }
        final Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            return;
        }
        ticks++;
        // Only an integrated server is used here; the scheduled tasks call methods on it directly.
        final var server = mc.getSingleplayerServer();
        final UUID id = mc.player.getUUID();
        // server.execute runs the lambda on the server thread, where the ServerPlayer is looked up
        // by UUID; exceptions are printed and then rethrown so they are visible in the log.
        if (ticks == 40) {
            server.execute(() -> {
                try {
                    setup(server.getPlayerList().getPlayer(id));
                } catch (final RuntimeException e) {
                    e.printStackTrace();
                    throw e;
                }
            });
        }
        // Runs 260 ticks after setup, which gives the chamber and both chargers time to act before
        // their results are read.
        if (ticks == 300) {
            server.execute(() -> {
                try {
                    verify(server.getPlayerList().getPlayer(id));
                } catch (final RuntimeException e) {
                    e.printStackTrace();
                    throw e;
                }
            });
        }
        if (ticks == 305) {
            server.execute(() -> {
                final ServerPlayer p = server.getPlayerList().getPlayer(id);
                // Stands the player two blocks north of the chamber, with yaw 0 facing south
                // toward it and pitch 15 looking slightly down, for the screenshot.
                p.connection.teleport(EVC.getX() + 0.5, EVC.getY(), EVC.getZ() - 2, 0, 15);
                // The server menu is built straight from the block entity, and the buffer writer
                // sends EVC's position as extra open data for the client side.
                p.openMenu(new SimpleMenuProvider(
                        (cid, inv, player) -> new VibrationChamberMenu(cid, inv,
                                (VibrationChamberEntity) p.level().getBlockEntity(EVC)),
                        Component.translatable("block.thaumicenergistics.essentia_vibration_chamber")),
                        buf -> buf.writeBlockPos(EVC));
            });
        }
        if (ticks == 320) {
            // Checked 15 ticks after the open was queued, which gives the open time to reach the
            // client screen.
            check(mc.screen instanceof dev.dalmetec.thaumicenergistics.client.VibrationChamberScreen,
                    "E.V.C. GUI opens");
            ThEAudit.shot(mc, "vibration-chamber.png");
            // Closed so that the next screenshot shows the world rather than the GUI.
            mc.player.closeContainer();
        }
        if (ticks == 330) {
            // The player was moved by setup to overlook the platform, so this shot shows all the
            // placed blocks.
            ThEAudit.shot(mc, "stage5-blocks.png");
        }
        if (ticks == 335) { // research tab + the certus dupe article
            final var inv = mc.player.getInventory();
            final dev.dalmetec.tc4modern.ThaumonomiconScreen book =
                    new dev.dalmetec.tc4modern.ThaumonomiconScreen(
                            new dev.dalmetec.tc4modern.ThaumonomiconMenu(0, inv), inv, Component.empty());
            mc.setScreen(book);
            // Steps the book to the thaumicenergistics research tab through the reflective
            // ThEAudit.invoke helper before the next screenshot.
            ThEAudit.invoke(book, "auditBrowser", "thaumicenergistics", 0, 0);
        }
        if (ticks == 345) {
            ThEAudit.shot(mc, "research-tab-stage5.png");
        }
        if (ticks == 350) {
            // Opens the Certus duplication entry in the screen that is now showing, which is the
            // book set at tick 335.
            ThEAudit.invoke(mc.screen, "auditOpen",
                    ResearchCategories.getResearch(ThEResearch.CERTUSDUPE), 0);
        }
        if (ticks == 360) {
            ThEAudit.shot(mc, "research-certusdupe.png");
            mc.setScreen(null);
        }
        if (ticks == 365) {
            // A check that failed in a server task is rethrown here, before all-pass is printed.
            if (ThEAudit.failure != null) throw ThEAudit.failure;
            System.out.println("THE_AUDIT ALL PASS");
            // Shuts down the client once the result line is printed.
            mc.stop();
        }
    }

    static void setup(final ServerPlayer p) {
        final ServerLevel l = p.serverLevel();
        // Removes every non-player entity within 14 blocks of BASE, such as leftovers from an
        // earlier run, so that stale entities do not affect the checks.
        l.getEntitiesOfClass(net.minecraft.world.entity.Entity.class,
                new net.minecraft.world.phys.AABB(BASE).inflate(14), e -> !(e instanceof Player))
                .forEach(net.minecraft.world.entity.Entity::discard);
        // Clears a 19 by 15 by 7 volume: the y = -1 layer becomes a stone floor and everything
        // above becomes air, with UPDATE_ALL notifying neighbours and clients.
        for (int x = -6; x <= 12; x++) {
            for (int z = -6; z <= 8; z++) {
                for (int y = -1; y < 6; y++) {
                    l.setBlock(BASE.offset(x, y, z), (y == -1 ? net.minecraft.world.level.block.Blocks.STONE
                            : net.minecraft.world.level.block.Blocks.AIR).defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
        p.setGameMode(GameType.CREATIVE);

        // Research.
        for (final String k : new String[]{ThEResearch.CERTUSDUPE, ThEResearch.FOCUSWRENCH,
                ThEResearch.ESSVIBCMBR, ThEResearch.IRONGEARBOX, ThEResearch.THAUMGBOX}) {
            check(ResearchCategories.getResearch(k) != null, "research " + k);
        }

        // Certus quartz duplication crucible recipe.
        final CrucibleRecipe dupe = CrucibleRecipes.byKey().get("ThECertusDupe");
        // Short-circuiting means a missing recipe fails this check without a NullPointerException;
        // the output count must be 2, the catalyst must accept certus and the recipe must cost 4
        // crystal.
        check(dupe != null && dupe.getRecipeOutput().getCount() == 2
                        && dupe.catalystMatches(item("ae2:certus_quartz_crystal"))
                        && dupe.aspects.getAmount(Aspect.CRYSTAL) == 4,
                "crucible duplicates certus quartz (crystal 4, water 2 -> 2 crystals)");
        // When dupe is null this tests contains(null) and fails, so a missing recipe shows up in
        // both checks.
        check(CrucibleRecipes.entries().contains(dupe), "dupe recipe usable by crucibles (entries list)");

        // Thaumium gearbox upgrade recipe exists (iron gearbox -> thaumium).
        final CrucibleRecipe tgb = CrucibleRecipes.byKey().get("ThEThaumiumGearBox");
        check(tgb != null && tgb.catalystMatches(new ItemStack(ThaumicEnergistics.IRON_GEARBOX_ITEM.get())),
                "thaumium gearbox crucible recipe from the iron gearbox");

        // Facades from arbitrary items.
        final var facadeItem = AEItems.FACADE.get();
        final ItemStack facade = facadeItem.createFacadeForItem(
                item("tc4modern:arcane_stone"), false);
        check(!facade.isEmpty(), "AE2 facade from arcane stone");
        // Other modded blocks are only reported, not checked.
        for (final String f : new String[]{"tc4modern:thaumium_block", "tc4modern:greatwood_planks",
                "tc4modern:warded_glass", "tc4modern:amber_block", "tc4modern:obsidian_tile"}) {
            // Printed only, so a block that yields no facade does not fail the audit.
            System.out.println("THE_AUDIT facade " + f + " -> "
                    + !facadeItem.createFacadeForItem(item(f), false).isEmpty());
        }

        // Wireless essentia terminal: links in access points, shows only essentia keys.
        check(GridLinkables.get(ThaumicEnergistics.WIRELESS_ESSENTIA_TERMINAL.get()) != null,
                "wireless essentia terminal links in access points");
        // Emptying the inventory first ensures the main hand receives the terminal and no other
        // item interferes.
        p.getInventory().clearContent();
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(
                ThaumicEnergistics.WIRELESS_ESSENTIA_TERMINAL.get()));
        final WirelessTerminalMenuHost<?> host = ThaumicEnergistics.WIRELESS_ESSENTIA_TERMINAL.get()
                .getMenuHost(p, MenuLocators.forHand(p, InteractionHand.MAIN_HAND), null);
        // The enabled key types must be exactly the essentia type; a set that also contains items
        // or fluids fails.
        check(host != null && host.getKeyTypeSelection().enabledSet()
                .equals(Set.of(EssentiaKeyType.TYPE)),
                "wireless terminal shows essentia only");
        // Cleared again so the terminal is not left in the player's hand for the wrench step.
        p.getInventory().clearContent();

        // Essentia Vibration Chamber: stores ignis, feeds the grid passively.
        l.setBlock(CELL, block("ae2:energy_cell"), Block.UPDATE_ALL);
        l.setBlock(EVC, ThaumicEnergistics.VIBRATION_CHAMBER.get().defaultBlockState(), Block.UPDATE_ALL);
        final VibrationChamberEntity evc = (VibrationChamberEntity) l.getBlockEntity(EVC);
        // Order matters: the first call (flag false) must take all 10 ignis; the next two calls
        // (flag true) must then accept 0 of other aspects because ignis is already held.
        check(evc.insert(Aspect.FIRE, 10, false) == 10 && evc.insert(Aspect.ENERGY, 1, true) == 0
                        && evc.insert(Aspect.WATER, 1, true) == 0,
                "E.V.C. stores ignis, refuses other aspects while holding ignis");
        check(AspectContainers.find(l, EVC) != null, "E.V.C. is an essentia target for export/storage buses");

        // Iron gearbox charges the charger next door (player turning).
        l.setBlock(GB, ThaumicEnergistics.IRON_GEARBOX.get().defaultBlockState(), Block.UPDATE_ALL);
        l.setBlock(CHARGER, block("ae2:charger"), Block.UPDATE_ALL);

        // Thaumium gearbox charges its charger, turned by a fake player (golem).
        l.setBlock(TGB, ThaumicEnergistics.THAUMIUM_GEARBOX.get().defaultBlockState(), Block.UPDATE_ALL);
        l.setBlock(CHARGER2, block("ae2:charger"), Block.UPDATE_ALL);
        // Seeds slot 0 of each charger with plain certus, which verify later expects to find
        // charged.
        for (final BlockPos c : new BlockPos[]{CHARGER, CHARGER2}) {
            ((appeng.blockentity.misc.ChargerBlockEntity) l.getBlockEntity(c))
                    .getInternalInventory().setItemDirect(0, item("ae2:certus_quartz_crystal"));
        }
        final net.neoforged.neoforge.common.util.FakePlayer fake =
                net.neoforged.neoforge.common.util.FakePlayerFactory.getMinecraft(l);

        // Targets the top face of the iron gearbox; a use by the fake player must return PASS.
        final BlockHitResult hit = new BlockHitResult(GB.getCenter(), Direction.UP, GB, false);
        check(l.getBlockState(GB).useWithoutItem(l, fake, hit) == InteractionResult.PASS,
                "golems/fake players cannot work the iron gearbox");
        // 90 turns by the real player; the charge they produce is checked only in verify.
        for (int i = 0; i < 90; i++) {
            l.getBlockState(GB).useWithoutItem(l, p, hit);
        }
        final BlockHitResult hit2 = new BlockHitResult(TGB.getCenter(), Direction.UP, TGB, false);
        // The same 90 turns on the thaumium gearbox, but by the fake player, which this gearbox
        // must accept.
        for (int i = 0; i < 90; i++) {
            l.getBlockState(TGB).useWithoutItem(l, fake, hit2);
        }

        // Wrench focus dismantles an AE energy cell.
        l.setBlock(WRENCHED, block("ae2:energy_cell"), Block.UPDATE_ALL);
        // Sneaking is set only for the duration of the wrench call and reset afterwards, so the
        // player is not left crouching.
        p.setShiftKeyDown(true);
        boolean popped = WrenchFocusItem.class.getDeclaredMethods().length > 0 && invokeWrench(l, p,
                new BlockHitResult(WRENCHED.getCenter(), Direction.UP, WRENCHED, false));
        p.setShiftKeyDown(false);
        // Passes only if the wrench call reported success and the cell's position is now air.
        check(popped && l.getBlockState(WRENCHED).isAir(), "wrench focus dismantles an AE energy cell");

        // Positions the player 4 blocks north of BASE, facing south, so the blocks appear in the
        // tick-330 screenshot.
        p.connection.teleport(BASE.getX() + 2.5, BASE.getY(), BASE.getZ() - 4, 0, 15);
    }

    /**
     * Calls WrenchFocusItem's declared useAsWrench(Level, Player, BlockHitResult) reflectively
     * with a null receiver, so the method must be static; setAccessible allows it to be
     * non-public.
     */
    static boolean invokeWrench(final ServerLevel l, final ServerPlayer p, final BlockHitResult hit) {
        try {
            final java.lang.reflect.Method m = WrenchFocusItem.class.getDeclaredMethod("useAsWrench",
                    net.minecraft.world.level.Level.class, Player.class, BlockHitResult.class);
            m.setAccessible(true);
            return (Boolean) m.invoke(null, l, p, hit);
        } catch (final ReflectiveOperationException e) {
            // Any reflective failure, including a missing method or an exception thrown inside it,
            // is wrapped unchecked and surfaces in the server task's catch.
            throw new IllegalStateException(e);
        }
    }

    static void verify(final ServerPlayer p) {
        final ServerLevel l = p.serverLevel();
        final VibrationChamberEntity evc = (VibrationChamberEntity) l.getBlockEntity(EVC);
        final double stored = evc.getMainNode().getGrid().getEnergyService().getStoredPower();
        // Both must hold: the chamber has less than the 10 ignis it was given and its grid has
        // some stored power; the message logs both numbers.
        check(evc.storedAmount < 10 && stored > 0,
                "E.V.C. burned ignis into network power (" + evc.storedAmount + " left, "
                        + (int) stored + " AE stored)");
        // CHARGER belongs to the player-cranked iron gearbox and CHARGER2 to the
        // fake-player-cranked thaumium gearbox; slot 0 of each must now hold charged certus, and
        // the actual stack is logged.
        for (final BlockPos c : new BlockPos[]{CHARGER, CHARGER2}) {
            final ItemStack out = ((appeng.blockentity.misc.ChargerBlockEntity) l.getBlockEntity(c))
                    .getInternalInventory().getStackInSlot(0);
            check(out.is(net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                            net.minecraft.resources.ResourceLocation.parse(
                                    "ae2:charged_certus_quartz_crystal"))),
                    (c == CHARGER ? "player-cranked iron gearbox" : "golem-cranked thaumium gearbox")
                            + " charged the certus quartz in the charger: " + out);
        }
    }
}
