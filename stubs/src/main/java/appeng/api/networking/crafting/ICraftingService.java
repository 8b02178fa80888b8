// Stand-in for AE2's ICraftingService: only the members this mod calls.
package appeng.api.networking.crafting;

import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyFilter;

import java.util.Set;
import java.util.concurrent.Future;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** The grid's autocrafting: the patterns its crafting providers offer, and jobs pushed to them. */
public interface ICraftingService {
    Set<AEKey> getCraftables(AEKeyFilter filter);

    boolean isCraftable(AEKey what);

    Future<ICraftingPlan> beginCraftingCalculation(Level level, ICraftingSimulationRequester requester, AEKey what,
            long amount, CalculationStrategy strategy);

    ICraftingSubmitResult submitJob(ICraftingPlan plan, @Nullable ICraftingRequester requester, @Nullable ICraftingCPU target,
            boolean prioritizePower, IActionSource src);
}
