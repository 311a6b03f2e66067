// Stand-in for Minecraft's Entity.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public class Entity {
    public final EntityType<?> type;
    public Level level;
    public double x, y, z;
    public float f_19789_, yRot, xRot;
    public boolean f_19864_;
    public int fireTicks;
    private boolean sneaking;
    private Vec3 motion = Vec3.f_82478_;
    private final UUID uuid = UUID.randomUUID();
    private final CompoundTag persistentData = new CompoundTag();

    public Entity(EntityType<?> type, Level level) { this.type = type; this.level = level; }
    public UUID m_20148_() { return uuid; }
    public Level m_9236_() { return level; }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public BlockPos m_20097_() { return BlockPos.m_274561_(x, y - 0.2, z); }
    public double m_20185_() { return x; }
    public double m_20189_() { return z; }
    public Vec3 m_20184_() { return motion; }
    public void m_20256_(Vec3 motion) { this.motion = motion; }
    public void m_20334_(double x, double y, double z) { motion = new Vec3(x, y, z); }
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void m_20219_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) { m_6034_(x, y, z); this.yRot = yRot; this.xRot = xRot; }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public double m_20238_(Vec3 p) { return (x - p.f_82479_) * (x - p.f_82479_) + (y - p.f_82480_) * (y - p.f_82480_) + (z - p.f_82481_) * (z - p.f_82481_); }
    /**
     * Always overwrites the fire time, while Minecraft only raises it and shortens it for fire
     * protection on living entities.
     */
    public void m_20254_(int seconds) { fireTicks = seconds * 20; }
    public boolean m_6144_() { return sneaking; }
    public void m_20260_(boolean sneaking) { this.sneaking = sneaking; }
    public boolean m_5833_() { return false; }
    public CompoundTag getPersistentData() { return persistentData; }
    /**
     * Does nothing, so fire time never counts down on its own, unlike Minecraft's base tick.
     */
    public void m_8119_() {}
    public void m_146870_() { if (level.entities.remove(this)) MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(this, level)); }
}
