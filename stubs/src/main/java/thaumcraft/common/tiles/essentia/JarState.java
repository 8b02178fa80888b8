// Stand-in for Thaumcraft 4's filled-jar state: the aspect held, its amount (up to 64) and the label filter.
package thaumcraft.common.tiles.essentia;

import thaumcraft.api.aspects.Aspect;

public class JarState {
    public static final int CAPACITY = 64;
    public Aspect aspect;
    public int amount;
    public Aspect aspectFilter;
}
