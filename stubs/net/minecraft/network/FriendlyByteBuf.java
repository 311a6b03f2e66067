// Stand-in for Minecraft's FriendlyByteBuf: values are read back in the order written.
package net.minecraft.network;

import java.util.LinkedList;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public class FriendlyByteBuf {
    private final LinkedList<Object> queue = new LinkedList<>();

    public void m_130064_(BlockPos pos) { queue.add(pos.m_121878_()); }
    public BlockPos m_130135_() { return BlockPos.m_122022_((Long) queue.poll()); }
    /**
     * Holds a copy of the tag in place of bytes; a null tag reads back as null, as in Minecraft.
     */
    public void m_130079_(CompoundTag tag) { queue.add(tag == null ? null : tag.m_6426_()); }
    public CompoundTag m_130260_() { return (CompoundTag) queue.poll(); }
}
