// Stand-in for AE2's IPartModel: only the members this mod calls.
package appeng.api.parts;

/** The static models a part shows (nothing is rendered in the stand-in). */
public interface IPartModel {
}
