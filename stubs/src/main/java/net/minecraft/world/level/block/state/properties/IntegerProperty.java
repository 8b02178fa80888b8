// Stand-in for Minecraft's IntegerProperty: an int block-state property over min..max.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;

public class IntegerProperty extends Property<Integer> {
    IntegerProperty(String name, ArrayList<Integer> values) { super(name, values); }

    public static IntegerProperty create(String name, int min, int max) {
        if (min < 0 || max <= min) throw new IllegalArgumentException("Bad range for " + name + ": " + min + ".." + max);
        var values = new ArrayList<Integer>();
        for (int i = min; i <= max; i++) values.add(i);
        return new IntegerProperty(name, values);
    }
}
