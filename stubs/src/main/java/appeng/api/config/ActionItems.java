// Stand-in for AE2's ActionItems: only the members this mod calls.
package appeng.api.config;

public enum ActionItems {
    S_STASH
}
