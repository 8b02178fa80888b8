/*
 * Builds an ME terminal part whose key-type selection admits only essentia, and opens an
 * EssentiaTermMenu for it on the server. The menu reads and changes the part through a Host
 * adapter, which exposes the grid, action source, validity, selected aspect, sort and view modes,
 * and two work slots. That state lives in fields of the part; every change marks the host for
 * saving, and it is written to NBT. Non-empty work slots are added to the drops.
 */
package dev.dalmetec.thaumicenergistics.part;

import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.parts.IPartItem;
import appeng.api.parts.IPartModel;
import appeng.api.util.KeyTypeSelection;
import appeng.items.parts.PartModels;
import appeng.menu.ISubMenu;
import appeng.menu.locator.MenuHostLocator;
import appeng.menu.locator.MenuLocators;
import appeng.parts.PartModel;
import appeng.parts.reporting.AbstractTerminalPart;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.me.EssentiaKeyType;
import dev.dalmetec.thaumicenergistics.menu.EssentiaTermMenu;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;

public class EssentiaTerminalPart extends AbstractTerminalPart {
    @PartModels
    public static final ResourceLocation MODEL_OFF = ThaumicEnergistics.id("part/essentia_terminal_off");

    @PartModels
    public static final ResourceLocation MODEL_ON = ThaumicEnergistics.id("part/essentia_terminal_on");

    /**
     * Each set combines the terminal base with an on or off face and a status light; selectModel
     * chooses among them.
     */
    public static final IPartModel MODELS_OFF = new PartModel(MODEL_BASE, MODEL_OFF, MODEL_STATUS_OFF);
    public static final IPartModel MODELS_ON = new PartModel(MODEL_BASE, MODEL_ON, MODEL_STATUS_ON);
    public static final IPartModel MODELS_HAS_CHANNEL = new PartModel(
        MODEL_BASE,
        MODEL_ON,
        MODEL_STATUS_HAS_CHANNEL
    );

    /**
     * The change callback does nothing; the predicate admits only the essentia key type.
     */
    private final KeyTypeSelection essentiaOnly = new KeyTypeSelection(
        () -> {},
        type -> type == EssentiaKeyType.TYPE
    );

    /**
     * Any change to the two work slots marks the host for saving, so their items persist with the
     * part.
     */
    final SimpleContainer work = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            super.setChanged();
            getHost().markForSave();
        }
    };

    /**
     * The selected aspect, sort mode and view mode are saved to NBT and exposed through Host.
     */
    @Nullable
    Aspect selected;
    int sort;
    int view;

    public EssentiaTerminalPart(IPartItem<?> partItem) {
        super(partItem);
        // Enables the one type the predicate admits, so essentia is shown.
        this.essentiaOnly.setEnabled(EssentiaKeyType.TYPE, true);
    }

    @Override
    public IPartModel getStaticModels() {
        return selectModel(MODELS_OFF, MODELS_ON, MODELS_HAS_CHANNEL);
    }

    @Override
    public KeyTypeSelection getKeyTypeSelection() {
        return essentiaOnly;
    }

    @Override
    public boolean onUseWithoutItem(Player player, Vec3 pos) {
        // The click is reported as handled on both sides, but the menu opens only on the server.
        if (!player.level().isClientSide) {
            open((ServerPlayer) player);
        }
        return true;
    }

    @Override
    public void returnToMainMenu(Player player, ISubMenu subMenu) {
        open((ServerPlayer) player);
    }

    void open(ServerPlayer player) {
        // A new adapter is made for each opening, but it reads and writes the part's fields, so
        // every open menu shares that state.
        Host host = new Host();
        player.openMenu(
            new SimpleMenuProvider(
                (id, inv, p) -> new EssentiaTermMenu(id, inv, host),
                getPartItem().asItem().getDescription()
            )
        );
    }

    final class Host implements EssentiaTermMenu.Host {
        @Override
        @Nullable
        public IGrid grid() {
            // An inactive part gives the menu no grid.
            return isActive() ? getMainNode().getGrid() : null;
        }

        @Override
        public IActionSource source(Player player) {
            return IActionSource.ofPlayer(player, EssentiaTerminalPart.this);
        }

        @Override
        public boolean stillValid(Player player) {
            BlockEntity be = getBlockEntity();
            // Valid only while the block entity exists, this part still sits on its side, and the
            // player is within 8 blocks (a squared distance of 64).
            return be != null
                && !be.isRemoved()
                && getHost().getPart(getSide()) == EssentiaTerminalPart.this
                && player.distanceToSqr(be.getBlockPos().getCenter()) <= 64;
        }

        @Override
        @Nullable
        public Aspect selected() {
            return selected;
        }

        @Override
        public void selected(@Nullable Aspect aspect) {
            selected = aspect;
            getHost().markForSave();
        }

        @Override
        public int sortMode() {
            return sort;
        }

        @Override
        public int viewMode() {
            return view;
        }

        @Override
        public void modes(int sortMode, int viewMode) {
            sort = sortMode;
            view = viewMode;
            getHost().markForSave();
        }

        @Override
        public Container workSlots() {
            return work;
        }

        @Override
        public boolean temporarySlots() {
            // Reports false; the slots handed out by workSlots are the part's persisted container.
            return false;
        }

        @Override
        public MenuHostLocator locator() {
            return MenuLocators.forPart(EssentiaTerminalPart.this);
        }
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        // Cleared first so that a shorter saved list leaves no stale items.
        work.clearContent();
        var list = data.getList("ThEWorkSlots", Tag.TAG_COMPOUND);
        // At most two entries are read, however many were stored.
        for (int i = 0; i < Math.min(2, list.size()); i++) {
            work.setItem(i, ItemStack.parseOptional(registries, list.getCompound(i)));
        }
        // A missing key leaves no aspect selected.
        selected = data.contains("ThESelected")
            ? Aspect.getAspect(data.getString("ThESelected"))
            : null;
        sort = data.getInt("ThESort");
        view = data.getInt("ThEView");
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        var list = new ListTag();
        for (int i = 0; i < 2; i++) {
            // saveOptional also stores empty stacks, so the list always has two entries and keeps
            // slot positions.
            list.add(work.getItem(i).saveOptional(registries));
        }
        data.put("ThEWorkSlots", list);
        if (selected != null) {
            data.putString("ThESelected", selected.getTag());
        }
        data.putInt("ThESort", sort);
        data.putInt("ThEView", view);
    }

    @Override
    public void addAdditionalDrops(List<ItemStack> drops, boolean wrenched) {
        super.addAdditionalDrops(drops, wrenched);
        for (int i = 0; i < 2; i++) {
            if (!work.getItem(i).isEmpty()) {
                // Copies are dropped, so the drops share no stack objects with the container.
                drops.add(work.getItem(i).copy());
            }
        }
    }

    @Override
    public void clearContent() {
        super.clearContent();
        // The work slots are emptied along with the content the superclass clears.
        work.clearContent();
    }
}
