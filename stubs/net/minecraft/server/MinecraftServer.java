// Stand-in for Minecraft's server: an overworld and a nether; a map plays the disk.
package net.minecraft.server;

import java.util.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;

public class MinecraftServer {
    public final Map<ResourceKey<Level>, Map<String, CompoundTag>> disk;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Thread thread = Thread.currentThread();

    public MinecraftServer(Map<ResourceKey<Level>, Map<String, CompoundTag>> disk) {
        this.disk = disk;
        for (ResourceKey<Level> key : java.util.List.of(Level.f_46428_, Level.f_46429_))
            levels.put(key, new ServerLevel(this, key, new DimensionDataStorage(disk.computeIfAbsent(key, k -> new HashMap<>()))));
        levels.values().forEach(level -> MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(level)));
    }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    public boolean m_18695_() { return Thread.currentThread() == thread; }
    public void tick() {
        for (ServerLevel level : levels.values()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
            level.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        }
    }
    /**
     * Saves each level's data before posting its unload event; nothing else happens, while
     * Minecraft also saves chunks and players.
     */
    public void stop() {
        for (ServerLevel level : levels.values()) {
            level.m_8895_().m_78151_();
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        }
    }
}
