// Stand-in for Minecraft's DirectionProperty: a facing block-state property.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import net.minecraft.core.Direction;

public class DirectionProperty extends Property<Direction> {
    public DirectionProperty(String name, Direction... values) { super(name, List.of(values)); }
}
