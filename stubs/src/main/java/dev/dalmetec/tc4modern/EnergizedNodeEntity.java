// Stand-in for TC4 Modern's energized aura node: a vis source on the vis network holding a fixed store of
// centivis per aspect, set up from its aura base. No vis physics: what is drawn is gone.
package dev.dalmetec.tc4modern;

import java.util.Random;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.visnet.VisNearbyRules;

public class EnergizedNodeEntity extends BlockEntity implements VisNearbyRules.Node {
    public enum NodeType { NORMAL }
    public enum NodeModifier { BRIGHT, PALE, FADING }

    // The vis the node offers.
    public static final class Energy {
        final AspectList stored = new AspectList();

        // Fills the store from the aura base; the modifier scales it (bright 1.2, pale 0.8, fading 0.5).
        public void setup(AspectList base, NodeType type, NodeModifier modifier, Random random) {
            float scale = modifier == NodeModifier.BRIGHT ? 1.2f : modifier == NodeModifier.PALE ? 0.8f
                    : modifier == NodeModifier.FADING ? 0.5f : 1f;
            for (Aspect a : stored.getAspects()) stored.remove(a);
            for (Aspect a : base.getAspects()) stored.add(a, (int) (base.getAmount(a) * scale));
        }
    }

    public final AspectList auraBase = new AspectList();
    public final Energy energy = new Energy();
    public NodeType nodeType = NodeType.NORMAL;
    public NodeModifier modifier;

    public EnergizedNodeEntity(BlockPos pos, BlockState state) {
        super(Content.NODE_TYPE, pos, state);
    }

    public void changed() { setChanged(); }

    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        VisNetwork.register(level, this);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level != null) VisNetwork.unregister(level, this);
    }

    @Override public int x() { return worldPosition.getX(); }
    @Override public int y() { return worldPosition.getY(); }
    @Override public int z() { return worldPosition.getZ(); }
    @Override public int range() { return 8; }
    @Override public int attunement() { return -1; }
    @Override public boolean loaded() { return !isRemoved() && level != null && level.getBlockEntity(worldPosition) == this; }

    @Override
    public int consumeVis(Aspect aspect, int amount) {
        int got = Math.min(amount, energy.stored.getAmount(aspect));
        if (got <= 0) return 0;
        int left = energy.stored.getAmount(aspect) - got;
        energy.stored.remove(aspect);
        if (left > 0) energy.stored.add(aspect, left);
        setChanged();
        return got;
    }
}
