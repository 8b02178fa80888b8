/*
 * Boots the mod on the test host once, then checks that every declared entry landed: blocks and
 * items in their registries, block entities created, a screen for each menu type, the creative
 * tab's contents, the essentia key type, and the upgrade card limits. Each assertion carries the
 * entry's id as its message, so a failure names the entry.
 */
package dev.dalmetec.thaumicenergistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEKeyTypes;
import appeng.api.upgrades.Upgrades;
import appeng.core.definitions.AEItems;
import dev.dalmetec.thaumicenergistics.me.EssentiaKeyType;
import dev.dalmetec.thaumicenergistics.menu.ArcaneTermMenu;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.fml.HostLauncher;
import org.junit.jupiter.api.Test;

/** The start: the stand-in host boots the mod and everything it declares gets registered. */
class BootTest {

    @Test
    void bootRegistersEverythingTheModDeclares() {
        // The later checks read host.screens and host.subscribers, so the boot has to come first.
        HostLauncher host = HostLauncher.boot();
        // every deferred entry was created and sits in its registry
        for (var e : ThaumicEnergistics.BLOCKS.getEntries()) assertTrue(BuiltInRegistries.BLOCK.containsKey(e.getId()), e.getId().toString());
        for (var e : ThaumicEnergistics.ITEMS.getEntries()) assertTrue(BuiltInRegistries.ITEM.containsKey(e.getId()), e.getId().toString());
        for (var e : ThaumicEnergistics.BLOCK_ENTITIES.getEntries()) assertNotNull(e.get(), e.getId().toString());
        // every menu type of the mod, AE2-built ones included, has a screen
        List<MenuType<?>> menus = new java.util.ArrayList<>();
        for (var e : ThaumicEnergistics.MENUS.getEntries()) menus.add(e.get());
        // The two arcane terminal menu types are not among the MENUS entries, so they are added by
        // hand to get the same screen check.
        menus.add(ArcaneTermMenu.TYPE);
        menus.add(ArcaneTermMenu.WIRELESS_TYPE);
        for (MenuType<?> m : menus) assertNotNull(host.screens.screens.get(m), String.valueOf(BuiltInRegistries.MENU.getKey(m)));

        // the creative tab lists every item but the arcane pattern
        List<Item> listed = ThaumicEnergistics.TAB.get().getDisplayItems().stream().map(ItemStack::getItem).toList();
        // The expected presence is "not the arcane pattern": the pattern must be absent from the
        // tab and every other item present, so either mistake fails on that item's id.
        for (var e : ThaumicEnergistics.ITEMS.getEntries())
            assertEquals(e.get() != ThaumicEnergistics.ARCANE_PATTERN.get(), listed.contains(e.get()), e.getId().toString());

        // The key type registered under the mod's essentia id must be the mod's own class.
        assertTrue(AEKeyTypes.get(ThaumicEnergistics.id("essentia")) instanceof EssentiaKeyType);

        // upgrade limits given by common setup
        for (Item bus : List.of(ThaumicEnergistics.ESSENTIA_IMPORT_BUS.get(), ThaumicEnergistics.ESSENTIA_EXPORT_BUS.get())) {
            // Each bus takes at most two capacity cards, one redstone card and two speed cards.
            assertEquals(2, Upgrades.getMaxInstallable(AEItems.CAPACITY_CARD, bus));
            assertEquals(1, Upgrades.getMaxInstallable(AEItems.REDSTONE_CARD, bus));
            assertEquals(2, Upgrades.getMaxInstallable(AEItems.SPEED_CARD, bus));
        }
        assertEquals(1, Upgrades.getMaxInstallable(AEItems.INVERTER_CARD, ThaumicEnergistics.ESSENTIA_STORAGE_BUS.get()));
        // The storage bus takes one inverter card but no speed card.
        assertEquals(0, Upgrades.getMaxInstallable(AEItems.SPEED_CARD, ThaumicEnergistics.ESSENTIA_STORAGE_BUS.get()));
        assertEquals(4, Upgrades.getMaxInstallable(AEItems.SPEED_CARD, ThaumicEnergistics.ARCANE_ASSEMBLER_ITEM.get()));
        assertEquals(2, Upgrades.getMaxInstallable(AEItems.ENERGY_CARD, ThaumicEnergistics.WIRELESS_ESSENTIA_TERMINAL.get()));
        assertEquals(2, Upgrades.getMaxInstallable(AEItems.ENERGY_CARD, ThaumicEnergistics.WIRELESS_ARCANE_TERMINAL.get()));
        // At least one event subscriber was registered during the boot.
        assertFalse(host.subscribers.isEmpty());
    }
}
