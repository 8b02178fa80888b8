/*
 * Moves essentia from the container the bus faces into the ME network, one aspect at a time,
 * within the bus's aspect filter. doWork reads the container's aspect and checks it against the
 * filter. It then simulates a drain and a powered insert, really drains only what the network
 * accepted, and inserts what was drained. The rendered model combines the base with an overlay
 * chosen by the node's state.
 */
package dev.dalmetec.thaumicenergistics.part;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.parts.IPartCollisionHelper;
import appeng.api.parts.IPartItem;
import appeng.api.parts.IPartModel;
import appeng.api.storage.StorageHelper;
import appeng.items.parts.PartModels;
import appeng.parts.PartModel;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.me.EssentiaKey;
import dev.dalmetec.thaumicenergistics.me.EssentiaTiles;

import net.minecraft.resources.ResourceLocation;

import thaumcraft.api.aspects.Aspect;

/**
 * An IO bus that pulls essentia out of the container it faces and pushes it
 * into the network, limited by the bus's aspect filter.
 */
public class EssentiaImportBusPart extends EssentiaIOBusPart {

    @PartModels
    public static final ResourceLocation MODEL_BASE = ThaumicEnergistics.id("part/essentia_import_bus_base");
    @PartModels
    public static final ResourceLocation MODEL_OFF = ThaumicEnergistics.id("part/essentia_import_bus_off");
    @PartModels
    public static final ResourceLocation MODEL_ON = ThaumicEnergistics.id("part/essentia_import_bus_on");
    @PartModels
    public static final ResourceLocation MODEL_HAS_CHANNEL = ThaumicEnergistics.id("part/essentia_import_bus_has_channel");

    static final IPartModel OFF = new PartModel(MODEL_BASE, MODEL_OFF);
    static final IPartModel ON = new PartModel(MODEL_BASE, MODEL_ON);
    static final IPartModel HAS_CHANNEL = new PartModel(MODEL_BASE, MODEL_HAS_CHANNEL);

    public EssentiaImportBusPart(IPartItem<?> partItem) {
        super(partItem);
    }

    /**
     * A null aspect is always refused; otherwise it passes when noFilters reports the filter empty
     * or contains finds the aspect in it.
     */
    public boolean allowed(Aspect aspect) {
        return aspect != null && (noFilters(this.filter) || contains(this.filter, aspect));
    }

    @Override
    protected boolean doWork(IGrid grid, int amount) {
        var c = facing();
        if (c == null) {
            return false;
        }

        var aspect = EssentiaTiles.aspectIn(c);
        if (aspect == null || !allowed(aspect)) {
            return false;
        }

        // Simulate the drain first to learn how much the container can give.
        var available = extract(c, amount, aspect, true);
        if (available <= 0) {
            return false;
        }

        var inv = grid.getStorageService().getInventory();
        var energy = grid.getEnergyService();
        var key = EssentiaKey.of(aspect);
        // The network's simulated acceptance caps the real drain; for example, if the container
        // can give 8 and the network takes 5, only 5 are drained below.
        var accepted = StorageHelper.poweredInsert(energy, inv, key, available, this.source, Actionable.SIMULATE);
        if (accepted <= 0) {
            return false;
        }

        // Really extract only the amount the network accepted, not what was
        // asked for.
        var drained = extract(c, (int) accepted, aspect, false);
        if (drained > 0) {
            // Inserting drained rather than accepted means the network never receives more than
            // actually left the container.
            StorageHelper.poweredInsert(energy, inv, key, drained, this.source, Actionable.MODULATE);
        }

        // Reports work only when some essentia really moved.
        return drained > 0;
    }

    @Override
    public void getBoxes(IPartCollisionHelper bch) {
        // Three boxes step down in size from the host face at z 16 out to z 11.
        bch.addBox(4, 4, 14, 12, 12, 16);
        bch.addBox(5, 5, 12, 11, 11, 14);
        bch.addBox(6, 6, 11, 10, 10, 12);
    }

    @Override
    public IPartModel getStaticModels() {
        // Having a channel takes priority over merely being powered; with neither, the off model
        // is shown.
        return this.isActive() ? HAS_CHANNEL : this.isPowered() ? ON : OFF;
    }
}
