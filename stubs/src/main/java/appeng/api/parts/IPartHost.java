// Stand-in for AE2's IPartHost: only the members this mod calls.
package appeng.api.parts;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/** A block entity holding parts: one per side plus the centre ({@code side == null}, the cable). */
public interface IPartHost {
    @Nullable
    IPart getPart(@Nullable Direction side);

    /** Places a new part made by {@code partItem}; null when that side is taken. */
    @Nullable
    <T extends IPart> T addPart(IPartItem<T> partItem, @Nullable Direction side, @Nullable Player owner);

    boolean hasRedstone();

    void markForSave();

    void markForUpdate();
}
