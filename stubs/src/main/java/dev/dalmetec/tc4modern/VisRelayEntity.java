// Stand-in for TC4 Modern's vis relay: faces one way, may be attuned to a colour, and passes on vis drawn
// from the vis network around it.
package dev.dalmetec.tc4modern;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.visnet.VisNearbyRules;

public class VisRelayEntity extends BlockEntity {
    public static final class Relay {
        // The facing's 3D data value.
        public int orientation;
        // Attunement colour, -1 for none.
        public int color = -1;
    }

    public final Relay relay = new Relay();
    private boolean busy;

    public VisRelayEntity(BlockPos pos, BlockState state) {
        super(Content.RELAY_TYPE, pos, state);
        relay.orientation = state.getValue(BlockStateProperties.FACING).get3DDataValue();
    }

    public int attunement() { return relay.color; }

    // The nearest vis node (other than one at the relay itself) that the relay draws from, or null.
    public VisNearbyRules.Node parent() {
        if (level == null) return null;
        for (var n : VisNetwork.near(level, worldPosition))
            if (n.x() != worldPosition.getX() || n.y() != worldPosition.getY() || n.z() != worldPosition.getZ()) return n;
        return null;
    }

    // Centivis drawn for whatever the relay feeds; never from itself (re-entry gives nothing).
    public int consumeVis(Aspect aspect, int amount) {
        if (busy || level == null || amount <= 0) return 0;
        busy = true;
        try {
            return VisNetwork.drain(level, worldPosition, aspect, amount, (n, c) -> {});
        } finally {
            busy = false;
        }
    }
}
