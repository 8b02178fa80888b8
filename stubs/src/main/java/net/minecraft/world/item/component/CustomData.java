// Stand-in for Minecraft's CustomData: an item's free-form CompoundTag, held as a private copy.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.function.Consumer;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    /**
     * Only a compound tag decodes here, whereas the game's CODEC also accepts the tag written as
     * an SNBT string.
     */
    public static final Codec<CustomData> CODEC = Codec.of(d -> d.tag.copy(),
            t -> t instanceof CompoundTag c ? DataResult.success(of(c)) : DataResult.error(() -> "Not a compound: " + t));
    public static final StreamCodec<io.netty.buffer.ByteBuf, CustomData> STREAM_CODEC = ByteBufCodecs.fromCodec(CODEC);

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) { this.tag = tag; }

    public static CustomData of(CompoundTag tag) { return new CustomData(tag.copy()); }

    /** Edits a copy of the stack's tag; an edit that leaves it empty removes the component. */
    public static void update(DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> edit) {
        CustomData d = stack.getOrDefault(type, EMPTY).update(edit);
        if (d.tag.isEmpty()) stack.remove(type); else stack.set(type, d);
    }

    public CustomData update(Consumer<CompoundTag> edit) {
        CompoundTag c = tag.copy();
        edit.accept(c);
        return new CustomData(c);
    }

    public CompoundTag copyTag() { return tag.copy(); }
    public boolean isEmpty() { return tag.isEmpty(); }

    @Override public boolean equals(Object o) { return o instanceof CustomData d && d.tag.equals(tag); }
    @Override public int hashCode() { return tag.hashCode(); }
    @Override public String toString() { return tag.toString(); }
}
