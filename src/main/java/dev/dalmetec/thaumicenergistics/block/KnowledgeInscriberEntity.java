/*
 * Block entity for the knowledge inscriber: a single slot that accepts only knowledge cores and
 * holds at most one item. Slot changes mark the entity dirty, the slot's item is saved under
 * "kcore" only when present and restored on load, and the same inventory serves as the drop
 * container and as the backing store for the KnowledgeInscriberMenu.
 */
package dev.dalmetec.thaumicenergistics.block;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.menu.KnowledgeInscriberMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Knowledge inscriber with its menu bound to this class (see {@link KnowledgeInscriberMenu}): one KNOWLEDGE_CORE
 * slot, stack capacity 1.
 */
public class KnowledgeInscriberEntity extends BlockEntity implements MachineBlock.Host {

    /**
     * Placement is limited to the knowledge core item, and getMaxStackSize caps the slot at one
     * item.
     */
    public final SimpleContainer inventory = new SimpleContainer(1) {
        @Override
        public boolean canPlaceItem(int slot, ItemStack stack) {
            return stack.is(ThaumicEnergistics.KNOWLEDGE_CORE.get());
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }
    };

    public KnowledgeInscriberEntity(BlockPos pos, BlockState state) {
        super(ThaumicEnergistics.KNOWLEDGE_INSCRIBER_ENTITY.get(), pos, state);
        // Marks the entity dirty on every slot change so the core is persisted.
        inventory.addListener(container -> setChanged());
    }

    @Override
    public Container drops() {
        // Returns the live inventory itself, so whatever is in the slot is what drops.
        return inventory;
    }

    @Override
    public AbstractContainerMenu menu(int id, Inventory inv) {
        return new KnowledgeInscriberMenu(id, inv, this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An empty slot writes no "kcore" key at all, which loadAdditional reads back as EMPTY.
        if (!inventory.getItem(0).isEmpty()) {
            tag.put("kcore", inventory.getItem(0).save(registries));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clearing the slot when no key is present keeps a reload from leaving a stale core;
        // parseOptional yields EMPTY for a stack it cannot parse.
        inventory.setItem(0, tag.contains("kcore")
                ? ItemStack.parseOptional(registries, tag.getCompound("kcore")) : ItemStack.EMPTY);
    }
}
