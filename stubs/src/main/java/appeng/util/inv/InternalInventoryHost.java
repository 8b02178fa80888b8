// Stand-in for AE2's InternalInventoryHost: only the members this mod calls.
package appeng.util.inv;

/** Owner of an AppEngInternalInventory, told when it changes. */
public interface InternalInventoryHost {
    void saveChangedInventory(AppEngInternalInventory inv);

    default void onChangeInventory(AppEngInternalInventory inv, int slot) { }

    boolean isClientSide();
}
