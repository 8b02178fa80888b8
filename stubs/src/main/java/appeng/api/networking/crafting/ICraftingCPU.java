// Stand-in for AE2's ICraftingCPU: only the members this mod calls.
package appeng.api.networking.crafting;

/** A crafting CPU a job may be aimed at (the callers pass none: the service chooses). */
public interface ICraftingCPU {
}
