/*
 * Pushes essentia out of ME storage into the aspect container in front of the bus, moving one
 * filtered aspect per call. The inherited ticker calls doWork with an amount, and doWork walks the
 * filter in slot order and stops at the first aspect it moves. A void mode, toggled and saved
 * here, lets the bus feed containers that discard what they receive, or ones already holding that
 * aspect.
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

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import thaumcraft.api.aspects.Aspect;

public class EssentiaExportBusPart extends EssentiaIOBusPart {

    @PartModels public static final ResourceLocation MODEL_BASE = ThaumicEnergistics.id("part/essentia_export_bus_base");
    @PartModels public static final ResourceLocation MODEL_OFF = ThaumicEnergistics.id("part/essentia_export_bus_off");
    @PartModels public static final ResourceLocation MODEL_ON = ThaumicEnergistics.id("part/essentia_export_bus_on");
    @PartModels public static final ResourceLocation MODEL_HAS_CHANNEL = ThaumicEnergistics.id("part/essentia_export_bus_has_channel");

    static final IPartModel OFF = new PartModel(MODEL_BASE, MODEL_OFF);
    static final IPartModel ON = new PartModel(MODEL_BASE, MODEL_ON);
    static final IPartModel HAS_CHANNEL = new PartModel(MODEL_BASE, MODEL_HAS_CHANNEL);

    private boolean voidAllowed;

    public EssentiaExportBusPart(IPartItem<?> partItem) { super(partItem); }
    @Override public boolean isVoidAllowed() { return voidAllowed; }
    @Override public void toggleVoid() { voidAllowed = !voidAllowed; getHost().markForSave(); }

    @Override
    protected boolean doWork(IGrid grid, int amount) {
        var c = facing(); if (c == null) return false;
        var inv = grid.getStorageService().getInventory(); var energy = grid.getEnergyService();
        for (Aspect aspect : filter) { if (aspect == null) continue;
            // An aspect is tried only if the container would accept at least one unit now, or if
            // voiding is on and the container currently holds that same aspect.
            if (!(EssentiaTiles.inject(c, 1, aspect, true) > 0) && !(voidAllowed && EssentiaTiles.aspectIn(c) == aspect)) continue;
            var key = EssentiaKey.of(aspect);
            // The extraction is only simulated here, so nothing leaves storage until the
            // container's intake is known.
            long available = StorageHelper.poweredExtraction(energy, inv, key, amount, source, Actionable.SIMULATE);
            if (available <= 0) continue;
            // available is at most amount, so the int casts cannot overflow. Example: with amount
            // 12, 50 in storage and room for 8 in the container, filled is 8, 8 are inserted and 8
            // are extracted.
            long filled = voidAllowed && c.voids() ? available : EssentiaTiles.inject(c, (int) available, aspect, true); if (filled <= 0) continue;
            long actual = EssentiaTiles.inject(c, (int) filled, aspect, false);
            if (!voidAllowed) filled = actual; // to stay consistent with whatever actually fit.
            // With voiding on, filled keeps the figure from before the insert, so the network
            // gives up that much even where less went in. The call then returns true after this
            // single aspect.
            StorageHelper.poweredExtraction(energy, inv, key, filled, source, Actionable.MODULATE); return true;
        } return false;
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.readFromNBT(data, registries); voidAllowed = data.getBoolean("IsVoidAllowed");
    }
    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        // The flag is written only when set, and readFromNBT treats a missing key as false.
        super.writeToNBT(data, registries); if (voidAllowed) data.putBoolean("IsVoidAllowed", true);
    }

    @Override
    public void getBoxes(IPartCollisionHelper helper) {
        // Three stacked boxes narrow from 8x8 to 6x6 to 4x4 pixels across depths 12 to 16.
        helper.addBox(4.0, 4.0, 12.0, 12.0, 12.0, 13.5);
        helper.addBox(5.0, 5.0, 13.5, 11.0, 11.0, 15.0);
        helper.addBox(6.0, 6.0, 15.0, 10.0, 10.0, 16.0);
    }

    @Override
    public IPartModel getStaticModels() { return isActive() ? HAS_CHANNEL : isPowered() ? ON : OFF; }
}
