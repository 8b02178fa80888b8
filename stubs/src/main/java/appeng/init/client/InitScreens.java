// Stand-in for AE2's InitScreens: only the members this mod calls.
package appeng.init.client;

import appeng.client.gui.style.ScreenStyle;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public final class InitScreens {
    @FunctionalInterface
    public interface StyledScreenFactory<M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> {
        U create(M menu, Inventory playerInv, Component title, ScreenStyle style);
    }

    private InitScreens() { }

    /** Loads the style (failing when it is missing) and registers a screen built with it. */
    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(RegisterMenuScreensEvent event,
            MenuType<M> type, StyledScreenFactory<M, U> factory, String stylePath) {
        ScreenStyle style = ScreenStyle.load(stylePath);
        event.<M, U>register(type, (menu, inv, title) -> factory.create(menu, inv, title, style));
    }
}
