// Stand-in for Minecraft's BlockPos: an immutable block position.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.phys.Vec3;

/**
 * Packs a position into a long as Minecraft does. Its CODEC writes a ListTag of three int tags and
 * reads only that form, whereas Minecraft's goes through an int stream, which NBT stores as an int
 * array.
 */
public class BlockPos extends Vec3i {
    /** Encoded as a list of three ints. */
    public static final Codec<BlockPos> CODEC = Codec.of(p -> {
        ListTag l = new ListTag();
        for (int v : new int[]{p.getX(), p.getY(), p.getZ()}) l.add(new NumericTag(Tag.TAG_INT, v));
        return l;
    }, t -> t instanceof ListTag l && l.size() == 3 && l.getElementType() == Tag.TAG_INT
            ? DataResult.success(new BlockPos(l.getInt(0), l.getInt(1), l.getInt(2)))
            : DataResult.error(() -> "Not a position: " + t));

    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) { super(x, y, z); }

    // Packs x and z into 26 bits each and y into 12 bits.
    public long asLong() { return ((long) getX() & 0x3FFFFFFL) << 38 | ((long) getZ() & 0x3FFFFFFL) << 12 | (long) getY() & 0xFFFL; }
    public static BlockPos of(long v) { return new BlockPos((int) (v >> 38), (int) (v << 52 >> 52), (int) (v << 26 >> 38)); }

    public BlockPos offset(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz); }
    public BlockPos relative(Direction d) { return offset(d.getStepX(), d.getStepY(), d.getStepZ()); }
    public BlockPos above() { return above(1); }
    public BlockPos above(int n) { return offset(0, n, 0); }
    public BlockPos below() { return offset(0, -1, 0); }
    public BlockPos north() { return offset(0, 0, -1); }
    public BlockPos east() { return east(1); }
    public BlockPos east(int n) { return offset(n, 0, 0); }
    public BlockPos west() { return west(1); }
    public BlockPos west(int n) { return offset(-n, 0, 0); }
    public BlockPos immutable() { return this; }
    public Vec3 getCenter() { return new Vec3(getX() + 0.5, getY() + 0.5, getZ() + 0.5); }
}
