// Stand-in for AE2's IInWorldGridNodeHost: only the members this mod calls.
package appeng.api.networking;

import appeng.api.util.AECableType;

import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

/** A block entity that exposes grid nodes to its neighbours ({@code dir == null}: the centre). */
public interface IInWorldGridNodeHost {
    @Nullable
    IGridNode getGridNode(@Nullable Direction dir);

    default AECableType getCableConnectionType(Direction dir) { return AECableType.GLASS; }
}
