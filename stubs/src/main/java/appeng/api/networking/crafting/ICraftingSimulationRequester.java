// Stand-in for AE2's ICraftingSimulationRequester: only the members this mod calls.
package appeng.api.networking.crafting;

import appeng.api.networking.security.IActionSource;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface ICraftingSimulationRequester {
    @Nullable
    IActionSource getActionSource();
}
