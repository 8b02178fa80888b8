/*
 * Drives the magnet card installed in a wireless arcane terminal: the terminal is looked up first
 * in the player's inventory, then in their bauble slots, and the card's mode is an int kept in the
 * terminal stack's custom data. `cycle` advances that mode from a key or button action. The
 * server-side player tick reads the mode and, every fourth tick, either drags nearby item entities
 * onto the player or inserts them into the terminal's linked ME network. Any part of a stack the
 * network does not take is still pulled to the player.
 */
package dev.dalmetec.thaumicenergistics.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Arcane magnet: the ae2wtlib magnet card, installed in a wireless arcane terminal, pulls nearby item entities to
 * the player or inserts them into the terminal's linked network, depending on the terminal's magnet mode.
 */
@EventBusSubscriber(modid = "thaumicenergistics")
public final class ArcaneMagnet {
    /**
     * Mode values stored under "ThEMagnet"; `cycle` wraps them modulo 3, so they must stay 0, 1
     * and 2.
     */
    public static final int OFF = 0, INVENTORY = 1, NETWORK = 2;

    private ArcaneMagnet() {}

    /**
     * The default item registry answers an unknown id with air, so this returns null whenever the
     * card item is not registered, and every caller then sees no magnet.
     */
    public static @Nullable Item card() {
        var item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("ae2wtlib", "magnet_card"));
        return item == Items.AIR ? null : item;
    }

    public static boolean installed(ItemStack terminal) {
        var card = card();
        return card != null && terminal.getItem() instanceof WirelessArcaneTerminalItem t && t.getUpgrades(terminal).isInstalled(card);
    }

    /**
     * A terminal with no stored mode reads 0 here, because a missing int key reads as 0, so new
     * terminals start OFF.
     */
    public static int mode(ItemStack terminal) {
        return terminal.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getInt("ThEMagnet");
    }

    public static void mode(ItemStack terminal, int mode) {
        CustomData.update(DataComponents.CUSTOM_DATA, terminal, tag -> tag.putInt("ThEMagnet", mode));
    }

    public static Component describe(int mode) {
        return Component.translatable("thaumicenergistics.magnet." + (mode == INVENTORY ? "inventory" : mode == NETWORK ? "network" : "off"))
                .withStyle(mode == OFF ? net.minecraft.ChatFormatting.RED : net.minecraft.ChatFormatting.GREEN);
    }

    /**
     * Returns the first main-inventory slot holding a terminal with the card, or -1; callers treat
     * -1 as "try baubles".
     */
    public static int find(Player player) {
        var inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++)
            if (installed(inventory.getItem(i))) return i;
        return -1;
    }

    /**
     * Returns false when no carried or worn terminal holds the card. Otherwise it steps the mode,
     * e.g. NETWORK (2) gives (2+1)%3 = 0, OFF, and shows the new mode on the action bar.
     */
    public static boolean cycle(Player player) {
        var locator = locate(player);
        if (locator == null) return false;
        var stack = locator.locateItem(player);
        int next = (mode(stack) + 1) % 3;
        mode(stack, next);
        player.displayClientMessage(Component.translatable("thaumicenergistics.magnet.mode", describe(next)), true);
        return true;
    }

    /** The arcane terminal that owns the magnet card, whether it is carried or worn as a bauble. */
    static @Nullable appeng.menu.locator.ItemMenuHostLocator locate(Player player) {
        // Inventory slots are checked before bauble slots, so a carried terminal wins over a worn
        // one.
        int slot = find(player);
        if (slot >= 0) return appeng.menu.locator.MenuLocators.forInventorySlot(slot);
        var baubles = dev.dalmetec.tc4modern.BaublesInventory.of(player);
        for (int i = 0; i < baubles.getContainerSize(); i++)
            if (installed(baubles.getItem(i))) return new BaubleLocator(i);
        return null;
    }

    /**
     * Distance added to each side of the player's bounding box, giving a box about 32 blocks wide
     * plus the player's own size.
     */
    static final double RANGE = 16.0;

    @SubscribeEvent
    static void tick(PlayerTickEvent.Post event) {
        // Runs only on the server, every fourth player tick, and is paused while the player
        // spectates or sneaks.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 4 != 0
                || player.isSpectator() || player.isShiftKeyDown()) return;
        var locator = locate(player);
        if (locator == null) return;
        var stack = locator.locateItem(player);
        int mode = mode(stack);
        if (mode == OFF) return;
        // The cast is sound because `locate` only returns a slot whose stack passed `installed`,
        // which requires this item class.
        var terminal = (WirelessArcaneTerminalItem) stack.getItem();
        if (terminal.getAECurrentPower(stack) <= 0) return;
        // Items still under a pickup delay are skipped, so stacks the player has just dropped are
        // not pulled straight back.
        var items = player.level().getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(RANGE),
                entity -> entity.isAlive() && !entity.hasPickUpDelay() && !entity.getItem().isEmpty());
        if (items.isEmpty()) return;
        // A menu host is built only in NETWORK mode. Its link status is rechecked for each entity,
        // so an unconnected host falls through to the plain pull.
        var host = mode == NETWORK ? terminal.getMenuHost(player, locator, null) : null;
        for (var entity : items) {
            if (host != null && host.getLinkStatus().connected()) {
                var item = entity.getItem();
                var key = appeng.api.stacks.AEItemKey.of(item);
                // The insert is done for real (MODULATE). A stack without an item key counts as 0
                // inserted.
                long inserted = key == null ? 0 : host.insert(player, key, item.getCount(), appeng.api.config.Actionable.MODULATE);
                if (inserted > 0) {
                    // The entity's stack is copied and shrunk rather than edited in place. For
                    // example, 64 items with 40 inserted leaves 24 on the entity, while 64
                    // inserted removes the entity.
                    var remainder = item.copy();
                    remainder.shrink((int) inserted);
                    if (remainder.isEmpty()) {
                        entity.discard();
                        continue;
                    }
                    entity.setItem(remainder);
                }
            }
            // Whatever was not inserted is moved to the player.
            entity.setPos(player.getX(), player.getY(), player.getZ());
        }
    }
}
