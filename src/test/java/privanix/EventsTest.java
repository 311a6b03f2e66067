/*
 * Drives the mod through Forge events posted with Host.post and through server ticks, then checks
 * the shared InfusionData store on both sides. Each test has its own Host and server, but
 * InfusionData.CLIENT and the registered handlers are static and shared.
 */
package privanix;

import static org.junit.jupiter.api.Assertions.*;
import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static privanix.Host.*;
import static privanix.InfusionData.at;

import java.util.Set;
import net.minecraft.core.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.minecraft.world.item.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.entity.living.*;
import net.minecraftforge.event.entity.player.*;
import net.minecraftforge.event.level.*;
import org.junit.jupiter.api.Test;
import tc4revival.aspect.TCAspects;

class EventsTest {
    final Host h = new Host();

    /**
     * Stopping saves and clears the server store; a restart on the same disk then reloads P, while
     * an added entry with no aspects for Q is dropped.
     */
    @Test void entriesAreSavedWithTheLevelAndReadBack() {
        h.infuse(P, "potentia");
        h.server.stop();
        assertTrue(InfusionData.isServerEmpty());
        CompoundTag noAspects = new CompoundTag();
        noAspects.m_128356_("pos", Q.m_121878_());
        // 10 is the NBT compound type, so this appends a tag holding only Q's packed position to
        // the saved "blocks" list.
        h.server.disk.get(Level.f_46428_).get("thaumicinfusion").m_128437_("blocks", 10).add(noAspects);
        ServerLevel restarted = new MinecraftServer(h.server.disk).m_129783_();
        assertEquals(Set.of("thaumcraft:potentia"), at(restarted, P).aspects);
        assertNull(at(restarted, Q));
    }

    /**
     * The client copy fills only when a player starts watching the chunk; after that a tint from a
     * punch, a break and a re-infusion all reach it. Only a client-side chunk unload clears it.
     */
    @Test void clientKeepsWhatWatchingAndEditsSendAndDropsUnloadedChunks() {
        // CLIENT is static and may hold entries from earlier tests.
        InfusionData.CLIENT.clear();
        h.infuse(P, "fabrico");
        // No player is watching yet, so the server's change reached no client.
        assertNull(InfusionData.clientAt(P));
        ServerPlayer player = h.player(P);
        post(new ChunkWatchEvent.Watch(player, new ChunkPos(0, 0), h.level));
        assertEquals(Set.of("thaumcraft:fabrico"), InfusionData.clientAt(P).aspects);
        player.m_21008_(MAIN_HAND, jar("ignis", 5));
        post(new PlayerInteractEvent.LeftClickBlock(player, P));
        // Punching with an ignis jar tints the block with ignis's colour, and that edit is pushed
        // to the watcher.
        assertEquals(TCAspects.catalog().find("ignis").get().color(), InfusionData.clientAt(P).settings.m_128451_("tint"));
        post(new BlockEvent.BreakEvent(h.level, P, player));
        assertNull(InfusionData.clientAt(P));
        h.infuse(P, "fabrico");
        post(new ChunkEvent.Unload(h.level.m_46745_(P)));
        assertNotNull(InfusionData.clientAt(P));
        // This level's true flag marks it client-side, so unloading chunk (0, 0) empties the
        // client map.
        post(new ChunkEvent.Unload(new LevelChunk(new Level(Level.f_46428_, true), new ChunkPos(0, 0))));
        assertTrue(InfusionData.isClientEmpty());
    }

    /**
     * Both blocks become air, but far at x = z = 100 lies in chunk (6, 6) since 100 >> 4 = 6; with
     * that chunk absent the tick skips it and only P's entry is dropped.
     */
    @Test void tickDropsEntriesOnAirAndSkipsChunksTheLevelLacks() {
        BlockPos far = new BlockPos(100, 64, 100);
        h.infuse(P, "potentia");
        h.infuse(far, "potentia");
        h.level.m_46597_(P, Blocks.f_50016_.m_49966_());
        h.level.m_46597_(far, Blocks.f_50016_.m_49966_());
        h.level.absentChunks.add(ChunkPos.m_45589_(6, 6));
        h.tick(1);
        assertNull(at(h.level, P));
        assertNotNull(at(h.level, far));
    }

    @Test void humanusRefusesSurvivalBreakingAndResistsExplosions() {
        h.infuse(P, "humanus");
        ServerPlayer player = h.player(P);
        // A true result means the break was cancelled for a survival player.
        assertTrue(post(new BlockEvent.BreakEvent(h.level, P, player)));
        player.creative = true;
        assertFalse(post(new BlockEvent.BreakEvent(h.level, P, player)));
        // A creative break goes through and removes the entry.
        assertNull(at(h.level, P));
        h.infuse(P, "humanus");
        h.level.m_46597_(P.m_7918_(1, 0, 0), STONE);
        // A blast centred one block above P removes the plain stone beside it but not the humanus
        // block.
        h.level.m_254849_(null, 0, 65, 0, 4.0F, Level.ExplosionInteraction.BLOCK);
        assertFalse(h.level.m_46859_(P));
        assertTrue(h.level.m_46859_(P.m_7918_(1, 0, 0)));
    }

    @Test void exanimisRespawnsAboveItOnce() {
        h.infuse(P, "exanimis");
        ServerPlayer player = h.player(P);
        // Dying on the block records a respawn above it, used by the first respawn only.
        post(new LivingDeathEvent(player));
        player.m_6034_(100, 70, 100);
        post(new PlayerEvent.PlayerRespawnEvent(player));
        assertEquals(P.m_7494_(), player.m_20183_());
        player.m_6034_(100, 70, 100);
        post(new PlayerEvent.PlayerRespawnEvent(player));
        assertEquals(new BlockPos(100, 70, 100), player.m_20183_());
    }

    @Test void pannusTakesFallDistance() {
        h.infuse(P, "pannus");
        ServerPlayer player = h.player(P);
        LivingFallEvent fall = new LivingFallEvent(player, 10);
        post(fall);
        // The fall event's distance is zeroed, and ticking also clears the player's f_19789_.
        assertEquals(0, fall.getDistance());
        player.f_19789_ = 5;
        h.tick(5);
        assertEquals(0, player.f_19789_);
    }

    @Test void paperLinksTwoBlocksOfOneKindAcrossDimensions() {
        ServerLevel nether = h.server.m_129880_(Level.f_46429_);
        h.infuse(P, "iter");
        h.infuse(nether, P, "iter");
        h.infuse(Q, "machina");
        ServerPlayer player = h.player(P);
        // The first use with a stack of two begins a link and leaves an item in inventory slot 0,
        // which is then used.
        player.m_21008_(MAIN_HAND, new ItemStack(Items.f_42516_, 2));
        player.useItemOn(P, MAIN_HAND);
        assertEquals("ti.linking.begin", player.message.key());
        ItemStack paper = player.m_150109_().f_35974_.get(0);
        player.m_21008_(MAIN_HAND, paper);
        // Using it again on the same block fails.
        player.useItemOn(P, MAIN_HAND);
        assertEquals("ti.linking.fail", player.message.key());
        player.message = null;
        // A block infused with another aspect gets no message at all.
        player.useItemOn(Q, MAIN_HAND);
        assertNull(player.message);
        player.m_8999_(nether, 0.5, 65, 0.5, 0, 0);
        // Using it on the nether's iter block at P ends the link, and the two ends then point at
        // each other.
        player.useItemOn(P, MAIN_HAND);
        assertEquals("ti.linking.end", player.message.key());
        assertTrue(player.m_21120_(MAIN_HAND).m_150930_(Items.f_42516_));
        assertEquals(GlobalPos.m_122643_(Level.f_46429_, P), InfusionRuntime.destination(h.level, at(h.level, P), "iter"));
        assertEquals(GlobalPos.m_122643_(Level.f_46428_, P), InfusionRuntime.destination(nether, at(nether, P), "iter"));
    }

    @Test void iterSendsASneakingPlayerToTheOtherEnd() {
        ServerLevel nether = h.server.m_129880_(Level.f_46429_);
        InfusionRuntime.putDestination(h.infuse(P, "iter").settings, "iter", nether, Q);
        h.infuse(nether, Q, "iter");
        ServerPlayer player = h.player(P);
        // A sneaking player standing on the linked block is sent to the nether, one block above Q.
        player.m_20260_(true);
        h.tick(10);
        assertSame(nether, player.m_9236_());
        assertEquals(Q.m_7494_(), player.m_20183_());
    }

    @Test void permutatioSwapsOnARisingEdgeOnly() {
        Block chest = new Block("chest", 2.5F, true, true);
        h.level.m_46597_(P, chest.m_49966_());
        h.level.m_7702_(P).data.m_128405_("gold", 7);
        InfusionRuntime.putDestination(h.infuse(P, "permutatio").settings, "permutatio", h.level, Q);
        h.infuse(Q, "permutatio");
        // Power under P switches on and the first tick swaps the chest and its gold with Q's
        // stone.
        h.level.power.put(P.m_7495_(), 15);
        h.tick(1);
        assertEquals(7, h.level.m_7702_(Q).data.m_128451_("gold"));
        assertTrue(h.level.m_8055_(P).m_60713_(Blocks.f_50069_));
        // With power still on, a second tick swaps nothing back.
        h.tick(1);
        assertTrue(h.level.m_8055_(Q).m_60713_(chest));
    }

    @Test void potentiaAndMachinaGiveRedstone() {
        BlockPos end = new BlockPos(20, 64, 0);
        h.infuse(P, "potentia");
        InfusionData.Entry machina = h.infuse(Q, "machina");
        h.infuse(end, "machina");
        // Potentia gives 15, an uninfused position gives -1, and an unlinked machina gives 0.
        assertEquals(15, InfusionRuntime.signal(h.level, P));
        assertEquals(-1, InfusionRuntime.signal(h.level, P.m_7494_()));
        assertEquals(0, InfusionRuntime.signal(h.level, Q));
        InfusionRuntime.putDestination(machina.settings, "machina", h.level, end);
        h.level.power.put(end.m_7494_(), 15);
        // Once linked, machina repeats the 15 powering the block above its far end.
        assertEquals(15, InfusionRuntime.signal(h.level, Q));
        int updates = h.level.neighbourUpdates;
        h.tick(1);
        // The first tick sends one neighbour update; the second, with an unchanged signal, sends
        // none.
        assertEquals(updates + 1, h.level.neighbourUpdates);
        h.tick(1);
        assertEquals(updates + 1, h.level.neighbourUpdates);
    }

    @Test void punchSetsAndClearsADisguiseAndTints() {
        h.infuse(P, "sensus", "fabrico");
        ServerPlayer player = h.player(P);
        player.m_21008_(MAIN_HAND, new ItemStack(new BlockItem(Blocks.f_50069_, new Item.Properties())));
        post(new PlayerInteractEvent.LeftClickBlock(player, P));
        // Punching with a block item stores that block as the disguise.
        assertEquals("stone", at(h.level, P).settings.m_128469_("disguise").m_128461_("Name"));
        player.m_20260_(true);
        player.m_21008_(MAIN_HAND, jar());
        // A sneaking punch with an empty jar clears both the disguise and the tint.
        post(new PlayerInteractEvent.LeftClickBlock(player, P));
        assertEquals("{}", at(h.level, P).settings.m_128469_("disguise").toString());
        assertEquals(0, at(h.level, P).settings.m_128451_("tint"));
    }
}
