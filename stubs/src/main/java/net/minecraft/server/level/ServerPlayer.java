// Stand-in for Minecraft's ServerPlayer: a player on the server; opens menus and has a game mode.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private int containerCounter;
    @Nullable private RegistryFriendlyByteBuf lastMenuData;

    public ServerPlayer(ServerLevel level) { super(level); }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public MinecraftServer getServer() { return serverLevel().getServer(); }

    /** Chat output: nothing to show here. */
    public void sendSystemMessage(Component message) {}

    /** True when the mode changed. Creative turns instabuild on. */
    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        getAbilities().instabuild = mode == GameType.CREATIVE;
        return true;
    }

    /**
     * Closes any open menu, builds the new one through the provider under the next container id
     * (1..100) and makes it the open menu. What extraData writes is kept (see lastMenuData) for
     * building the client's copy through the menu type.
     */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        var buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        extraData.accept(buf);
        lastMenuData = buf;
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    /** The buffer written when the last menu was opened, ready to read from the start. */
    @Nullable
    public RegistryFriendlyByteBuf lastMenuData() {
        if (lastMenuData != null) lastMenuData.readerIndex(0);
        return lastMenuData;
    }
}
