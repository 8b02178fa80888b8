// Stand-in for NeoForge's FluidType: only the bucket volume this mod reads.
package net.neoforged.neoforge.fluids;

public class FluidType {
    /** Millibuckets in one bucket. */
    public static final int BUCKET_VOLUME = 1000;
}
