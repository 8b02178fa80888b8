// Stand-in for AE2's PriorityMenu: only the members this mod calls.
package appeng.menu.implementations;

import appeng.helpers.IPriorityHost;
import appeng.menu.ISubMenu;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

/** Edits the priority of its host; has no slots. */
public class PriorityMenu extends AbstractContainerMenu implements ISubMenu {
    public static final MenuType<PriorityMenu> TYPE = MenuTypeBuilder.create(PriorityMenu::new, IPriorityHost.class)
            .build(ResourceLocation.fromNamespaceAndPath("ae2", "priority"));

    /**
     * The inventory and host are ignored here, and stillValid always says true, so no priority is
     * shown or edited, unlike AE2's menu.
     */
    public PriorityMenu(int id, Inventory ip, IPriorityHost host) { super(TYPE, id); }

    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    @Override
    public boolean stillValid(Player player) { return true; }
}
