// Stand-in for AE2's AEKeyType: only the members this mod calls.
package appeng.api.stacks;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** A kind of key (items, fluids, an addon's own), registered in {@link AEKeyTypes}. */
public abstract class AEKeyType {
    private final ResourceLocation id;
    private final Class<? extends AEKey> keyClass;

    /** The description names the type in the UI, which the stand-in does not draw. */
    public AEKeyType(ResourceLocation id, Class<? extends AEKey> keyClass, Component description) {
        this.id = id;
        this.keyClass = keyClass;
    }

    public final ResourceLocation getId() { return id; }
    public final Class<? extends AEKey> getKeyClass() { return keyClass; }

    public abstract MapCodec<? extends AEKey> codec();

    @Nullable
    public abstract AEKey readFromPacket(RegistryFriendlyByteBuf input);

    /** Units of this type stored per byte of a cell. */
    public int getAmountPerByte() { return 8; }

    /** Units moved by one operation of a bus. */
    public int getAmountPerOperation() { return 1; }

    @Override
    public String toString() { return id.toString(); }
}
