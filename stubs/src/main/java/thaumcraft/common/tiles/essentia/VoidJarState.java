// Stand-in for Thaumcraft 4's void jar state: a jar that destroys what it cannot hold.
package thaumcraft.common.tiles.essentia;

public class VoidJarState extends JarState {
}
