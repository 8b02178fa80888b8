// Stand-in for AE2's ICraftingProvider: only the members this mod calls.
package appeng.api.networking.crafting;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGridNodeService;
import appeng.api.networking.IManagedGridNode;
import appeng.api.stacks.KeyCounter;

import java.util.List;

/** A node service that offers patterns to the grid and accepts pushed crafts. */
public interface ICraftingProvider extends IGridNodeService {
    List<IPatternDetails> getAvailablePatterns();

    /** @param inputHolder one counter per pattern input, holding the ingredients for one craft */
    boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputHolder);

    boolean isBusy();

    /** Nothing is cached here, so this only says the patterns may have changed. */
    static void requestUpdate(IManagedGridNode node) {}
}
