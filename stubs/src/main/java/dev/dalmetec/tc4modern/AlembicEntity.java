// Stand-in for TC4 Modern's alembic: a block entity golems recognise above an essentia home.
package dev.dalmetec.tc4modern;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class AlembicEntity extends BlockEntity {
    public AlembicEntity(BlockPos pos, BlockState state) {
        super(Content.ALEMBIC_TYPE, pos, state);
    }
}
