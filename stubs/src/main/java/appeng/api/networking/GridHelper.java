// Stand-in for AE2's GridHelper: only the members this mod calls.
package appeng.api.networking;

public final class GridHelper {
    private GridHelper() {}

    public static <T> IManagedGridNode createManagedNode(T owner, IGridNodeListener<? super T> listener) {
        return new PlainGrid.Node<>(owner, listener);
    }
}
