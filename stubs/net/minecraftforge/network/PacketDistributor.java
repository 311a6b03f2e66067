// Stand-in for Forge's PacketDistributor: a chunk is tracked by its level's players within 10 chunks of it.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.*;
import net.minecraft.server.level.*;
import net.minecraft.world.level.chunk.LevelChunk;

public class PacketDistributor<T> {
    public record PacketTarget(List<ServerPlayer> players) {}

    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    public static final PacketDistributor<LevelChunk> TRACKING_CHUNK = new PacketDistributor<>(chunk -> ((ServerLevel) chunk.m_62953_()).m_6907_().stream()
        .filter(p -> Math.max(Math.abs((p.m_20183_().x() >> 4) - chunk.m_7697_().x()), Math.abs((p.m_20183_().z() >> 4) - chunk.m_7697_().z())) <= 10).toList());
    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(Function<T, List<ServerPlayer>> players) { this.players = players; }
    public PacketTarget with(Supplier<T> target) { return new PacketTarget(players.apply(target.get())); }
}
