// Stand-in for AE2's CraftingSubmitErrorCode: only the members this mod calls.
package appeng.api.networking.crafting;

public enum CraftingSubmitErrorCode {
    INCOMPLETE_PLAN, MISSING_INGREDIENT
}
