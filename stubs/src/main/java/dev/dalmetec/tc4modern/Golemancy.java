// Stand-in for TC4 Modern's golemancy content: the straw golem entity type, the golem cores this mod names
// (by TC4 core number) and the golem bell.
package dev.dalmetec.tc4modern;

import java.util.function.Supplier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Golemancy {
    private Golemancy() {}

    // Fitted to a golem by right-clicking it; core numbers as in TC4 (0 fill, 2 gather, 4 guard, 5 liquid, 6 essentia).
    static final class CoreItem extends Item {
        final int core;

        CoreItem(int core) {
            super(new Item.Properties());
            this.core = core;
        }
    }

    // Left-clicking a golem with the bell dismantles it.
    static final class BellItem extends Item {
        BellItem() { super(new Item.Properties().stacksTo(1)); }

        @Override
        public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) {
            if (!(entity instanceof StrawGolem g)) return false;
            if (!g.level().isClientSide) g.dismantle(player);
            return true;
        }
    }

    private static final EntityType<StrawGolem> TYPE =
            new EntityType<>(StrawGolem::new, 0.4f, 0.95f);
    private static Item fill, gather, guard, liquid, essentia, bell;

    static void registerItems() {
        fill = Content.item("golem_core_fill", new CoreItem(0));
        gather = Content.item("golem_core_gather", new CoreItem(2));
        guard = Content.item("golem_core_guard", new CoreItem(4));
        liquid = Content.item("golem_core_liquid", new CoreItem(5));
        essentia = Content.item("golem_core_essentia", new CoreItem(6));
        bell = Content.item("golem_bell", new BellItem());
    }

    static { Content.init(); }

    public static final Supplier<EntityType<StrawGolem>> ENTITY = () -> TYPE;
    public static final Supplier<Item> FILL = () -> fill;
    public static final Supplier<Item> GATHER = () -> gather;
    public static final Supplier<Item> GUARD = () -> guard;
    public static final Supplier<Item> LIQUID = () -> liquid;
    public static final Supplier<Item> ESSENTIA = () -> essentia;
    public static final Supplier<Item> BELL = () -> bell;
}
