// Stand-in for AE2's GridLinkables: only the members this mod calls.
package appeng.api.features;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

/** The link handler of each linkable item. */
public final class GridLinkables {
    private static final Map<Item, IGridLinkableHandler> HANDLERS = new IdentityHashMap<>();

    private GridLinkables() {}

    public static synchronized void register(ItemLike item, IGridLinkableHandler handler) {
        if (HANDLERS.putIfAbsent(item.asItem(), handler) != null) throw new IllegalStateException("Already registered: " + item);
    }

    @Nullable
    public static IGridLinkableHandler get(ItemLike item) { return HANDLERS.get(item.asItem()); }
}
