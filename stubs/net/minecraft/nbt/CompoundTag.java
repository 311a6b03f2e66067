// Stand-in for Minecraft's CompoundTag (type 10).
package net.minecraft.nbt;

import java.util.*;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public int m_7060_() { return 10; }
    /**
     * Text comes from the map's toString, such as {key=1}, unlike Minecraft's SNBT form {key:1}.
     */
    public String m_7916_() { return values.toString(); }
    @Override public String toString() { return m_7916_(); }
    public CompoundTag m_6426_() { return new CompoundTag().m_128391_(this); }
    public CompoundTag m_128391_(CompoundTag other) {
        other.values.forEach((k, v) -> values.put(k, v instanceof CompoundTag c && values.get(k) instanceof CompoundTag mine ? mine.m_128391_(c) : v instanceof Tag t ? t.m_6426_() : v));
        return this;
    }
    public Set<String> m_128431_() { return values.keySet(); }
    public void m_128365_(String key, Tag value) { values.put(key, value); }
    public CompoundTag m_128469_(String key) { return values.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag m_128437_(String key, int type) { return values.get(key) instanceof ListTag l && (l.isEmpty() || l.get(0).m_7060_() == type) ? l : new ListTag(); }
    public long m_128454_(String key) { return values.get(key) instanceof Number n ? n.longValue() : 0; }
    public void m_128356_(String key, long value) { values.put(key, value); }
    public int m_128451_(String key) { return values.get(key) instanceof Number n ? n.intValue() : 0; }
    public void m_128405_(String key, int value) { values.put(key, value); }
    public String m_128461_(String key) { return values.get(key) instanceof String s ? s : ""; }
    public void m_128359_(String key, String value) { values.put(key, value); }
    /**
     * Only a stored Boolean reads as true here, unlike Minecraft, which stores booleans as bytes
     * and reads any nonzero number as true.
     */
    public boolean m_128471_(String key) { return values.get(key) instanceof Boolean b && b; }
    public void m_128379_(String key, boolean value) { values.put(key, value); }
    public void m_128473_(String key) { values.remove(key); }
}
