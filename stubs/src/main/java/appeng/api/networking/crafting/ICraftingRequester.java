// Stand-in for AE2's ICraftingRequester: only the members this mod calls.
package appeng.api.networking.crafting;

/** Whoever waits for a crafting job's result (the callers pass none). */
public interface ICraftingRequester {
}
