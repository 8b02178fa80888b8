/*
 * Holds a distillation encoder's three item slots: SOURCE takes any item, BLANK takes only AE2
 * blank patterns and ENCODED only stacks AE2 recognises as encoded patterns. The inventory
 * listener marks the block entity changed on every slot edit so the contents are saved, and
 * saveAdditional and loadAdditional write and read all three slots under one "inventory" tag.
 * drops() exposes only the BLANK and ENCODED stacks, and menu() builds the DistillationEncoderMenu
 * bound to this entity.
 */
package dev.dalmetec.thaumicenergistics.block;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.core.definitions.AEItems;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.menu.DistillationEncoderMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Distillation encoder with its menu bound to this class (see {@link DistillationEncoderMenu}). 3 slots: SOURCE /
 * BLANK in, ENCODED out.
 */
public class DistillationEncoderEntity extends BlockEntity implements MachineBlock.Host {

    public static final int SOURCE = 0;
    public static final int BLANK = 1;
    public static final int ENCODED = 2;

    public final SimpleContainer inventory;
    /**
     * Two-slot scratch container that drops() refills on each call; the SOURCE slot has no place
     * in it.
     */
    final SimpleContainer drops = new SimpleContainer(2);

    public DistillationEncoderEntity(BlockPos pos, BlockState state) {
        super(ThaumicEnergistics.DISTILLATION_ENCODER_ENTITY.get(), pos, state);
        inventory = new SimpleContainer(3) {
            @Override
            public boolean canPlaceItem(int slot, ItemStack stack) {
                // SOURCE accepts any item.
                return slot == BLANK ? stack.is(AEItems.BLANK_PATTERN.asItem())
                        : slot != ENCODED || PatternDetailsHelper.isEncodedPattern(stack);
            }
        };
        // Any change to any slot marks the entity dirty so the world saves the new contents.
        inventory.addListener(container -> setChanged());
    }

    @Override
    public Container drops() {
        // The same stack objects are placed into the drop container, not new ones; SOURCE is left
        // out of what is returned.
        drops.setItem(0, inventory.getItem(BLANK));
        drops.setItem(1, inventory.getItem(ENCODED));
        return drops;
    }

    @Override
    public AbstractContainerMenu menu(int id, Inventory inv) {
        return new DistillationEncoderMenu(id, inv, this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Copies the three slots into a fixed-size list because ContainerHelper works on a
        // NonNullList.
        var list = NonNullList.withSize(3, ItemStack.EMPTY);
        for (int i = 0; i < 3; i++) list.set(i, inventory.getItem(i));
        var inv = new CompoundTag();
        ContainerHelper.saveAllItems(inv, list, registries);
        tag.put("inventory", inv);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        var list = NonNullList.withSize(3, ItemStack.EMPTY);
        // A missing "inventory" tag reads as an empty compound, so every slot loads as EMPTY;
        // slots absent from the saved list also stay EMPTY.
        ContainerHelper.loadAllItems(tag.getCompound("inventory"), list, registries);
        for (int i = 0; i < 3; i++) inventory.setItem(i, list.get(i));
    }
}
