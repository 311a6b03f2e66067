/*
 * Mirrors server infusion entries into the client's InfusionData.CLIENT map over one message type,
 * a position plus the saved entry tag, where null means removal. sync reaches every player
 * tracking the chunk at a position, while send reaches one player. handle applies each message on
 * the game thread, keyed by packed position. unloadChunk drops a chunk's client entries when a
 * client level unloads it. register must run before any send; the mod constructor calls it.
 */
package privanix;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Sends infusion entries to clients, which keep them in InfusionData.CLIENT.
 */
public class InfusionNetwork {
    private static final String VERSION = "1";
    /**
     * Both sides must report exactly VERSION, since acceptance on each side is VERSION::equals; a
     * change to the message format needs a new value.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation(ThaumicInfusion.MODID, "main"), () -> VERSION, VERSION::equals, VERSION::equals);

    /** One position's entry, as saved; a null entry means it was removed. */
    record EntryMessage(BlockPos pos, CompoundTag entry) {
        void encode(FriendlyByteBuf buf) {
            // encode writes the position and then the tag, the order decode reads them back in.
            buf.m_130064_(pos);
            buf.m_130079_(entry);
        }

        /**
         * A null entry written by encode comes back null here, which handle treats as removal;
         * EventsTest sees this when a broken block vanishes from the client.
         */
        static EntryMessage decode(FriendlyByteBuf buf) { return new EntryMessage(buf.m_130135_(), buf.m_130260_()); }
    }

    static void register() {
        // Message id 0; any other message type needs its own id on this channel.
        CHANNEL.registerMessage(0, EntryMessage.class, EntryMessage::encode, EntryMessage::decode, InfusionNetwork::handle);
    }

    private static void handle(EntryMessage message, Supplier<NetworkEvent.Context> context) {
        // enqueueWork runs the map edit on the main game thread rather than the network thread
        // that received the packet.
        context.get().enqueueWork(() -> {
            if (message.entry() == null) InfusionData.CLIENT.remove(message.pos().m_121878_());
            else InfusionData.CLIENT.put(message.pos().m_121878_(), InfusionData.Entry.load(message.entry()));
        });
        // Marked handled at once, before the queued work has run.
        context.get().setPacketHandled(true);
    }

    public static void sync(ServerLevel level, BlockPos pos, InfusionData.Entry entry) {
        CHANNEL.send(PacketDistributor.TRACKING_CHUNK.with(() -> level.m_46745_(pos)), new EntryMessage(pos, entry == null ? null : entry.save()));
    }

    public static void send(ServerPlayer player, BlockPos pos, InfusionData.Entry entry) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new EntryMessage(pos, entry == null ? null : entry.save()));
    }

    @SubscribeEvent public static void unloadChunk(ChunkEvent.Unload event) {
        // Only unloads from a level whose f_46443_ is set touch the client map; EventsTest shows a
        // server-side unload of the same chunk leaving it intact.
        if (event.getLevel().f_46443_) InfusionData.unloadClientChunk(event.getChunk().m_7697_().m_45588_());
    }
}
