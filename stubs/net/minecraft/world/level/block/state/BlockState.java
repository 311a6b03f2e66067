// Stand-in for Minecraft's BlockState.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;

public record BlockState(Block m_60734_) {
    public boolean m_60713_(Block block) { return m_60734_ == block; }
    public float m_60800_(BlockGetter level, BlockPos pos) { return m_60734_.destroySpeed; }
    public boolean m_60804_(BlockGetter level, BlockPos pos) { return m_60734_.solid; }
}
