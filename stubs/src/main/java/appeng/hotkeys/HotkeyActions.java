// Stand-in for AE2's HotkeyActions: only the members this mod calls.
package appeng.hotkeys;

import appeng.menu.locator.ItemMenuHostLocator;
import appeng.menu.locator.MenuLocators;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;

/** The actions of each hotkey id, run in registration order until one handles the key. */
public final class HotkeyActions {
    @FunctionalInterface
    public interface HotkeyAction {
        boolean run(Player player);
    }

    @FunctionalInterface
    public interface Opener {
        boolean open(Player player, ItemMenuHostLocator locator);
    }

    private static final Map<String, List<HotkeyAction>> ACTIONS = new HashMap<>();

    private HotkeyActions() { }

    public static void register(HotkeyAction action, String id) { ACTIONS.computeIfAbsent(id, k -> new ArrayList<>()).add(action); }

    /** Opens the first stack of {@code item} in the player's inventory through {@code opener}. */
    public static void register(ItemLike item, Opener opener, String id) {
        register(player -> {
            var inv = player.getInventory();
            for (int i = 0; i < inv.getContainerSize(); i++)
                if (inv.getItem(i).is(item.asItem())) return opener.open(player, MenuLocators.forInventorySlot(i));
            return false;
        }, id);
    }

    /** The registered actions by hotkey id, for the host launcher's listing. */
    public static Map<String, List<HotkeyAction>> registered() { return ACTIONS; }

    /** Runs the actions of hotkey {@code id}; true when one of them handled it. */
    public static boolean run(String id, Player player) {
        for (var action : ACTIONS.getOrDefault(id, List.of())) if (action.run(player)) return true;
        return false;
    }
}
