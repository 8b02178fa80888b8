// Stand-in for TC4 Modern's wand parts: caps (vis cost modifier) and rods (capacity), and wand stacks made from them.
package dev.dalmetec.tc4modern;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class WandParts {
    private WandParts() {}

    public record Cap(String tag, float modifier) {}

    // capacity in centivis per primal.
    public record Rod(String tag, int capacity, boolean staff) {}

    public static final Map<String, Cap> CAPS = new LinkedHashMap<>();
    public static final Map<String, Rod> RODDEFS = new LinkedHashMap<>();

    static {
        for (Cap c : new Cap[] { new Cap("iron", 1.1f), new Cap("gold", 1.0f), new Cap("thaumium", 0.9f) }) CAPS.put(c.tag(), c);
        for (Rod r : new Rod[] { new Rod("wood", 2500, false), new Rod("greatwood", 5000, false),
                new Rod("greatwood_staff", 12500, true) }) RODDEFS.put(r.tag(), r);
    }

    // A tc4modern:wand with the given cap and rod, holding no vis.
    public static ItemStack make(Cap cap, Rod rod) {
        ItemStack s = new ItemStack(Content.WAND);
        CustomData.update(DataComponents.CUSTOM_DATA, s, t -> {
            t.putString("cap", cap.tag());
            t.putString("rod", rod.tag());
        });
        return s;
    }

    static Cap cap(ItemStack wand) {
        Cap c = CAPS.get(WandData.data(wand).getString("cap"));
        return c != null ? c : CAPS.get(((Content.WandItem) wand.getItem()).cap);
    }

    static Rod rod(ItemStack wand) {
        Rod r = RODDEFS.get(WandData.data(wand).getString("rod"));
        return r != null ? r : RODDEFS.get(((Content.WandItem) wand.getItem()).rod);
    }

    public static boolean isStaff(ItemStack stack) {
        return WandData.isWand(stack) && rod(stack).staff();
    }
}
