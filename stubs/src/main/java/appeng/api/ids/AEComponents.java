// Stand-in for AE2's AEComponents: only the members this mod calls.
package appeng.api.ids;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.ItemContainerContents;

/** AE2's item data components, registered under "ae2:<name>". */
public final class AEComponents {
    private AEComponents() {}

    private static final Codec<GlobalPos> GLOBAL_POS = Codec.of(g -> {
        CompoundTag t = new CompoundTag();
        t.put("dimension", ResourceKey.codec(Registries.DIMENSION).write(g.dimension()));
        t.put("pos", BlockPos.CODEC.write(g.pos()));
        return t;
    }, tag -> tag instanceof CompoundTag t && t.contains("dimension") && t.contains("pos")
            ? ResourceKey.codec(Registries.DIMENSION).read(t.get("dimension"))
                    .flatMap(dim -> BlockPos.CODEC.read(t.get("pos")).map(pos -> GlobalPos.of(dim, pos)))
            : DataResult.error(() -> "Not a global position: " + tag));

    /** The name of the machine a memory card's settings came from (absent: a blank card). Not saved. */
    public static final DataComponentType<Component> EXPORTED_SETTINGS_SOURCE =
            register("exported_settings_source", DataComponentType.<Component>builder().build());

    /** The crafting grid stored on a wireless crafting terminal. */
    public static final DataComponentType<ItemContainerContents> CRAFTING_INV = register("crafting_inv",
            DataComponentType.<ItemContainerContents>builder().persistent(ItemContainerContents.CODEC)
                    .networkSynchronized(ItemContainerContents.STREAM_CODEC).build());

    /** The access point a wireless item is linked to. */
    public static final DataComponentType<GlobalPos> WIRELESS_LINK_TARGET = register("wireless_link_target",
            DataComponentType.<GlobalPos>builder().persistent(GLOBAL_POS)
                    .networkSynchronized(ByteBufCodecs.fromCodec(GLOBAL_POS)).build());

    /** The upgrade cards installed in an item. */
    public static final DataComponentType<ItemContainerContents> UPGRADES = register("upgrades",
            DataComponentType.<ItemContainerContents>builder().persistent(ItemContainerContents.CODEC)
                    .networkSynchronized(ItemContainerContents.STREAM_CODEC).build());

    private static <T> DataComponentType<T> register(String name, DataComponentType<T> type) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.fromNamespaceAndPath("ae2", name), type);
    }
}
