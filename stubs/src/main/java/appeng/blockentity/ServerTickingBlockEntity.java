// Stand-in for AE2's ServerTickingBlockEntity: only the members this mod calls.
package appeng.blockentity;

/** A block entity ticked on the server by its block's ticker. */
public interface ServerTickingBlockEntity {
    void serverTick();
}
