// Stand-in for AE2's ICraftingSubmitResult: only the members this mod calls.
package appeng.api.networking.crafting;

import org.jetbrains.annotations.Nullable;

public interface ICraftingSubmitResult {
    boolean successful();

    /** Null when successful. */
    @Nullable
    CraftingSubmitErrorCode errorCode();
}
