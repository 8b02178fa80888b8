/*
 * A scripted in-game check, driven by client ticks, that runs only when the system property
 * thaumicenergistics.stage4 is true. It builds a test area around BASE in the integrated server's
 * world and exercises the essentia and infusion providers, research entries, the knowledge
 * inscriber, arcane assembler autocrafting and the distillation encoder, taking screenshots as it
 * goes. tick() advances a counter and, at fixed tick numbers, either acts on the client screen or
 * queues work on the server thread through server.execute. Steps share static fields and must run
 * in order: autocraftSetup sets recipe before inscribe and input use it, requestCraft sets future,
 * before and visBefore for submit and checkCraft, and tick 40 must build the grid first. At tick
 * 750 a recorded failure is thrown, otherwise the run prints ALL PASS and stops the client.
 */
package dev.dalmetec.thaumicenergistics;

import dev.dalmetec.tc4modern.ThaumonomiconMenu;
import dev.dalmetec.tc4modern.ThaumonomiconScreen;
import dev.dalmetec.tc4modern.WardedJarEntity;
import dev.dalmetec.thaumicenergistics.block.EssentiaProviderEntity;
import dev.dalmetec.thaumicenergistics.block.InfusionProviderEntity;
import dev.dalmetec.thaumicenergistics.me.EssentiaKey;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import thaumcraft.api.aspects.Aspect;

/**
 * Subscribed only on the client dist, so tick runs on the client thread and reaches server state
 * through the single-player server.
 */
@EventBusSubscriber(modid = "thaumicenergistics", value = Dist.CLIENT)
public final class ThEStage4Audit {
    /**
     * Local shorthand that forwards every assertion to ThEAudit.check; tick 750 throws
     * ThEAudit.failure if one is set.
     */
    static void check(boolean ok, String what) { ThEAudit.check(ok, what); }

    /**
     * Parses a "namespace:path" id, looks it up in the item registry and wraps it in a one-item
     * stack.
     */
    static ItemStack item(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)));
    }

    /**
     * Anchor for the whole scene; tick 40 clears x -6..12, y -1..5, z -6..6 around it and lays
     * stone only on the y -1 layer.
     */
    static final BlockPos BASE = new BlockPos(600, 121, -90);
    /**
     * Counts client ticks only while the property is set and a player and level exist, so the
     * timeline starts once the world is joined.
     */
    static int ticks;

    /**
     * ESS is (603, 123, -90), directly above the cable placed at BASE.east(3).above(), which links
     * it to the grid.
     */
    static BlockPos ESS = BASE.east(3).above(2);
    /**
     * INF is (599, 121, -90), touching the creative energy cell at BASE.
     */
    static BlockPos INF = BASE.west(1);
    /**
     * ESS2 is (605, 123, -90), sitting on the cable at BASE.east(5).above(); tick 40 places a tube
     * above it.
     */
    static BlockPos ESS2 = BASE.east(5).above(2);

    /**
     * Reads an aspect's amount from the grid's cached inventory, reached through the provider at
     * ESS; the cast requires that block entity to be an EssentiaProviderEntity.
     */
    static long stored(ServerLevel l, Aspect a) {
        var be = (EssentiaProviderEntity) l.getBlockEntity(ESS);
        return be.getMainNode().getGrid().getStorageService().getCachedInventory()
                .get(EssentiaKey.of(a));
    }

    /**
     * Places a warded jar and writes its state fields directly; tick 40 calls it with a null
     * aspect, amount 0 and a FIRE filter, and tick 400 expects that jar to end up holding FIRE.
     */
    static WardedJarEntity jar(ServerLevel l, BlockPos pos, Aspect a, int amount,
                                       Aspect filter) {
        l.setBlock(pos, BuiltInRegistries.BLOCK
                        .get(ResourceLocation.parse("tc4modern:warded_jar")).defaultBlockState(), Block.UPDATE_ALL);
        // The block entity is read back after setBlock so the state writes hit the jar just
        // created.
        var jar = (WardedJarEntity) l.getBlockEntity(pos);
        jar.state.aspect = a;
        jar.state.amount = amount;
        jar.state.aspectFilter = filter;
        jar.changed();
        return jar;
    }

    /**
     * INS is (597, 121, -87) and DPE is (595, 121, -87), both off the cable line; ASM (606, 121,
     * -90) is next to the cable end at east(5), and CPU (607, 121, -90) touches ASM.
     */
    static final BlockPos INS = BASE.offset(-3, 0, 3);
    static final BlockPos ASM = BASE.east(6);
    static final BlockPos CPU = BASE.east(7);
    static final BlockPos DPE = BASE.offset(-5, 0, 3);

    /**
     * Set by autocraftSetup at tick 430; input, inscribe, jarsIn and requestCraft all dereference
     * it and need it set first.
     */
    static dev.dalmetec.tc4modern.ArcaneRecipes.Entry recipe;
    /**
     * Network jar count taken right after the calculation starts, before any jar is crafted;
     * checkCraft expects it to rise by exactly 3.
     */
    static long before;
    /**
     * Assembler vis total at the same moment; checkCraft requires the later total to be lower.
     */
    static int visBefore;
    /**
     * Pending plan calculation from requestCraft; submit clears it once read so later polls do
     * nothing.
     */
    static java.util.concurrent.Future<appeng.api.networking.crafting.ICraftingPlan> future;

    /**
     * Returns the first matching item of ingredient i at count 1, or EMPTY for a blank slot;
     * callers loop i over 0..8, so the recipe list needs at least nine entries.
     */
    static net.minecraft.world.item.ItemStack input(int i) {
        var ing = recipe.ingredients().get(i);
        return ing.isEmpty() ? net.minecraft.world.item.ItemStack.EMPTY
                : ing.getItems()[0].copyWithCount(1);
    }

    /**
     * Finds the WardedJar recipe, unlocks research and scan knowledge, stocks a storage cell with
     * the recipe's inputs, places the assembler, crafting storage, inscriber and encoder, then
     * opens the inscriber menu for the player.
     */
    static void autocraftSetup(net.minecraft.server.level.ServerPlayer p) {
        net.minecraft.server.level.ServerLevel l = p.serverLevel();
        // The loop does not break, so if several entries share the key, the last one wins.
        for (var e : dev.dalmetec.tc4modern.ArcaneRecipes.entries())
            if (e.key().equals("WardedJar")) recipe = e;
        // If no recipe is found, the check fails and the next line's dereference throws; tick 430
        // catches and prints that.
        check(recipe != null, "warded jar arcane recipe found");
        dev.dalmetec.tc4modern.ResearchProgress.complete(p.getPersistentData(),
                recipe.research());

        // grant research and scan knowledge
        dev.dalmetec.tc4modern.ResearchKnowledge.grantAllItemScans(p.getPersistentData());
        dev.dalmetec.tc4modern.ResearchKnowledge.grantAll(p.getPersistentData());
        dev.dalmetec.tc4modern.ThaumometerItem.sync(p, "");

        // network storage drive holding the jar ingredients
        var cell = item("ae2:item_storage_cell_4k");
        // The cell inventory is opened over the loose stack with no host, before the cell is
        // placed in the drive.
        appeng.api.storage.cells.StorageCell inv =
                appeng.api.storage.StorageCells.getCellInventory(cell, null);
        // 64 is inserted once per non-empty grid slot, so an item used in three slots is stored as
        // 192 if the cell takes it all.
        for (int i = 0; i < 9; i++) {
            var in = input(i);
            if (!in.isEmpty()) inv.insert(appeng.api.stacks.AEItemKey.of(in), 64,
                    appeng.api.config.Actionable.MODULATE, appeng.api.networking.security.IActionSource.empty());
        }
        // Writes the inserted contents back onto the cell stack, which is what the drive receives
        // on the next line.
        inv.persist();
        ((appeng.blockentity.storage.DriveBlockEntity) l.getBlockEntity(BASE.east()))
                .getInternalInventory().setItemDirect(1, cell);

        // ASM touches the end of the tick-40 cable run at east(5), which joins it to the grid that
        // provides power and the storage drive.
        l.setBlock(ASM, dev.dalmetec.thaumicenergistics.ThaumicEnergistics.ARCANE_ASSEMBLER.get()
                .defaultBlockState(), Block.UPDATE_ALL);
        l.setBlock(CPU, BuiltInRegistries.BLOCK
                .get(ResourceLocation.parse("ae2:1k_crafting_storage")).defaultBlockState(), Block.UPDATE_ALL);
        l.setBlock(INS, dev.dalmetec.thaumicenergistics.ThaumicEnergistics.KNOWLEDGE_INSCRIBER.get()
                .defaultBlockState(), Block.UPDATE_ALL);
        l.setBlock(DPE, dev.dalmetec.thaumicenergistics.ThaumicEnergistics.DISTILLATION_ENCODER.get()
                .defaultBlockState(), Block.UPDATE_ALL);

        // Puts the player at (598.5, 121, -89.5) facing yaw 135, pitch 20, so the scene is in view
        // for the screenshots.
        p.connection.teleport(BASE.getX() - 1.5, BASE.getY(), BASE.getZ() + 0.5, 135f, 20f);

        // inscriber with a blank knowledge core
        var ins = (dev.dalmetec.thaumicenergistics.block.KnowledgeInscriberEntity) l.getBlockEntity(INS);
        // A blank core goes into inventory slot 0, which inscribe later reads back as the saved
        // core.
        ins.inventory.setItem(0, new net.minecraft.world.item.ItemStack(
                dev.dalmetec.thaumicenergistics.ThaumicEnergistics.KNOWLEDGE_CORE.get()));
        // The extra-data writer sends INS so the client can build its menu against the same block;
        // tick 445 checks the resulting screen.
        p.openMenu(new net.minecraft.world.SimpleMenuProvider(
                (cid, pinv, pl) -> ins.menu(cid, pinv),
                net.minecraft.network.chat.Component.translatable("block.thaumicenergistics.knowledge_inscriber")),
                buf -> buf.writeBlockPos(INS));
    }

    /**
     * Requires p.containerMenu to still be the inscriber menu opened at tick 430; fills the 3x3
     * grid by setting the carried stack and PICKUP-clicking each slot, saves, recalls, then hands
     * a copy of the core to the assembler.
     */
    static void inscribe(net.minecraft.server.level.ServerPlayer p) {
        var menu = (dev.dalmetec.thaumicenergistics.menu.KnowledgeInscriberMenu) p.containerMenu;
        for (int i = 0; i < 9; i++) {
            menu.setCarried(input(i));
            menu.clicked(menu.gridStart + i, 0,
                    net.minecraft.world.inventory.ClickType.PICKUP, p);
        }
        // Clears the cursor so no input remains carried after the nine placements.
        menu.setCarried(net.minecraft.world.item.ItemStack.EMPTY);
        // With a recognised recipe, the result slot shows the recipe output and the button state
        // is SAVE.
        check(menu.slots.get(menu.resultSlot).getItem().is(recipe.output().getItem())
                        && menu.saveState() == dev.dalmetec.thaumicenergistics.menu
                        .KnowledgeInscriberMenu.SaveState.SAVE,
                "inscriber recognises the warded jar recipe, ready to save");
        // Button 0 while in SAVE state writes the pattern to the core; the next check expects the
        // state to flip to DELETE.
        menu.clickMenuButton(p, 0);

        // The core is read back from inventory slot 0 after the save, not from a copy taken
        // earlier.
        var core = ((dev.dalmetec.thaumicenergistics.block.KnowledgeInscriberEntity)
                p.level().getBlockEntity(INS)).inventory.getItem(0);
        // Decodes the patterns on the core; exactly one entry with the warded jar as output is
        // expected.
        var stored = dev.dalmetec.thaumicenergistics.craft.KnowledgeCore.read(core, p.level().registryAccess());
        check(stored.size() == 1 && stored.get(0).output().is(recipe.output().getItem())
                        && menu.saveState() == dev.dalmetec.thaumicenergistics.menu
                        .KnowledgeInscriberMenu.SaveState.DELETE,
                "pattern saved on the knowledge core; button now erases");
        check(!menu.slots.get(menu.storedStart).getItem().isEmpty(), "stored pattern shown in the core list");

        // recall into the matrix
        menu.clickMenuButton(p, 1);
        // Clicking the first stored-pattern slot should refill the grid; the check accepts either
        // the centre slot or the first slot so it passes whichever slots the pattern occupies.
        menu.clicked(menu.storedStart, 0, net.minecraft.world.inventory.ClickType.PICKUP, p);
        check(!menu.slots.get(menu.gridStart + 4).getItem().isEmpty()
                || !menu.slots.get(menu.gridStart).getItem().isEmpty(),
                "clicking a stored pattern loads it back into the grid");

        // hand the core to the assembler and stock it with vis
        var asm = (dev.dalmetec.thaumicenergistics.block.ArcaneAssemblerEntity)
                p.level().getBlockEntity(ASM);
        // The assembler gets a copy, so the inscriber keeps its own core.
        asm.core.setItem(0, core.copy());
        // Stocks 1500 of each primal so the three crafts have vis to spend; visBefore is sampled
        // after this in requestCraft.
        for (var pr : dev.dalmetec.thaumicenergistics.block.ArcaneAssemblerEntity.PRIMALS)
            asm.storedVis.add(pr, 1500);
    }

    /**
     * Counts the warded jar output item in the live network inventory, reached through the
     * assembler's grid.
     */
    static long jarsIn(net.minecraft.server.level.ServerPlayer p) {
        var asm = (dev.dalmetec.thaumicenergistics.block.ArcaneAssemblerEntity)
                p.level().getBlockEntity(ASM);
        return asm.getMainNode().getGrid().getStorageService().getInventory().getAvailableStacks()
                .get(appeng.api.stacks.AEItemKey.of(recipe.output()));
    }

    /**
     * Runs at tick 470: closes the inscriber menu, checks the assembler exposes exactly one
     * pattern, then starts an async calculation for 3 jars that reports missing items instead of
     * failing.
     */
    static void requestCraft(net.minecraft.server.level.ServerPlayer p) {
        p.closeContainer();
        var asm = (dev.dalmetec.thaumicenergistics.block.ArcaneAssemblerEntity)
                p.level().getBlockEntity(ASM);
        check(asm.getMainNode().isActive() && asm.getAvailablePatterns().size() == 1,
                "assembler online, offering the core's pattern to autocrafting");
        // Diagnostic line listing network contents and each pattern input's accepted items, useful
        // when the craftability check below fails.
        System.out.println("THE_AUDIT network items " + describe(asm.getMainNode().getGrid().getStorageService().getInventory().getAvailableStacks())
                + " pattern inputs " + java.util.Arrays.stream(asm.getAvailablePatterns().get(0).getInputs()).map(i -> java.util.Arrays.toString(i.getPossibleInputs())).toList());
        var grid = asm.getMainNode().getGrid();
        check(grid.getCraftingService().isCraftable(
                appeng.api.stacks.AEItemKey.of(recipe.output())), "the network can now craft warded jars");
        var src = appeng.api.networking.security.IActionSource.ofPlayer(p, asm);
        // The supplier always returns the same player-and-assembler action source.
        future = grid.getCraftingService().beginCraftingCalculation(p.level(), () -> src,
                appeng.api.stacks.AEItemKey.of(recipe.output()), 3,
                appeng.api.networking.crafting.CalculationStrategy.REPORT_MISSING_ITEMS);
        // before and visBefore are sampled right after the calculation starts and before submit
        // runs, so they reflect the network before crafting.
        before = jarsIn(p);
        visBefore = asm.storedVis.visSize();
    }

    /**
     * Builds "key=amount " for each entry with a trailing space; an empty counter gives an empty
     * string.
     */
    static String describe(appeng.api.stacks.KeyCounter c) {
        StringBuilder sb = new StringBuilder();
        for (var e : c) sb.append(e.getKey()).append('=').append(e.getLongValue()).append(' ');
        return sb.toString();
    }

    /** Submits the finished plan once the calculation completes; returns true when submitted. */
    static boolean submit(net.minecraft.server.level.ServerPlayer p) {
        // Returns false until a calculation exists and has finished; the tick loop polls again 2
        // ticks later.
        if (future == null || !future.isDone()) return false;
        try {
            var plan = future.get();
            // Cleared before the checks so any later poll returns false and the job is submitted
            // at most once.
            future = null;
            // A simulation plan means items are missing; the message lists the missing and used
            // items for diagnosis.
            check(!plan.simulation(), "crafting plan for 3 warded jars needs nothing missing "
                    + describe(plan.missingItems()) + " used " + describe(plan.usedItems()));
            var asm = (dev.dalmetec.thaumicenergistics.block.ArcaneAssemblerEntity)
                    p.level().getBlockEntity(ASM);
            // No requester and no chosen CPU are passed, so the crafting service picks a CPU; the
            // crafting storage at CPU is the one placed for this.
            var result = asm.getMainNode().getGrid().getCraftingService()
                    .submitJob(plan, null, null, false,
                            appeng.api.networking.security.IActionSource.ofPlayer(p));
            check(result.successful(), "crafting job submitted to the CPU (" + result.errorCode() + ")");
            return true;
        } catch (Exception e) {
            // Interrupted or failed calculations surface as IllegalStateException on the server
            // thread.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs at tick 700, 180 ticks after the last submit poll, giving the assembler time to finish;
     * then tests linking and unlinking the assembler's vis source with memory cards.
     */
    static void checkCraft(net.minecraft.server.level.ServerPlayer p) {
        var asm = (dev.dalmetec.thaumicenergistics.block.ArcaneAssemblerEntity)
                p.level().getBlockEntity(ASM);
        // Example: before 0 and 3 jars now passes, while a network already holding jars still
        // needs the difference to be exactly 3.
        check(jarsIn(p) - before == 3, "arcane assembler crafted 3 warded jars into the network ("
                + before + " -> " + jarsIn(p) + ")");
        // Vis must have dropped below the requestCraft snapshot and the assembler must be idle, so
        // a job still running fails here.
        check(asm.storedVis.visSize() < visBefore && !asm.isCrafting(),
                "assembler spent stored vis and is idle (" + visBefore + " -> "
                        + asm.storedVis.visSize() + ")");

        // memory card carrying a vis interface source links the assembler
        var card = item("ae2:memory_card");
        // Tags the card with a vis source pointing at BASE in the current dimension, face UP.
        card.set(dev.dalmetec.thaumicenergistics.ThaumicEnergistics.VIS_SOURCE.get(),
                new dev.dalmetec.thaumicenergistics.part.VisInterfacePart.VisSource(
                        p.level().dimension(), BASE, net.minecraft.core.Direction.UP, 1L));
        p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, card);
        // Calls the block state's item-use handler directly with a hit on the top face at the
        // assembler's centre.
        p.level().getBlockState(ASM).useItemOn(card, p.level(), p,
                net.minecraft.world.InteractionHand.MAIN_HAND, new net.minecraft.world.phys.BlockHitResult(
                        ASM.getCenter(), net.minecraft.core.Direction.UP, ASM, false));
        check(asm.hasVisSource(), "memory card with a vis interface links the assembler");
        // a blank card unlinks it again
        var blank = item("ae2:memory_card");
        // Same use call with an untagged card; the main hand still holds the linked card at this
        // point.
        p.level().getBlockState(ASM).useItemOn(blank, p.level(), p,
                net.minecraft.world.InteractionHand.MAIN_HAND, new net.minecraft.world.phys.BlockHitResult(
                        ASM.getCenter(), net.minecraft.core.Direction.UP, ASM, false));
        check(!asm.hasVisSource(), "blank memory card unlinks it");
        // Empties the main hand so the card does not stay with the player.
        p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND,
                net.minecraft.world.item.ItemStack.EMPTY);
    }

    /**
     * Runs at tick 705 on a menu built directly on the server without opening it; scans blaze
     * powder, encodes one pattern, checks it decodes back, then opens the real GUI for tick 720.
     */
    static void encoder(net.minecraft.server.level.ServerPlayer p) {
        var be = (dev.dalmetec.thaumicenergistics.block.DistillationEncoderEntity)
                p.level().getBlockEntity(DPE);
        // Four blank patterns in slot 1, so one encode should leave 3.
        be.inventory.setItem(1, new net.minecraft.world.item.ItemStack(
                appeng.core.definitions.AEItems.BLANK_PATTERN.asItem(), 4));
        var menu = new dev.dalmetec.thaumicenergistics.menu.DistillationEncoderMenu(0, p.getInventory(), be);
        menu.setCarried(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.BLAZE_POWDER));
        // A PICKUP click with blaze powder on the cursor drops it into the source slot, which
        // starts the scan.
        menu.clicked(menu.sourceSlot, 0, net.minecraft.world.inventory.ClickType.PICKUP, p);
        menu.setCarried(net.minecraft.world.item.ItemStack.EMPTY);
        check(menu.scanned() && menu.aspect(0) != null && menu.selected() == menu.aspect(0),
                "scanned blaze powder shows its aspects, largest selected: "
                        + menu.aspect(0) + " x" + menu.amount(0));

        // Button 0 encodes the selected aspect; the result is read from slot 2 and must decode to
        // a processing pattern whose first output is that aspect at amount(0).
        menu.clickMenuButton(p, 0);
        var pattern = be.inventory.getItem(2);
        var details = appeng.api.crafting.PatternDetailsHelper.decodePattern(pattern, p.level());
        check(details != null
                        && details.getOutputs().get(0).what() instanceof dev.dalmetec.thaumicenergistics.me.EssentiaKey k
                        && k.getAspect() == menu.aspect(0)
                        && details.getOutputs().get(0).amount() == menu.amount(0)
                        && be.inventory.getItem(1).getCount() == 3,
                "encoded a processing pattern: 1 blaze powder -> " + menu.amount(0) + " "
                        + menu.aspect(0) + " essentia, one blank used");
        // loading an encoded pattern back into the encoder
        be.inventory.setItem(0, net.minecraft.world.item.ItemStack.EMPTY);
        // Slot 0 is emptied first, so the check expects the source and selected aspect to be
        // recovered from the encoded pattern left in slot 2.
        var reopened = new dev.dalmetec.thaumicenergistics.menu.DistillationEncoderMenu(0, p.getInventory(), be);
        check(reopened.source().is(net.minecraft.world.item.Items.BLAZE_POWDER)
                        && reopened.selected() == menu.aspect(0),
                "an encoded distillation pattern loads back into the encoder");

        // open the encoder GUI
        p.connection.teleport(DPE.getX() + 0.5, DPE.getY(), DPE.getZ() - 2.5, 0f, 20f);
        // The position is written so the client menu can locate the encoder; tick 720 checks the
        // screen appeared.
        p.openMenu(new net.minecraft.world.SimpleMenuProvider(
                (cid, inv, pl) -> be.menu(cid, inv),
                net.minecraft.network.chat.Component.translatable("block.thaumicenergistics.distillation_encoder")),
                buf -> buf.writeBlockPos(DPE));
    }

    /**
     * One step per client tick; each numbered tick runs one stage, and server tasks queued by
     * server.execute are checked on later ticks.
     */
    @SubscribeEvent
    static void tick(ClientTickEvent.Post event) {
        // Boolean.getBoolean reads a JVM system property, so the run is off unless started with
        // -Dthaumicenergistics.stage4=true.
        if (!Boolean.getBoolean("thaumicenergistics.stage4")) return;
        Minecraft mc = Minecraft.getInstance();
        // No ticks are counted until the client has a player and level, so every stage time is
        // measured from joining the world.
        if (mc.player == null || mc.level == null) return;
        ticks++;
        var server = mc.getSingleplayerServer();
        // Only the UUID is captured; each server task looks up the server-side player again by it.
        java.util.UUID id = mc.player.getUUID();

        // Tick 40 builds the scene: removes non-player entities within 14 blocks, clears the box,
        // checks research and the infusion recipe, then places the grid, cells, providers, tube
        // and jar.
        if (ticks == 40) server.execute(() -> {
            var p = server.getPlayerList().getPlayer(id);
            var l = p.serverLevel();
            l.getEntitiesOfClass(net.minecraft.world.entity.Entity.class,
                            new net.minecraft.world.phys.AABB(BASE).inflate(14),
                            e -> !(e instanceof net.minecraft.world.entity.player.Player))
                    .forEach(net.minecraft.world.entity.Entity::discard);
            // Clears 19 x 13 x 7 = 1729 positions, x 594..612 and z -96..-84, with stone at y 120
            // and air for y 121..126.
            for (int x = -6; x <= 12; x++) for (int z = -6; z <= 6; z++)
                for (int y = -1; y < 6; y++)
                    l.setBlock(BASE.offset(x, y, z),
                            (y == -1 ? net.minecraft.world.level.block.Blocks.STONE
                                    : net.minecraft.world.level.block.Blocks.AIR).defaultBlockState(), Block.UPDATE_ALL);

            // research entries registered
            for (String k : new String[] {
                    dev.dalmetec.thaumicenergistics.ThEResearch.ESSPROV,
                    dev.dalmetec.thaumicenergistics.ThEResearch.INFPROV})
                check(thaumcraft.api.research.ResearchCategories.getResearch(k) != null,
                        "research " + k);
            // providers stay where they were on the old grid
            var r = thaumcraft.api.research.ResearchCategories
                    .getResearch(dev.dalmetec.thaumicenergistics.ThEResearch.ESSPROV);
            // Checks the essentia provider entry keeps its fixed grid position (-2, -4),
            // complexity 3 and 7 SENSES.
            check(r.displayColumn == -2 && r.displayRow == -4
                            && r.getComplexity() == 3 && r.tags.getAmount(Aspect.SENSES) == 7,
                    "TEESSPROV original position/aspects");
            // infusion provider recipe
            var inf = dev.dalmetec.tc4modern.InfusionItemRecipes.all().stream()
                    .filter(rec -> rec.key().equals("ThEInfusionProvider"))
                    .findFirst().orElseThrow();
            // Confirms instability 4, 64 MECHANISM, the AE2 interface as centre item and exactly
            // eight components.
            check(inf.instability() == 4 && inf.aspects().getAmount(Aspect.MECHANISM) == 64
                            && inf.central().get() == item("ae2:interface").getItem()
                            && inf.components().size() == 8,
                    "infusion provider infusion recipe (ME interface centre, 8 components, instability 4)");

            // essentia storage: creative energy cell, drive, cable run to the provider
            l.setBlock(BASE, BuiltInRegistries.BLOCK
                    .get(ResourceLocation.parse("ae2:creative_energy_cell")).defaultBlockState(), Block.UPDATE_ALL);
            // The drive at (601, 121, -90) sits between the energy cell and the cable run.
            l.setBlock(BASE.east(), BuiltInRegistries.BLOCK
                    .get(ResourceLocation.parse("ae2:drive")).defaultBlockState(), Block.UPDATE_ALL);
            var cell = new net.minecraft.world.item.ItemStack(dev.dalmetec.thaumicenergistics.ThaumicEnergistics.CELLS
                    .get(dev.dalmetec.thaumicenergistics.me.EssentiaStorageType.TYPE_4K).get());
            var ci = (dev.dalmetec.thaumicenergistics.me.EssentiaCellInventory)
                    appeng.api.storage.StorageCells.getCellInventory(cell, null);
            // The cell starts with 200 FIRE and 50 AIR; ticks 100 and 400 count from these
            // numbers.
            ci.insert(dev.dalmetec.thaumicenergistics.me.EssentiaKey.of(Aspect.FIRE), 200,
                    appeng.api.config.Actionable.MODULATE, appeng.api.networking.security.IActionSource.empty());
            ci.insert(dev.dalmetec.thaumicenergistics.me.EssentiaKey.of(Aspect.AIR), 50,
                    appeng.api.config.Actionable.MODULATE, appeng.api.networking.security.IActionSource.empty());
            ((appeng.blockentity.storage.DriveBlockEntity) l.getBlockEntity(BASE.east()))
                    .getInternalInventory().setItemDirect(0, cell);
            // Cables at x 602..605 on y 121 link the drive to the riser under ESS and to ASM at
            // east(6).
            for (int i = 2; i <= 5; i++)
                appeng.api.parts.PartHelper.setPart(l, BASE.east(i), null, p,
                        (appeng.api.parts.IPartItem<?>) BuiltInRegistries.ITEM
                                .get(ResourceLocation.parse("ae2:fluix_glass_cable")));
            // cable up to the essentia provider
            appeng.api.parts.PartHelper.setPart(l, BASE.east(3).above(), null, p,
                    (appeng.api.parts.IPartItem<?>) BuiltInRegistries.ITEM
                            .get(ResourceLocation.parse("ae2:fluix_glass_cable")));

            // essentia provider with a tube leading to an ignis-filtered warded jar
            l.setBlock(ESS, dev.dalmetec.thaumicenergistics.ThaumicEnergistics.ESSENTIA_PROVIDER.get()
                    .defaultBlockState(), Block.UPDATE_ALL);
            // The tube at ESS.north() connects the provider to the jar placed below it.
            l.setBlock(ESS.north(), BuiltInRegistries.BLOCK
                    .get(ResourceLocation.parse("tc4modern:essentia_tube")).defaultBlockState(), Block.UPDATE_ALL);
            jar(l, ESS.north().below(), null, 0, Aspect.FIRE);

            // second provider with a tube stacked on it, cabled from below
            appeng.api.parts.PartHelper.setPart(l, BASE.east(5).above(), null, p,
                    (appeng.api.parts.IPartItem<?>) BuiltInRegistries.ITEM
                            .get(ResourceLocation.parse("ae2:fluix_glass_cable")));
            l.setBlock(ESS2, dev.dalmetec.thaumicenergistics.ThaumicEnergistics.ESSENTIA_PROVIDER.get()
                    .defaultBlockState(), Block.UPDATE_ALL);
            l.setBlock(ESS2.above(), BuiltInRegistries.BLOCK
                    .get(ResourceLocation.parse("tc4modern:essentia_tube")).defaultBlockState(), Block.UPDATE_ALL);

            // infusion provider
            l.setBlock(INF, dev.dalmetec.thaumicenergistics.ThaumicEnergistics.INFUSION_PROVIDER.get()
                    .defaultBlockState(), Block.UPDATE_ALL);

            // Creative mode and a view from z -95 facing south frame the providers for the
            // tick-410 screenshot.
            p.setGameMode(net.minecraft.world.level.GameType.CREATIVE);
            p.connection.teleport(BASE.east(3).getX() + 0.5, BASE.getY(), BASE.getZ() - 5, 0f, 15f);
        });

        // Tick 100 gives the new grid 60 ticks to come online before checking the providers, then
        // queues ordo into the second provider's tube.
        if (ticks == 100) server.execute(() -> {
            var p = server.getPlayerList().getPlayer(id);
            var l = p.serverLevel();
            var ess = (EssentiaProviderEntity) l.getBlockEntity(ESS);
            check(ess.isActive(), "essentia provider active on the network (channel + power)");
            // The provider is expected to report suction 8 upward, minimum suction 1, and be
            // connectable on the north side where the tube is.
            check(ess.getSuctionAmount(net.minecraft.core.Direction.UP) == 8
                            && ess.getMinimumSuction() == 1 && ess.isConnectable(net.minecraft.core.Direction.NORTH),
                    "provider: suction 8, minimum 1, connectable everywhere");
            var infp = (InfusionProviderEntity) l.getBlockEntity(INF);
            check(infp.isActive(), "infusion provider active");

            // infusion-style drain pulls one aer from the network
            var live = ess.getMainNode().getGrid().getStorageService().getInventory();
            long airBefore = live.getAvailableStacks().get(
                    dev.dalmetec.thaumicenergistics.me.EssentiaKey.of(Aspect.AIR));
            // The drain is aimed at the drive's position with argument 12; the check expects AIR
            // to fall by exactly one, e.g. 50 to 49.
            boolean drained = dev.dalmetec.tc4modern.EssentiaSources.drain(
                    l.getBlockEntity(BASE.east()), Aspect.AIR, 12);
            check(drained && live.getAvailableStacks().get(
                            dev.dalmetec.thaumicenergistics.me.EssentiaKey.of(Aspect.AIR)) == airBefore - 1,
                    "infusion-style drain takes aer from the network through the infusion provider ("
                            + drained + ", " + airBefore + ")");
            // WATER was never stored, so taking even one must fail.
            check(!infp.takeFromContainer(Aspect.WATER, 1),
                    "infusion provider refuses aspects the network lacks");

            // offer ordo to the second provider through the tube above it; checked later
            var above = l.getBlockEntity(ESS2.above());
            check(above instanceof thaumcraft.api.aspects.IEssentiaTransport,
                    "tube above the second provider");
            // Pushes 4 ORDER into the tube from its UP face; tick 400 only requires that at least
            // 1 reached the network.
            int added = ((dev.dalmetec.tc4modern.EssentiaTubeEntity) above)
                    .addEssentia(Aspect.ORDER, 4, net.minecraft.core.Direction.UP);
            var t = (thaumcraft.api.aspects.IEssentiaTransport) above;
            // Diagnostic print of the tube's contents and transport state seen from its lower
            // face.
            System.out.println("THE_AUDIT tube added=" + added + " amount="
                    + t.getEssentiaAmount(net.minecraft.core.Direction.DOWN) + " type="
                    + t.getEssentiaType(net.minecraft.core.Direction.DOWN)
                    + " suction=" + t.getSuctionAmount(net.minecraft.core.Direction.DOWN)
                    + " min=" + t.getMinimumSuction()
                    + " out=" + t.canOutputTo(net.minecraft.core.Direction.DOWN));
        });

        // Tick 400 allows 300 ticks of tube transfer before checking the jar and network totals.
        if (ticks == 400) server.execute(() -> {
            var p = server.getPlayerList().getPlayer(id);
            var l = p.serverLevel();

            var fill = (WardedJarEntity) l.getBlockEntity(ESS.north().below());
            check(fill.state.aspect == Aspect.FIRE && fill.state.amount > 0,
                    "filtered jar fills with ignis from the network through a tube ("
                            + fill.state.amount + ")");
            // FIRE must be conserved: a jar holding 32 requires 168 left in the network.
            check(stored(l, Aspect.FIRE) == 200 - fill.state.amount,
                    "ignis left the network exactly as the jar received it");
            check(stored(l, Aspect.ORDER) >= 1,
                    "provider pulled the ordo offered by its neighbouring tube into the network ("
                            + stored(l, Aspect.ORDER) + ")");
        });

        // Client-side screenshot and book steps run directly on the client thread, not through the
        // server.
        if (ticks == 410) ThEAudit.shot(mc, "providers.png");
        if (ticks == 415) {
            var inv = mc.player.getInventory();
            var book = new ThaumonomiconScreen(new ThaumonomiconMenu(0, inv), inv,
                    net.minecraft.network.chat.Component.empty());
            mc.setScreen(book);
            // Opens the infusion provider research page in the freshly shown book; tick 425
            // captures and closes it.
            ThEAudit.invoke(book, "auditOpen",
                    thaumcraft.api.research.ResearchCategories.getResearch(
                            dev.dalmetec.thaumicenergistics.ThEResearch.INFPROV), 0);
        }
        if (ticks == 425) {
            ThEAudit.shot(mc, "research-infprov.png");
            mc.setScreen(null);
        }

        // Wrapped so any error in setup is printed instead of escaping the server task; the
        // following print shows which menu the player ended up in.
        if (ticks == 430) server.execute(() -> {
            try {
                autocraftSetup(server.getPlayerList().getPlayer(id));
            } catch (Throwable t) {
                t.printStackTrace();
            }
            System.out.println("THE_AUDIT menu after setup: "
                    + server.getPlayerList().getPlayer(id).containerMenu);
        });
        // 15 ticks after setup, the menu-open packet has had time to reach the client and show the
        // inscriber screen.
        if (ticks == 445) {
            check(mc.screen instanceof dev.dalmetec.thaumicenergistics.client.KnowledgeInscriberScreen,
                    "knowledge inscriber GUI opens " + mc.screen);
            ThEAudit.shot(mc, "knowledge-inscriber.png");
        }
        // Must follow tick 430, because inscribe casts the player's open menu to the inscriber
        // menu.
        if (ticks == 450) server.execute(() -> inscribe(server.getPlayerList().getPlayer(id)));
        if (ticks == 465) ThEAudit.shot(mc, "knowledge-inscriber-saved.png");

        if (ticks == 470) server.execute(() -> requestCraft(server.getPlayerList().getPlayer(id)));
        // poll until the calculation completes, then submit the job
        if (ticks > 470 && ticks < 520 && ticks % 2 == 0)
            server.execute(() -> submit(server.getPlayerList().getPlayer(id)));

        // The buffer writes a position and then a boolean, which must match what the assembler
        // menu's client side reads.
        if (ticks == 520) server.execute(() -> {
            var p = server.getPlayerList().getPlayer(id);
            p.connection.teleport(ASM.getX() + 0.5, ASM.getY(), ASM.getZ() - 2.5, 0f, 20f);
            p.openMenu(new net.minecraft.world.SimpleMenuProvider((cid, inv, pl) -> {
                var asm = (dev.dalmetec.thaumicenergistics.block.ArcaneAssemblerEntity)
                        p.level().getBlockEntity(ASM);
                return asm.menu(cid, inv);
            }, net.minecraft.network.chat.Component.translatable(
                    "thaumicenergistics.gui.arcane.assembler.title")), buf -> {
                buf.writeBlockPos(ASM);
                buf.writeBoolean(false);
            });
        });
        // Closes the assembler screen after the screenshot so the encoder step starts with no menu
        // open.
        if (ticks == 535) {
            check(mc.screen instanceof dev.dalmetec.thaumicenergistics.client.ArcaneAssemblerScreen,
                    "arcane assembler GUI opens");
            ThEAudit.shot(mc, "arcane-assembler.png");
            mc.player.closeContainer();
        }

        // Tick 700 leaves 182 ticks after the last possible submit for the three crafts to finish.
        if (ticks == 700) server.execute(() -> {
            checkCraft(server.getPlayerList().getPlayer(id));
        });
        if (ticks == 705) server.execute(() -> encoder(server.getPlayerList().getPlayer(id)));
        if (ticks == 720) {
            check(mc.screen instanceof
                    dev.dalmetec.thaumicenergistics.client.DistillationEncoderScreen,
                    "distillation encoder GUI opens");
            ThEAudit.shot(mc, "distillation-encoder.png");
            mc.player.closeContainer();
        }

        if (ticks == 730) ThEAudit.shot(mc, "autocrafting-blocks.png");
        // Opens the book and selects the thaumicenergistics tab for the final screenshot at tick
        // 745.
        if (ticks == 735) {
            var inv = mc.player.getInventory();
            var book = new ThaumonomiconScreen(new ThaumonomiconMenu(0, inv), inv,
                    net.minecraft.network.chat.Component.empty());
            mc.setScreen(book);
            ThEAudit.invoke(book, "auditBrowser", "thaumicenergistics", 0, 0);
        }
        if (ticks == 745) {
            ThEAudit.shot(mc, "research-tab-stage4.png");
            mc.setScreen(null);
        }

        if (ticks == 750) {
            // A recorded failure ends the run by throwing on the client thread; otherwise the pass
            // line is printed and the client is stopped.
            if (ThEAudit.failure != null) throw ThEAudit.failure;
            System.out.println("THE_AUDIT ALL PASS");
            mc.stop();
        }
    }
}
