// Stand-in for AE2's AEFluidKey: only the members this mod calls.
package appeng.api.stacks;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/** A fluid, identified by the fluid alone; amounts are in mB. Saved by its id in the fluid registry. */
public final class AEFluidKey extends AEKey {
    public static final AEKeyType TYPE = new AEKeyType(ResourceLocation.fromNamespaceAndPath("ae2", "f"), AEFluidKey.class,
            Component.translatable("key.ae2.fluids")) {
        @Override
        public MapCodec<AEFluidKey> codec() {
            // Only the fluid id is saved, whereas AE2 also saves the fluid's components.
            return Codec.STRING.comapFlatMap(AEFluidKey::byId, k -> k.getId().toString()).fieldOf("id");
        }

        @Override
        public AEKey readFromPacket(RegistryFriendlyByteBuf input) { return byId(input.readUtf()).result().orElse(null); }

        @Override public int getAmountPerByte() { return 8 * 1000; }
        @Override public int getAmountPerOperation() { return 125; }
    };

    private final Fluid fluid;

    private AEFluidKey(Fluid fluid) { this.fluid = fluid; }

    public static AEFluidKey of(Fluid fluid) { return new AEFluidKey(fluid); }

    /**
     * Only the fluid is kept: the stack's amount and data components are dropped, so stacks of one
     * fluid with different components give equal keys, unlike AE2's fluid key, which keeps the
     * components. Likewise hasComponents is always false here and dropSecondary returns this same
     * key.
     */
    public static AEFluidKey of(FluidStack stack) { return new AEFluidKey(stack.getFluid()); }

    @SuppressWarnings("unchecked")
    @Nullable
    private static Registry<Fluid> fluids() {
        return (Registry<Fluid>) BuiltInRegistries.REGISTRY.get(ResourceLocation.withDefaultNamespace("fluid"));
    }

    private static DataResult<AEFluidKey> byId(String id) {
        Registry<Fluid> r = fluids();
        Fluid f = r == null ? null : r.get(ResourceLocation.parse(id));
        return f == null ? DataResult.error(() -> "Unknown fluid " + id) : DataResult.success(of(f));
    }

    @Override public AEKeyType getType() { return TYPE; }
    @Override public AEFluidKey dropSecondary() { return this; }

    @Override
    public CompoundTag toTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", getId().toString());
        return tag;
    }

    @Override public Object getPrimaryKey() { return fluid; }

    @Override
    public ResourceLocation getId() {
        Registry<Fluid> r = fluids();
        ResourceLocation id = r == null ? null : r.getKey(fluid);
        if (id == null) throw new IllegalStateException("Fluid not in the fluid registry: " + fluid);
        return id;
    }

    @Override public void writeToPacket(RegistryFriendlyByteBuf data) { data.writeUtf(getId().toString()); }
    @Override protected Component computeDisplayName() { return Component.translatable("fluid." + getId().getNamespace() + "." + getId().getPath()); }
    @Override public void addDrops(long amount, List<ItemStack> drops, Level level, BlockPos pos) {}
    @Override public boolean hasComponents() { return false; }
    @Override public boolean equals(Object o) { return o instanceof AEFluidKey k && k.fluid == fluid; }
    @Override public int hashCode() { return fluid.hashCode(); }
    @Override public String toString() { return "AEFluidKey[" + fluid + "]"; }
}
