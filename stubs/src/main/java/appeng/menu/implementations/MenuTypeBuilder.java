// Stand-in for AE2's MenuTypeBuilder: only the members this mod calls.
package appeng.menu.implementations;

import appeng.menu.locator.MenuHostLocator;
import appeng.menu.locator.MenuLocators;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;

/**
 * Builds a menu type whose menus are made for a host found by a locator. The client side reads the
 * locator from the opening buffer and finds its own host the same way.
 */
public final class MenuTypeBuilder<M extends AbstractContainerMenu, I> {
    @FunctionalInterface
    public interface MenuFactory<M, I> {
        M create(int containerId, Inventory playerInventory, I host);
    }

    private static final Map<MenuType<?>, MenuTypeBuilder<?, ?>> BY_TYPE = new HashMap<>();

    private final MenuFactory<M, I> factory;
    private final Class<I> hostClass;
    private Component title = Component.empty();

    private MenuTypeBuilder(MenuFactory<M, I> factory, Class<I> hostClass) {
        this.factory = factory;
        this.hostClass = hostClass;
    }

    public static <M extends AbstractContainerMenu, I> MenuTypeBuilder<M, I> create(MenuFactory<M, I> factory, Class<I> hostClass) {
        return new MenuTypeBuilder<>(factory, hostClass);
    }

    /** Creates the type and registers it in the menu registry under {@code id}. */
    public MenuType<M> build(ResourceLocation id) {
        title = Component.translatable("menu." + id.getNamespace() + "." + id.getPath());
        MenuType<M> type = IMenuTypeExtension.create((containerId, inv, buf) -> {
            MenuHostLocator locator = MenuLocators.readFromPacket(buf);
            I host = locator.locate(inv.player, hostClass);
            if (host == null) throw new IllegalStateException("No " + hostClass.getSimpleName() + " at " + locator);
            return factory.create(containerId, inv, host);
        });
        Registry.register(BuiltInRegistries.MENU, id, type);
        BY_TYPE.put(type, this);
        return type;
    }

    /** Opens a menu of {@code type} on the server for the host the locator finds; false when none is found. */
    public static boolean open(MenuType<?> type, Player player, MenuHostLocator locator) {
        var builder = BY_TYPE.get(type);
        return builder != null && builder.openFor(player, locator);
    }

    private boolean openFor(Player player, MenuHostLocator locator) {
        if (!(player instanceof ServerPlayer sp)) return false;
        I host = locator.locate(player, hostClass);
        if (host == null) return false;
        sp.openMenu(new SimpleMenuProvider((id, inv, p) -> factory.create(id, inv, host), title),
                buf -> MenuLocators.writeToPacket(buf, locator));
        return true;
    }
}
