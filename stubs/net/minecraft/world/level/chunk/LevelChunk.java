// Stand-in for Minecraft's LevelChunk.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.*;

public record LevelChunk(Level m_62953_, ChunkPos m_7697_) implements BlockGetter {}
