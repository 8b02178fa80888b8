package dev.dalmetec.thaumicenergistics.me;

import dev.dalmetec.tc4modern.EssentiaItems;
import dev.dalmetec.tc4modern.api.AspectContainers;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

/**
 * Shared helpers over Thaumcraft's {@link Aspect} registry and {@link AspectContainers}.
 */
public final class EssentiaTiles {

    private EssentiaTiles() {}

    // ---- container IO ----

    /** Take up to {@code amount} of {@code aspect} from {@code c}'s buffer. @return amount moved */
    public static long extract(AspectContainers.Container c, int amount, Aspect aspect, boolean simulate) {
        // A zero or negative request, or a container that refuses extraction, moves nothing.
        if (amount <= 0 || !c.canExtract()) return 0;
        int have = c.getAspects().getAmount(aspect);
        if (have == 0) return 0;
        int take = Math.min(amount, have);
        // Simulation leaves the container unchanged. Asking for 10 with 4 stored reports 4.
        if (simulate) return take;
        // If the take fails, the result is 0, so nothing is counted as moved.
        return c.take(aspect, take) ? take : 0;
    }

    /**
     * Inject up to {@code amount} of {@code aspect} into {@code c}'s buffer.
     *
     * @return amount accepted
     */
    public static long inject(AspectContainers.Container c, int amount, Aspect aspect, boolean simulate) {
        if (!c.canInject() || !c.accepts(aspect)) return 0;
        // Caps the request at free room. With capacity 10 and 7 stored, a request of 5 becomes 3.
        // A simulation stops here and ignores any remainder add might leave.
        amount = Math.min(amount, c.capacity() - c.stored());
        if (amount <= 0) return 0;
        if (simulate) return amount;
        // add returns the part that did not fit
        return amount - c.add(aspect, amount);
    }

    /** The aspect with the most essentia in {@code c}, or {@code null} when empty. */
    @Nullable
    public static Aspect aspectIn(AspectContainers.Container c) {
        AspectList l = c.getAspects();
        return l.size() == 0 ? null : l.getAspectsSortedAmount()[0];
    }

    // ---- aspect ids ----

    /** An index per aspect, or -1 for {@code null}. */
    public static int id(@Nullable Aspect aspect) {
        // An id is a position in all(). An aspect missing from that list also gives -1.
        return aspect == null ? -1 : all().indexOf(aspect);
    }

    @Nullable
    public static Aspect byId(int id) {
        var all = all();
        return id < 0 || id >= all.size() ? null : all.get(id);
    }

    /** Cached list of Thaumcraft's aspects, rebuilt when the registry size changes. */
    private static List<Aspect> ids;

    static List<Aspect> all() {
        // The list is rebuilt only when the registry size differs. Ids stay stable only while the
        // registry's size and iteration order do.
        if (ids == null || ids.size() != Aspect.aspects.size()) ids = new ArrayList<>(Aspect.aspects.values());
        return ids;
    }

    /** The aspect an essentia-bearing item represents, or {@code null} for anything else. */
    @Nullable
    public static Aspect filterAspect(ItemStack stack) {
        if (stack.isEmpty()) return null;
        var a = EssentiaItems.getAspects(stack);
        // An item that carries several aspects yields only its first one.
        return a != null && a.size() > 0 ? a.getAspects()[0] : null;
    }

}
