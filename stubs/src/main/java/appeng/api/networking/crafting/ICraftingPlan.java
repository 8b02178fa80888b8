// Stand-in for AE2's ICraftingPlan: only the members this mod calls.
package appeng.api.networking.crafting;

import appeng.api.stacks.KeyCounter;

/** The result of a crafting calculation. */
public interface ICraftingPlan {
    /** True when ingredients are missing: the plan cannot be submitted. */
    boolean simulation();

    KeyCounter usedItems();

    KeyCounter missingItems();
}
