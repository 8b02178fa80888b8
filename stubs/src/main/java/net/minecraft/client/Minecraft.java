// Stand-in for Minecraft's client Minecraft: one instance whose fields tests set; no game loop runs.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /** The GUI is laid out at scale 2 on the 1280x720 frame. */
    static final int GUI_SCALE = 2;

    public Player player;
    public ClientLevel level;
    public Screen screen;
    public MinecraftServer singleplayerServer;
    public MultiPlayerGameMode gameMode = new MultiPlayerGameMode(this);
    public final Font font = new Font();
    public boolean paused;
    private final RenderTarget mainRenderTarget = new RenderTarget(1280, 720);
    private final SoundManager soundManager = new SoundManager();
    private final ModelManager modelManager = new ModelManager();
    private final ItemRenderer itemRenderer = new ItemRenderer(modelManager);
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();

    private Minecraft() {}

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike Minecraft, the old screen is not removed, a null screen is not swapped for a title or
     * death screen, and init gets the fixed frame halved, 640 by 360.
     */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, mainRenderTarget.width / GUI_SCALE, mainRenderTarget.height / GUI_SCALE);
        }
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Empty here, where Minecraft ends its game loop.
     */
    public void stop() {}

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }
}
