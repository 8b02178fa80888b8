/*
 * Provides an ME terminal part with a nine-slot crafting grid, a one-item wand slot and four
 * one-item armor slots, and keeps the wand's primal vis topped up from a linked vis interface. A
 * memory card links or clears that interface in onUseItemOn, which stores it in visSource and
 * wakes the grid ticker. On each tick, tickingRequest resolves the link with VisInterfacePart.find
 * and calls charge, and the bits charge returns choose the next tick rate. Changes to the wand
 * slot also wake the ticker. All three inventories and the link are saved to and restored from
 * NBT.
 */
package dev.dalmetec.thaumicenergistics.part;

import appeng.api.ids.AEComponents;
import appeng.api.implementations.items.IMemoryCard;
import appeng.api.implementations.items.MemoryCardMessages;
import appeng.api.inventories.InternalInventory;
import appeng.api.networking.IGridNode;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.api.networking.ticking.TickingRequest;
import appeng.api.parts.IPartItem;
import appeng.api.parts.IPartModel;
import appeng.items.parts.PartModels;
import appeng.parts.PartModel;
import appeng.parts.reporting.AbstractTerminalPart;
import appeng.util.InteractionUtil;
import appeng.util.inv.AppEngInternalInventory;

import dev.dalmetec.tc4modern.WandData;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.menu.ArcaneTermHost;
import dev.dalmetec.thaumicenergistics.menu.ArcaneTermMenu;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;

public class ArcaneCraftingTerminalPart extends AbstractTerminalPart implements IGridTickable, ArcaneTermHost {

    /**
     * getSubInventory maps these keys to the three inventories below, and any other key falls back
     * to the base terminal.
     */
    public static final ResourceLocation INV_GRID = ThaumicEnergistics.id("arcane_grid");
    public static final ResourceLocation INV_WAND = ThaumicEnergistics.id("arcane_wand");
    public static final ResourceLocation INV_ARMOR = ThaumicEnergistics.id("arcane_armor");

    @PartModels
    public static final ResourceLocation MODEL_BASE_ACT = ThaumicEnergistics.id("part/arcane_crafting_terminal_base");
    @PartModels
    public static final ResourceLocation MODEL_OFF = ThaumicEnergistics.id("part/arcane_crafting_terminal_off");
    @PartModels
    public static final ResourceLocation MODEL_ON = ThaumicEnergistics.id("part/arcane_crafting_terminal_on");
    @PartModels
    public static final ResourceLocation MODEL_HAS_CHANNEL = ThaumicEnergistics.id("part/arcane_crafting_terminal_has_channel");

    /**
     * Each state model lays its status overlay over the shared base model, and getStaticModels
     * picks one of them.
     */
    static final IPartModel OFF = new PartModel(MODEL_BASE_ACT, MODEL_OFF);
    static final IPartModel ON = new PartModel(MODEL_BASE_ACT, MODEL_ON);
    static final IPartModel HAS_CHANNEL = new PartModel(MODEL_BASE_ACT, MODEL_HAS_CHANNEL);

    /**
     * The grid uses the default stack limit, while the wand and armor constructors pass a limit of
     * one item per slot.
     */
    private final AppEngInternalInventory grid = new AppEngInternalInventory(this, 9);
    private final AppEngInternalInventory wand = new AppEngInternalInventory(this, 1, 1);
    private final AppEngInternalInventory armor = new AppEngInternalInventory(this, 4, 1);

    /**
     * Null means no interface is linked, and ticking then idles without any lookup.
     */
    @Nullable
    private VisInterfacePart.VisSource visSource;

    public ArcaneCraftingTerminalPart(IPartItem<?> partItem) {
        super(partItem);
        // Registering as IGridTickable makes the grid call getTickingRequest and tickingRequest on
        // this part.
        getMainNode().setIdlePowerUsage(0.5).addService(IGridTickable.class, this);
    }

    public boolean hasVisSource() { return visSource != null; }

    public void setVisSource(@Nullable VisInterfacePart.VisSource source) {
        // Waking the node lets a new link take effect without waiting out the current tick
        // interval.
        visSource = source; saveChanges(); getMainNode().ifPresent((grid, node) -> grid.getTickManager().wakeDevice(node));
    }

    @Override
    public boolean onUseItemOn(ItemStack held, Player player, InteractionHand hand, Vec3 pos) {
        if (held.getItem() instanceof IMemoryCard card && !InteractionUtil.isInAlternateUseMode(player)) {
            VisInterfacePart.VisSource source = held.get(ThaumicEnergistics.VIS_SOURCE.get());
            boolean blank = held.get(AEComponents.EXPORTED_SETTINGS_SOURCE) == null;
            // Only a card that carries a vis link, or one with no exported settings at all, is
            // handled here, and a blank card passes null, which unlinks. Both sides return true,
            // but only the server changes state and messages the player. A card holding other
            // settings goes to the base memory-card handling.
            if (source != null || blank) { if (!isClientSide()) { setVisSource(source);
                card.notifyUser(player, source != null ?
                    MemoryCardMessages.SETTINGS_LOADED : MemoryCardMessages.SETTINGS_CLEARED); } return true;
            }
        } return super.onUseItemOn(held, player, hand, pos);
    }

    @Override
    public TickingRequest getTickingRequest(IGridNode node) {
        // Ticks at most every 2 and at least every 20 game ticks, starting awake.
        return new TickingRequest(2, 20, false);
    }

    @Override
    public TickRateModulation tickingRequest(IGridNode node, int ticks) {
        if (visSource == null) return TickRateModulation.IDLE;
        var stack = wand.getStackInSlot(0); if (!WandData.isWand(stack)) return TickRateModulation.IDLE;
        // An unresolved link backs off gradually with SLOWER instead of idling at once, so it
        // keeps being retried.
        VisInterfacePart vi = VisInterfacePart.find(getLevel(), visSource, node.getGrid()); if (vi == null) return TickRateModulation.SLOWER;
        var r = charge(wand, vi); boolean changed = (r & 1) != 0, full = (r & 2) != 0;
        // A full wand (result 2 or 3) idles, a wand that gained vis speeds up, and a pass that
        // gained nothing, for example because the interface was empty, slows down.
        return full ? TickRateModulation.IDLE : changed ? TickRateModulation.FASTER : TickRateModulation.SLOWER;
    }

    // Fills each primal aspect of the wand from the vis interface; returns bit 0 = changed, bit 1 = full after this pass.
    public static int charge(InternalInventory wand, VisInterfacePart vi) {
        // Works on a copy and writes it back only when vis was added. A non-wand returns 2, which
        // tickingRequest treats as full.
        var stack = wand.getStackInSlot(0).copy(); if (!WandData.isWand(stack)) return 2;
        int capacity = WandData.capacity(stack); boolean changed = false, full = true;
        for (Aspect primal : Aspect.getPrimalAspects()) {
            // need is the room left for this primal, and a primal already at capacity is skipped
            // with full left set. Example: capacity 100 with 70 stored gives need 30; if
            // consumeVis returns 20, the wand gains 20, full becomes false, and the result is 1.
            int need = capacity - WandData.get(stack, primal); if (need <= 0) continue;
            int got = vi.consumeVis(primal, need);
            if (got > 0) { WandData.add(stack, primal, got, true); changed = true; }
            if (got < need) full = false;
        } if (changed) wand.setItemDirect(0, stack); return (changed ? 1 : 0) | (full ? 2 : 0);
    }

    @Override
    public void onChangeInventory(AppEngInternalInventory inv, int slot) { super.onChangeInventory(inv, slot);
        // Only wand-slot changes wake the ticker, so an inserted wand starts charging promptly.
        if (inv == wand) getMainNode().ifPresent((grid, node) -> grid.getTickManager().wakeDevice(node));
    }

    @Override public MenuType<?> getMenuType(Player player) { return ArcaneTermMenu.TYPE; }

    @Override public InternalInventory getSubInventory(ResourceLocation id) {
        if (id.equals(INV_GRID)) return grid;
        if (id.equals(INV_WAND)) return wand;
        if (id.equals(INV_ARMOR)) return armor;
        return super.getSubInventory(id);
    }

    @Override public AppEngInternalInventory grid() { return grid; }
    @Override public AppEngInternalInventory wand() { return wand; }
    @Override public AppEngInternalInventory armor() { return armor; }

    // On drop, include contents of grid, wand and armor slots.
    @Override public void addAdditionalDrops(List<ItemStack> drops, boolean wrenched) { super.addAdditionalDrops(drops, wrenched);
        // Wrenched or broken alike: the part item keeps none of them.
        for (AppEngInternalInventory inv : List.of(grid, wand, armor))
            for (ItemStack is : inv) if (!is.isEmpty()) drops.add(is);
    }
    @Override public void clearContent() { super.clearContent(); grid.clear(); wand.clear(); armor.clear(); }

    @Override public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) { super.readFromNBT(data, registries);
        grid.readFromNBT(data, "arcaneGrid", registries);
        wand.readFromNBT(data, "arcaneWand", registries);
        armor.readFromNBT(data, "arcaneArmor", registries);
        // A missing key or a value the codec cannot parse both leave the part unlinked.
        visSource = data.contains("VisInterface") ? VisInterfacePart.VisSource.CODEC
            .parse(NbtOps.INSTANCE, data.get("VisInterface")).result().orElse(null) : null;
    }

    @Override public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) { super.writeToNBT(data, registries);
        grid.writeToNBT(data, "arcaneGrid", registries);
        wand.writeToNBT(data, "arcaneWand", registries);
        armor.writeToNBT(data, "arcaneArmor", registries);
        // The key is written only when linked, which matches readFromNBT's rule that an absent key
        // means null. An encoding failure just omits it.
        if (visSource != null) VisInterfacePart.VisSource.CODEC.encodeStart(NbtOps.INSTANCE, visSource).result()
            .ifPresent(t -> data.put("VisInterface", t));
    }

    @Override public IPartModel getStaticModels() { return selectModel(OFF, ON, HAS_CHANNEL); }
}
