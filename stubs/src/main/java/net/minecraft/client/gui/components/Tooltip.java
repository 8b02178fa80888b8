// Stand-in for Minecraft's Tooltip: made from a message, which nothing reads back here.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public final class Tooltip {
    private Tooltip() {}

    public static Tooltip create(Component message) {
        return new Tooltip();
    }
}
