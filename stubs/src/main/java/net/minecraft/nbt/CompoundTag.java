// Stand-in for Minecraft's CompoundTag: a map of named tags; a missing key reads as 0, "", false or empty.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    /**
     * Keeps insertion order, which also sets the order in which NbtIo writes keys; Minecraft's
     * CompoundTag uses an unordered hash map.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag value) { return tags.put(key, value); }
    public Tag get(String key) { return tags.get(key); }
    public void remove(String key) { tags.remove(key); }
    public boolean contains(String key) { return tags.containsKey(key); }
    public Set<String> getAllKeys() { return tags.keySet(); }
    public boolean isEmpty() { return tags.isEmpty(); }

    public void putByte(String k, byte v) { tags.put(k, new NumericTag(TAG_BYTE, v)); }
    public void putInt(String k, int v) { tags.put(k, new NumericTag(TAG_INT, v)); }
    public void putLong(String k, long v) { tags.put(k, new NumericTag(TAG_LONG, v)); }
    public void putFloat(String k, float v) { tags.put(k, new NumericTag(TAG_FLOAT, v)); }
    public void putDouble(String k, double v) { tags.put(k, new NumericTag(TAG_DOUBLE, v)); }
    public void putBoolean(String k, boolean v) { putByte(k, (byte) (v ? 1 : 0)); }
    public void putString(String k, String v) { tags.put(k, StringTag.valueOf(v)); }

    private Number num(String k) { return tags.get(k) instanceof NumericTag n ? n.getAsNumber() : 0; }
    public byte getByte(String k) { return num(k).byteValue(); }
    public int getInt(String k) { return num(k).intValue(); }
    public long getLong(String k) { return num(k).longValue(); }
    public float getFloat(String k) { return num(k).floatValue(); }
    public double getDouble(String k) { return num(k).doubleValue(); }
    public boolean getBoolean(String k) { return getByte(k) != 0; }
    public String getString(String k) { return tags.get(k) instanceof StringTag s ? s.getAsString() : ""; }
    public CompoundTag getCompound(String k) { return tags.get(k) instanceof CompoundTag c ? c : new CompoundTag(); }
    /** The list under k when its elements are of the given type (an empty list matches any type). */
    public ListTag getList(String k, int type) {
        if (tags.get(k) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type)) return l;
        return new ListTag();
    }

    @Override public byte getId() { return TAG_COMPOUND; }
    @Override public CompoundTag copy() { CompoundTag c = new CompoundTag(); tags.forEach((k, v) -> c.tags.put(k, v.copy())); return c; }
    /**
     * Gives Java map text such as {a=1}, not the SNBT text Minecraft prints, such as {a:1}.
     */
    @Override public String getAsString() { return tags.toString(); }
    @Override public String toString() { return getAsString(); }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
}
