package dev.dalmetec.thaumicenergistics.menu;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.block.VibrationChamberEntity;
import dev.dalmetec.thaumicenergistics.me.EssentiaTiles;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;

/**
 * The vibration chamber menu: no item slots, only the chamber's state in data slots. Data slots
 * travel as shorts, so fractions are sent in thousandths and the power in tenths of AE.
 */
public final class VibrationChamberMenu extends AbstractContainerMenu {

    @Nullable final VibrationChamberEntity chamber;
    final Player player;
    /**
     * 0 power fill (thousandths), 1 stored amount, 2 stored aspect id, 3 burning aspect id, 4
     * ticks remaining, 5 burn progress (thousandths), 6 AE per tick (tenths).
     */
    final DataSlot[] values = new DataSlot[7];

    public VibrationChamberMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // Any other block entity at the position leaves the chamber null and the menu invalid.
        this(id, inv, inv.player.level().getBlockEntity(buf.readBlockPos()) instanceof VibrationChamberEntity e ? e : null);
    }

    public VibrationChamberMenu(int id, Inventory inv, @Nullable VibrationChamberEntity chamber) {
        super(ThaumicEnergistics.VIBRATION_CHAMBER_MENU.get(), id);
        this.chamber = chamber;
        this.player = inv.player;
        for (int i = 0; i < values.length; i++)
            values[i] = addDataSlot(DataSlot.standalone());
        // Aspect ids start at -1 (none) until the server's values arrive.
        values[2].set(-1);
        values[3].set(-1);
        sync();
    }

    public float powerPercent() { return values[0].get() / 1000f; }
    public int storedAmount() { return values[1].get(); }
    @Nullable public Aspect stored() { return EssentiaTiles.byId(values[2].get()); }
    @Nullable public Aspect processing() { return EssentiaTiles.byId(values[3].get()); }
    public int ticksRemaining() { return values[4].get(); }
    public float ticksPercent() { return values[5].get() / 1000f; }
    public double powerPerTick() { return values[6].get() / 10d; }

    void sync() {
        // Only the server reads the chamber; clients get the values through the data slots.
        if (chamber == null || player.level().isClientSide) return;
        values[0].set((int) (chamber.powerPercent() * 1000));
        values[1].set(chamber.storedAmount);
        values[2].set(EssentiaTiles.id(chamber.stored));
        values[3].set(EssentiaTiles.id(chamber.processing()));
        values[4].set(chamber.ticksRemaining());
        values[5].set((int) (chamber.ticksPercent() * 1000));
        values[6].set((int) (chamber.powerPerTick() * 10));
    }

    @Override
    public void broadcastChanges() {
        sync();
        super.broadcastChanges();
    }

    @Override
    public ItemStack quickMoveStack(Player p, int index) {
        // There are no slots to move between.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player p) {
        // 64 is the square of an 8-block reach.
        return chamber != null && !chamber.isRemoved() && p.distanceToSqr(chamber.getBlockPos().getCenter()) <= 64;
    }
}
