// Stand-in for AE2's CraftAmountMenu: only the members this mod calls.
package appeng.menu.me.crafting;

import appeng.api.stacks.AEKey;
import appeng.api.storage.ITerminalHost;
import appeng.menu.ISubMenu;
import appeng.menu.MenuOpener;
import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.locator.MenuHostLocator;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

/** Asks how many of a key to craft; has no slots. */
public class CraftAmountMenu extends AbstractContainerMenu implements ISubMenu {
    public static final MenuType<CraftAmountMenu> TYPE = MenuTypeBuilder.create(CraftAmountMenu::new, ITerminalHost.class)
            .build(ResourceLocation.fromNamespaceAndPath("ae2", "craft_amount"));

    private final ITerminalHost host;
    private AEKey whatToCraft;
    private int initialAmount;

    public CraftAmountMenu(int id, Inventory ip, ITerminalHost host) {
        super(TYPE, id);
        this.host = host;
    }

    /** Opens the menu for the host at {@code locator}, asking about {@code what}. */
    public static void open(ServerPlayer player, MenuHostLocator locator, AEKey what, int initialAmount) {
        MenuOpener.open(TYPE, player, locator);
        if (player.containerMenu instanceof CraftAmountMenu menu) {
            menu.whatToCraft = what;
            menu.initialAmount = initialAmount;
        }
    }

    /** The host it was opened for, whose main menu the back button returns to. */
    public ITerminalHost getHost() { return host; }

    public AEKey getWhatToCraft() { return whatToCraft; }

    public int getInitialAmount() { return initialAmount; }

    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    @Override
    public boolean stillValid(Player player) { return true; }
}
