package dev.dalmetec.thaumicenergistics.audit;

import static org.junit.jupiter.api.Assertions.*;

import dev.dalmetec.thaumicenergistics.TestWorld;
import java.lang.reflect.Field;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** The opt-in audit suites: on the game bus from boot, idle on client ticks unless their property is set. */
class AuditSuitesTest {
    final TestWorld w = new TestWorld();

    @Test
    void auditsAreSubscribedAndIdleWithoutTheirProperty() throws Exception {
        var mc = Minecraft.getInstance();
        var level = mc.level;
        // with a player and a level, a suite that ran would start counting its ticks
        mc.level = new ClientLevel();
        try {
            for (String suite : new String[] { "ThEAudit", "ThEStage2Audit", "ThEStage3Audit", "ThEStage4Audit",
                    "ThEStage5Audit", "ThEStage6Audit" }) {
                Class<?> c = Class.forName("dev.dalmetec.thaumicenergistics." + suite);
                assertTrue(w.host.subscribers.contains(c), suite);
                NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
                Field ticks = c.getDeclaredField("ticks");
                ticks.setAccessible(true);
                assertEquals(0, ticks.getInt(null), suite);
            }
        } finally {
            mc.level = level;
        }
    }
}
