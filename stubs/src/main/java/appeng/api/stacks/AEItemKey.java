// Stand-in for AE2's AEItemKey: only the members this mod calls.
package appeng.api.stacks;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** An item with its data components; equality includes the components. */
public final class AEItemKey extends AEKey {
    /** Item keys are saved and sent as their stack (item and components). */
    public static final AEKeyType TYPE = new AEKeyType(ResourceLocation.fromNamespaceAndPath("ae2", "i"), AEItemKey.class,
            Component.translatable("key.ae2.items")) {
        @Override
        public MapCodec<AEItemKey> codec() {
            // This stub saves the whole item stack, count included, under one "item" field, while
            // AE2 writes the item id and its components as separate fields.
            return ItemStack.CODEC.comapFlatMap(s -> s.isEmpty() ? DataResult.error(() -> "Empty item")
                    : DataResult.success(of(s)), AEItemKey::toStack).fieldOf("item");
        }

        @Override
        public AEKey readFromPacket(RegistryFriendlyByteBuf input) { return of(STACKS.decode(input)); }
    };
    private static final StreamCodec<ByteBuf, ItemStack> STACKS = ByteBufCodecs.fromCodec(ItemStack.CODEC);

    private final ItemStack stack; // count 1, private copy

    private AEItemKey(ItemStack stack) { this.stack = stack; }

    @Nullable
    public static AEItemKey of(ItemStack stack) {
        return stack.isEmpty() ? null : new AEItemKey(stack.copyWithCount(1));
    }

    public static AEItemKey of(ItemLike item) { return of(new ItemStack(item)); }

    public Item getItem() { return stack.getItem(); }

    @Nullable
    public <T> T get(DataComponentType<T> type) { return stack.get(type); }

    public ItemStack toStack() { return stack.copy(); }

    public ItemStack toStack(int count) { return stack.copyWithCount(count); }

    @Override public AEKeyType getType() { return TYPE; }
    @Override public AEItemKey dropSecondary() { return of(stack.getItem()); }
    @Override public CompoundTag toTag(HolderLookup.Provider registries) { return (CompoundTag) stack.save(registries); }
    @Override public Object getPrimaryKey() { return stack.getItem(); }
    @Override public ResourceLocation getId() { return BuiltInRegistries.ITEM.getKey(stack.getItem()); }
    @Override public void writeToPacket(RegistryFriendlyByteBuf data) { STACKS.encode(data, stack); }
    @Override protected Component computeDisplayName() { return stack.getHoverName(); }

    @Override
    public void addDrops(long amount, List<ItemStack> drops, Level level, BlockPos pos) {
        int max = stack.getMaxStackSize();
        for (long left = amount; left > 0; left -= max) drops.add(toStack((int) Math.min(max, left)));
    }

    @Override public boolean hasComponents() { return !ItemStack.isSameItemSameComponents(stack, new ItemStack(stack.getItem())); }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEItemKey k && ItemStack.isSameItemSameComponents(k.stack, stack);
    }

    @Override public int hashCode() { return stack.getItem().hashCode(); }

    @Override public String toString() { return getId().toString(); }
}
