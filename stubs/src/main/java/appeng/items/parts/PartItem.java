// Stand-in for AE2's PartItem: only the members this mod calls.
package appeng.items.parts;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartItem;
import java.util.function.Function;
import net.minecraft.world.item.Item;

/** The item of a part: makes a new part each time one is placed. */
public class PartItem<T extends IPart> extends Item implements IPartItem<T> {
    private final Function<IPartItem<T>, T> factory;

    public PartItem(Item.Properties properties, Class<T> partClass, Function<IPartItem<T>, T> factory) {
        super(properties);
        this.factory = factory;
    }

    @Override
    public T createPart() { return factory.apply(this); }
}
