package dev.dalmetec.thaumicenergistics.menu;

import appeng.api.config.RedstoneMode;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.me.EssentiaTiles;
import dev.dalmetec.thaumicenergistics.part.EssentiaExportBusPart;
import dev.dalmetec.thaumicenergistics.part.EssentiaIOBusPart;
import dev.dalmetec.thaumicenergistics.part.PartMenus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;

/// IO bus (import / export): a 9-slot aspect filter plus the redstone control, the void toggle, the upgrades
/// panel and the player inventory. The filter and settings sync as data slots so they render client-side.
public final class EssentiaIOBusMenu extends PartMenu<EssentiaIOBusPart> {

    /// Menu-button ids: 20 cycles the redstone mode, 21 toggles void.
    public static final int BUTTON_REDSTONE = 20;
    /**
     * Both ids sit above the filter-slot buttons 0..8.
     */
    public static final int BUTTON_VOID = 21;

    public EssentiaIOBusMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(id, inventory, PartMenus.read(inventory, buf, EssentiaIOBusPart.class));
    }

    public EssentiaIOBusMenu(int id, Inventory inventory, @Nullable EssentiaIOBusPart part) {
        super(ThaumicEnergistics.IO_BUS_MENU.get(), id, inventory, part);
        bindPlayer(inventory, 102, 160);
        addUpgrades(part == null ? null : part.getUpgrades(), 4, 187, 8);
        addNetworkTool();

        // Sync layout: 0..8 are filter aspect ids, 9 is filter size, 10 is redstone-controlled, 11
        // is the mode ordinal and 12 is void. The accessors below index data by this layout.
        var sync = new IntSource[13];
        for (int i = 0; i < EssentiaIOBusPart.FILTER_SIZE; i++) {
            // A copy of i is needed, since the lambda can't capture the loop variable.
            int idx = i;
            sync[i] = () -> EssentiaTiles.id(part.getAspect(idx));
        }
        sync[9] = () -> part.filterSize();
        sync[10] = () -> part.redstoneControlled() ? 1 : 0;
        sync[11] = () -> part.getRSMode().ordinal();
        sync[12] = () -> part.isVoidAllowed() ? 1 : 0;
        track(13, sync);
    }

    /// Filter slot {@code i}'s aspect, or null.
    @Nullable public Aspect aspect(int i) { return EssentiaTiles.byId(data[i]); }
    /// The bus's filter size, from the sync.
    public int filterSize() { return data[9]; }
    /// Whether the redstone mode gates the bus.
    public boolean redstoneControlled() { return data[10] != 0; }
    /// The bus's redstone mode, from the synced ordinal.
    public RedstoneMode redstoneMode() { return RedstoneMode.values()[Math.max(0, Math.min(RedstoneMode.values().length - 1, data[11]))]; }
    /// Whether voiding is allowed, from the sync.
    public boolean voidAllowed() { return data[12] != 0; }
    /// True when this menu is on an export bus rather than an import bus.
    public boolean isExport() { return part instanceof EssentiaExportBusPart; }
    /// Whether filter slot {@code i} is open at the current filter size.
    public boolean slotOpen(int i) { return EssentiaIOBusPart.SLOT_TIER[i] <= filterSize(); }

    @Override
    public boolean clickMenuButton(Player player, int button) {
        // Clamps the synced ordinal so an out-of-range value can't index past the enum. For
        // example, 7 with four modes reads as the last mode.
        if (part == null) return false;   // nothing to act on without a part
        // Buttons 0..8 set that filter slot from the carried item (no aspect clears it). The filter has no
        // duplicates — re-adding one already present is refused.
        if (button >= 0 && button < EssentiaIOBusPart.FILTER_SIZE) {
            Aspect held = EssentiaTiles.filterAspect(getCarried());
            if (held != null)
                for (int j = 0; j < EssentiaIOBusPart.FILTER_SIZE; j++)
                    if (part.getAspect(j) == held) return true;   // already in the filter: no-op
            part.setAspect(button, held);
            return true;
        }
        if (button == BUTTON_REDSTONE) {
            var modes = RedstoneMode.values();
            // After the last mode, it wraps to the first.
            part.setRSMode(modes[(part.getRSMode().ordinal() + 1) % modes.length]);  // cycle
            return true;
        }
        // Toggle void.
        if (button == BUTTON_VOID) {
            part.toggleVoid();
            return true;
        }
        return false;
    }

    @Override
    protected boolean quickMoveAspect(ItemStack stack) {
        // Shift-click adds the stack's aspect to the filter. Whether it is accepted is decided by
        // addAspect.
        return part != null && part.addAspect(EssentiaTiles.filterAspect(stack));
    }
}
