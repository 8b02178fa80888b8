// Stand-in for AE2's IGridNodeService: only the members this mod calls.
package appeng.api.networking;

/** Marker for the services a node offers to its grid (storage provider, ticking, crafting ...). */
public interface IGridNodeService {
}
