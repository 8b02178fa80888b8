package dev.dalmetec.thaumicenergistics.menu;

import appeng.api.config.RedstoneMode;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.me.EssentiaTiles;
import dev.dalmetec.thaumicenergistics.part.EssentiaLevelEmitterPart;
import dev.dalmetec.thaumicenergistics.part.PartMenus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;

/// Level emitter: a tracked aspect (from the carried item) and a threshold adjusted by button deltas
/// (+-1/10/100, and the same x100), plus the mode toggle and the player inventory. The 48-bit threshold syncs
/// as three 16-bit ints.
public final class EssentiaLevelEmitterMenu extends PartMenu<EssentiaLevelEmitterPart> {

    /// Menu-button id for the mode toggle; 0 sets the tracked aspect from the carried item, 1..6 and 11..16
    /// step the threshold by the deltas below.
    public static final int BUTTON_REDSTONE = 20;

    /// Threshold click deltas for the six step buttons.
    public static final int[] DELTAS = {1, 10, 100, -1, -10, -100};

    public EssentiaLevelEmitterMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(id, inventory, PartMenus.read(inventory, buf, EssentiaLevelEmitterPart.class));
    }

    public EssentiaLevelEmitterMenu(int id, Inventory inventory, @Nullable EssentiaLevelEmitterPart part) {
        super(ThaumicEnergistics.LEVEL_EMITTER_MENU.get(), id, inventory, part);
        bindPlayer(inventory, 102, 160);
        // Aspect id; mode; threshold as three 16-bit ints (a 48-bit threshold wouldn't survive as one int).
        track(5, () -> EssentiaTiles.id(part.getTracked()),
                () -> part.getMode().ordinal(),
                () -> (int) (part.getThreshold() & 0xFFFF),
                () -> (int) ((part.getThreshold() >>> 16) & 0xFFFF),
                () -> (int) ((part.getThreshold() >>> 32) & 0xFFFF));
    }

    /// The tracked aspect, or null.
    @Nullable public Aspect tracked() { return EssentiaTiles.byId(data[0]); }
    /// The redstone mode, from the synced ordinal.
    public RedstoneMode mode() { return RedstoneMode.values()[Math.max(0, Math.min(RedstoneMode.values().length - 1, data[1]))]; }
    /// The threshold as a long, reassembled from the synced 16-bit parts.
    public long threshold() { return (data[2] & 0xFFFFL) | ((data[3] & 0xFFFFL) << 16) | ((data[4] & 0xFFFFL) << 32); }
    // Sets the part's threshold directly, if a part is bound.
    public void setThreshold(long value) { if (part != null) part.setThreshold(value); }

    @Override
    public boolean clickMenuButton(Player player, int button) {
        if (part == null) return false;   // nothing to act on without a part
        // Button 0: replace the tracked aspect from the item you're carrying.
        if (button == 0) {
            // A carried item with no aspect passes null to setTracked.
            part.setTracked(EssentiaTiles.filterAspect(getCarried()));
            return true;
        }
        // Steps: 1..6 -> the six DELTAS, added on top of whatever is set.
        if (button >= 1 && button <= 6) {
            // No clamping happens here; the part receives the raw sum. For example, a threshold of
            // 50 with button 6 (-100) passes -50.
            part.setThreshold(part.getThreshold() + DELTAS[button - 1]);
            return true;
        }
        // Coarse steps: 11..16 -> the six DELTAS x100.
        if (button >= 11 && button <= 16) {
            // The 100L keeps the arithmetic in long. For example, button 13 takes DELTAS[2] = 100,
            // so 100 x 100 adds 10000.
            part.setThreshold(part.getThreshold() + DELTAS[button - 11] * 100L);
            return true;
        }
        // Toggle the mode.
        if (button == BUTTON_REDSTONE) {
            part.toggleMode();
            return true;
        }
        return false;
    }

    @Override
    protected boolean quickMoveAspect(ItemStack stack) {
        Aspect a = EssentiaTiles.filterAspect(stack);   // shift+click sets the tracked aspect from the stack
        // Unlike the filter buses, a stack with no aspect changes nothing and reports false.
        if (a == null || part == null) return false;
        part.setTracked(a);
        return true;
    }
}
