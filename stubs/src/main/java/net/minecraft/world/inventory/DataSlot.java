// Stand-in for Minecraft's DataSlot: one int that a menu syncs.
package net.minecraft.world.inventory;

public abstract class DataSlot {
    public abstract int get();

    public abstract void set(int value);

    /** A data slot that holds its own value. */
    public static DataSlot standalone() {
        return new DataSlot() {
            private int value;

            @Override public int get() { return value; }
            @Override public void set(int v) { value = v; }
        };
    }
}
