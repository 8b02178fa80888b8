// Stand-in for AE2's ILinkStatus: only the members this mod calls.
package appeng.api.storage;

/** Whether a terminal is connected to its grid. */
public interface ILinkStatus {
    boolean connected();

    static ILinkStatus ofConnected() { return () -> true; }

    static ILinkStatus ofDisconnected() { return () -> false; }
}
