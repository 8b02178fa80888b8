// Stand-in for AE2's IGridNodeListener: only the members this mod calls.
package appeng.api.networking;

/** Told by a managed node about changes that concern its owner. */
public interface IGridNodeListener<T> {
    void onSaveChanges(T nodeOwner, IGridNode node);

    default void onStateChanged(T nodeOwner, IGridNode node, State state) {}

    default void onGridChanged(T nodeOwner, IGridNode node) {}

    enum State {
        POWER
    }
}
