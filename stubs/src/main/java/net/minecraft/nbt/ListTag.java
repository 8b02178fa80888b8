// Stand-in for Minecraft's ListTag: a list of tags of one kind; missing or mistyped entries read as empty.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag t) { return list.set(i, t); }
    /**
     * Takes any tag, while Minecraft's ListTag throws on a tag of another type.
     */
    @Override public void add(int i, Tag t) { list.add(i, t); }
    @Override public Tag remove(int i) { return list.remove(i); }

    public byte getElementType() { return list.isEmpty() ? TAG_END : list.get(0).getId(); }

    private Tag at(int i) { return i >= 0 && i < list.size() ? list.get(i) : null; }
    public CompoundTag getCompound(int i) { return at(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag getList(int i) { return at(i) instanceof ListTag l ? l : new ListTag(); }
    public String getString(int i) { Tag t = at(i); return t == null ? "" : t instanceof StringTag ? t.getAsString() : t.toString(); }
    /**
     * Reads any numeric tag, while Minecraft's gives 0 for elements that are not int tags.
     */
    public int getInt(int i) { return at(i) instanceof NumericTag n ? n.getAsNumber().intValue() : 0; }

    @Override public byte getId() { return TAG_LIST; }
    @Override public ListTag copy() { ListTag c = new ListTag(); for (Tag t : list) c.add(t.copy()); return c; }
    @Override public String getAsString() { return list.toString(); }
}
