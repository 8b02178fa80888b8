// Stand-in for AE2's WirelessTerminalItem: only the members this mod calls.
package appeng.items.tools.powered;

import appeng.api.config.Actionable;
import appeng.api.features.IGridLinkableHandler;
import appeng.api.ids.AEComponents;
import appeng.api.implementations.blockentities.IWirelessAccessPoint;
import appeng.api.networking.IGrid;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.UpgradeInventories;
import appeng.core.localization.PlayerMessages;
import appeng.helpers.WirelessTerminalMenuHost;
import appeng.menu.MenuOpener;
import appeng.menu.locator.ItemMenuHostLocator;
import appeng.menu.locator.MenuLocators;
import appeng.menu.me.common.MEStorageMenu;
import java.util.function.Consumer;
import java.util.function.DoubleSupplier;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import org.jetbrains.annotations.Nullable;

/**
 * A powered terminal linked to a wireless access point. Its stored power and capacity multiplier
 * live in the stack's custom data.
 */
public class WirelessTerminalItem extends Item {
    public static final IGridLinkableHandler LINKABLE_HANDLER = new IGridLinkableHandler() {
        @Override public boolean canLink(ItemStack stack) { return stack.getItem() instanceof WirelessTerminalItem; }
        @Override public void link(ItemStack stack, GlobalPos pos) { stack.set(AEComponents.WIRELESS_LINK_TARGET, pos); }
        @Override public void unlink(ItemStack stack) { stack.remove(AEComponents.WIRELESS_LINK_TARGET); }
    };

    private final DoubleSupplier powerCapacity;

    public WirelessTerminalItem(DoubleSupplier powerCapacity, Item.Properties props) {
        super(props);
        this.powerCapacity = powerCapacity;
    }

    public MenuType<?> getMenuType() { return MEStorageMenu.TYPE; }

    /**
     * Changing the upgrades does nothing in this stub; in AE2, installed energy cards raise the
     * stack's power capacity multiplier.
     */
    public IUpgradeInventory getUpgrades(ItemStack stack) { return UpgradeInventories.forItem(stack, 2, (s, inv) -> { }); }

    // ---- power, kept in custom data ----

    private static CompoundTag data(ItemStack stack) { return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag(); }

    public double getAECurrentPower(ItemStack stack) { return data(stack).getDouble("internalCurrentPower"); }

    public double getAEMaxPower(ItemStack stack) {
        var tag = data(stack);
        return powerCapacity.getAsDouble() * (tag.contains("internalMaxPowerMultiplier") ? tag.getDouble("internalMaxPowerMultiplier") : 1);
    }

    public void setAEMaxPowerMultiplier(ItemStack stack, double multiplier) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> t.putDouble("internalMaxPowerMultiplier", multiplier));
        double max = getAEMaxPower(stack);
        if (getAECurrentPower(stack) > max) setPower(stack, max);
    }

    /** @return the part of {@code amount} that did not fit */
    public double injectAEPower(ItemStack stack, double amount, Actionable mode) {
        double fit = Math.max(0, Math.min(amount, getAEMaxPower(stack) - getAECurrentPower(stack)));
        if (mode == Actionable.MODULATE) setPower(stack, getAECurrentPower(stack) + fit);
        return amount - fit;
    }

    private static void setPower(ItemStack stack, double power) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> t.putDouble("internalCurrentPower", power));
    }

    // ---- link ----

    /** The grid of the linked access point; errors go to {@code errors} when given. */
    @Nullable
    public IGrid getLinkedGrid(ItemStack stack, Level level, @Nullable Consumer<Component> errors) {
        if (!(level instanceof ServerLevel serverLevel)) return null;
        GlobalPos link = stack.get(AEComponents.WIRELESS_LINK_TARGET);
        if (link == null) return error(errors, PlayerMessages.DeviceNotLinked);
        var linkLevel = serverLevel.getServer().getLevel(link.dimension());
        if (linkLevel == null || !(linkLevel.getBlockEntity(link.pos()) instanceof IWirelessAccessPoint ap) || ap.getGrid() == null)
            return error(errors, PlayerMessages.LinkedNetworkNotFound);
        return ap.getGrid();
    }

    @Nullable
    private static IGrid error(@Nullable Consumer<Component> errors, PlayerMessages msg) {
        if (errors != null) errors.accept(msg.text());
        return null;
    }

    // ---- opening ----

    protected boolean checkPreconditions(ItemStack stack) { return !stack.isEmpty() && stack.getItem() == this; }

    @Nullable
    public WirelessTerminalMenuHost<?> getMenuHost(Player player, ItemMenuHostLocator locator, @Nullable BlockHitResult hit) {
        return new WirelessTerminalMenuHost<>(this, player, locator, (p, sub) -> openFromInventory(p, locator, true));
    }

    public boolean openFromInventory(Player player, ItemMenuHostLocator locator) { return openFromInventory(player, locator, false); }

    protected boolean openFromInventory(Player player, ItemMenuHostLocator locator, boolean returningFromSubmenu) {
        if (player.level().isClientSide()) return false;
        var stack = locator.locateItem(player);
        if (!checkPreconditions(stack)) return false;
        if (getLinkedGrid(stack, player.level(), c -> player.displayClientMessage(c, true)) == null) return false;
        // The returningFromSubmenu flag goes no further than this method, unlike AE2, whose
        // MenuOpener takes it when opening the menu.
        return MenuOpener.open(getMenuType(), player, locator);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        var stack = player.getItemInHand(hand);
        if (!level.isClientSide()) openFromInventory(player, MenuLocators.forHand(player, hand));
        return new InteractionResultHolder<>(InteractionResult.sidedSuccess(level.isClientSide()), stack);
    }
}
