// Stand-in for Minecraft's Level.
package net.minecraft.world.level;

import java.util.*;
import java.util.function.Predicate;
import net.minecraft.core.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.*;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

public class Level implements BlockGetter {
    public enum ExplosionInteraction { BLOCK }

    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    public final boolean f_46443_;
    public RandomSource f_46441_ = new RandomSource(0);
    public final List<Entity> entities = new ArrayList<>();
    public final Map<BlockPos, Integer> power = new HashMap<>();
    public final Set<Long> absentChunks = new HashSet<>();
    public long time;
    public boolean thundering;
    public int light = 15, neighbourUpdates;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public Level(ResourceKey<Level> dimension, boolean clientSide) { this.dimension = dimension; f_46443_ = clientSide; }
    public ResourceKey<Level> m_46472_() { return dimension; }
    public BlockState m_8055_(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_()); }
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }
    /**
     * Ignores the flags and always returns true, while Minecraft returns false for an unchanged
     * state or a position outside the world and notifies neighbours as the flags ask.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (state.m_60734_() == Blocks.f_50016_) blocks.remove(pos); else blocks.put(pos, state);
        if (state.m_60734_().hasBlockEntity) blockEntities.putIfAbsent(pos, new BlockEntity()); else blockEntities.remove(pos);
        return true;
    }
    public boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60734_() == Blocks.f_50016_; }
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }
    public void m_46747_(BlockPos pos) { blockEntities.remove(pos); }
    public void m_46672_(BlockPos pos, Block block) { neighbourUpdates++; }
    public void m_7260_(BlockPos pos, BlockState old, BlockState now, int flags) {}
    public int m_277185_(BlockPos pos, Direction direction) { return power.getOrDefault(pos, 0); }
    public boolean m_276867_(BlockPos pos) {
        for (Direction d : Direction.values()) if (m_277185_(pos.m_121945_(d), d) > 0) return true;
        return false;
    }
    public boolean m_46805_(BlockPos pos) { return m_7232_(pos.x() >> 4, pos.z() >> 4); }
    public boolean m_7232_(int chunkX, int chunkZ) { return !absentChunks.contains(ChunkPos.m_45589_(chunkX, chunkZ)); }
    public LevelChunk m_46745_(BlockPos pos) { return new LevelChunk(this, new ChunkPos(pos.x() >> 4, pos.z() >> 4)); }
    public long m_46467_() { return time; }
    public boolean m_46470_() { return thundering; }
    public boolean m_45527_(BlockPos pos) { return blocks.keySet().stream().noneMatch(p -> p.x() == pos.x() && p.z() == pos.z() && p.y() > pos.y()); }
    public int m_46803_(BlockPos pos) { return light; }
    /**
     * Fixed at -64 for every level, though Minecraft's nether starts at 0.
     */
    public int m_141937_() { return -64; }
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> test) {
        return entities.stream().filter(type::isInstance).map(type::cast).filter(e -> box.m_82393_(e.x, e.y, e.z) && test.test(e)).toList();
    }
    /**
     * Always returns true and posts no join event, unlike Minecraft, where a cancelled
     * EntityJoinLevelEvent keeps the entity out.
     */
    public boolean m_7967_(Entity entity) { entity.level = this; return entities.add(entity); }
    // Every breakable block within the power's radius is hit, unless a Detonate handler takes it off the list.
    public void m_254849_(Entity source, double x, double y, double z, float power, ExplosionInteraction interaction) {
        // Minecraft also posts ExplosionEvent.Start and hurts entities, and picks blocks by rays
        // and blast resistance, not by a sphere and destroy speed.
        BlockPos center = BlockPos.m_274561_(x, y, z);
        int r = (int) Math.ceil(power);
        List<BlockPos> hit = new ArrayList<>();
        for (BlockPos p : BlockPos.m_121940_(center.m_7918_(-r, -r, -r), center.m_7918_(r, r, r))) {
            double dx = p.x() - center.x(), dy = p.y() - center.y(), dz = p.z() - center.z();
            if (!m_46859_(p) && dx * dx + dy * dy + dz * dz <= power * power && m_8055_(p).m_60800_(this, p) >= 0) hit.add(p);
        }
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, hit));
        hit.forEach(p -> m_46597_(p, Blocks.f_50016_.m_49966_()));
    }
    public void tick() { time++; List.copyOf(entities).forEach(Entity::m_8119_); }
}
