// Stand-in for Minecraft's BlockEntity.
package net.minecraft.world.level.block.entity;

import net.minecraft.nbt.CompoundTag;

public class BlockEntity {
    public CompoundTag data = new CompoundTag();

    public CompoundTag m_187482_() { return data.m_6426_(); }
    public void m_142466_(CompoundTag tag) { data = tag.m_6426_(); }
}
