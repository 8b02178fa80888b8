/*
 * Tests the golem wifi backpack: linking it to an AE2 wireless access point, fitting it and facade
 * skins onto a straw golem, and the batch of items, fluid or essentia moved each time the golem's
 * goal runs. The constructor sets up an access point with item and fluid cells holding 64 iron and
 * 8000 water, and puts 64 fire essentia through TestWorld.put. golem() spawns a golem at its home
 * and right-clicks it, through use(), first with a core and then with a backpack. poll() runs the
 * first goal only when canUse allows it. WifiGolems.data holds the per-golem state, including the
 * "range" flag and the "skin" byte, and is null for a golem without a fitted backpack.
 */
package dev.dalmetec.thaumicenergistics.golem;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.features.GridLinkables;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.core.definitions.AEItems;
import appeng.items.parts.FacadeItem;
import dev.dalmetec.tc4modern.Golemancy;
import dev.dalmetec.tc4modern.Hygiene;
import dev.dalmetec.tc4modern.StrawGolem;
import dev.dalmetec.thaumicenergistics.TestWorld;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.item.GolemBackpackItem;
import java.util.Locale;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import thaumcraft.api.aspects.Aspect;

class WifiBackpackTest {
    final TestWorld w = new TestWorld();
    /**
     * Golems are placed at offsets from this access point, and the third test checks its reach and
     * power.
     */
    final BlockPos wap = new BlockPos(0, 64, 0);

    WifiBackpackTest() {
        w.accessPoint(wap);
        w.mount(AEItems.ITEM_CELL_4K);
        w.mount(AEItems.FLUID_CELL_4K);
        w.network().insert(AEItemKey.of(Items.IRON_INGOT), 64, Actionable.MODULATE, null);
        w.network().insert(AEFluidKey.of(Fluids.WATER), 8000, Actionable.MODULATE, null);
        // The essentia test reads this store back: 64 minus the 4 taken by a golem leaves 60.
        w.put(Aspect.FIRE, 64);
    }

    /** A backpack linked in the access point, as AE2's access point links any linkable item. */
    ItemStack linked() {
        var backpack = new ItemStack(ThaumicEnergistics.GOLEM_WIFI_BACKPACK.get());
        // Linking goes through AE2's GridLinkables handler for the item, and canLink must accept
        // the stack first.
        var handler = GridLinkables.get(backpack.getItem());
        assertTrue(handler.canLink(backpack));
        // Links to the access point's block in this level's dimension.
        handler.link(backpack, GlobalPos.of(w.level.dimension(), wap));
        return backpack;
    }

    /** A golem at home, given its core and then the backpack by the player's right-clicks. */
    StrawGolem golem(BlockPos home, Direction face, Item core, ItemStack backpack) {
        var g = Golemancy.ENTITY.get().create(w.level);
        // Centres the golem on its home block horizontally.
        g.moveTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5, 0, 0);
        g.home = home;
        g.homeFace = face;
        w.level.addFreshEntity(g);
        // The core is given before the backpack; with a guard core, a linked backpack still gives
        // no wifi data.
        use(g, new ItemStack(core));
        use(g, backpack);
        return g;
    }

    /**
     * Returns what remains in the main hand: empty when the golem took the item, or the same count
     * when it was refused.
     */
    ItemStack use(StrawGolem g, ItemStack held) {
        w.player.setItemInHand(InteractionHand.MAIN_HAND, held);
        w.player.interactOn(g, InteractionHand.MAIN_HAND);
        return w.player.getMainHandItem();
    }

    /** TC4 Modern's AI polling the goal the hook gave the golem: starts it when it can be used. */
    static boolean poll(StrawGolem g) {
        // Only the first goal in the golem's list is polled.
        var goal = g.goals.get(0).goal();
        if (!goal.canUse()) return false;
        goal.start();
        return true;
    }

    static ItemStack facade(String block) {
        // Builds an AE2 facade from a tc4modern block, with false as the second argument.
        return ((FacadeItem) AEItems.FACADE.asItem()).createFacadeForItem(new ItemStack(TestWorld.item("tc4modern:" + block)), false);
    }

    @Test
    void linkedBackpacksAreFittedDressedAndDroppedAgain() {
        var pos = wap.east(3);
        var unlinked = new ItemStack(ThaumicEnergistics.GOLEM_WIFI_BACKPACK.get());
        // An unlinked backpack has no link position.
        assertNull(GolemBackpackItem.link(unlinked));
        var g = golem(pos, Direction.UP, Golemancy.GATHER.get(), unlinked);
        // The unlinked backpack is refused: there is no data and the stack stays in hand with
        // count 1.
        assertNull(WifiGolems.data(g));
        assertEquals(1, w.player.getMainHandItem().getCount());
        var guard = golem(pos, Direction.UP, Golemancy.GUARD.get(), linked());
        assertNull(WifiGolems.data(guard));

        var backpack = linked();
        assertEquals(GlobalPos.of(w.level.dimension(), wap), GolemBackpackItem.link(backpack));
        // An empty hand means the golem took the linked backpack.
        assertTrue(use(g, backpack).isEmpty());
        assertNotNull(WifiGolems.data(g));
        // fitted once only
        assertEquals(1, use(g, linked()).getCount());

        // skins are named the same whatever the game's locale, Turkish with its dotless i too
        var locale = Locale.getDefault();
        // Case conversion of i differs under Turkish rules, so this checks that matching a skin
        // does not depend on the default locale; finally restores the default so other tests are
        // unaffected.
        Locale.setDefault(Locale.forLanguageTag("tr"));
        try {
            assertTrue(use(g, facade("flesh_block")).isEmpty());
        } finally {
            Locale.setDefault(locale);
        }
        // The skin is stored as the enum's ordinal in a byte.
        assertEquals(WifiGolems.Skin.FLESH.ordinal(), WifiGolems.data(g).getByte("skin"));
        // a facade of no skin is refused; a new skin drops the old facade
        assertEquals(1, use(g, facade("arcane_stone")).getCount());
        // Tallow replaces flesh, and the flesh facade is dropped.
        use(g, facade("tallow_block"));
        assertEquals(WifiGolems.Skin.TALLOW.ordinal(), WifiGolems.data(g).getByte("skin"));

        var bell = new ItemStack(Golemancy.BELL.get());
        // A left-click with the bell removes the golem; its still-linked backpack and both facades
        // (the replaced flesh one and the worn tallow one) drop within two blocks.
        bell.getItem().onLeftClickEntity(bell, w.player, g);
        assertTrue(g.isRemoved());
        var drops = w.level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2)).stream().map(ItemEntity::getItem).toList();
        assertTrue(drops.stream().anyMatch(s -> s.is(ThaumicEnergistics.GOLEM_WIFI_BACKPACK.get())
                && GlobalPos.of(w.level.dimension(), wap).equals(GolemBackpackItem.link(s))));
        assertEquals(2, drops.stream().filter(s -> s.getItem() instanceof FacadeItem).count());
        assertTrue(drops.stream().anyMatch(s -> ItemStack.matches(s, facade("tallow_block"))));
    }

    @Test
    void eachCheckMovesOneBatchBetweenGolemAndNetwork() {
        var gather = golem(wap.offset(2, 0, 4), Direction.UP, Golemancy.GATHER.get(), linked());
        // 20 cobblestone carried; one poll moves a batch of 8, leaving 12 on the golem and 8 in
        // the network.
        gather.carried(new ItemStack(Items.COBBLESTONE, 20));
        assertTrue(poll(gather));
        assertEquals(12, gather.carried().getCount());
        assertEquals(8, w.network().extract(AEItemKey.of(Items.COBBLESTONE), 64, Actionable.SIMULATE, null));
        // The check succeeded within reach of the access point, so range is set.
        assertTrue(WifiGolems.data(gather).getBoolean("range"));

        var fill = golem(wap.offset(3, 0, 3), Direction.NORTH, Golemancy.FILL.get(), linked());
        // The filter asks for 16 iron, but one batch gives 8, or the carry limit if that is
        // smaller.
        fill.filters.setItem(0, new ItemStack(Items.IRON_INGOT, 16));
        assertTrue(poll(fill));
        assertTrue(fill.carried().is(Items.IRON_INGOT));
        assertEquals(Math.min(8, fill.carryLimit()), fill.carried().getCount());

        var spa = wap.offset(6, 0, 4);
        w.level.setBlock(spa, Hygiene.SPA.get().defaultBlockState(), 3);
        var liquid = golem(spa.north(), Direction.NORTH, Golemancy.LIQUID.get(), linked());
        // A water bucket filter beside the spa takes a 100-unit batch of water from the network's
        // 8000.
        liquid.filters.setItem(0, new ItemStack(Items.WATER_BUCKET));
        assertTrue(poll(liquid));
        assertTrue(liquid.fluidCarried().is(Fluids.WATER));
        assertEquals(100, liquid.fluidCarried().getAmount());

        // An empty jar filtered to fire, with the golem homed two blocks north of it; the marker
        // stores the jar position as a long, and the golem draws 4 fire, leaving 60 of 64 in the
        // network.
        var jar = w.jar(wap.offset(9, 0, 4), false, null, 0);
        jar.state.aspectFilter = Aspect.FIRE;
        var essentia = golem(jar.getBlockPos().offset(0, 0, -2), Direction.UP, Golemancy.ESSENTIA.get(), linked());
        var marker = new CompoundTag();
        marker.putLong("pos", jar.getBlockPos().asLong());
        essentia.markers.add(marker);
        assertTrue(poll(essentia));
        assertEquals(Aspect.FIRE, essentia.essentia());
        assertEquals(4, essentia.essentiaAmount());
        assertEquals(60, w.stored(Aspect.FIRE));

        // standing on a jar, an essentia golem unloads what it carries
        var source = w.jar(wap.offset(9, 0, 7), false, null, 0);
        // Homed on top of an empty jar with 10 water carried, the golem sends 4 to network
        // essentia storage in one poll and keeps 6.
        var unloader = golem(source.getBlockPos().above(), Direction.UP, Golemancy.ESSENTIA.get(), linked());
        unloader.essentia(Aspect.WATER, 10);
        assertTrue(poll(unloader));
        assertEquals(6, unloader.essentiaAmount());
        assertEquals(4, w.stored(Aspect.WATER));

        // 60 blocks east is out of the access point's reach: the poll fails, range is false, and
        // the 4 dirt stay carried.
        var far = golem(wap.offset(60, 0, 0), Direction.UP, Golemancy.GATHER.get(), linked());
        far.carried(new ItemStack(Items.DIRT, 4));
        assertFalse(poll(far));
        assertFalse(WifiGolems.data(far).getBoolean("range"));
        assertEquals(4, far.carried().getCount());
    }

    @Test
    void checksAreSpacedAndNeedAPoweredAccessPointAndSomethingToDo() {
        var g = golem(wap.east(2), Direction.UP, Golemancy.GATHER.get(), linked());
        // nothing carried: in range, but nothing to do
        assertFalse(poll(g));
        assertTrue(WifiGolems.data(g).getBoolean("range"));
        // the next twenty polls do not look again
        g.carried(new ItemStack(Items.COBBLESTONE, 4));
        // After a check the next 20 polls return false without looking; the 21st moves all 4
        // cobblestone.
        for (int i = 0; i < 20; i++) assertFalse(poll(g));
        assertTrue(poll(g));
        assertTrue(g.carried().isEmpty());

        // a paused golem does no network work
        g.carried(new ItemStack(Items.COBBLESTONE, 4));
        // While paused, 21 polls, longer than the spacing, move nothing.
        g.paused = true;
        for (int i = 0; i < 21; i++) assertFalse(poll(g));
        // an access point without power covers nobody
        g.paused = false;
        // Draining 2,000,000 AE from the grid leaves the access point unpowered; a full window of
        // 21 polls then fails, range turns false, and the 4 cobblestone stay.
        w.grid.getEnergyService().extractAEPower(2_000_000, Actionable.MODULATE, PowerMultiplier.CONFIG);
        for (int i = 0; i < 21; i++) assertFalse(poll(g));
        assertFalse(WifiGolems.data(g).getBoolean("range"));
        assertEquals(4, g.carried().getCount());
    }
}
