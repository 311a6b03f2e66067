// Stand-in for Minecraft's FallingBlockEntity.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    public CompoundTag f_31944_;
    private final BlockState state;

    private FallingBlockEntity(Level level, BlockPos pos, BlockState state) { super(null, level); this.state = state; m_6034_(pos.x() + 0.5, pos.y(), pos.z() + 0.5); }
    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity falling = new FallingBlockEntity(level, pos, state);
        level.m_46597_(pos, Blocks.f_50016_.m_49966_());
        level.m_7967_(falling);
        return falling;
    }
    public BlockState m_31980_() { return state; }
    @Override public void m_8119_() {
        BlockPos pos = m_20183_();
        if (level.m_46859_(pos.m_7495_()) && pos.y() > level.m_141937_()) { m_6034_(x, y - 1, z); return; }
        level.m_46597_(pos, state);
        // The saved data replaces the block entity's data outright, while Minecraft merges it key
        // by key into what the block entity saves.
        if (f_31944_ != null && level.m_7702_(pos) != null) level.m_7702_(pos).m_142466_(f_31944_);
        m_146870_();
    }
}
