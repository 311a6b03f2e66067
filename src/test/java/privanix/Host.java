/*
 * Test helpers shared by every test class. Loading the class constructs the mod once for the whole
 * run. Each Host gets its own server on an empty disk map. infuse works through the real focus
 * item held by a throwaway player. random pins the level's random draws.
 */
package privanix;

import java.util.HashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import tc4revival.content.StoredAspectItem;

/** Plays the host: Forge constructs the mod once; each test starts its own stand-in server. */
final class Host {
    /**
     * P and Q are 10 apart on x, both in chunk (0, 0) since 10 >> 4 = 0.
     */
    static final BlockPos P = new BlockPos(0, 64, 0), Q = new BlockPos(10, 64, 0);
    static final BlockState STONE = Blocks.f_50069_.m_49966_();
    static final Item JAR = new StoredAspectItem(new Item.Properties());

    static {
        // The static block runs once, when Host is first loaded, so all test classes share one set
        // of registrations.
        new ThaumicInfusion();
    }

    /**
     * The disk map is a fresh HashMap per Host; EventsTest reuses it to start a second server on
     * the saved data.
     */
    final MinecraftServer server = new MinecraftServer(new HashMap<>());
    final ServerLevel level = server.m_129783_();

    /**
     * Returns true when a handler cancelled the event.
     */
    static boolean post(Event event) { return MinecraftForge.EVENT_BUS.post(event); }

    /** A stored-aspect item holding the given aspect ids and amounts. */
    static ItemStack jar(Object... idsAndAmounts) {
        ItemStack jar = new ItemStack(JAR);
        CompoundTag aspects = new CompoundTag();
        // Arguments are read in pairs, so jar("ignis", 5) stores ignis = 5; an odd count or a
        // wrong type throws.
        for (int i = 0; i < idsAndAmounts.length; i += 2) aspects.m_128405_((String) idsAndAmounts[i], (Integer) idsAndAmounts[i + 1]);
        jar.m_41784_().m_128365_("Aspects", aspects);
        return jar;
    }

    /** A player, not in the level, with the focus in the main hand and the jar in the other. */
    ServerPlayer holding(ServerLevel level, ItemStack jar) {
        ServerPlayer player = new ServerPlayer(level);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ThaumicInfusion.FOCUS.get()));
        player.m_21008_(InteractionHand.OFF_HAND, jar);
        return player;
    }

    /** Infuses the block at pos (stone where there was air) through the focus, 100 of each aspect. */
    InfusionData.Entry infuse(ServerLevel level, BlockPos pos, String... aspects) {
        // Air becomes stone so there is a block to infuse; any other block stays as it is.
        if (level.m_46859_(pos)) level.m_46597_(pos, STONE);
        ItemStack jar = jar();
        // Each listed aspect gets 100; one the focus cannot use is simply not infused, and if none
        // is, at returns null.
        for (String aspect : aspects) jar.m_41783_().m_128469_("Aspects").m_128405_(aspect, 100);
        // The holding player is never added to the level, so no block effect acts on it.
        holding(level, jar).useItemOn(pos, InteractionHand.MAIN_HAND);
        return InfusionData.at(level, pos);
    }

    InfusionData.Entry infuse(BlockPos pos, String... aspects) { return infuse(level, pos, aspects); }

    /** Puts the entity on top of the block at pos. */
    <T extends Entity> T on(BlockPos pos, T entity) {
        // Adding 0.5 centres the entity on x and z, and adding 1 puts it on the block's top face.
        entity.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5);
        level.m_7967_(entity);
        return entity;
    }

    ServerPlayer player(BlockPos pos) { return on(pos, new ServerPlayer(level)); }

    void tick(int ticks) { for (int i = 0; i < ticks; i++) server.tick(); }

    /** Every draw of the level's random gives value, every coin true. */
    void random(int value) {
        // Only these two draws are pinned, and value is returned whatever the bound, so random(1)
        // yields 1 for any bound.
        level.f_46441_ = new RandomSource(0) {
            @Override public int m_188503_(int bound) { return value; }
            @Override public boolean m_188499_() { return true; }
        };
    }
}
