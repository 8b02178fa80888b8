// Stand-in for AE2's CalculationStrategy: only the members this mod calls.
package appeng.api.networking.crafting;

public enum CalculationStrategy {
    /** Return a plan even when ingredients are missing, flagged as a simulation. */
    REPORT_MISSING_ITEMS
}
