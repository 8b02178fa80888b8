// Stand-in for AE2's IStorageMounts: only the members this mod calls.
package appeng.api.storage;

public interface IStorageMounts {
    void mount(MEStorage inventory, int priority);
}
