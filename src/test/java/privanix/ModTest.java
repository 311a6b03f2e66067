/*
 * Checks mod startup and the focus's payment rules. Spawning by victus and mortuus, live config
 * changes, and effect rows from data reloads and from code are checked as well. Config values, the
 * effect table and FIRED are static, so each test that changes them restores them in a finally
 * block.
 */
package privanix;

import static org.junit.jupiter.api.Assertions.*;
import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static privanix.Host.*;
import static privanix.InfusionData.at;

import com.google.gson.*;
import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import thaumcraft.api.data.PackDataTable;

class ModTest {
    static final String TABLE = "thaumicinfusion/effects";
    /**
     * Static, so it keeps entries across tests in one run; keys are block positions or "script",
     * and putIfAbsent keeps the first tick a block fired on.
     */
    static final Map<Object, Long> FIRED = new HashMap<>();
    final Host h = new Host();

    /**
     * Counts living entities in a box grown by 3 around pos; P and Q are 10 apart, so neither
     * counts the other's mobs.
     */
    int mobsNear(BlockPos pos) { return h.level.m_45976_(LivingEntity.class, new AABB(pos).m_82400_(3)).size(); }

    @Test void startRegistersItemsConfigTableAndHandlers() {
        assertSame(ThaumicInfusion.PAPER.get(), ForgeRegistries.ITEMS.get(new ResourceLocation("thaumicinfusion:linking_paper")));
        assertInstanceOf(InfusingFocus.class, ForgeRegistries.ITEMS.get(new ResourceLocation("thaumicinfusion:infusing_focus")));
        assertSame(InfusionConfig.SPEC, ModLoadingContext.get().configs.get(ModConfig.Type.COMMON));
        assertTrue(PackDataTable.TABLES.containsKey(TABLE));
        h.infuse(P, "potentia");
        // Unloading the level empties the server store.
        post(new LevelEvent.Unload(h.level));
        assertTrue(InfusionData.isServerEmpty());
    }

    @Test void focusInfusesWhatTheStoreCanPayFor() {
        ItemStack jar = jar("volatus", 30, "potentia", 1, "ignis", 50), empty = jar();
        // Only volatus is infused, leaving 26 essentia; potentia 1 and ignis 50 are skipped, yet
        // the whole one-item jar is spent.
        assertEquals(InteractionResult.CONSUME, h.holding(h.level, jar).useItemOn(P, MAIN_HAND));
        InfusionData.Entry entry = at(h.level, P);
        assertEquals(Set.of("thaumcraft:volatus"), entry.aspects);
        assertEquals(26, entry.settings.m_128469_("essentia").m_128451_("volatus"));
        assertTrue(jar.m_41619_());
        // An empty jar returns PASS, infuses nothing and is not spent.
        assertEquals(InteractionResult.PASS, h.holding(h.level, empty).useItemOn(Q, MAIN_HAND));
        assertNull(at(h.level, Q));
        assertFalse(empty.m_41619_());
    }

    @Test void victusAndMortuusSpawnForEightEssentiaAfterACooldownInTheirLight() {
        h.random(1);
        h.level.m_46597_(P, STONE);
        // A jar of 24 victus: after one spawn 8 essentia remain, and a second spawn follows 60
        // ticks later.
        h.holding(h.level, jar("victus", 24)).useItemOn(P, MAIN_HAND);
        h.infuse(Q, "mortuus");
        h.tick(40);
        assertEquals(1, mobsNear(P));
        assertEquals(8, at(h.level, P).settings.m_128469_("essentia").m_128451_("victus"));
        h.tick(60);
        assertEquals(2, mobsNear(P));
        assertEquals(0, mobsNear(Q));
        // Mortuus spawns nothing until the light is 0.
        h.level.light = 0;
        h.tick(20);
        assertEquals(1, mobsNear(Q));
    }

    @Test void configDisablesRetimesAndSetsRanges() {
        h.infuse(P, "volatus");
        // The player stands four blocks above P at y = 68.
        ServerPlayer player = h.player(P.m_6630_(4));
        // An interval of 1 makes every single tick run volatus.
        InfusionConfig.INTERVALS.set(List.of("thaumcraft:volatus=1"));
        InfusionConfig.VOLATUS_RANGE.set(2);
        try {
            h.tick(1);
            assertFalse(player.m_150110_().f_35936_);
            // A range of 2 missed the player four above; 8 reaches.
            InfusionConfig.VOLATUS_RANGE.set(8);
            h.tick(1);
            assertTrue(player.m_150110_().f_35936_);
            // Switching off by bare id takes effect at once for has, and the next tick revokes
            // flight.
            InfusionConfig.DISABLED.set(List.of("volatus"));
            assertFalse(InfusionData.has(h.level, P, "volatus"));
            h.tick(1);
            assertFalse(player.m_150110_().f_35936_);
        } finally {
            InfusionConfig.INTERVALS.set(List.of());
            InfusionConfig.VOLATUS_RANGE.set(8);
            InfusionConfig.DISABLED.set(List.of());
        }
    }

    @Test void reloadOverridesDisablesAndAddsRowsAndRefusesBadOnes() {
        assertEquals(Set.of("tick"), InfusionEffects.get("thaumcraft:volatus").hooks());
        // Single quotes parse because JsonParser reads leniently.
        String row = "{'id':'%s','aspect':'%s','behavior':'%s','cost':%d,'interval':5,'hooks':['%s']%s}";
        JsonArray rows = JsonParser.parseString("[" + String.join(",",
            row.formatted("volatus", "volatus", "volatus", 4, "tick", ",'enabled':false"), row.formatted("gelum", "gelum", "gelum", 4, "tick", ""),
            row.formatted("ignis", "ignis", "infernus", 4, "contact", ""), row.formatted("aer", "aer", "aer", 4, "wet", ""),
            row.formatted("aer", "aer", "nothing", 4, "contact", ""), row.formatted("nix", "nix", "aer", 4, "contact", ""),
            row.formatted("aer", "sano", "aer", 4, "contact", ""), row.formatted("aer", "aer", "aer", 0, "contact", "")) + "]").getAsJsonArray();
        try {
            // Of the eight rows, five are kept.
            assertEquals(5, PackDataTable.reload(TABLE, rows).size());
            assertFalse(InfusionConfig.enabled("thaumcraft:volatus"));
            assertEquals(5, InfusionEffects.get("gelum").interval());
            assertEquals("infernus", InfusionEffects.get("thaumcraft:ignis").behavior());
            assertEquals(Set.of("contact"), InfusionEffects.get("aer").hooks());
        } finally {
            // An empty reload afterwards leaves later tests without these rows.
            PackDataTable.reload(TABLE, new JsonArray());
        }
    }

    @Test void codeAddsRowsAndBehavioursThatRunStaggeredAndScriptsOverrideThem() {
        InfusionEffects.add("ordo", 1, 5, "tick");
        InfusionEffects.registerBehavior("ordo", (level, pos, entry, definition, flying) -> FIRED.putIfAbsent(pos, level.m_46467_()));
        // Adding the same row or behaviour twice throws.
        assertThrows(IllegalArgumentException.class, () -> InfusionEffects.add("ordo", 1, 5, "tick"));
        assertThrows(IllegalArgumentException.class, () -> InfusionEffects.registerBehavior("ordo", (level, pos, entry, definition, flying) -> {}));
        h.infuse(P, "ordo");
        h.infuse(P.m_7494_(), "ordo");
        h.tick(5);
        assertEquals(2, FIRED.size());
        // Two blocks with the same interval fire on different ticks.
        assertNotEquals(FIRED.get(P), FIRED.get(P.m_7494_()));
        InfusionEffects.replaceScriptBehaviors(Map.of("ordo", (level, pos, entry, definition, flying) -> FIRED.put("script", level.m_46467_())));
        try {
            // With the script in place, interval reports 20 for this row.
            assertEquals(20, InfusionEffects.interval(InfusionEffects.get("ordo")));
            h.tick(20);
            assertTrue(FIRED.containsKey("script"));
        } finally {
            InfusionEffects.replaceScriptBehaviors(Map.of());
        }
    }
}
