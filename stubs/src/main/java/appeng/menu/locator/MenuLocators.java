// Stand-in for AE2's MenuLocators: only the members this mod calls.
package appeng.menu.locator;

import appeng.api.parts.IPartHost;
import appeng.parts.AEBasePart;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

/** Makes locators and sends them to the client by registered type. */
public final class MenuLocators {
    private record Type<T extends MenuHostLocator>(Class<T> cls, BiConsumer<T, FriendlyByteBuf> writer,
            Function<FriendlyByteBuf, T> reader) { }

    private static final List<Type<?>> TYPES = new ArrayList<>();

    static {
        register(PartLocator.class, PartLocator::write, PartLocator::read);
        register(InventorySlotLocator.class, (l, buf) -> buf.writeVarInt(l.slot()), buf -> new InventorySlotLocator(buf.readVarInt()));
    }

    private MenuLocators() { }

    public static <T extends MenuHostLocator> void register(Class<T> cls, BiConsumer<T, FriendlyByteBuf> writer,
            Function<FriendlyByteBuf, T> reader) {
        for (var t : TYPES) if (t.cls() == cls) throw new IllegalStateException("Locator already registered: " + cls);
        TYPES.add(new Type<>(cls, writer, reader));
    }

    public static MenuHostLocator forPart(AEBasePart part) {
        return new PartLocator(part.getBlockEntity().getBlockPos(), part.getSide());
    }

    public static ItemMenuHostLocator forInventorySlot(int slot) { return new InventorySlotLocator(slot); }

    /** The main hand is the selected hotbar slot; the off hand is inventory slot 40. */
    public static ItemMenuHostLocator forHand(Player player, InteractionHand hand) {
        return forInventorySlot(hand == InteractionHand.MAIN_HAND ? player.getInventory().selected : 40);
    }

    @SuppressWarnings("unchecked")
    public static void writeToPacket(FriendlyByteBuf buf, MenuHostLocator locator) {
        for (int i = 0; i < TYPES.size(); i++) {
            var type = (Type<MenuHostLocator>) TYPES.get(i);
            if (type.cls() == locator.getClass()) {
                buf.writeVarInt(i);
                type.writer().accept(locator, buf);
                return;
            }
        }
        throw new IllegalArgumentException("Unregistered locator type " + locator.getClass());
    }

    public static MenuHostLocator readFromPacket(FriendlyByteBuf buf) { return TYPES.get(buf.readVarInt()).reader().apply(buf); }

    /** A part on a side of a part host (null side: the centre). */
    record PartLocator(BlockPos pos, @Nullable Direction side) implements MenuHostLocator {
        void write(FriendlyByteBuf buf) {
            buf.writeBlockPos(pos);
            buf.writeBoolean(side != null);
            if (side != null) buf.writeEnum(side);
        }

        static PartLocator read(FriendlyByteBuf buf) {
            var pos = buf.readBlockPos();
            return new PartLocator(pos, buf.readBoolean() ? buf.readEnum(Direction.class) : null);
        }

        @Nullable
        @Override
        public <T> T locate(Player player, Class<T> hostInterface) {
            if (player.level().getBlockEntity(pos) instanceof IPartHost host) {
                var part = host.getPart(side);
                if (hostInterface.isInstance(part)) return hostInterface.cast(part);
            }
            return null;
        }
    }

    /** A slot of the player's inventory. */
    record InventorySlotLocator(int slot) implements ItemMenuHostLocator {
        @Override
        public ItemStack locateItem(Player player) { return player.getInventory().getItem(slot); }
    }
}
