// Stand-in for AE2's IWirelessAccessPoint: only the members this mod calls.
package appeng.api.implementations.blockentities;

import appeng.api.networking.IGrid;

import org.jetbrains.annotations.Nullable;

public interface IWirelessAccessPoint {
    @Nullable
    IGrid getGrid();
}
