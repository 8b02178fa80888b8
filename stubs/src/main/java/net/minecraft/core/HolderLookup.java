// Stand-in for Minecraft's HolderLookup: Provider is passed around in save/load; lookups go through BuiltInRegistries.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {}
}
