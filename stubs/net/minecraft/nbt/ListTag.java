// Stand-in for Minecraft's ListTag (type 9).
package net.minecraft.nbt;

import java.util.ArrayList;

/**
 * Mixed tag types are accepted, unlike Minecraft, which rejects them.
 */
public class ListTag extends ArrayList<Tag> implements Tag {
    public int m_7060_() { return 9; }
    public String m_7916_() { return toString(); }
    public ListTag m_6426_() { ListTag copy = new ListTag(); forEach(t -> copy.add(t.m_6426_())); return copy; }
}
