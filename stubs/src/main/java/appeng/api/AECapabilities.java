// Stand-in for AE2's AECapabilities: only the members this mod calls.
package appeng.api;

import appeng.api.implementations.blockentities.ICrankable;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.storage.MEStorage;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jetbrains.annotations.Nullable;

/** AE2's block capabilities; block entities provide them through RegisterCapabilitiesEvent. */
public final class AECapabilities {
    private AECapabilities() {}

    public static final BlockCapability<MEStorage, @Nullable Direction> ME_STORAGE =
            BlockCapability.createSided(ResourceLocation.fromNamespaceAndPath("ae2", "me_storage"), MEStorage.class);

    public static final BlockCapability<ICrankable, @Nullable Direction> CRANKABLE =
            BlockCapability.createSided(ResourceLocation.fromNamespaceAndPath("ae2", "crankable"), ICrankable.class);

    public static final BlockCapability<IInWorldGridNodeHost, @Nullable Direction> IN_WORLD_GRID_NODE_HOST =
            BlockCapability.createSided(ResourceLocation.fromNamespaceAndPath("ae2", "inworld_gridnode_host"),
                    IInWorldGridNodeHost.class);
}
