// Stand-in for TC4 Modern's aspect source: a block that infusion-style drains may take essentia from.
package dev.dalmetec.tc4modern.api;

import thaumcraft.api.aspects.Aspect;

public interface AspectSource {
    // Takes exactly amount of the aspect, or nothing; true when taken.
    boolean takeFromContainer(Aspect aspect, int amount);
}
