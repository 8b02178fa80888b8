// Stand-in for AE2's AEBaseBlock: only the members this mod calls.
package appeng.block;

import appeng.api.orientation.IOrientationStrategy;
import appeng.api.orientation.OrientationStrategies;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

/** An AE2 block: default properties and an orientation strategy. */
public class AEBaseBlock extends Block {
    public AEBaseBlock(Properties props) { super(props); }

    public static Properties defaultProps(MapColor color, SoundType sound) {
        return Properties.of().mapColor(color).sound(sound).strength(2.2f).requiresCorrectToolForDrops();
    }

    public IOrientationStrategy getOrientationStrategy() { return OrientationStrategies.none(); }
}
