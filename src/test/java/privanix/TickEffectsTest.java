/*
 * Checks each ticking effect by infusing a block, placing entities or blocks nearby and running
 * server ticks. Host.random pins draws where an effect depends on chance.
 */
package privanix;

import static org.junit.jupiter.api.Assertions.*;
import static privanix.Host.*;
import static privanix.InfusionData.at;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.*;
import org.junit.jupiter.api.Test;

class TickEffectsTest {
    final Host h = new Host();

    /**
     * A mob of type f_20510_ standing on top of pos.
     */
    LivingEntity mobOn(BlockPos pos) { return h.on(pos, EntityType.f_20510_.m_20615_(h.level)); }

    @Test void volatusGrantsFlightInReachStackedFurtherAndRevokesItOutOfReach() {
        h.infuse(P, "volatus");
        h.infuse(P.m_7495_(), "volatus");
        // Two stacked volatus blocks reach 8 + 8 = 16, so a player 12 above P at y = 76 flies,
        // while one moved to y = 100, 36 above, does not.
        ServerPlayer player = h.player(P.m_6630_(12)), creative = h.player(P.m_6630_(30));
        creative.creative = creative.m_150110_().f_35936_ = true;
        h.tick(20);
        assertTrue(player.m_150110_().f_35936_);
        player.m_6034_(0.5, 100, 0.5);
        h.tick(20);
        assertFalse(player.m_150110_().f_35936_);
        // A creative player keeps flight outside the reach.
        assertTrue(creative.m_150110_().f_35936_);
    }

    @Test void vinculumHoldsEntitiesStill() {
        h.infuse(P, "vinculum");
        LivingEntity mob = mobOn(P);
        mob.m_20334_(1, 1, 1);
        h.tick(1);
        // Motion is replaced with the very f_82478_ instance, not just an equal vector.
        assertSame(Vec3.f_82478_, mob.m_20184_());
    }

    @Test void terraFallsAndKeepsItsInfusionWhereItLands() {
        h.level.m_46597_(P.m_6630_(-3), STONE);
        h.infuse(P, "terra");
        // With stone at y = 61 the block falls from y = 64 to y = 62, and its entry moves with it.
        h.tick(12);
        assertTrue(h.level.m_46859_(P));
        assertNull(at(h.level, P));
        assertEquals(Set.of("thaumcraft:terra"), at(h.level, P.m_6630_(-2)).aspects);
    }

    @Test void tempestasCallsLightningInAStorm() {
        h.random(0);
        h.level.thundering = true;
        h.infuse(P, "tempestas");
        h.tick(20);
        assertEquals(1, h.level.m_45976_(LightningBolt.class, new AABB(P).m_82400_(2)).size());
    }

    @Test void gelumFreezesWater() {
        // One water block sits 10 off on every axis, so gelum reaches at least that far.
        List<BlockPos> water = List.of(P.m_7918_(-10, -10, -10), P.m_7918_(1, 0, 0));
        water.forEach(pos -> h.level.m_46597_(pos, Blocks.f_49990_.m_49966_()));
        h.infuse(P, "gelum");
        h.tick(20);
        water.forEach(pos -> assertTrue(h.level.m_8055_(pos).m_60713_(Blocks.f_50126_)));
    }

    @Test void aerAndVenenumGiveTheirEffects() {
        h.infuse(P, "aer");
        h.infuse(Q, "venenum");
        ServerPlayer jumper = h.player(P), poisoned = h.player(Q);
        h.tick(20);
        assertSame(MobEffects.f_19603_, jumper.effects.get(0).m_19544_());
        assertSame(MobEffects.f_19614_, poisoned.effects.get(0).m_19544_());
    }

    @Test void alienisTeleportsToASafeSpot() {
        h.random(1);
        BlockPos other = P.m_7918_(2, 0, 2);
        h.level.m_46597_(other, STONE);
        h.infuse(P, "alienis");
        LivingEntity mob = mobOn(P);
        h.tick(40);
        // With every draw at 1, the mob lands on top of the stone at P offset (2, 0, 2).
        assertEquals(other.m_7494_(), mob.m_20183_());
    }

    @Test void infernusSetsFire() {
        h.infuse(P, "infernus");
        LivingEntity mob = mobOn(P);
        h.tick(20);
        // The mob ends with 160 fire ticks.
        assertEquals(160, mob.fireTicks);
    }

    @Test void lucrumPullsItems() {
        h.infuse(P, "lucrum");
        ItemEntity item = new ItemEntity(h.level, 3.5, 64.5, -2.5, ItemStack.f_41583_);
        h.level.m_7967_(item);
        h.tick(2);
        // The item sits 3 blocks east and 3 north of P's centre, and each axis is pulled 0.05
        // toward P.
        assertEquals(-0.05, item.m_20184_().f_82479_);
        assertEquals(0.05, item.m_20184_().f_82481_);
    }

    @Test void sanoHeals() {
        h.random(0);
        h.infuse(P, "sano");
        ServerPlayer player = h.player(P);
        player.health = 10;
        h.tick(40);
        // With draws at 0, 40 ticks heal exactly one point, from 10 to 11.
        assertEquals(11, player.health);
    }

    @Test void perditioExplodesUnderAStandingPlayerOnce() {
        h.random(0);
        InfusionData.Entry entry = h.infuse(P, "perditio");
        h.player(P);
        h.tick(20);
        assertTrue(h.level.m_46859_(P));
        // The entry held by the test is emptied in place once the block is gone.
        assertTrue(entry.aspects.isEmpty());
    }
}
