/*
 * Essentia provider that Thaumcraft-style consumers can draw from as an AspectSource.
 * takeFromContainer succeeds only when extract reports the whole requested amount, and on a server
 * it then sends ten dust particles in the aspect's colour around the block centre.
 */
package dev.dalmetec.thaumicenergistics.block;

import dev.dalmetec.tc4modern.api.AspectSource;
import dev.dalmetec.thaumicenergistics.ThaumicEnergistics;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

import thaumcraft.api.aspects.Aspect;

/**
 * Essentia provider that also serves as an {@link AspectSource}. {@link #takeFromContainer} succeeds only when the
 * full amount is available and shows particles in the aspect's colour.
 */
public class InfusionProviderEntity extends ProviderEntity implements AspectSource {

    public InfusionProviderEntity(BlockPos pos, BlockState state) {
        super(ThaumicEnergistics.INFUSION_PROVIDER_ENTITY.get(), pos, state, 5d);
    }

    @Override
    public boolean takeFromContainer(Aspect aspect, int amount) {
        // Partial availability counts as failure; requesting 4 when extract can only give 3
        // returns false.
        if (extract(aspect, amount, true) != amount) return false;
        if (level instanceof ServerLevel sl) {
            // The colour is packed as 0xRRGGBB; 0xFF8000 becomes red 1.0, green about 0.5, blue
            // 0.0.
            int c = aspect.getColor();
            sl.sendParticles(new DustParticleOptions(new Vector3f(
                    ((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f), 1f),
                    worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5,
                    10, 0.4, 0.4, 0.4, 0.0);
        }
        return true;
    }
}
