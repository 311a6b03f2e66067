// Stand-in for Minecraft's LevelLightEngine: light is a level setting here, so there is nothing to recheck.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

public class LevelLightEngine {
    public void m_7174_(BlockPos pos) {}
}
