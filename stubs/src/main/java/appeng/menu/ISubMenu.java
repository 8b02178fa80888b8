// Stand-in for AE2's ISubMenu: only the members this mod calls.
package appeng.menu;

/** A menu opened from another one, which it can return to. */
public interface ISubMenu {
}
