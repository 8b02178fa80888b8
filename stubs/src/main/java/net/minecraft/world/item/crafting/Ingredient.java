// Stand-in for Minecraft's Ingredient: a recipe slot that accepts any of some items.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.function.Predicate;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(new ItemStack[0]);

    private final ItemStack[] items;

    private Ingredient(ItemStack[] items) { this.items = items; }

    public static Ingredient of(ItemStack... stacks) {
        return new Ingredient(Arrays.stream(stacks).filter(s -> !s.isEmpty()).map(ItemStack::copy).toArray(ItemStack[]::new));
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemStack::new).filter(s -> !s.isEmpty()).toArray(ItemStack[]::new));
    }

    /** No tag data is loaded here, so a tag ingredient holds no items. */
    public static Ingredient of(TagKey<Item> tag) { return new Ingredient(new ItemStack[0]); }

    /** The accepted items, one stack each. */
    public ItemStack[] getItems() { return items; }

    public boolean isEmpty() { return items.length == 0; }

    /** An empty ingredient accepts only an empty stack; otherwise the item must be one of ours. */
    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (isEmpty()) return stack.isEmpty();
        for (ItemStack s : items) if (s.is(stack.getItem())) return true;
        return false;
    }
}
