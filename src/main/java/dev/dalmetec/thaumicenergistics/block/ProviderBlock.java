/*
 * Shared block for essentia provider entities, built on AE2's entity block base with metal map
 * colour, metal sounds and strength 1.
 */
package dev.dalmetec.thaumicenergistics.block;

import appeng.block.AEBaseBlock;
import appeng.block.AEBaseEntityBlock;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

/** Base block for the essentia {@link ProviderEntity}s. */
public class ProviderBlock<T extends ProviderEntity> extends AEBaseEntityBlock<T> {

    public ProviderBlock() {
        super(AEBaseBlock.defaultProps(MapColor.METAL, SoundType.METAL).strength(1f));
    }
}
