/*
 * Checks the arcane magnet when no ae2wtlib magnet card was registered before setup: card() is
 * null, find gives -1 for a player holding the terminal, cycle returns false, and no
 * "ae2wtlib_magnet" hotkey exists. An item registered under the card's id afterwards is found by
 * card(), yet the terminal still accepts none of it and no hotkey appears, so both the slot and
 * the hotkey are fixed at setup.
 */
package dev.dalmetec.thaumicenergistics.item;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.upgrades.Upgrades;
import appeng.hotkeys.HotkeyActions;
import dev.dalmetec.thaumicenergistics.TestWorld;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Without ae2wtlib's magnet card at boot, the arcane magnet adds nothing. */
class ArcaneMagnetAbsentTest {
    final TestWorld w = new TestWorld();

    @Test
    void noCardAtBootMeansNoUpgradeSlotAndNoHotkey() {
        assertNull(ArcaneMagnet.card());
        var terminal = new ItemStack(ThaumicEnergistics.WIRELESS_ARCANE_TERMINAL.get());
        w.player.getInventory().setItem(0, terminal);
        assertEquals(-1, ArcaneMagnet.find(w.player));
        assertFalse(ArcaneMagnet.cycle(w.player));
        assertFalse(HotkeyActions.registered().containsKey("ae2wtlib_magnet"));
        // a card that turns up only after setup still gets no slot
        var late = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("ae2wtlib", "magnet_card"), new Item(new Item.Properties()));
        assertSame(late, ArcaneMagnet.card());
        // getMaxInstallable gives 0: the late card has no upgrade slot on the wireless arcane
        // terminal.
        assertEquals(0, Upgrades.getMaxInstallable(late, ThaumicEnergistics.WIRELESS_ARCANE_TERMINAL.get()));
        assertFalse(HotkeyActions.registered().containsKey("ae2wtlib_magnet"));
    }
}
