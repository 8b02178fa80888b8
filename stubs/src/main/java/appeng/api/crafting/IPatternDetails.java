// Stand-in for AE2's IPatternDetails: only the members this mod calls.
package appeng.api.crafting;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import java.util.List;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** A decoded pattern: its encoded item, inputs and outputs. */
public interface IPatternDetails {
    AEItemKey getDefinition();

    IInput[] getInputs();

    List<GenericStack> getOutputs();

    default boolean supportsPushInputsToExternalInventory() { return true; }

    /** One input slot: any of the possible inputs, times the multiplier, per craft. */
    interface IInput {
        GenericStack[] getPossibleInputs();

        long getMultiplier();

        boolean isValid(AEKey input, Level level);

        @Nullable
        AEKey getRemainingKey(AEKey template);
    }
}
