package dev.dalmetec.thaumicenergistics.menu;

import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.core.definitions.AEItems;

import dev.dalmetec.tc4modern.RecipeAspects;
import dev.dalmetec.tc4modern.api.TC4Addons;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;
import dev.dalmetec.thaumicenergistics.block.DistillationEncoderEntity;
import dev.dalmetec.thaumicenergistics.me.EssentiaKey;
import dev.dalmetec.thaumicenergistics.me.EssentiaTiles;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;

/// Pattern-encoding session for the Distillation Encoder. Slots: the scanned source item (0), blank patterns
/// (1) and the encoded-pattern output (2), over a grid of the source item's aspect results. Everything
/// but the player inventory lives in the entity's buffer; the source slot is ghosted, and the aspect results
/// are synced via data slots. The actual encoding is server-side, triggered by a menu button.
public final class DistillationEncoderMenu extends AbstractContainerMenu {

    /// The menu button that encodes the current aspect selection onto the pattern in the output slot.
    public static final int BUTTON_ENCODE = 0;

    /**
     * Null when the buffer's position holds no Distillation Encoder; stillValid then returns false
     * and the menu closes.
     */
    @Nullable final DistillationEncoderEntity encoder;
    final Player player;
    final Container inv;

    /// Menu slot indices of the source, blank-pattern and output slots, and of the first player-inventory slot.
    public final int sourceSlot, blankSlot, encodedSlot, playerStart;

    /// Top-6 detected aspects, synced as tag ids (-1 = none) with their essentia amounts, plus the chosen
    /// result's tag id (-1 = none) and a "source item has been scanned" flag. The screen reads all of these.
    final DataSlot[] aspects = new DataSlot[6], amounts = new DataSlot[6];
    final DataSlot selected = DataSlot.standalone(), scanned = DataSlot.standalone();

    // Server-side last-seen snapshots of the source and the output pattern, so broadcastChanges only reacts to a change.
    ItemStack lastSource = ItemStack.EMPTY, lastPattern = ItemStack.EMPTY;

    public DistillationEncoderMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // Client-side constructor: the position is read from the open buffer, and any other block
        // entity there yields a null encoder.
        this(id, inventory, inventory.player.level().getBlockEntity(buf.readBlockPos())
                instanceof DistillationEncoderEntity e ? e : null);
    }

    public DistillationEncoderMenu(int id, Inventory inventory, @Nullable DistillationEncoderEntity encoder) {
        super(ThaumicEnergistics.DISTILLATION_ENCODER_MENU.get(), id);
        this.encoder = encoder;
        this.player = inventory.player;

        // Buffer comes from the entity; without one the menu starts with an empty stand-in.
        inv = encoder != null ? encoder.inventory : new SimpleContainer(3);

        // Source: a one-item *ghost* slot — it holds a copy of the chosen item, its amount fixed at 1; it can't
        // be placed into or taken from directly, only set through clicked().
        sourceSlot = slots.size();
        // mayPickup returning false also makes quickMoveStack ignore this slot, so shift-clicking
        // the ghost does nothing.
        addSlot(new Slot(inv, DistillationEncoderEntity.SOURCE, 15, 69) {
            @Override public boolean mayPlace(ItemStack s) { return false; }
            @Override public boolean mayPickup(Player p) { return false; }
        });

        // Blank patterns, one consumed per encode into an empty output.
        blankSlot = slots.size();
        addSlot(new Slot(inv, DistillationEncoderEntity.BLANK, 146, 75) {
            @Override public boolean mayPlace(ItemStack s) { return s.is(AEItems.BLANK_PATTERN.asItem()); }
        });
        // Output: the encoded "source -> essentia" processing pattern (one per click). No pickup gate; a new
        // encode just rewrites it.
        encodedSlot = slots.size();
        addSlot(new Slot(inv, DistillationEncoderEntity.ENCODED, 146, 113) {
            @Override public boolean mayPlace(ItemStack s) { return PatternDetailsHelper.isEncodedPattern(s); }
            @Override public int getMaxStackSize() { return 1; }
        });

        // Player inventory.
        playerStart = slots.size();
        // Main inventory holds container slots 9..35 in three rows, and the hotbar (0..8) is added
        // last. For example, r=2, c=8 gives slot 35.
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                addSlot(new Slot(inventory, 9 + r * 9 + c, 8 + c * 18, 152 + r * 18));
        for (int c = 0; c < 9; c++)
            addSlot(new Slot(inventory, c, 8 + c * 18, 210));

        // Data slots sync by the order they are added, so this order must match on client and
        // server. Empty result entries hold -1, never 0.
        for (int i = 0; i < 6; i++) {
            aspects[i] = addDataSlot(DataSlot.standalone());
            amounts[i] = addDataSlot(DataSlot.standalone());
            aspects[i].set(-1);
        }
        addDataSlot(selected);
        addDataSlot(scanned);
        selected.set(-1);

        // Only the server restores; the client receives the result through the data slots.
        if (!player.level().isClientSide) {
            // Restore the previous session: scan the source slot, then read the stored output pattern
            // back, which re-seeds the source and selects the pattern's own aspect.
            scan(true);
            loadPattern();
        }
    }

    /// What's in the source slot — the item being transformed into essentia.
    public ItemStack source() { return inv.getItem(DistillationEncoderEntity.SOURCE); }

    /// Aspect in result slot {@code i} (0..5), or null.
    @Nullable public Aspect aspect(int i) { return EssentiaTiles.byId(aspects[i].get()); }
    /// Essentia amount in result slot {@code i}.
    public int amount(int i) { return amounts[i].get(); }
    /// The currently selected (discovered) result aspect, or null.
    @Nullable public Aspect selected() { return EssentiaTiles.byId(selected.get()); }
    /// The selected result's essentia amount, or 0 if nothing is selected.
    // selected holds the aspect id; read the live amount from whichever slot currently holds that aspect.
    public int selectedAmount() {
        // The selected >= 0 check stops -1 ("none") from matching an empty result entry, which
        // also holds -1.
        for (int i = 0; i < 6; i++)
            if (aspects[i].get() == selected.get() && selected.get() >= 0)
                return amounts[i].get();
        return 0;
    }
    /// Whether the player has scanned the source item.
    public boolean scanned() { return scanned.get() != 0; }

    /// Detect {@code source()}'s aspects, fill the result slots and — unless told otherwise (restoring
    /// a saved session keeps the pattern's own aspect selected) — select the dominant one. Cleared when the
    /// source is empty or the player hasn't scanned it yet.
    void scan(boolean select) {
        // Snapshot before the early returns, so broadcastChanges treats this source as handled
        // even when it is empty or unscanned.
        lastSource = source().copy();
        // Clear all six first, so a source with fewer aspects than the previous one leaves no
        // stale entries.
        for (int i = 0; i < 6; i++) { aspects[i].set(-1); amounts[i].set(0); }
        if (select) selected.set(-1);
        scanned.set(0);
        if (source().isEmpty()) return;

        Map<String, Integer> tags = RecipeAspects.get(source(), player.level());
        // Aspects are only revealed once the player has scanned this item.
        boolean known = TC4Addons.scanned(player.getPersistentData(), source());
        scanned.set(known ? 1 : 0);
        if (!known || tags.isEmpty()) return;

        var sorted = new ArrayList<>(tags.entrySet());
        // Largest amount first, and ties keep map order. For example, {A:3, B:8, C:5} gives B, C,
        // A.
        sorted.sort((a, b) -> b.getValue() - a.getValue());
        // Only the top six are shown; any further aspects are dropped.
        for (int i = 0; i < Math.min(6, sorted.size()); i++) {
            Aspect a = Aspect.getAspect(sorted.get(i).getKey());
            aspects[i].set(EssentiaTiles.id(a));
            amounts[i].set(sorted.get(i).getValue());
        }
        // Auto-select only when at least one aspect was found.
        if (select && aspects[0].get() >= 0) select(0);
    }

    /// Select result {@code i}; if its aspect is undiscovered the selection is cleared instead (undiscovered
    /// results still show in the grid and never enter a pattern).
    void select(int i) {
        Aspect a = aspect(i);
        // Stores the aspect id rather than the index, so the selection follows the aspect if the
        // grid is refilled in a different order.
        selected.set(a != null && TC4Addons.discovered(player.getPersistentData(), a) ? aspects[i].get() : -1);
    }

    /// Rebuild the session from the pattern currently in the output slot: it encodes source item -> essentia
    /// amount, so read the input back into the source slot and select that aspect. An empty output slot
    /// leaves the session as it is.
    // Records the output slot so broadcastChanges can tell when it changed.
    void loadPattern() {
        ItemStack pattern = inv.getItem(DistillationEncoderEntity.ENCODED);
        // Snapshot before any early return, so a pattern that can't be restored isn't decoded
        // again every tick.
        lastPattern = pattern.copy();
        if (pattern.isEmpty()) return;
        IPatternDetails details = PatternDetailsHelper.decodePattern(pattern, player.level());
        // Only patterns of exactly one input and one essentia output are restored. Any other
        // encoded pattern leaves the session untouched.
        if (details == null || details.getInputs().length != 1 || details.getOutputs().size() != 1
                || !(details.getOutputs().get(0).what() instanceof EssentiaKey ek)) return;
        // Only the first possible input is used as the source.
        AEKey in = details.getInputs()[0].getPossibleInputs()[0].what();
        if (!(in instanceof AEItemKey item)) return;
        inv.setItem(DistillationEncoderEntity.SOURCE, item.toStack());      // seed the source slot; scan() reads it into the display below
        scan(false);                      // restoring: don't re-select — the loop below picks the pattern's aspect
        for (int i = 0; i < 6; i++)
            if (aspect(i) == ek.getAspect()) select(i);   // highlight the pattern's aspect in the discovery panel
    }

    @Override
    public void broadcastChanges() {
        // On the server: detect a pattern landing in the output slot (auto-scan its input) or the source changing.
        if (!player.level().isClientSide) {
            // This runs before the source check. loadPattern's scan updates lastSource, so the
            // next line sees no change and keeps the pattern's selected aspect.
            if (!ItemStack.matches(inv.getItem(encodedSlot), lastPattern)) loadPattern();
            if (!ItemStack.matches(source(), lastSource)) scan(true);   // a real change always re-scans and selects afresh
        }
        super.broadcastChanges();
    }

    @Override
    public void clicked(int slotId, int button, ClickType type, Player p) {
        // Ghost source slot: never let a real item stack in. Any click sets a ghost copy of the carried item;
        // an empty cursor clears it. The amount is a fixed 1.
        if (slotId == sourceSlot) {
            // The client does nothing here and waits for the sync. Returning before super means
            // the carried stack is never moved or consumed.
            if (!p.level().isClientSide) {
                ItemStack c = getCarried();
                inv.setItem(DistillationEncoderEntity.SOURCE, c.isEmpty() ? ItemStack.EMPTY : c.copyWithCount(1));
                scan(true);
                // Pushes the new grid to the client right away.
                broadcastChanges();
            }
            return;
        }
        super.clicked(slotId, button, type, p);
    }

    @Override
    public boolean clickMenuButton(Player p, int button) {
        // Button 10+i: select result slot i (if a valid click).
        if (button >= 10 && button < 16) {
            // Selecting an empty or undiscovered slot clears the selection.
            select(button - 10);
            return true;
        }
        // Button 0: encode the selected aspect for the chosen source item, written to the output slot.
        if (button != BUTTON_ENCODE) return false;
        Aspect aspect = selected();
        int amount = selectedAmount();
        if (aspect == null || amount <= 0 || source().isEmpty()) return false;
        // One source item encodes to the selected amount of essentia. For example, a selection of
        // 8 gives 1 item -> 8 essentia.
        ItemStack encoded = PatternDetailsHelper.encodeProcessingPattern(
                List.of(new GenericStack(AEItemKey.of(source()), 1)),
                List.of(new GenericStack(EssentiaKey.of(aspect), amount)));
        // Rewriting an existing output consumes no blank pattern.
        if (!inv.getItem(encodedSlot).isEmpty()) {
            inv.setItem(encodedSlot, encoded);   // replace the existing output
        } else if (!inv.getItem(blankSlot).isEmpty()) {
            inv.removeItem(blankSlot, 1);
            inv.setItem(encodedSlot, encoded);
        } else {
            return false;   // no output to write, and nothing to consume to make one
        }
        // Without this, the next broadcastChanges would see a changed output and reload it,
        // re-scanning the source.
        lastPattern = encoded.copy();   // we just wrote it, so skip the auto-reload next tick
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player p, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem() || !slot.mayPickup(p)) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        if (index >= playerStart) {
            // Player -> menu: a blank pattern to its slot; an encoded pattern to the output only if the output
            // is empty; anything else becomes the source ghost item.
            if (slots.get(blankSlot).mayPlace(stack)) {
                if (!moveItemStackTo(stack, blankSlot, blankSlot + 1, false)) return ItemStack.EMPTY;
            } else if (slots.get(encodedSlot).mayPlace(stack) && !slots.get(encodedSlot).hasItem()) {
                if (!moveItemStackTo(stack, encodedSlot, encodedSlot + 1, false)) return ItemStack.EMPTY;
            } else {
                inv.setItem(DistillationEncoderEntity.SOURCE, stack.copyWithCount(1));
                scan(true);
                // Returning empty also ends shift-click repetition, and the player's stack is left
                // untouched.
                return ItemStack.EMPTY;   // only a ghost copy is set; the stack stays where it was
            }
        } else {
            // With reverse=true, items fill from the last slots, so the hotbar fills first.
            if (!moveItemStackTo(stack, playerStart, slots.size(), true)) return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player p) {
        // 64 is 8 blocks squared. A null or removed encoder closes the menu.
        return encoder != null && !encoder.isRemoved()
                && p.distanceToSqr(encoder.getBlockPos().getCenter()) <= 64;
    }
}
