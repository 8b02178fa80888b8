// Stand-in for Minecraft's CreativeModeTab: the items its generator lists.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final DisplayItemsGenerator generator;
    private List<ItemStack> displayItems;

    CreativeModeTab(DisplayItemsGenerator generator) { this.generator = generator; }

    public static Builder builder() { return new Builder(); }

    /** The listed items, gathered from the generator on first use. */
    public Collection<ItemStack> getDisplayItems() {
        // The list is built lazily on first call, unlike Minecraft, where it stays empty until
        // buildContents runs with real display parameters.
        if (displayItems == null) {
            List<ItemStack> l = new ArrayList<>();
            generator.accept(new ItemDisplayParameters(), l::add);
            displayItems = Collections.unmodifiableList(l);
        }
        return displayItems;
    }

    public record ItemDisplayParameters() {}

    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) { accept(new ItemStack(item)); }
    }

    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public static class Builder {
        private DisplayItemsGenerator generator = (p, o) -> {};

        /**
         * Title and icon are ignored here; Minecraft's builder keeps both for the tab.
         */
        public Builder title(Component title) { return this; }
        public Builder icon(Supplier<ItemStack> icon) { return this; }
        public Builder displayItems(DisplayItemsGenerator generator) { this.generator = generator; return this; }
        public CreativeModeTab build() { return new CreativeModeTab(generator); }
    }
}
