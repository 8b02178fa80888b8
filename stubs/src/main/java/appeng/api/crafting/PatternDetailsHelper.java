// Stand-in for AE2's PatternDetailsHelper: only the members this mod calls.
package appeng.api.crafting;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.AEKeyTypes;
import appeng.api.stacks.GenericStack;
import appeng.core.definitions.AEItems;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Pattern decoding through the registered decoders. AE2's processing pattern is built in: the
 * processing pattern item carrying its inputs and outputs in a data component.
 */
public final class PatternDetailsHelper {
    private PatternDetailsHelper() {}

    private record Encoded(List<GenericStack> inputs, List<GenericStack> outputs) {}

    private static final Codec<GenericStack> STACK = Codec.of(s -> {
        CompoundTag t = new CompoundTag();
        t.putString("#t", s.what().getType().getId().toString());
        t.putLong("#c", s.amount());
        encodeKey(s.what(), t);
        return t;
    }, tag -> {
        if (!(tag instanceof CompoundTag t)) return DataResult.error(() -> "Not a stack: " + tag);
        AEKeyType type = AEKeyTypes.get(ResourceLocation.parse(t.getString("#t")));
        if (type == null) return DataResult.error(() -> "Unknown key type " + t.getString("#t"));
        return type.codec().decode(t).map(k -> new GenericStack(k, t.getLong("#c")));
    });

    @SuppressWarnings("unchecked")
    private static <K extends AEKey> void encodeKey(K key, CompoundTag into) {
        ((MapCodec<K>) key.getType().codec()).encode(key, into);
    }

    private static final Codec<List<GenericStack>> STACKS = Codec.of(list -> {
        ListTag l = new ListTag();
        for (GenericStack s : list) l.add(STACK.write(s));
        return l;
    }, tag -> {
        if (!(tag instanceof ListTag l)) return DataResult.error(() -> "Not a list: " + tag);
        List<GenericStack> out = new ArrayList<>();
        for (var t : l) {
            var s = STACK.read(t);
            if (s.isError()) return DataResult.error(s::message);
            out.add(s.result().orElseThrow());
        }
        return DataResult.success(List.copyOf(out));
    });

    private static final Codec<Encoded> ENCODED = Codec.of(e -> {
        CompoundTag t = new CompoundTag();
        t.put("in", STACKS.write(e.inputs()));
        t.put("out", STACKS.write(e.outputs()));
        return t;
    }, tag -> tag instanceof CompoundTag t
            ? STACKS.read(t.get("in") == null ? new ListTag() : t.get("in"))
                    .flatMap(in -> STACKS.read(t.get("out") == null ? new ListTag() : t.get("out")).map(out -> new Encoded(in, out)))
            : DataResult.error(() -> "Not a pattern: " + tag));

    private static final DataComponentType<Encoded> ENCODED_PROCESSING_PATTERN = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.fromNamespaceAndPath("ae2", "encoded_processing_pattern"),
            DataComponentType.<Encoded>builder().persistent(ENCODED).build());

    private static final IPatternDetailsDecoder PROCESSING = new IPatternDetailsDecoder() {
        @Override
        public boolean isEncodedPattern(ItemStack stack) {
            return stack.is(AEItems.PROCESSING_PATTERN.asItem()) && stack.get(ENCODED_PROCESSING_PATTERN) != null;
        }

        @Override
        public IPatternDetails decodePattern(AEItemKey what, Level level) {
            Encoded e = what.get(ENCODED_PROCESSING_PATTERN);
            return e == null || what.getItem() != AEItems.PROCESSING_PATTERN.asItem() ? null : new Processing(what, e);
        }
    };

    /**
     * Only the processing decoder is registered here, so crafting and other AE2 pattern items are
     * not recognised and decodePattern gives null for them, whereas AE2 itself decodes those too.
     */
    private static final List<IPatternDetailsDecoder> DECODERS = new CopyOnWriteArrayList<>(List.of(PROCESSING));

    /** A processing pattern: each input stack is one input, taken whole per craft. */
    private record Processing(AEItemKey definition, Encoded encoded) implements IPatternDetails {
        @Override public AEItemKey getDefinition() { return definition; }
        @Override public List<GenericStack> getOutputs() { return encoded.outputs(); }

        @Override
        public IInput[] getInputs() {
            // Each stored stack becomes its own input whose template is the whole stack with a
            // multiplier of 1; AE2 instead merges equal inputs and keeps a template of amount 1
            // with the amount as the multiplier, so the total per craft is the same.
            return encoded.inputs().stream().map(s -> (IInput) new IInput() {
                @Override public GenericStack[] getPossibleInputs() { return new GenericStack[] { s }; }
                @Override public long getMultiplier() { return 1; }
                @Override public boolean isValid(AEKey input, Level level) { return input.equals(s.what()); }
                @Override @Nullable public AEKey getRemainingKey(AEKey template) { return null; }
            }).toArray(IInput[]::new);
        }
    }

    public static void registerDecoder(IPatternDetailsDecoder decoder) {
        if (DECODERS.contains(decoder)) throw new IllegalArgumentException("Decoder already registered");
        DECODERS.add(decoder);
    }

    public static boolean isEncodedPattern(ItemStack stack) {
        for (IPatternDetailsDecoder d : DECODERS) if (d.isEncodedPattern(stack)) return true;
        return false;
    }

    @Nullable
    public static IPatternDetails decodePattern(ItemStack stack, Level level) {
        AEItemKey key = AEItemKey.of(stack);
        if (key == null) return null;
        for (IPatternDetailsDecoder d : DECODERS) if (d.isEncodedPattern(stack)) return d.decodePattern(key, level);
        return null;
    }

    /** A processing pattern stack for these inputs and outputs. */
    public static ItemStack encodeProcessingPattern(List<GenericStack> inputs, List<GenericStack> outputs) {
        if (inputs.isEmpty() || outputs.isEmpty()) throw new IllegalArgumentException("A pattern needs inputs and outputs");
        ItemStack stack = new ItemStack(AEItems.PROCESSING_PATTERN.asItem());
        stack.set(ENCODED_PROCESSING_PATTERN, new Encoded(List.copyOf(inputs), List.copyOf(outputs)));
        return stack;
    }
}
