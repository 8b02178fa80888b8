/*
 * Drives the essentia level emitter part the way a player would. Each test places the emitter on a
 * fresh TestWorld grid, opens its menu by using it empty-handed, and builds the client screen over
 * that menu. Screen clicks and typed keys are then checked against the server-side part's tracked
 * aspect, threshold and redstone output. broadcastChanges carries the part's state back into the
 * menu that the screen reads.
 */
package dev.dalmetec.thaumicenergistics.part;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import dev.dalmetec.tc4modern.EssentiaItems;
import dev.dalmetec.thaumicenergistics.TestWorld;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.client.EssentiaLevelEmitterScreen;
import dev.dalmetec.thaumicenergistics.me.EssentiaKey;
import dev.dalmetec.thaumicenergistics.menu.EssentiaLevelEmitterMenu;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import thaumcraft.api.aspects.Aspect;

/** The level emitter through its menu and screen (panel at 232,88 on the 640x360 GUI). */
class EssentiaLevelEmitterTest {
    final TestWorld w = new TestWorld();
    EssentiaLevelEmitterPart em;
    EssentiaLevelEmitterMenu menu;
    EssentiaLevelEmitterScreen screen;

    /**
     * Must run before a test touches em, menu or screen. It places the emitter facing up at y 64
     * above the origin and stands the player beside it before the empty-hand use. The cast relies
     * on that use having opened the emitter's menu.
     */
    void open() {
        em = w.part(ThaumicEnergistics.ESSENTIA_LEVEL_EMITTER.get(), BlockPos.ZERO.above(64), Direction.UP);
        w.player.setPos(0.5, 64, 2.5);
        assertTrue(em.onUseWithoutItem(w.player, Vec3.ZERO));
        menu = (EssentiaLevelEmitterMenu) w.player.containerMenu;
        screen = w.screen(menu);
    }

    /**
     * Screen.shiftDown is static and one test sets it, so it is cleared after every test to keep
     * shifted step sizes out of the next one.
     */
    @AfterEach
    void noShift() { Screen.shiftDown = false; }

    @Test
    void emitterTracksAerFromAPhialAndEmitsAtTheThreshold() {
        w.put(Aspect.AIR, 640);
        open();
        menu.setCarried(EssentiaItems.phialOf(Aspect.AIR, 8));
        screen.mouseClicked(232 + 124, 88 + 40, 0);
        assertSame(Aspect.AIR, em.getTracked());
        menu.setCarried(ItemStack.EMPTY);

        // step buttons: +1, then with shift +100 -> +10000 and -1 -> -100
        em.setThreshold(499);
        screen.mouseClicked(232 + 16, 88 + 18, 0);
        Screen.shiftDown = true;
        screen.mouseClicked(232 + 116, 88 + 18, 0);
        screen.mouseClicked(232 + 16, 88 + 60, 0);
        // Trace: 499 + 1 = 500, then shifted +10000 gives 10500, then shifted -1 becomes -100,
        // leaving 10400.
        assertEquals(10400, em.getThreshold());

        em.setThreshold(600);
        // 640 aer stored meets the 600 threshold, so full strength 15. Taking 100 leaves 540,
        // below it, so 0. In low mode 540 < 600 emits again, and moving the threshold to 540 turns
        // it off.
        assertEquals(15, em.isProvidingStrongPower());
        w.network().extract(EssentiaKey.of(Aspect.AIR), 100, Actionable.MODULATE, IActionSource.empty());
        assertEquals(0, em.isProvidingStrongPower());
        menu.clickMenuButton(w.player, EssentiaLevelEmitterMenu.BUTTON_REDSTONE);
        assertEquals(15, em.isProvidingStrongPower(), "low mode emits below the threshold");
        em.setThreshold(540);
        assertEquals(0, em.isProvidingStrongPower(), "low mode is off at the threshold");
    }

    @Test
    void thresholdTypedOnTheScreenReachesTheServerWhole() {
        open();
        em.setThreshold(600);
        menu.broadcastChanges();
        screen.tick();
        assertEquals(600, menu.threshold());
        // Three backspaces erase the three digits of 600, so the digits typed next make up the
        // whole value.
        for (int i = 0; i < 3; i++) screen.keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
        // client ticks between keystrokes, before the server's value is synced back, keep what was typed
        for (char c : "1234567890".toCharArray()) {
            screen.charTyped(c, 0);
            screen.tick();
        }
        assertEquals(1234567890L, em.getThreshold());
        menu.broadcastChanges();
        // Once the server syncs, the menu reports the same ten-digit value the screen sent.
        assertEquals(1234567890L, menu.threshold());
    }
}
