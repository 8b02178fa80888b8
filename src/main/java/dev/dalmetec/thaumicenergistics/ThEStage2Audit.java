/*
 * Runs a scripted in-game check of the essentia buses, storage bus, level emitter, monitors, their
 * screens, and the matching research entries and recipes, once the thaumicenergistics.stage2
 * system property is set. A client tick handler counts ticks and, at fixed counts, either queues
 * world edits and assertions on the integrated server or inspects the open client screen and takes
 * screenshots. Tick 40 builds the test rig; later ticks read back the state the earlier ones left
 * behind, so the order and the gaps between stages matter. All results go through ThEAudit, and
 * the last stage throws any recorded failure or prints a pass line and stops the client.
 */
package dev.dalmetec.thaumicenergistics;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.parts.PartHelper;
import appeng.api.storage.StorageCells;

import dev.dalmetec.thaumicenergistics.part.EssentiaMonitors;
import dev.dalmetec.thaumicenergistics.part.PartMenus;

/** Stage-2 verification (-Dthaumicenergistics.stage2=true): IO buses, storage bus, level emitter,
 * monitors, their GUIs, and the research entries and recipes.
 *
 * Cables run east from BASE + 2, one cable cell per position:
 *   +0 north: ME essentia terminal, +1 up: import bus (ordo jar on it), +2 up: export bus (empty jar),
 *   +3 up: storage bus (aqua jar), +4 up: void storage bus (perditio jar), +5 up: level emitter,
 *   +6 north: storage monitor (tracking ignis), +7 north: conversion monitor. */
@net.neoforged.fml.common.EventBusSubscriber(modid = "thaumicenergistics", value = net.neoforged.api.distmarker.Dist.CLIENT)
public final class ThEStage2Audit {

    /**
     * Every block, cable and jar in the rig is placed relative to this fixed position: the
     * creative energy cell sits on it and the drive one block east.
     */
    static final net.minecraft.core.BlockPos BASE = new net.minecraft.core.BlockPos(600, 121, -90);
    /**
     * Delegates to ThEAudit so this stage records into the same state that the final tick reads
     * through ThEAudit.failure.
     */
    static void check(boolean ok, String what) { ThEAudit.check(ok, what); }
    static dev.dalmetec.thaumicenergistics.me.EssentiaKey key(thaumcraft.api.aspects.Aspect a) { return dev.dalmetec.thaumicenergistics.me.EssentiaKey.of(a); }
    /**
     * Cable index i sits 2 + i blocks east of BASE, so cable(0) is at x 602, right after the
     * energy cell at 600 and the drive at 601.
     */
    static net.minecraft.core.BlockPos cable(int i) { return BASE.east(2 + i); }
    static net.minecraft.world.item.ItemStack item(String id) {
        return new net.minecraft.world.item.ItemStack(
                net.minecraft.core.registries.BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse(id)));
    }
    /**
     * The cast to T is unchecked and erased, so a part of the wrong class only fails where the
     * caller casts or assigns the result.
     */
    @SuppressWarnings("unchecked")
    static <T> T part(net.minecraft.server.level.ServerLevel l, int i, net.minecraft.core.Direction side) {
        return (T) PartHelper.getPart(l, cable(i), side);
    }
    /**
     * Places a warded jar or void jar and, when an aspect is given, writes that aspect and amount
     * straight into the jar state. A null aspect leaves the jar as placed, which is how the export
     * bus gets an empty jar.
     */
    static dev.dalmetec.tc4modern.WardedJarEntity jar(net.minecraft.server.level.ServerLevel l,
            net.minecraft.core.BlockPos pos, boolean voidJar, thaumcraft.api.aspects.Aspect a, int amount) {
        // UPDATE_ALL updates neighbours and sends the block to clients. The cast below assumes both
        // jar blocks carry a WardedJarEntity.
        l.setBlock(pos, net.minecraft.core.registries.BuiltInRegistries.BLOCK.get(
                net.minecraft.resources.ResourceLocation.parse(
                        voidJar ? "tc4modern:void_jar" : "tc4modern:warded_jar")).defaultBlockState(), net.minecraft.world.level.block.Block.UPDATE_ALL);
        dev.dalmetec.tc4modern.WardedJarEntity jar = (dev.dalmetec.tc4modern.WardedJarEntity) l.getBlockEntity(pos);
        if (a != null) { jar.state.aspect = a; jar.state.amount = amount; }
        return jar;
    }
    /**
     * Reads the amount of an aspect from the grid's cached inventory, reaching the grid through
     * the terminal on the north face of cable(0). Any part on the same grid would lead to the same
     * storage service.
     */
    static long stored(net.minecraft.server.level.ServerLevel l, thaumcraft.api.aspects.Aspect a) {
        var grid = ((appeng.parts.AEBasePart) PartHelper.getPart(l, cable(0),
                net.minecraft.core.Direction.NORTH)).getMainNode().getGrid();
        return grid.getStorageService().getCachedInventory().get(key(a));
    }
    /**
     * Returns the grid's live inventory, which the checks use for real insert and extract calls,
     * unlike the cached view that stored() reads.
     */
    static appeng.api.storage.MEStorage storage(net.minecraft.server.level.ServerLevel l) {
        return ((appeng.parts.AEBasePart) PartHelper.getPart(l, cable(0),
                net.minecraft.core.Direction.NORTH)).getMainNode().getGrid().getStorageService().getInventory();
    }

    /**
     * Counts client ticks, but only once a player and a level exist. It is never reset, so each
     * stage keyed to an exact count fires once per run.
     */
    static int ticks;

    @net.neoforged.bus.api.SubscribeEvent
    static void tick(net.neoforged.neoforge.client.event.ClientTickEvent.Post event) {
        // Boolean.getBoolean is true only when the system property is set to the text true, so the
        // whole audit is off otherwise.
        if (!Boolean.getBoolean("thaumicenergistics.stage2")) return;
        var mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        ticks++;
        // The audit works against the integrated server of a single-player world and edits the
        // world through it.
        var server = mc.getSingleplayerServer();
        var id = mc.player.getUUID();

        // Stage one, run at tick 40: it clears the area and builds the rig that every later stage
        // reads.
        if (ticks == 40) {
            // World edits are queued with server.execute so they run on the server thread and not
            // on the client tick thread.
            server.execute(() -> {
                var p = server.getPlayerList().getPlayer(id);
                var l = p.serverLevel();
                // Removes every non-player entity within 14 blocks of BASE so leftover items or
                // mobs cannot interfere.
                l.getEntitiesOfClass(net.minecraft.world.entity.Entity.class,
                        new net.minecraft.world.phys.AABB(BASE).inflate(14), e -> !(e instanceof net.minecraft.world.entity.player.Player))
                        .forEach(net.minecraft.world.entity.Entity::discard);
                // Clears a box from x -6 to 12, z -6 to 6 and y 0 to 5 around BASE, and lays a
                // stone floor at y -1 beneath it.
                for (int x = -6; x <= 12; x++)
                    for (int z = -6; z <= 6; z++)
                        for (int y = -1; y < 6; y++)
                            l.setBlock(BASE.offset(x, y, z),
                                    (y == -1 ? net.minecraft.world.level.block.Blocks.STONE
                                            : net.minecraft.world.level.block.Blocks.AIR).defaultBlockState(), net.minecraft.world.level.block.Block.UPDATE_ALL);
                // Day time 6000 is noon, which keeps the scene lit for the screenshots.
                l.setDayTime(6000);
                // The research and recipe checks run here, on the server thread, before any parts
                // exist.
                research();
                // The creative energy cell powers the grid, so the buses can report active without
                // any other power source.
                l.setBlock(BASE, net.minecraft.core.registries.BuiltInRegistries.BLOCK
                        .get(net.minecraft.resources.ResourceLocation.parse("ae2:creative_energy_cell")).defaultBlockState(), net.minecraft.world.level.block.Block.UPDATE_ALL);
                l.setBlock(BASE.east(), net.minecraft.core.registries.BuiltInRegistries.BLOCK
                        .get(net.minecraft.resources.ResourceLocation.parse("ae2:drive")).defaultBlockState(), net.minecraft.world.level.block.Block.UPDATE_ALL);
                // Builds a 4K essentia cell and fills it before it goes into the drive: 640 aer
                // and 128 ignis. Those two amounts are the baselines for the export bus and level
                // emitter checks.
                var cell = new net.minecraft.world.item.ItemStack(
                        dev.dalmetec.thaumicenergistics.ThaumicEnergistics.CELLS
                                .get(dev.dalmetec.thaumicenergistics.me.EssentiaStorageType.TYPE_4K).get());
                var ci = (dev.dalmetec.thaumicenergistics.me.EssentiaCellInventory)
                        StorageCells.getCellInventory(cell, null);
                ci.insert(key(thaumcraft.api.aspects.Aspect.AIR), 640, Actionable.MODULATE,
                        IActionSource.empty());
                ci.insert(key(thaumcraft.api.aspects.Aspect.FIRE), 128, Actionable.MODULATE,
                        IActionSource.empty());
                ((appeng.blockentity.storage.DriveBlockEntity) l.getBlockEntity(BASE.east()))
                        .getInternalInventory().setItemDirect(0, cell);
                // Bare cables along the row; the parts go on them below.
                for (int i = 0; i < 8; i++) PartHelper.setPart(l, cable(i), null, p,
                        (appeng.api.parts.IPartItem<?>) net.minecraft.core.registries.BuiltInRegistries.ITEM
                                .get(net.minecraft.resources.ResourceLocation.parse("ae2:fluix_glass_cable")));
                // The terminal on cable(0) faces north; stored() and storage() find the grid
                // through this exact part.
                PartHelper.setPart(l, cable(0), net.minecraft.core.Direction.NORTH,
                        p, dev.dalmetec.thaumicenergistics.ThaumicEnergistics.ESSENTIA_TERMINAL.get());
                // The import bus faces up into a warded jar holding 20 ordo, with no filter set
                // yet.
                var imp = PartHelper.setPart(l, cable(1), net.minecraft.core.Direction.UP,
                        p, dev.dalmetec.thaumicenergistics.ThaumicEnergistics.ESSENTIA_IMPORT_BUS.get());
                jar(l, cable(1).above(), false, thaumcraft.api.aspects.Aspect.ORDER, 20);
                // The export bus faces up into an empty jar; filter slot 4 is the centre slot, set
                // to ignis so the bus pulls ignis from the cell.
                var exp = PartHelper.setPart(l, cable(2), net.minecraft.core.Direction.UP,
                        p, dev.dalmetec.thaumicenergistics.ThaumicEnergistics.ESSENTIA_EXPORT_BUS.get());
                jar(l, cable(2).above(), false, null, 0);
                exp.setAspect(4, thaumcraft.api.aspects.Aspect.FIRE);
                // The plain storage bus exposes an aqua jar of 30. Priority 10 puts it ahead of
                // the void bus at 5 when the grid places aqua.
                var sb = PartHelper.setPart(l, cable(3), net.minecraft.core.Direction.UP,
                        p, dev.dalmetec.thaumicenergistics.ThaumicEnergistics.ESSENTIA_STORAGE_BUS.get());
                jar(l, cable(3).above(), false, thaumcraft.api.aspects.Aspect.WATER, 30);
                sb.setPriority(10);
                // The second storage bus faces a void jar already holding 64 perditio, filtered to
                // perditio and allowed to void, so further perditio it accepts is destroyed.
                var vb = PartHelper.setPart(l, cable(4), net.minecraft.core.Direction.UP,
                        p, dev.dalmetec.thaumicenergistics.ThaumicEnergistics.ESSENTIA_STORAGE_BUS.get());
                jar(l, cable(4).above(), true, thaumcraft.api.aspects.Aspect.ENTROPY, 64);
                vb.setAspect(0, thaumcraft.api.aspects.Aspect.ENTROPY);
                vb.setVoidAllowed(true);
                vb.setPriority(5);
                var em = PartHelper.setPart(l, cable(5), net.minecraft.core.Direction.UP,
                        p, dev.dalmetec.thaumicenergistics.ThaumicEnergistics.ESSENTIA_LEVEL_EMITTER.get());
                // Each setPart result is tested for null, so this check fails if any bus or the
                // emitter could not be placed.
                check(imp != null && exp != null && sb != null && vb != null && em != null,
                        "all stage 2 parts placed on cables");
                PartHelper.setPart(l, cable(6), net.minecraft.core.Direction.NORTH, p,
                        dev.dalmetec.thaumicenergistics.ThaumicEnergistics.ESSENTIA_STORAGE_MONITOR.get());
                PartHelper.setPart(l, cable(7), net.minecraft.core.Direction.NORTH, p,
                        dev.dalmetec.thaumicenergistics.ThaumicEnergistics.ESSENTIA_CONVERSION_MONITOR.get());
                // Creative mode, then a teleport to 3.2 blocks north of cable(4), yaw 0 (facing
                // south) and pitch 20, so the player looks down at the row for the screenshots.
                p.setGameMode(net.minecraft.world.level.GameType.CREATIVE);
                p.connection.teleport(cable(4).getX() + 0.5, cable(4).getY(),
                        cable(4).getZ() - 3.2, 0, 20);
                p.getInventory().clearContent();
            });
        }

        // Stage two, at tick 160, gives the buses 120 ticks to move essentia, then checks the bus
        // results and sets up the emitter reading for tick 200.
        if (ticks == 160) {
            server.execute(() -> {
                var p = server.getPlayerList().getPlayer(id);
                var l = p.serverLevel();
                var imp = (dev.dalmetec.thaumicenergistics.part.EssentiaImportBusPart) part(l, 1, net.minecraft.core.Direction.UP);
                var exp = (dev.dalmetec.thaumicenergistics.part.EssentiaExportBusPart) part(l, 2, net.minecraft.core.Direction.UP);
                // isActive needs the grid node to be online, so this check fails if the energy
                // cell or cable run is not connected.
                check(imp.isActive() && exp.isActive(), "buses powered with channels");

                // Import: ordo (no filter) -> whole jar into the network.
                var importJar = (dev.dalmetec.tc4modern.WardedJarEntity) l.getBlockEntity(cable(1).above());
                // The import bus had no filter, so the whole jar should be in the network: jar at
                // 0 and 20 ordo stored.
                check(importJar.state.amount == 0 && stored(l, thaumcraft.api.aspects.Aspect.ORDER) == 20,
                        "import bus moved all 20 ordo from the jar into the network");

                // Export: empty jar, ignis filter -> jar fills from the network.
                var exportJar = (dev.dalmetec.tc4modern.WardedJarEntity) l.getBlockEntity(cable(2).above());
                // The exact amount moved depends on how many operations the bus ran, so only a
                // non-zero ignis fill is required here.
                check(exportJar.state.aspect == thaumcraft.api.aspects.Aspect.FIRE
                                && exportJar.state.amount > 0,
                        "export bus filled the empty jar with filtered ignis (" + exportJar.state.amount + ")");
                // Ignis is conserved: whatever left the cell is in the jar, for example 64 in the
                // jar leaves 64 in the network, summing to 128.
                check(stored(l, thaumcraft.api.aspects.Aspect.FIRE) + exportJar.state.amount == 128,
                        "ignis conserved between network and jar");

                // Storage bus: the jar's 30 aqua show in the network.
                check(stored(l, thaumcraft.api.aspects.Aspect.WATER) == 30,
                        "storage bus exposes the jar's 30 aqua");
                // Insert into network -> lands in the prioritised storage bus.
                check(storage(l).insert(key(thaumcraft.api.aspects.Aspect.WATER), 10,
                                        Actionable.MODULATE, IActionSource.empty()) == 10
                      && ((dev.dalmetec.tc4modern.WardedJarEntity) l.getBlockEntity(cable(3).above()))
                                .state.amount == 40,
                        "aqua inserted into the network lands in the prioritised jar");
                // Extract -> comes out of the jar.
                check(storage(l).extract(key(thaumcraft.api.aspects.Aspect.WATER), 15,
                                        Actionable.MODULATE, IActionSource.empty()) == 15
                      && ((dev.dalmetec.tc4modern.WardedJarEntity) l.getBlockEntity(cable(3).above()))
                                .state.amount == 25,
                        "aqua extracted from the network comes out of the jar");
                // A different aspect is rejected (terra doesn't fit the aqua jar).
                check(storage(l).insert(key(thaumcraft.api.aspects.Aspect.EARTH), 5,
                                        Actionable.MODULATE, IActionSource.empty()) == 5
                      && ((dev.dalmetec.tc4modern.WardedJarEntity) l.getBlockEntity(cable(3).above()))
                                .state.aspect == thaumcraft.api.aspects.Aspect.WATER,
                        "the aqua jar refuses terra (goes to the cell)");

                // Void storage bus: perditio goes into a full void jar and is voided.
                long before = stored(l, thaumcraft.api.aspects.Aspect.ENTROPY);
                // before must be 64, the void jar's contents seen through the bus. All 50 perditio
                // are accepted while the jar stays at 64, so the surplus was voided rather than
                // stored.
                check(before == 64 && storage(l).insert(key(thaumcraft.api.aspects.Aspect.ENTROPY), 50,
                                        Actionable.MODULATE, IActionSource.empty()) == 50
                      && ((dev.dalmetec.tc4modern.WardedJarEntity) l.getBlockEntity(cable(4).above()))
                                .state.amount == 64,
                        "void-mode storage bus voids perditio into the full void jar");

                // Import bus: refill the jar with 10 ordo and filter aer, then
                // cards, redstone button, filter widget phial flow.
                importJar.state.aspect = thaumcraft.api.aspects.Aspect.ORDER;
                // The import jar is refilled with 10 ordo while the bus filter changes to aer;
                // tick 200 checks that these 10 were not pulled in.
                importJar.state.amount = 10;
                importJar.changed();
                imp.setAspect(4, thaumcraft.api.aspects.Aspect.AIR);
                // With no capacity card, slots 0 and 1 are both closed: only centre slot 4 is
                // usable.
                check(!imp.slotOpen(1) && !imp.slotOpen(0), "no capacity card: only the centre filter slot");
                imp.getUpgrades().addItems(new net.minecraft.world.item.ItemStack(
                        appeng.core.definitions.AEItems.CAPACITY_CARD.asItem()));
                // One capacity card opens the edge slots such as 1 while corner slot 0 stays
                // closed.
                check(imp.slotOpen(1) && !imp.slotOpen(0), "one capacity card opens the cross");
                imp.getUpgrades().addItems(new net.minecraft.world.item.ItemStack(
                        appeng.core.definitions.AEItems.CAPACITY_CARD.asItem()));
                // Two cards open the corners too, and filterSize() reports 2 to match.
                check(imp.slotOpen(0) && imp.filterSize() == 2, "two capacity cards open the corners");
                // addItems returns the leftover stack, so a count of 1 means the third card was
                // refused and the limit is two.
                check(imp.getUpgrades().addItems(new net.minecraft.world.item.ItemStack(
                        appeng.core.definitions.AEItems.CAPACITY_CARD.asItem())).getCount() == 1,
                        "a third capacity card is refused (max 2)");
                imp.getUpgrades().addItems(new net.minecraft.world.item.ItemStack(
                        appeng.core.definitions.AEItems.SPEED_CARD.asItem(), 2));
                // Two speed cards are added as one stack of 2 and both must be accepted.
                check(imp.speedCards() == 2, "two speed cards accepted");

                // Server-side widget mechanics straight from the menu.
                var menu = new dev.dalmetec.thaumicenergistics.menu.EssentiaIOBusMenu(
                        0, p.getInventory(), imp);
                menu.setCarried(dev.dalmetec.tc4modern.EssentiaItems.phialOf(
                        thaumcraft.api.aspects.Aspect.FIRE, 8));
                // Button 1 with an ignis phial carried sets filter slot 1 to ignis.
                menu.clickMenuButton(p, 1);
                check(imp.getAspect(1) == thaumcraft.api.aspects.Aspect.FIRE,
                        "IO bus menu: widget click with an ignis phial sets the filter");
                menu.setCarried(dev.dalmetec.tc4modern.EssentiaItems.phialOf(
                        thaumcraft.api.aspects.Aspect.FIRE, 8));
                // Button 3 with the same ignis phial must leave slot 3 empty, since ignis is
                // already in slot 1.
                menu.clickMenuButton(p, 3);
                check(imp.getAspect(3) == null, "IO bus menu: an aspect already filtered is not added twice");
                // With nothing carried, button 1 clears slot 1 again.
                menu.setCarried(net.minecraft.world.item.ItemStack.EMPTY);
                menu.clickMenuButton(p, 1);
                check(imp.getAspect(1) == null, "IO bus menu: empty hand clears the widget");
                // Button 20 is the redstone control: one press moves the mode to LOW_SIGNAL. It is
                // set back to IGNORE afterwards so the bus keeps running whatever the redstone
                // state.
                menu.clickMenuButton(p, 20);
                check(imp.getRSMode() == appeng.api.config.RedstoneMode.LOW_SIGNAL,
                        "redstone button cycles the mode");
                imp.setRSMode(appeng.api.config.RedstoneMode.IGNORE);

                // Level emitter: track aer (filter), threshold via +1/+10000/-100 buttons.
                var em = (dev.dalmetec.thaumicenergistics.part.EssentiaLevelEmitterPart)
                        part(l, 5, net.minecraft.core.Direction.UP);
                // Builds the emitter menu: button 0 with an aer phial carried sets aer as the
                // tracked aspect, and the threshold buttons step from 499.
                var emenu = new dev.dalmetec.thaumicenergistics.menu.EssentiaLevelEmitterMenu(
                        0, p.getInventory(), em);
                emenu.setCarried(dev.dalmetec.tc4modern.EssentiaItems.phialOf(
                        thaumcraft.api.aspects.Aspect.AIR, 8));
                emenu.clickMenuButton(p, 0);
                emenu.setCarried(net.minecraft.world.item.ItemStack.EMPTY);
                emenu.setThreshold(499);
                emenu.clickMenuButton(p, 1);     // +1     -> 500
                emenu.clickMenuButton(p, 13);    // +10000 -> 10500
                emenu.clickMenuButton(p, 14);    // -100   -> 10400
                // Worked check: 499 + 1 = 500, + 10000 = 10500, - 100 = 10400.
                check(em.getTracked() == thaumcraft.api.aspects.Aspect.AIR
                                && em.getThreshold() == 10400,
                        "emitter tracks aer from a phial; 499 +1 +10000 -100 = threshold " + em.getThreshold());
                // aer stocked: network has 640 -> above 600 -> on.
                emenu.setThreshold(600);
                check(em.isProvidingStrongPower() == 15, "emitter on: 640 aer >= 600");

                // Drain 100 aer so the emitter is below the threshold at the next check.
                storage(l).extract(key(thaumcraft.api.aspects.Aspect.AIR), 100,
                                   Actionable.MODULATE, IActionSource.empty());
            });
        }

        // Stage three, at tick 200, checks the emitter after the drain, the import filter, and
        // both monitors' click handling.
        if (ticks == 200) {
            server.execute(() -> {
                var p = server.getPlayerList().getPlayer(id);
                var l = p.serverLevel();
                var em = (dev.dalmetec.thaumicenergistics.part.EssentiaLevelEmitterPart)
                        part(l, 5, net.minecraft.core.Direction.UP);
                // 540 aer is below the 600 threshold, so the emitter gives 0.
                check(em.isProvidingStrongPower() == 0, "emitter off after aer drops to 540");
                // After toggleMode the emitter is on when below the threshold, so the same 540 now
                // gives 15.
                em.toggleMode();    // low: on when BELOW threshold
                check(em.isProvidingStrongPower() == 15, "low mode emits below the threshold");

                // Import bus with an aer filter leaves the ordo jar alone.
                var importJar = (dev.dalmetec.tc4modern.WardedJarEntity) l.getBlockEntity(cable(1).above());
                // The aer filter set at tick 160 means the import bus left the 10 refilled ordo in
                // place.
                check(importJar.state.amount == 10, "import bus with an aer filter leaves the ordo jar alone");

                // Storage monitor: phial assigns, wrench locks.
                var sm = (EssentiaMonitors.Storage) part(l, 6, net.minecraft.core.Direction.NORTH);
                // Using an ignis phial on the storage monitor sets it to show ignis; the wrench
                // then locks it.
                p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND,
                                dev.dalmetec.tc4modern.EssentiaItems.phialOf(thaumcraft.api.aspects.Aspect.FIRE, 8));
                sm.onUseItemOn(p.getMainHandItem(), p, net.minecraft.world.InteractionHand.MAIN_HAND,
                               net.minecraft.world.phys.Vec3.ZERO);
                check(sm.getDisplayed() == key(thaumcraft.api.aspects.Aspect.FIRE),
                        "storage monitor tracks ignis from a phial");
                p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, item("ae2:certus_quartz_wrench"));
                sm.onUseItemOn(p.getMainHandItem(), p, net.minecraft.world.InteractionHand.MAIN_HAND,
                               net.minecraft.world.phys.Vec3.ZERO);
                check(sm.isLocked(), "wrench locks the storage monitor");
                // Locked: empty-hand click is a no-op.
                p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND,
                                net.minecraft.world.item.ItemStack.EMPTY);
                // Once locked, an empty-hand use must keep ignis displayed.
                sm.onUseWithoutItem(p, net.minecraft.world.phys.Vec3.ZERO);
                check(sm.getDisplayed() == key(thaumcraft.api.aspects.Aspect.FIRE),
                        "locked monitor keeps its aspect on an empty-hand click");

                // Conversion monitor: tracks aer; fills the held empty phial from the network;
                // sneak empties the held container; sneak double-click empties the whole inventory.
                var cm = (EssentiaMonitors.Conversion) part(l, 7, net.minecraft.core.Direction.NORTH);
                // The conversion monitor is set to aer by an aer phial and then locked with the
                // wrench, so later clicks with phials convert essentia instead of changing what it
                // tracks.
                p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND,
                                dev.dalmetec.tc4modern.EssentiaItems.phialOf(thaumcraft.api.aspects.Aspect.AIR, 8));
                cm.onUseItemOn(p.getMainHandItem(), p, net.minecraft.world.InteractionHand.MAIN_HAND,
                               net.minecraft.world.phys.Vec3.ZERO);
                p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, item("ae2:certus_quartz_wrench"));
                cm.onUseItemOn(p.getMainHandItem(), p, net.minecraft.world.InteractionHand.MAIN_HAND,
                               net.minecraft.world.phys.Vec3.ZERO);
                check(cm.getDisplayed() == key(thaumcraft.api.aspects.Aspect.AIR) && cm.isLocked(),
                        "conversion monitor tracks aer and locks");
                // Extracting Long.MAX_VALUE with SIMULATE returns the amount available without
                // removing any; the differences between these readings measure each click.
                long air = storage(l).extract(key(thaumcraft.api.aspects.Aspect.AIR), Long.MAX_VALUE,
                                              Actionable.SIMULATE, IActionSource.empty());
                // click with an EMPTY phial -> fills it: extracts 8 aer from the network.
                p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, item("tc4modern:phial"));
                // Clicking with an empty phial fills it from the network, so the available aer
                // should drop by 8.
                cm.onUseItemOn(p.getMainHandItem(), p, net.minecraft.world.InteractionHand.MAIN_HAND,
                               net.minecraft.world.phys.Vec3.ZERO);
                long air2 = storage(l).extract(key(thaumcraft.api.aspects.Aspect.AIR), Long.MAX_VALUE,
                                               Actionable.SIMULATE, IActionSource.empty());
                // find the slot the filled phial landed in.
                int filled = -1;
                // Slots 0 to 35 are the hotbar and main inventory; the loop keeps the last slot
                // whose contents read as aer.
                for (int i = 0; i < 36; i++) {
                    var c = dev.dalmetec.thaumicenergistics.me.EssentiaContainerItemStrategy.INSTANCE
                                    .getContainedStack(p.getInventory().getItem(i));
                    if (c != null && c.what() == key(thaumcraft.api.aspects.Aspect.AIR)) filled = i;
                }
                check(air - air2 == 8 && filled >= 0,
                        "locked conversion monitor fills an empty phial with 8 aer from the network");
                // Put another full aer phial in slot 10 and select the filled phial (moved to
                // hotbar slot 0 if outside the hotbar), then sneak-click -> emptied into the network.
                p.getInventory().setItem(10,
                        dev.dalmetec.tc4modern.EssentiaItems.phialOf(thaumcraft.api.aspects.Aspect.AIR, 8));
                // The selected slot must be a hotbar index 0 to 8, so a phial found outside the
                // hotbar is moved to slot 0 first.
                p.getInventory().selected = filled < 9 ? filled : 0;
                if (filled >= 9) {
                    p.getInventory().setItem(0, p.getInventory().getItem(filled));
                    p.getInventory().setItem(filled, net.minecraft.world.item.ItemStack.EMPTY);
                }
                // With the player sneaking, using the held full phial on the monitor empties it,
                // raising the available aer by 8 again.
                p.setShiftKeyDown(true);
                cm.onUseItemOn(p.getMainHandItem(), p, net.minecraft.world.InteractionHand.MAIN_HAND,
                               net.minecraft.world.phys.Vec3.ZERO);
                long air3 = storage(l).extract(key(thaumcraft.api.aspects.Aspect.AIR), Long.MAX_VALUE,
                                               Actionable.SIMULATE, IActionSource.empty());
                check(air3 - air2 == 8,
                        "sneak-click empties the held phial into the network");
                // Sneak double-click: empties EVERY aer container in the inventory.
                p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, item("tc4modern:phial"));
                cm.onUseItemOn(p.getMainHandItem(), p, net.minecraft.world.InteractionHand.MAIN_HAND,
                               net.minecraft.world.phys.Vec3.ZERO);
                long air4 = storage(l).extract(key(thaumcraft.api.aspects.Aspect.AIR), Long.MAX_VALUE,
                                               Actionable.SIMULATE, IActionSource.empty());
                check(air4 - air3 == 8,
                        "sneak double-click empties every aer container in the inventory");
                p.setShiftKeyDown(false);
                // The inventory is cleared, then a network tool goes in hotbar slot 8 so the
                // import bus screen shows its network tool panel.
                p.getInventory().clearContent();
                p.getInventory().setItem(8, item("ae2:network_tool"));
                // Opens the import bus menu on the server; the client screen is checked 15 ticks
                // later, leaving time for the menu to reach the client.
                PartMenus.open(part(l, 1, net.minecraft.core.Direction.UP), p);
            });
        }

        if (ticks == 215) {
            // These checks run on the client thread and read the menu as synced to the client,
            // including filterSize 2 from the two capacity cards.
            check(mc.screen instanceof dev.dalmetec.thaumicenergistics.client.EssentiaIOBusScreen s
                  && s.getMenu().hasNetworkTool() && s.getMenu().filterSize() == 2,
                    "import bus GUI opens with network tool panel and synced filter size");
            ThEAudit.shot(mc, "import-bus.png");
        }
        if (ticks == 220) {
            server.execute(() -> {
                var p = server.getPlayerList().getPlayer(id);
                // Clearing the inventory removes the network tool before the export bus menu
                // opens.
                p.getInventory().clearContent();
                PartMenus.open(part(p.serverLevel(), 2, net.minecraft.core.Direction.UP), p);
            });
        }
        // The client-side export menu must show ignis in centre slot 4, the filter set at tick 40.
        if (ticks == 235) {
            check(mc.screen instanceof dev.dalmetec.thaumicenergistics.client.EssentiaIOBusScreen s
                  && s.getMenu().isExport()
                  && s.getMenu().aspect(4) == thaumcraft.api.aspects.Aspect.FIRE,
                    "export bus GUI shows the ignis filter");
            ThEAudit.shot(mc, "export-bus.png");
        }
        if (ticks == 240) {
            server.execute(() -> {
                var p = server.getPlayerList().getPlayer(id);
                // Part 4 is the void storage bus, so its screen should show void mode and the
                // perditio filter.
                PartMenus.open(part(p.serverLevel(), 4, net.minecraft.core.Direction.UP), p);
            });
        }
        if (ticks == 255) {
            check(mc.screen instanceof dev.dalmetec.thaumicenergistics.client.EssentiaStorageBusScreen s
                  && s.getMenu().voidAllowed()
                  && s.getMenu().aspect(0) == thaumcraft.api.aspects.Aspect.ENTROPY,
                    "storage bus GUI shows void mode and perditio filter");
            ThEAudit.shot(mc, "storage-bus.png");
            // Sends button 20 for the open menu to the server; here it is the priority tab, which
            // should swap in the priority menu by tick 270.
            mc.gameMode.handleInventoryButtonClick(mc.player.containerMenu.containerId, 20);
        }
        if (ticks == 270) {
            check(mc.player.containerMenu instanceof appeng.menu.implementations.PriorityMenu,
                    "priority tab opens AE2's priority menu");
            ThEAudit.shot(mc, "storage-bus-priority.png");
        }
        if (ticks == 275) {
            server.execute(() -> {
                var p = server.getPlayerList().getPlayer(id);
                PartMenus.open(part(p.serverLevel(), 5, net.minecraft.core.Direction.UP), p);
            });
        }
        if (ticks == 290) {
            // The threshold shown on the client must be the 600 set at tick 160, and the tracked
            // aspect aer.
            check(mc.screen instanceof dev.dalmetec.thaumicenergistics.client.EssentiaLevelEmitterScreen s
                  && s.getMenu().threshold() == 600
                  && s.getMenu().tracked() == thaumcraft.api.aspects.Aspect.AIR,
                    "emitter GUI shows aer and threshold 600 (long over short data slots)");
            ThEAudit.shot(mc, "level-emitter.png");
            // Exercise the typed threshold payload.
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new dev.dalmetec.thaumicenergistics.menu.ThresholdPayload(1234567890L));
        }
        if (ticks == 300) {
            server.execute(() -> {
                var em = (dev.dalmetec.thaumicenergistics.part.EssentiaLevelEmitterPart)
                        part(server.getPlayerList().getPlayer(id).serverLevel(), 5, net.minecraft.core.Direction.UP);
                // Runs on the server, reading the emitter directly, so a pass means the payload
                // was received and applied.
                check(em.getThreshold() == 1234567890L,
                        "typed threshold payload reaches the server");
            });
        }
        // Closes the emitter screen so the tick-320 screenshot shows the world view of the parts.
        if (ticks == 305) mc.setScreen(null);
        if (ticks == 320) ThEAudit.shot(mc, "stage2-parts.png");

        // Research entries.
        if (ticks == 325) {
            var inv = mc.player.getInventory();
            // Opens the research book screen on the client, then calls its audit hook by name
            // through ThEAudit.invoke to show the thaumicenergistics tab.
            var book = new dev.dalmetec.tc4modern.ThaumonomiconScreen(
                    new dev.dalmetec.tc4modern.ThaumonomiconMenu(0, inv), inv,
                    net.minecraft.network.chat.Component.empty());
            mc.setScreen(book);
            ThEAudit.invoke(book, "auditBrowser", "thaumicenergistics", 0, 0);
        }
        if (ticks == 335) ThEAudit.shot(mc, "research-tab-stage2.png");
        // Each auditOpen call opens one research entry at a page index, and a screenshot follows
        // ten ticks later.
        if (ticks == 340) ThEAudit.invoke(mc.screen, "auditOpen",
                thaumcraft.api.research.ResearchCategories.getResearch(ThEResearch.IO), 2);
        if (ticks == 350) ThEAudit.shot(mc, "research-io.png");
        if (ticks == 355) ThEAudit.invoke(mc.screen, "auditOpen",
                thaumcraft.api.research.ResearchCategories.getResearch(ThEResearch.ESSTERM), 4);
        if (ticks == 365) ThEAudit.shot(mc, "research-essterm-emitter.png");
        if (ticks == 370) ThEAudit.invoke(mc.screen, "auditOpen",
                thaumcraft.api.research.ResearchCategories.getResearch(ThEResearch.ESSTERM), 6);
        if (ticks == 380) { ThEAudit.shot(mc, "research-essterm-monitors.png"); mc.setScreen(null); }

        // Last stage: a failure recorded in ThEAudit is thrown here; otherwise the pass line is
        // printed and the client stops.
        if (ticks == 390) { if (ThEAudit.failure != null) throw ThEAudit.failure; System.out.println("THE_AUDIT ALL PASS"); mc.stop(); }
    }

    /**
     * Checks the research entries and arcane recipes; it is called from the tick-40 stage on the
     * server thread.
     */
    static void research() {
        var io = thaumcraft.api.research.ResearchCategories.getResearch(ThEResearch.IO);
        // The TEIO entry must sit at column -2, row -2 with complexity 2 and 5 of the mechanism
        // aspect in its tags.
        check(io != null && io.displayColumn == -2 && io.displayRow == -2 && io.getComplexity() == 2
                        && io.tags.getAmount(thaumcraft.api.aspects.Aspect.MECHANISM) == 5,
                "TEIO at -2,-2 with the original aspects");
        // The entry must list the pseudo TUBEFILTER research as a parent, and that pseudo entry
        // must itself exist.
        check(java.util.Arrays.asList(io.parents).contains("thaumicenergistics.Pseudo.TUBEFILTER")
                      && thaumcraft.api.research.ResearchCategories.getResearch(
                                 "thaumicenergistics.Pseudo.TUBEFILTER") != null,
                "TEIO hangs off the pseudo TUBEFILTER");
        // The import bus recipe is findable in the grid format.
        var grid = new java.util.ArrayList<net.minecraft.world.item.ItemStack>();
        // The nine strings fill the 3 by 3 grid row by row: jar, diffusion core, jar on top, then
        // ingot, tube filter, ingot, then an empty bottom row. An empty string becomes an empty
        // stack.
        for (String s : new String[]{"tc4modern:warded_jar", "thaumicenergistics:diffusion_core",
                "tc4modern:warded_jar", "minecraft:iron_ingot", "tc4modern:essentia_tube_filter",
                "minecraft:iron_ingot", "", "", ""})
            grid.add(s.isEmpty() ? net.minecraft.world.item.ItemStack.EMPTY : item(s));
        // The lookup is given only TEIO as known research, so a match shows that research is
        // enough to unlock the recipe.
        var found = dev.dalmetec.tc4modern.ArcaneRecipes.find(grid, java.util.Set.of(ThEResearch.IO));
        check(found != null
                      && found.output().is(ThaumicEnergistics.ESSENTIA_IMPORT_BUS.get()),
                "import bus arcane recipe JDJ/IFI");
        // The emitter grid has the calculation processor, redstone torch and salis mundus across
        // the top row and the other six slots empty.
        var emitter = new java.util.ArrayList<net.minecraft.world.item.ItemStack>(java.util.List.of(
                item("ae2:calculation_processor"), item("minecraft:redstone_torch"),
                item("tc4modern:salis_mundus"), net.minecraft.world.item.ItemStack.EMPTY,
                net.minecraft.world.item.ItemStack.EMPTY, net.minecraft.world.item.ItemStack.EMPTY,
                net.minecraft.world.item.ItemStack.EMPTY, net.minecraft.world.item.ItemStack.EMPTY,
                net.minecraft.world.item.ItemStack.EMPTY));
        var e = dev.dalmetec.tc4modern.ArcaneRecipes.find(emitter,
                java.util.Set.of(ThEResearch.ESSTERM));
        // The matched recipe must yield 4 emitters and cost 4 ignis.
        check(e != null && e.output().getCount() == 4
                      && e.cost().getAmount(thaumcraft.api.aspects.Aspect.FIRE) == 4,
                "level emitter: 4 from calculation processor + torch + salis, ignis 4");
    }
}
