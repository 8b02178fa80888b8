// Stand-in for the Thaumcraft API's ArcanePattern: a width x height grid of slot tests (null = empty slot).
package thaumcraft.api.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;

public class ArcanePattern {
    private final int width, height;
    private final List<Predicate<ItemStack>> slots;
    private boolean shapeless;

    public ArcanePattern(String research, int width, int height, List<Predicate<ItemStack>> slots) {
        this.width = width;
        this.height = height;
        this.slots = slots;
    }

    public ArcanePattern setShapeless(boolean shapeless) {
        this.shapeless = shapeless;
        return this;
    }

    // Whether a 3x3 grid (row-major, 9 stacks) fits this pattern.
    public boolean matches(List<ItemStack> grid) {
        return shapeless ? matchesShapeless(grid) : matchesShaped(grid);
    }

    private boolean matchesShaped(List<ItemStack> grid) {
        for (int dx = 0; dx + width <= 3; dx++)
            for (int dy = 0; dy + height <= 3; dy++)
                if (matchesAt(grid, dx, dy)) return true;
        return false;
    }

    private boolean matchesAt(List<ItemStack> grid, int dx, int dy) {
        for (int x = 0; x < 3; x++)
            for (int y = 0; y < 3; y++) {
                ItemStack s = grid.get(y * 3 + x);
                int px = x - dx, py = y - dy;
                Predicate<ItemStack> p = px >= 0 && py >= 0 && px < width && py < height ? slots.get(py * width + px) : null;
                if (p == null ? !s.isEmpty() : s.isEmpty() || !p.test(s)) return false;
            }
        return true;
    }

    // Every non-empty stack must take one distinct test, and every test must be taken.
    private boolean matchesShapeless(List<ItemStack> grid) {
        var tests = new ArrayList<Predicate<ItemStack>>();
        for (var p : slots) if (p != null) tests.add(p);
        var items = new ArrayList<ItemStack>();
        for (var s : grid) if (!s.isEmpty()) items.add(s);
        return items.size() == tests.size() && assign(items, 0, tests, new boolean[tests.size()]);
    }

    private static boolean assign(List<ItemStack> items, int i, List<Predicate<ItemStack>> tests, boolean[] used) {
        if (i == items.size()) return true;
        for (int t = 0; t < tests.size(); t++) {
            if (used[t] || !tests.get(t).test(items.get(i))) continue;
            used[t] = true;
            if (assign(items, i + 1, tests, used)) return true;
            used[t] = false;
        }
        return false;
    }
}
