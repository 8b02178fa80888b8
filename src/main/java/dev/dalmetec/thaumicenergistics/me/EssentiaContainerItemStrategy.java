/*
 * Lets AE2 move essentia between the network and essentia container items, recognized by registry
 * id strings. Filled phials and jars can be drained and empty phials and jars filled. Each
 * operation works on one item of the context's stack: it builds a result item, and only in
 * MODULATE shrinks the source by one and passes the result to the context's addOverflow. Phials
 * move exactly PHIAL units or nothing; jars move partial amounts up to JAR, hold a single aspect
 * and may be limited by a filter. The two context records cover the menu's carried stack and a
 * player inventory slot.
 */
package dev.dalmetec.thaumicenergistics.me;

import appeng.api.behaviors.ContainerItemStrategy;
import appeng.api.config.Actionable;
import appeng.api.stacks.GenericStack;

import dev.dalmetec.tc4modern.EssentiaItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

/**
 * AE2 container-item strategy for essentia containers, bound to {@link EssentiaKey}. Filled phials and jars can be
 * emptied into the network; empty phials and jars can be filled from it. One container item per operation, handed back
 * through the Context's overflow. Containers are recognized by registry id.
 */
public final class EssentiaContainerItemStrategy implements
        ContainerItemStrategy<EssentiaKey, EssentiaContainerItemStrategy.Context> {

    public static final EssentiaContainerItemStrategy INSTANCE = new EssentiaContainerItemStrategy();

    /**
     * Units per phial, moved all at once; JAR is the most a jar can hold.
     */
    public static final int PHIAL = 8;
    public static final int JAR = 64;

    private EssentiaContainerItemStrategy() {}

    static String id(ItemStack s) {
        // Full namespaced id string, compared against the fixed ids below.
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(s.getItem()).toString();
    }

    static boolean emptyPhial(ItemStack s) { return id(s).equals("tc4modern:phial"); }
    static boolean filledPhial(ItemStack s) { return id(s).equals("tc4modern:essentia_phial"); }
    static boolean jar(ItemStack s) {
        String id = id(s);
        return id.equals("tc4modern:warded_jar") || id.equals("tc4modern:void_jar");
    }
    /**
     * Empty stacks are rejected before any id lookup.
     */
    static boolean container(ItemStack s) { return !s.isEmpty() && (emptyPhial(s) || filledPhial(s) || jar(s)); }

    /** Whether the stack is an essentia phial or jar. */
    public static boolean isContainer(ItemStack s) { return container(s); }

    /** Container context for the given player inventory slot. */
    public static Context playerSlot(Player player, int slot) {
        // Unlike findPlayerSlotContext, this does not check that the slot holds a container.
        return new PlayerSlot(player, slot);
    }

    // ---- jar filter (custom data `AspectFilter`) ----

    static @Nullable Aspect filter(ItemStack jar) {
        var data = jar.get(DataComponents.CUSTOM_DATA);
        // Returns null when the jar has no custom data at all; otherwise the stored AspectFilter
        // string is resolved through Aspect.getAspect.
        return data == null ? null : Aspect.getAspect(data.copyTag().getString("AspectFilter"));
    }

    // ---- contained essentia ----

    @Override
    @Nullable
    public GenericStack getContainedStack(ItemStack stack) {
        // Empty phials never contain anything; jars pass through and are checked for content
        // below.
        if (!filledPhial(stack) && !jar(stack)) return null;
        AspectList aspects = EssentiaItems.getAspects(stack);
        if (aspects == null || aspects.size() == 0) return null;
        // Only the first aspect of the list is reported, with its amount.
        Aspect a = aspects.getAspects()[0];
        return new GenericStack(EssentiaKey.of(a), aspects.getAmount(a));
    }

    // ---- context discovery ----

    @Override
    @Nullable
    public Context findCarriedContext(Player player, AbstractContainerMenu menu) {
        ItemStack carried = menu.getCarried();
        return container(carried) ? new Carried(player, menu) : null;
    }

    @Override
    @Nullable
    public Context findPlayerSlotContext(Player player, int slot) {
        ItemStack stack = player.getInventory().getItem(slot);
        return container(stack) ? new PlayerSlot(player, slot) : null;
    }

    // ---- extraction (container → network) ----

    @Override
    public long extract(Context context, EssentiaKey what, long amount, Actionable mode) {
        ItemStack stack = context.getStack();
        GenericStack contained = getContainedStack(stack);
        // Nothing is drained unless the container holds exactly the requested key.
        if (contained == null || !contained.what().equals(what)) return 0;

        long removed;
        ItemStack result;
        if (filledPhial(stack)) {
            // Filled phial: one shot empties it to an empty phial, reporting PHIAL as "extracted".
            if (amount < PHIAL) return 0;
            removed = PHIAL;
            result = new ItemStack(BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse("tc4modern:phial")));
        } else {
            // Filled jar: partial — keep the remainder in the jar.
            removed = Math.min(amount, contained.amount());
            // The single-item copy is edited, so the source stack stays unchanged unless MODULATE
            // shrinks it.
            result = stack.copyWithCount(1);
            long remaining = contained.amount() - removed;
            CustomData.update(DataComponents.CUSTOM_DATA, result, tag -> {
                tag.remove("Aspects");
                if (remaining > 0) {
                    // AspectList stores int amounts, so the remainder is cast; a fully drained jar
                    // gets no aspect entry.
                    new AspectList().add(what.getAspect(), (int) remaining).writeToNBT(tag);
                }
            });
            var data = result.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
            // An emptied jar with no other data loses the custom data component entirely instead
            // of keeping an empty one.
            if (data.isEmpty()) result.remove(DataComponents.CUSTOM_DATA);
        }

        // The source shrinks and the result is handed over only on a real, non-zero extraction.
        if (removed > 0 && mode == Actionable.MODULATE) {
            stack.shrink(1);
            context.addOverflow(result);
        }
        return removed;
    }

    // ---- insertion (network → container) ----

    @Override
    public long insert(Context context, EssentiaKey what, long amount, Actionable mode) {
        ItemStack stack = context.getStack();
        long inserted;
        ItemStack result;
        if (emptyPhial(stack)) {
            // Empty phials fill only with a full PHIAL, never partially.
            if (amount < PHIAL) return 0;
            inserted = PHIAL;
            result = EssentiaItems.phialOf(what.getAspect(), PHIAL);
        } else if (jar(stack)) {
            Aspect filterAspect = filter(stack);
            // A filtered jar accepts only its filter aspect.
            if (filterAspect != null && filterAspect != what.getAspect()) return 0;
            GenericStack contained = getContainedStack(stack);
            // A jar holds one aspect type; if it holds a different one, it can't accept this.
            if (contained != null && !contained.what().equals(what)) return 0;
            long currentAmount = contained == null ? 0 : contained.amount();
            // Fills up to JAR, e.g. 50 held and 30 offered inserts 14.
            inserted = Math.min(amount, JAR - currentAmount);
            if (inserted <= 0) return 0;
            result = stack.copyWithCount(1);
            long newAmount = currentAmount + inserted;
            CustomData.update(DataComponents.CUSTOM_DATA, result, tag -> {
                tag.remove("Aspects");
                // The old aspect list is replaced by one entry with the new total.
                new AspectList().add(what.getAspect(), (int) newAmount).writeToNBT(tag);
            });
        } else {
            return 0;
        }

        // Each branch has already returned 0 when nothing fits, so only a positive insert reaches
        // this point.
        if (mode == Actionable.MODULATE) {
            stack.shrink(1);
            context.addOverflow(result);
        }
        return inserted;
    }

    // ---- sound feedback ----

    @Override
    public void playFillSound(Player player, EssentiaKey what) {
        // A null player means the sound is not withheld from anyone, so the acting player hears it
        // too.
        player.level().playSound(null, player.blockPosition(), SoundEvents.BOTTLE_FILL, SoundSource.PLAYERS, 0.25f, 1f);
    }

    @Override
    public void playEmptySound(Player player, EssentiaKey what) {
        player.level().playSound(null, player.blockPosition(), SoundEvents.BOTTLE_EMPTY, SoundSource.PLAYERS, 0.25f, 1f);
    }

    @Override
    @Nullable
    public GenericStack getExtractableContent(Context context) {
        return getContainedStack(context.getStack());
    }

    // ---- contexts ----

    public interface Context {
        ItemStack getStack();

        /** Gives the resulting container back to the player. */
        void addOverflow(ItemStack stack);
    }

    record Carried(Player player, AbstractContainerMenu menu) implements Context {
        @Override public ItemStack getStack() {
            // Read live on each call, so after shrink the change is already visible.
            return menu.getCarried();
        }

        @Override public void addOverflow(ItemStack stack) {
            // When shrink used up the carried stack the result goes onto the cursor; otherwise it
            // goes into the inventory.
            if (menu.getCarried().isEmpty()) {
                menu.setCarried(stack);
            } else {
                player.getInventory().placeItemBackInInventory(stack);
            }
        }
    }

    record PlayerSlot(Player player, int slot) implements Context {
        @Override public ItemStack getStack() {
            return player.getInventory().getItem(slot);
        }

        @Override public void addOverflow(ItemStack stack) {
            // A slot-based result always goes into the inventory, not back into the same slot.
            player.getInventory().placeItemBackInInventory(stack);
        }
    }
}
