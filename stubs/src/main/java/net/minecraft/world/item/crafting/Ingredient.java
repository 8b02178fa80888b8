// Stand-in for Minecraft's Ingredient: a recipe slot that accepts any of some items.
package net.minecraft.world.item.crafting;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(new ItemStack[0], false);

    private final ItemStack[] items;
    /** Made from a tag: never empty, even when the tag holds no items (as in the game). */
    private final boolean tag;

    private Ingredient(ItemStack[] items, boolean tag) { this.items = items; this.tag = tag; }

    public static Ingredient of(ItemStack... stacks) {
        return new Ingredient(Arrays.stream(stacks).filter(s -> !s.isEmpty()).map(ItemStack::copy).toArray(ItemStack[]::new), false);
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemStack::new).filter(s -> !s.isEmpty()).toArray(ItemStack[]::new), false);
    }

    /** The tag's items, read from every data/<namespace>/tags/item/<path>.json on the classpath. */
    public static Ingredient of(TagKey<Item> tag) {
        var items = new LinkedHashSet<Item>();
        addTag(tag.location(), items);
        return new Ingredient(items.stream().map(ItemStack::new).toArray(ItemStack[]::new), true);
    }

    private static final Pattern VALUE = Pattern.compile("\"([^\"]*)\"");

    /** Adds the items of one tag file's values: item ids, and #tag references read the same way. */
    private static void addTag(ResourceLocation tag, Set<Item> items) {
        String file = "data/" + tag.getNamespace() + "/tags/item/" + tag.getPath() + ".json";
        try {
            for (URL url : Collections.list(Ingredient.class.getClassLoader().getResources(file))) {
                String json;
                try (InputStream in = url.openStream()) { json = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
                int open = json.indexOf('[', json.indexOf("\"values\""));
                Matcher m = VALUE.matcher(json.substring(open, json.indexOf(']', open)));
                while (m.find()) {
                    String id = m.group(1);
                    if (id.startsWith("#")) { addTag(ResourceLocation.parse(id.substring(1)), items); continue; }
                    Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
                    if (item == Items.AIR) throw new IllegalStateException("Unknown item " + id + " in tag " + tag);
                    items.add(item);
                }
            }
        } catch (IOException e) { throw new IllegalStateException("Reading " + file, e); }
    }

    /** The accepted items, one stack each. */
    public ItemStack[] getItems() { return items; }

    public boolean isEmpty() { return items.length == 0 && !tag; }

    /** An empty ingredient accepts only an empty stack; otherwise the item must be one of ours. */
    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (isEmpty()) return stack.isEmpty();
        for (ItemStack s : items) if (s.is(stack.getItem())) return true;
        return false;
    }
}
