package dev.dalmetec.thaumicenergistics.menu;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.me.EssentiaTiles;
import dev.dalmetec.thaumicenergistics.part.EssentiaStorageBusPart;
import dev.dalmetec.thaumicenergistics.part.PartMenus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;

/// Storage bus: a 9-slot aspect filter, one upgrade slot, the void toggle, the priority button, and the
/// player inventory. Filter content syncs as data slots so the aspects render client-side.
public final class EssentiaStorageBusMenu extends PartMenu<EssentiaStorageBusPart> {

    /// Menu-button id that opens the priority GUI.
    public static final int BUTTON_PRIORITY = 20;
    /// Menu-button id for the void on/off toggle.
    public static final int BUTTON_VOID = 21;

    public EssentiaStorageBusMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(id, inventory, PartMenus.read(inventory, buf, EssentiaStorageBusPart.class));
    }

    public EssentiaStorageBusMenu(int id, Inventory inventory, @Nullable EssentiaStorageBusPart part) {
        super(ThaumicEnergistics.STORAGE_BUS_MENU.get(), id, inventory, part);
        bindPlayer(inventory, 102, 160);
        // A single upgrade slot.
        addUpgrades(part == null ? null : part.getUpgrades(), 1, 187, 8);
        addNetworkTool();

        // Synced values: filter aspects (0..8), void-allowed.
        var sync = new IntSource[10];
        // Sync layout: 0..8 are filter aspect ids and 9 is void-allowed. aspect() and
        // voidAllowed() read data by these indices.
        for (int i = 0; i < EssentiaStorageBusPart.FILTER_SIZE; i++) {
            // A copy of i is needed, since the lambda can't capture the loop variable.
            int idx = i;
            sync[i] = () -> EssentiaTiles.id(part.getAspect(idx));
        }
        sync[9] = () -> part.isVoidAllowed() ? 1 : 0;
        track(10, sync);
    }

    /// Filter slot {@code i}'s aspect, or null.
    @Nullable public Aspect aspect(int i) { return EssentiaTiles.byId(data[i]); }
    /// Whether voiding is allowed, from the sync.
    public boolean voidAllowed() { return data[9] != 0; }

    @Override
    public boolean clickMenuButton(Player player, int button) {
        if (part == null) return false;   // nothing to act on without a part
        // Set filter slot i from the carried item (no aspect clears it); an aspect already present is refused.
        if (button >= 0 && button < EssentiaStorageBusPart.FILTER_SIZE) {
            Aspect held = EssentiaTiles.filterAspect(getCarried());
            // A duplicate aspect returns true without change, including re-setting a slot to its
            // own aspect. A null aspect skips the check and clears the slot.
            if (held != null) for (int j = 0; j < EssentiaStorageBusPart.FILTER_SIZE; j++) if (part.getAspect(j) == held) return true;
            part.setAspect(button, held);
            return true;
        }
        // Button 21 toggles void.
        if (button == BUTTON_VOID) {
            part.setVoidAllowed(!part.isVoidAllowed());
            return true;
        }
        // Button 20 opens the priority GUI.
        if (button == BUTTON_PRIORITY) {
            part.openPriority(player);
            return true;
        }
        return false;
    }

    @Override
    protected boolean quickMoveAspect(ItemStack stack) {
        // Shift-click adds the stack's aspect to the filter. Acceptance is decided by addAspect.
        return part != null && part.addAspect(EssentiaTiles.filterAspect(stack));
    }
}
