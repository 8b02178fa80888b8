// Stand-in for AE2's SlotSemantics: only the members this mod calls.
package appeng.menu;

import java.util.HashMap;
import java.util.Map;

public final class SlotSemantics {
    private static final Map<String, SlotSemantic> REGISTRY = new HashMap<>();

    public static final SlotSemantic PLAYER_INVENTORY = register("PLAYER_INVENTORY", true);
    public static final SlotSemantic PLAYER_HOTBAR = register("PLAYER_HOTBAR", true);
    public static final SlotSemantic CRAFTING_GRID = register("CRAFTING_GRID", false);

    private SlotSemantics() { }

    public static SlotSemantic register(String id, boolean playerSide) {
        if (REGISTRY.containsKey(id)) throw new IllegalStateException("Slot semantic " + id + " is already registered");
        var semantic = new SlotSemantic(id, playerSide);
        REGISTRY.put(id, semantic);
        return semantic;
    }
}
