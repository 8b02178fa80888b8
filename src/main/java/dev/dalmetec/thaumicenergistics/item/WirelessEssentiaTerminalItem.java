/*
 * Wireless terminal that opens an essentia-only terminal menu over its linked ME grid and can be
 * worn as a bauble trinket. `use` and AE2's reopen path both go through `openFromInventory`. On
 * the server it checks the stack, resolves the linked grid, and wraps AE2's wireless menu host in
 * a `Host` record. That record is what `EssentiaTermMenu` talks to: it gives access to the grid,
 * action sources and validity, and keeps the selected aspect and the sort and view modes in the
 * stack's custom data. It also shares two temporary work slots per AE2 host.
 */
package dev.dalmetec.thaumicenergistics.item;

import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.helpers.WirelessTerminalMenuHost;
import appeng.items.tools.powered.WirelessTerminalItem;
import appeng.menu.locator.MenuLocators;

import baubles.api.BaubleType;
import baubles.api.IBauble;

import dev.dalmetec.thaumicenergistics.menu.EssentiaTermMenu;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;

/** A wireless Essentia Terminal. Opens the essentia terminal menu over the player's linked grid and can also be
 *  worn as a bauble. */
public class WirelessEssentiaTerminalItem extends WirelessTerminalItem implements IBauble {
    /**
     * Lets the terminal be worn in a trinket bauble slot.
     */
    public BaubleType getBaubleType(ItemStack stack) {
        return BaubleType.TRINKET;
    }

    public WirelessEssentiaTerminalItem(Item.Properties props) {
        // Battery capacity follows AE2's wireless terminal setting, read through a supplier.
        super(() -> appeng.core.AEConfig.instance().getWirelessTerminalBattery().getAsDouble(), props.stacksTo(1));
    }

    @Override
    public @Nullable WirelessTerminalMenuHost<?> getMenuHost(Player player, appeng.menu.locator.ItemMenuHostLocator locator,
            @Nullable net.minecraft.world.phys.BlockHitResult hit) {
        // The anonymous host replaces AE2's key-type selection with one that accepts only the
        // essentia key type and turns that type on at construction.
        return new WirelessTerminalMenuHost<>(this, player, locator, (p, sub) -> openFromInventory(p, locator, true)) {
            // Only the essentia key type is selectable on this terminal.
            final appeng.api.util.KeyTypeSelection essentiaOnly = new appeng.api.util.KeyTypeSelection(() -> {
            }, type -> type == dev.dalmetec.thaumicenergistics.me.EssentiaKeyType.TYPE);
            { essentiaOnly.setEnabled(dev.dalmetec.thaumicenergistics.me.EssentiaKeyType.TYPE, true); }

            @Override
            public appeng.api.util.KeyTypeSelection getKeyTypeSelection() {
                return essentiaOnly;
            }
        };
    }

    /**
     * The menu opens only on the server and only when the stack passes AE2's preconditions. Both
     * sides report a sided success either way, so the hand animation plays.
     */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide && checkPreconditions(stack))
            openFromInventory(player, MenuLocators.forHand(player, hand), false);
        return new InteractionResultHolder<>(InteractionResult.sidedSuccess(level.isClientSide), stack);
    }

    @Override
    protected boolean openFromInventory(Player player, appeng.menu.locator.ItemMenuHostLocator locator, boolean returningFromSubmenu) {
        if (player.level().isClientSide || !(player instanceof ServerPlayer sp)) return false;
        ItemStack stack = locator.locateItem(player);
        if (!checkPreconditions(stack)) return false;
        // Problems resolving the link are sent to the player as system messages before this
        // returns null.
        var grid = getLinkedGrid(stack, player.level(), sp::sendSystemMessage);
        if (grid == null) return false;

        var aeHost = getMenuHost(player, locator, null);
        // A new record wraps the freshly built AE2 host each time the menu opens; the menu title
        // is the stack's display name.
        Host host = new Host(aeHost, locator);
        sp.openMenu(new SimpleMenuProvider((id, inv, p) -> new EssentiaTermMenu(id, inv, host), stack.getHoverName()));
        return true;
    }

    /** Essentia terminal host backed by the AE2 wireless host; settings are kept in the stack's custom data. */
    record Host(WirelessTerminalMenuHost<?> ae, appeng.menu.locator.ItemMenuHostLocator at) implements EssentiaTermMenu.Host {
        ItemStack stack() {
            return ae.getItemStack();
        }

        /**
         * Returns a copy of the custom data, so reading never changes the stack; all writes go
         * through the overload below.
         */
        net.minecraft.nbt.CompoundTag data() {
            return stack().getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                    net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
        }

        void data(java.util.function.Consumer<net.minecraft.nbt.CompoundTag> edit) {
            net.minecraft.world.item.component.CustomData.update(net.minecraft.core.component.DataComponents.CUSTOM_DATA, stack(), edit);
        }

        @Override
        public void tick() {
            ae.tick();
        }

        @Override
        public @Nullable IGrid grid() {
            // Null unless the AE2 host reports a connected link and has an actionable node.
            var node = ae.getActionableNode();
            return ae.getLinkStatus().connected() && node != null ? node.getGrid() : null;
        }

        @Override
        public IActionSource source(Player player) {
            return IActionSource.ofPlayer(player, ae);
        }

        @Override
        public boolean stillValid(Player player) {
            // The menu closes once AE2 invalidates the host or the located stack is no longer this
            // terminal item.
            return ae.isValid() && stack().getItem() instanceof WirelessEssentiaTerminalItem;
        }

        @Override
        public @Nullable Aspect selected() {
            // Stores the aspect's tag string. An absent key reads as an empty string and means
            // nothing is selected.
            String tag = data().getString("ThESelected");
            return tag.isEmpty() ? null : Aspect.getAspect(tag);
        }

        @Override
        public void selected(@Nullable Aspect aspect) {
            data(tag -> {
                // Selecting null removes the key rather than storing an empty string, which
                // matches the empty-string check in the getter.
                if (aspect == null) tag.remove("ThESelected");
                else tag.putString("ThESelected", aspect.getTag());
            });
        }

        @Override
        public int sortMode() {
            // Both modes read 0 until `modes` first stores them.
            return data().getInt("ThESort");
        }

        @Override
        public int viewMode() {
            return data().getInt("ThEView");
        }

        @Override
        public void modes(int sort, int view) {
            data(tag -> {
                tag.putInt("ThESort", sort);
                tag.putInt("ThEView", view);
            });
        }

        /** Two temporary work slots per AE2 host, held weakly beside the record. */
        static final java.util.WeakHashMap<WirelessTerminalMenuHost<?>, Container> SLOTS = new java.util.WeakHashMap<>();

        @Override
        public Container workSlots() {
            // Creates a two-slot container the first time a given host asks for one.
            return SLOTS.computeIfAbsent(ae, host -> new SimpleContainer(2));
        }

        @Override
        public boolean temporarySlots() {
            // Tells the menu that these work slots are temporary rather than stored on the item.
            return true;
        }

        @Override
        public appeng.menu.locator.MenuHostLocator locator() {
            return at;
        }
    }
}
