// Stand-in for AE2's AEKeyFilter: only the members this mod calls.
package appeng.api.stacks;

@FunctionalInterface
public interface AEKeyFilter {
    boolean matches(AEKey what);
}
