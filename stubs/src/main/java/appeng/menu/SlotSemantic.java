// Stand-in for AE2's SlotSemantic: only the members this mod calls.
package appeng.menu;

/** What a group of menu slots is for; screen styles position slots by this id. */
public record SlotSemantic(String id, boolean playerSide) {
}
