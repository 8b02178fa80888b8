// Stand-in for Minecraft's ItemStack: an item, a count and data components; equal when item, count and components match.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    /** {id, count, components}; an empty stack is an empty compound. */
    public static final Codec<ItemStack> CODEC = Codec.of(s -> s.isEmpty() ? new CompoundTag() : s.save(RegistryAccess.BUILTIN),
            t -> t instanceof CompoundTag c ? DataResult.success(parseOptional(RegistryAccess.BUILTIN, c)) : DataResult.error(() -> "Not a compound: " + t));

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) { this.item = item == null ? null : item.asItem(); this.count = count; }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item other) { return getItem() == other; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { grow(-n); }
    public void limitSize(int max) { if (!isEmpty() && count > max) setCount(max); }
    public int getMaxStackSize() { return getItem().getMaxStackSize(); }
    /**
     * Only the stack size counts here; Minecraft also treats a damaged damageable stack as not
     * stackable.
     */
    public boolean isStackable() { return getMaxStackSize() > 1; }

    /** Takes up to n items off this stack into a new one. */
    public ItemStack split(int n) {
        int k = Math.min(n, getCount());
        ItemStack s = copyWithCount(k);
        shrink(k);
        return s;
    }

    public ItemStack copy() { return copyWithCount(getCount()); }

    public ItemStack copyWithCount(int n) {
        if (isEmpty() || n <= 0) return EMPTY;
        ItemStack s = new ItemStack(item, n);
        s.components.putAll(components);
        return s;
    }

    /**
     * Only components set on this stack are seen: unlike Minecraft, no item default components
     * stand behind them, so get gives null for any type not set here, and getMaxStackSize reads
     * the item's properties instead of a component.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) { T v = get(type); return v != null ? v : fallback; }

    public <T> T set(DataComponentType<? super T> type, T value) {
        if (this == EMPTY) return null;
        @SuppressWarnings("unchecked") T old = (T) (value == null ? components.remove(type) : components.put(type, value));
        return old;
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return this == EMPTY ? null : (T) components.remove(type); }

    /** A read-only view of this stack's components. */
    public DataComponentMap getComponents() {
        return new DataComponentMap() {
            public <T> T get(DataComponentType<? extends T> type) { return ItemStack.this.get(type); }
            public java.util.Set<DataComponentType<?>> keySet() { return java.util.Collections.unmodifiableSet(components.keySet()); }
        };
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void applyComponents(DataComponentMap map) { for (DataComponentType type : map.keySet()) set(type, map.get(type)); }

    public Component getHoverName() { return getItem().getName(this); }

    public InteractionResult useOn(UseOnContext ctx) { return getItem().useOn(ctx); }
    public InteractionResult onItemUseFirst(UseOnContext ctx) { return getItem().onItemUseFirst(this, ctx); }

    public boolean canEquip(EquipmentSlot slot, LivingEntity entity) { return getItem().canEquip(this, slot, entity); }
    public ItemStack getCraftingRemainingItem() { return getItem().getCraftingRemainingItem(this); }
    /** No stats or advancements are kept here, so crafting leaves no trace on the player. */
    public void onCraftedBy(Level level, Player player, int amount) {}

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.isEmpty() && b.isEmpty() || isSameItem(a, b) && a.components.equals(b.components);
    }
    public static boolean matches(ItemStack a, ItemStack b) { return a.getCount() == b.getCount() && isSameItemSameComponents(a, b); }

    /** {id, count, components: {component id: value}}; an empty stack cannot be saved. */
    public Tag save(HolderLookup.Provider registries) { return save(registries, new CompoundTag()); }

    public Tag save(HolderLookup.Provider registries, CompoundTag into) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        into.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        into.putInt("count", count);
        if (!components.isEmpty()) {
            CompoundTag c = new CompoundTag();
            components.forEach((type, value) -> {
                if (type.codec() == null) return; // not a saved component
                ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                if (id == null) throw new IllegalStateException("Unregistered data component " + type);
                c.put(id.toString(), encode(type, value));
            });
            if (!c.isEmpty()) into.put("components", c);
        }
        return into;
    }

    @SuppressWarnings("unchecked")
    private static <T> Tag encode(DataComponentType<T> type, Object value) { return type.codec().encodeStart(NbtOps.INSTANCE, (T) value).result().orElseThrow(); }

    /** As save, but an empty stack gives an empty compound. */
    public Tag saveOptional(HolderLookup.Provider registries) { return isEmpty() ? new CompoundTag() : save(registries); }

    /** The stack in tag, or empty when tag is empty or names no known item. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag c)) return Optional.empty();
        ResourceLocation id = ResourceLocation.tryParse(c.getString("id"));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return Optional.empty();
        ItemStack s = new ItemStack(BuiltInRegistries.ITEM.get(id), c.contains("count") ? c.getInt("count") : 1);
        CompoundTag comps = c.getCompound("components");
        for (String k : comps.getAllKeys()) {
            ResourceLocation cid = ResourceLocation.tryParse(k);
            DataComponentType<?> type = cid == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(cid);
            if (type == null || type.codec() == null) return Optional.empty();
            var value = type.codec().parse(NbtOps.INSTANCE, comps.get(k));
            if (value.isError()) return Optional.empty();
            s.components.put(type, value.result().orElseThrow());
        }
        return s.isEmpty() ? Optional.empty() : Optional.of(s);
    }

    /**
     * Unlike Minecraft's ItemStack, which keeps identity equality, equals and hashCode here
     * compare item, count and components.
     */
    @Override public boolean equals(Object o) { return o instanceof ItemStack s && matches(this, s); }
    @Override public int hashCode() { return isEmpty() ? 0 : Objects.hash(item, count, components); }
    @Override public String toString() { return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem()) + (components.isEmpty() ? "" : " " + components.values()); }
}
