package dev.dalmetec.thaumicenergistics.block;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.GridFlags;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.StorageHelper;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.IUpgradeableObject;
import appeng.api.upgrades.UpgradeInventories;
import appeng.blockentity.ServerTickingBlockEntity;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.core.definitions.AEItems;
import appeng.me.helpers.MachineSource;

import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.craft.ArcanePattern;
import dev.dalmetec.thaumicenergistics.craft.ArcanePatternDetails;
import dev.dalmetec.thaumicenergistics.craft.KnowledgeCore;
import dev.dalmetec.thaumicenergistics.menu.ArcaneAssemblerMenu;
import dev.dalmetec.thaumicenergistics.part.VisInterfacePart;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

/**
 * Arcane assembler: offers the patterns on its knowledge core to AE2 autocrafting and crafts
 * them one at a time, paying each recipe's vis from its own store. The store refills from the
 * vis interface that a memory card linked it to. As a networked block entity it is the grid
 * node host on every side and the action host of its inserts.
 */
public class ArcaneAssemblerEntity extends AENetworkedBlockEntity
        implements ServerTickingBlockEntity, ICraftingProvider, IUpgradeableObject {

    /** The primals in the order the menu shows them. */
    public static final Aspect[] PRIMALS = { Aspect.AIR, Aspect.EARTH, Aspect.FIRE, Aspect.WATER, Aspect.ORDER,
            Aspect.ENTROPY };
    /** Stored vis per primal, in tenths of a vis (the screen shows 150). */
    static final int MAX_VIS = 1500;
    /** Ticks one craft takes without speed cards. */
    static final int CRAFT_TICKS = 20;

    /** The knowledge core, one at a time. */
    public final SimpleContainer core = new SimpleContainer(1) {
        @Override
        public boolean canPlaceItem(int slot, ItemStack stack) {
            return stack.is(ThaumicEnergistics.KNOWLEDGE_CORE.get());
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }
    };
    /** Head, chest, legs, feet. */
    public final SimpleContainer armor = new SimpleContainer(4);
    public final AspectList storedVis = new AspectList();
    final IUpgradeInventory upgrades;
    final MachineSource source = new MachineSource(this);
    @Nullable VisInterfacePart.VisSource visSource;
    /** The pattern being crafted and how far along it is, 0..1. */
    @Nullable ArcanePattern job;
    float progress;
    int ticks;

    public ArcaneAssemblerEntity(BlockPos pos, BlockState state) {
        super(ThaumicEnergistics.ARCANE_ASSEMBLER_ENTITY.get(), pos, state);
        getMainNode().setFlags(GridFlags.REQUIRE_CHANNEL).setIdlePowerUsage(1).addService(ICraftingProvider.class, this);
        upgrades = UpgradeInventories.forMachine(ThaumicEnergistics.ARCANE_ASSEMBLER_ITEM.get(), 4, this::saveChanges);
        // A new core means new patterns for the grid.
        core.addListener(c -> {
            saveChanges();
            ICraftingProvider.requestUpdate(getMainNode());
        });
        armor.addListener(c -> saveChanges());
    }

    @Override
    public IUpgradeInventory getUpgrades() {
        return upgrades;
    }

    /** The output being crafted, or null while idle. */
    @Nullable
    public ItemStack target() {
        return job == null ? null : job.output();
    }

    public float progress() {
        return progress;
    }

    public boolean isCrafting() {
        return job != null;
    }

    public void setVisSource(@Nullable VisInterfacePart.VisSource source) {
        visSource = source;
        saveChanges();
    }

    public boolean hasVisSource() {
        return visSource != null;
    }

    public ArcaneAssemblerMenu menu(int id, Inventory inv) {
        return new ArcaneAssemblerMenu(id, inv, this);
    }

    @Override
    public List<IPatternDetails> getAvailablePatterns() {
        var stack = core.getItem(0);
        if (level == null || stack.isEmpty()) return List.of();
        var out = new ArrayList<IPatternDetails>();
        for (var p : KnowledgeCore.read(stack, level.registryAccess()))
            out.add(new ArcanePatternDetails(ArcanePatternDetails.definitionOf(p, level.registryAccess()), p));
        return out;
    }

    @Override
    public boolean pushPattern(IPatternDetails details, KeyCounter[] inputs) {
        // One job at a time, only for a pattern the core still holds, and only with the vis to
        // pay for it. The inputs handed over are used up by the craft.
        if (job != null || !(details instanceof ArcanePatternDetails d) || !getAvailablePatterns().contains(d)
                || !canPay(d.pattern.cost()))
            return false;
        job = d.pattern;
        progress = 0;
        saveChanges();
        return true;
    }

    @Override
    public boolean isBusy() {
        return job != null;
    }

    /** Whether the stored vis covers the cost, one vis being 10 stored. */
    boolean canPay(AspectList cost) {
        for (Aspect a : cost.getAspects())
            if (storedVis.getAmount(a) < cost.getAmount(a) * 10) return false;
        return true;
    }

    @Override
    public void serverTick() {
        if (++ticks % 10 == 0) refillVis();
        // Work waits for the vis the recipe needs.
        if (job == null || !canPay(job.cost())) return;
        if (progress < 1) {
            // Each speed card adds the base speed once more: four cards craft in a fifth of the time.
            progress = Math.min(1, progress + (1 + upgrades.getInstalledUpgrades(AEItems.SPEED_CARD)) / (float) CRAFT_TICKS);
            setChanged();
            return;
        }
        var grid = getMainNode().getGrid();
        if (grid == null || !getMainNode().isActive()) return;
        // The output goes into grid storage, once storage has room for all of it.
        var out = job.output();
        var energy = grid.getEnergyService();
        var inv = grid.getStorageService().getInventory();
        if (StorageHelper.poweredInsert(energy, inv, AEItemKey.of(out), out.getCount(), source, Actionable.SIMULATE)
                < out.getCount()) return;
        for (Aspect a : job.cost().getAspects())
            storedVis.reduce(a, job.cost().getAmount(a) * 10);
        StorageHelper.poweredInsert(energy, inv, AEItemKey.of(out), out.getCount(), source, Actionable.MODULATE);
        job = null;
        progress = 0;
        saveChanges();
    }

    /** Tops each primal up to MAX_VIS from the linked vis interface, if it is on this grid. */
    void refillVis() {
        if (visSource == null) return;
        VisInterfacePart vi = VisInterfacePart.find(level, visSource, getMainNode().getGrid());
        if (vi == null) return;
        for (Aspect primal : PRIMALS) {
            int need = MAX_VIS - storedVis.getAmount(primal);
            if (need <= 0) continue;
            // The vis network counts in centivis, ten to each stored unit; a remainder under ten
            // is lost.
            int got = vi.consumeVis(primal, need * 10) / 10;
            if (got > 0) {
                storedVis.add(primal, got);
                saveChanges();
            }
        }
    }

    @Override
    public void addAdditionalDrops(Level level, BlockPos pos, List<ItemStack> drops) {
        super.addAdditionalDrops(level, pos, drops);
        drops.add(core.getItem(0));
        for (var stack : upgrades) drops.add(stack);
        for (int i = 0; i < armor.getContainerSize(); i++) drops.add(armor.getItem(i));
        drops.removeIf(ItemStack::isEmpty);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // The dropped assembler carries its vis; the item's tooltip reads these keys.
        if (storedVis.size() == 0) return;
        var tag = new CompoundTag();
        tag.putBoolean("has_vis_tag", true);
        var vis = new CompoundTag();
        storedVis.writeToNBT(vis);
        tag.put("stored_vis", vis);
        components.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Override
    protected void applyImplicitComponents(DataComponentInput components) {
        super.applyImplicitComponents(components);
        // A placed assembler takes back the vis its item carries.
        var data = components.get(DataComponents.CUSTOM_DATA);
        if (data != null) storedVis.readFromNBT(data.copyTag().getCompound("stored_vis"));
    }

    @Override
    public void loadTag(CompoundTag data, HolderLookup.Provider registries) {
        super.loadTag(data, registries);
        core.setItem(0, data.contains("core") ? ItemStack.parseOptional(registries, data.getCompound("core")) : ItemStack.EMPTY);
        var list = NonNullList.withSize(4, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(data.getCompound("armor"), list, registries);
        for (int i = 0; i < 4; i++) armor.setItem(i, list.get(i));
        upgrades.readFromNBT(data, "upgrades", registries);
        storedVis.readFromNBT(data.getCompound("vis"));
        // A link that fails to parse is dropped.
        visSource = data.contains("source") ? VisInterfacePart.VisSource.CODEC.parse(NbtOps.INSTANCE, data.get("source"))
                .result().orElse(null) : null;
        job = data.contains("job") ? ArcanePattern.load(data.getCompound("job"), registries) : null;
        progress = job == null ? 0 : data.getFloat("progress");
    }

    @Override
    public void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
        if (!core.getItem(0).isEmpty()) data.put("core", core.getItem(0).save(registries));
        var list = NonNullList.withSize(4, ItemStack.EMPTY);
        for (int i = 0; i < 4; i++) list.set(i, armor.getItem(i));
        var inv = new CompoundTag();
        ContainerHelper.saveAllItems(inv, list, registries);
        data.put("armor", inv);
        upgrades.writeToNBT(data, "upgrades", registries);
        var vis = new CompoundTag();
        storedVis.writeToNBT(vis);
        data.put("vis", vis);
        if (visSource != null)
            VisInterfacePart.VisSource.CODEC.encodeStart(NbtOps.INSTANCE, visSource).result()
                    .ifPresent(t -> data.put("source", t));
        if (job != null) {
            data.put("job", job.save(registries));
            data.putFloat("progress", progress);
        }
    }
}
