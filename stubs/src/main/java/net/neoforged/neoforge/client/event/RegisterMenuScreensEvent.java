// Stand-in for NeoForge's RegisterMenuScreensEvent: collects each menu type's screen factory.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Factories are only stored in screens and never reach MenuScreens as they do in NeoForge; a
 * duplicate menu type throws, as there.
 */
public class RegisterMenuScreensEvent extends Event implements IModBusEvent {
    /** Menu type to its screen factory, in registration order. */
    public final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> screens = new LinkedHashMap<>();

    public RegisterMenuScreensEvent() {}

    public <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(
            MenuType<? extends M> menuType, MenuScreens.ScreenConstructor<M, U> factory) {
        if (screens.putIfAbsent(menuType, factory) != null) {
            throw new IllegalStateException("Duplicate screen registration for " + menuType);
        }
    }
}
