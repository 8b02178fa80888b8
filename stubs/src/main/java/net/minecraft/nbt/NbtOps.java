// Stand-in for Minecraft's NbtOps: names the NBT format for Codec.encodeStart/parse (codecs here encode to Tag).
package net.minecraft.nbt;

public final class NbtOps {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}
}
