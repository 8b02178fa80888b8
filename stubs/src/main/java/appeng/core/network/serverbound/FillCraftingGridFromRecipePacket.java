// Stand-in for AE2's FillCraftingGridFromRecipePacket: only the members this mod calls.
package appeng.core.network.serverbound;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageHelper;
import appeng.helpers.ICraftingGridMenu;
import appeng.menu.me.common.MEStorageMenu;
import net.minecraft.core.NonNullList;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * Fills the open crafting grid with one of each template: the player's inventory first, then the
 * network. What was in a slot that changes goes back to the network, or else to the player. Registers
 * itself as a payload when loaded.
 */
public record FillCraftingGridFromRecipePacket(@Nullable ResourceLocation recipeId, NonNullList<ItemStack> ingredientTemplates,
        boolean craftMissing) implements CustomPacketPayload {
    public static final Type<FillCraftingGridFromRecipePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ae2", "fill_crafting_grid_from_recipe"));
    private static final StreamCodec<ByteBuf, ItemStack> STACK = ByteBufCodecs.fromCodec(ItemStack.CODEC);
    public static final StreamCodec<RegistryFriendlyByteBuf, FillCraftingGridFromRecipePacket> STREAM_CODEC = StreamCodec.of((buf, p) -> {
        buf.writeUtf(p.recipeId == null ? "" : p.recipeId.toString());
        buf.writeVarInt(p.ingredientTemplates.size());
        for (var s : p.ingredientTemplates) STACK.encode(buf, s);
        buf.writeBoolean(p.craftMissing);
    }, buf -> {
        String id = buf.readUtf();
        var templates = NonNullList.withSize(buf.readVarInt(), ItemStack.EMPTY);
        for (int i = 0; i < templates.size(); i++) templates.set(i, STACK.decode(buf));
        return new FillCraftingGridFromRecipePacket(id.isEmpty() ? null : ResourceLocation.parse(id), templates, buf.readBoolean());
    });

    static {
        // The payload is registered the first time this record class loads, unlike AE2, which
        // registers its payloads from the RegisterPayloadHandlersEvent.
        new PayloadRegistrar("ae2").playToServer(TYPE, STREAM_CODEC, (p, ctx) -> p.handleOnServer((ServerPlayer) ctx.player()));
    }

    @Override
    public Type<FillCraftingGridFromRecipePacket> type() { return TYPE; }

    /**
     * Both recipeId and craftMissing are ignored here, unlike AE2, which uses the recipe and, when
     * craftMissing is set, can ask the network to craft what is missing.
     */
    public void handleOnServer(ServerPlayer player) {
        if (!(player.containerMenu instanceof ICraftingGridMenu cgm) || !(cgm instanceof MEStorageMenu menu)) return;
        var matrix = cgm.getCraftingMatrix();
        var node = menu.getGridNode();
        var grid = node != null && node.isActive() ? node.getGrid() : null;
        MEStorage storage = grid != null ? grid.getStorageService().getInventory() : null;
        var src = menu.getActionSource();
        for (int i = 0; i < matrix.getSlots() && i < ingredientTemplates.size(); i++) {
            var template = ingredientTemplates.get(i);
            var current = matrix.getStackInSlot(i);
            if (!template.isEmpty() && current.is(template.getItem())) continue;
            if (!current.isEmpty()) {
                long stored = storage == null ? 0 : StorageHelper.poweredInsert(grid.getEnergyService(), storage,
                        AEItemKey.of(current), current.getCount(), src, Actionable.MODULATE);
                var rest = current.copyWithCount(current.getCount() - (int) stored);
                if (!rest.isEmpty() && !player.getInventory().add(rest)) player.drop(rest, false);
                matrix.setItemDirect(i, ItemStack.EMPTY);
            }
            if (!template.isEmpty()) matrix.setItemDirect(i, take(player, template, storage, grid, src));
        }
        menu.broadcastChanges();
    }

    private static ItemStack take(ServerPlayer player, ItemStack template, @Nullable MEStorage storage,
            @Nullable appeng.api.networking.IGrid grid, appeng.api.networking.security.IActionSource src) {
        var inv = player.getInventory();
        for (int i = 0; i < inv.items.size(); i++)
            if (ItemStack.isSameItemSameComponents(inv.items.get(i), template)) return inv.removeItem(i, 1);
        if (storage == null) return ItemStack.EMPTY;
        var exact = AEItemKey.of(template);
        if (StorageHelper.poweredExtraction(grid.getEnergyService(), storage, exact, 1, src, Actionable.MODULATE) == 1)
            return exact.toStack();
        for (var e : storage.getAvailableStacks())
            if (e.getKey() instanceof AEItemKey k && k.getItem() == template.getItem()
                    && StorageHelper.poweredExtraction(grid.getEnergyService(), storage, k, 1, src, Actionable.MODULATE) == 1)
                return k.toStack();
        return ItemStack.EMPTY;
    }
}
