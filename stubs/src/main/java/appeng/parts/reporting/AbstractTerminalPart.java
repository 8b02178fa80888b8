// Stand-in for AE2's AbstractTerminalPart: only the members this mod calls.
package appeng.parts.reporting;

import appeng.api.inventories.InternalInventory;
import appeng.api.parts.IPartItem;
import appeng.api.parts.IPartModel;
import appeng.api.stacks.AEKeyTypes;
import appeng.api.storage.MEStorage;
import appeng.api.util.KeyTypeSelection;
import appeng.items.parts.PartModels;
import appeng.menu.ISubMenu;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuLocators;
import appeng.menu.me.common.MEStorageMenu;
import appeng.parts.AEBasePart;
import appeng.util.inv.AppEngInternalInventory;
import appeng.util.inv.InternalInventoryHost;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** A terminal on a cable: opens its menu on use and shows the grid's storage. */
public abstract class AbstractTerminalPart extends AEBasePart implements appeng.api.storage.ITerminalHost, InternalInventoryHost {
    @PartModels public static final ResourceLocation MODEL_BASE = ResourceLocation.fromNamespaceAndPath("ae2", "part/display_base");
    @PartModels public static final ResourceLocation MODEL_STATUS_OFF = ResourceLocation.fromNamespaceAndPath("ae2", "part/display_status_off");
    @PartModels public static final ResourceLocation MODEL_STATUS_ON = ResourceLocation.fromNamespaceAndPath("ae2", "part/display_status_on");
    @PartModels public static final ResourceLocation MODEL_STATUS_HAS_CHANNEL = ResourceLocation.fromNamespaceAndPath("ae2", "part/display_status_has_channel");

    private final KeyTypeSelection keyTypes = new KeyTypeSelection(this::saveChanges, t -> true);

    public AbstractTerminalPart(IPartItem<?> partItem) {
        super(partItem);
        for (var t : AEKeyTypes.getAll()) keyTypes.setEnabled(t, true);
    }

    protected IPartModel selectModel(IPartModel off, IPartModel on, IPartModel hasChannel) {
        return isActive() ? hasChannel : isPowered() ? on : off;
    }

    @Override
    public KeyTypeSelection getKeyTypeSelection() { return keyTypes; }

    /** The grid's storage, or nothing while the part has no grid. */
    @Override
    public MEStorage getInventory() {
        var grid = getMainNode().getGrid();
        return grid != null ? grid.getStorageService().getInventory() : () -> getPartItem().asItem().getDescription();
    }

    public MenuType<?> getMenuType(Player player) { return MEStorageMenu.TYPE; }

    public boolean onUseWithoutItem(Player player, Vec3 pos) {
        if (!isClientSide()) MenuOpener.open(getMenuType(player), player, MenuLocators.forPart(this));
        return true;
    }

    public void returnToMainMenu(Player player, ISubMenu subMenu) {
        MenuOpener.open(getMenuType(player), player, MenuLocators.forPart(this));
    }

    @Nullable public InternalInventory getSubInventory(ResourceLocation id) { return null; }

    public void saveChangedInventory(AppEngInternalInventory inv) { saveChanges(); }
}
