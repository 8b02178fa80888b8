// Stand-in for TC4 Modern's straw golem: a mob holding its core, home, filters, markers, upgrades and what it
// carries (items, fluid, essentia), plus the data addons keep on it. No AI runs: the hooks' goals are kept for
// whoever drives the golem.
package dev.dalmetec.tc4modern;

import dev.dalmetec.tc4modern.api.TC4Addons;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;
import thaumcraft.api.aspects.Aspect;

public class StrawGolem extends Mob {
    public record PrioritizedGoal(Goal goal) {}

    public BlockPos home = BlockPos.ZERO;
    public Direction homeFace = Direction.UP;
    public boolean paused;
    // Fetch up to the carry limit instead of topping the home up to each filter's count.
    public boolean fillAny;
    public final SimpleContainer filters = new SimpleContainer(9);
    public final ListTag markers = new ListTag();
    public final List<PrioritizedGoal> goals = new ArrayList<>();
    // Upgrade counts by TC4 upgrade number (0 air, 1 earth, 2 fire, 3 water, 4 order, 5 entropy).
    final int[] upgradeCounts = new int[6];
    boolean advanced;
    private int core = -1;
    private ItemStack carried = ItemStack.EMPTY;
    private FluidStack fluid = FluidStack.EMPTY;
    private Aspect essentia;
    private int essentiaAmount;
    private CompoundTag addonData = new CompoundTag();

    public StrawGolem(EntityType<? extends StrawGolem> type, Level level) {
        super(type, level);
        for (var hook : TC4Addons.GOLEM_HOOKS) hook.goals(this, (p, g) -> goals.add(new PrioritizedGoal(g)));
    }

    public int core() { return core; }
    public int upgrades(int type) { return upgradeCounts[type]; }
    public boolean advanced() { return advanced; }
    public boolean working() { return core >= 0 && !paused; }
    public int filterCount() { return advanced ? 9 : 6; }
    public int carryLimit() { return 4 + 4 * upgrades(1); }
    public int fluidCarryLimit() { return 1000 * (1 + upgrades(1)); }
    public int range() { return 16 + 8 * upgrades(0); }

    // Whether a stack counts for a filter slot: same item.
    public boolean matches(ItemStack filter, ItemStack stack) { return !stack.isEmpty() && ItemStack.isSameItem(filter, stack); }

    public ItemStack carried() { return carried; }
    public void carried(ItemStack stack) { carried = stack; }
    public FluidStack fluidCarried() { return fluid; }
    public void fluidCarried(FluidStack stack) { fluid = stack; }
    public Aspect essentia() { return essentia; }
    public int essentiaAmount() { return essentiaAmount; }

    public void essentia(Aspect aspect, int amount) {
        essentia = amount > 0 ? aspect : null;
        essentiaAmount = Math.max(0, amount);
    }

    // A work step was done (the golem's swing); nothing is animated here.
    public void act() {}

    public CompoundTag addonData() { return addonData.copy(); }
    public void addonData(CompoundTag tag) { addonData = tag.copy(); }

    // Right-click: the addon hooks first, then fitting a core to a golem that has none.
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        for (var hook : TC4Addons.GOLEM_HOOKS) {
            InteractionResult r = hook.interact(this, player, hand);
            if (r != InteractionResult.PASS) return r;
        }
        ItemStack held = player.getItemInHand(hand);
        if (core < 0 && held.getItem() instanceof Golemancy.CoreItem c) {
            if (!level().isClientSide) {
                core = c.core;
                held.shrink(1);
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    // Taken apart by a player: the hooks see it go, the core drops, the golem is removed.
    void dismantle(Player player) {
        for (var hook : TC4Addons.GOLEM_HOOKS) hook.removed(this, player, true);
        if (core >= 0)
            for (var item : new net.minecraft.world.item.Item[] { Golemancy.FILL.get(), Golemancy.GATHER.get(), Golemancy.GUARD.get(),
                    Golemancy.LIQUID.get(), Golemancy.ESSENTIA.get() })
                if (((Golemancy.CoreItem) item).core == core) spawnAtLocation(new ItemStack(item), 0.5f);
        discard();
    }
}
