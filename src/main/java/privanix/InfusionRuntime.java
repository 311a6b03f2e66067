/*
 * Runs the server-side behaviour of per-block infusion entries stored in InfusionData. Its
 * handlers keep those entries in step with block breaks, explosions, falling blocks and chunk
 * watching, and the level tick runs each entry's aspects on a staggered interval. Right-click
 * linking with paper pairs two infused blocks by writing each one's location into the other's
 * settings. destination, signal and the teleport, swap and redstone behaviours later read that
 * location back. Flight and respawn bookkeeping sits in static maps keyed by player UUID and
 * shared by every level: effects fill them during a tick, and the end of the same tick grants or
 * revokes flight from them.
 */
package privanix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkWatchEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import tc4revival.aspect.AspectAmounts;
import tc4revival.content.StoredAspectItem;

public class InfusionRuntime {
    /**
     * Players whose flight this class switched on. At revocation, only these players lose flight,
     * so flight from other sources is left alone.
     */
    private static final Set<java.util.UUID> FLIGHT_GRANTED = new HashSet<>();
    /**
     * Game time until which a player keeps flight. Volatus merges into it with max, so overlapping
     * blocks can only extend it.
     */
    private static final Map<java.util.UUID, Long> FLIGHT_UNTIL = new HashMap<>();
    /**
     * Level in which the flight was granted. Flight counts as needed only while the player is
     * ticked in that same level.
     */
    private static final Map<java.util.UUID, ResourceKey<Level>> FLIGHT_DIMENSION = new HashMap<>();
    /**
     * Pending respawn target per player. die sets it and the next respawn removes it, so it
     * applies once.
     */
    private static final Map<java.util.UUID, GlobalPos> RESPAWNS = new HashMap<>();

    /**
     * The store is fetched when the level loads and the result is discarded.
     */
    @SubscribeEvent public void loadLevel(LevelEvent.Load event) { if (event.getLevel() instanceof ServerLevel level) InfusionData.get(level); }
    @SubscribeEvent public void unloadLevel(LevelEvent.Unload event) { if (event.getLevel() instanceof ServerLevel level) InfusionData.unloadServer(level); }
    @SubscribeEvent public void watch(ChunkWatchEvent.Watch event) {
        if (InfusionData.isServerEmpty()) return;
        // Chunk entries are keyed by packed block positions. Each one is sent to the player who
        // starts watching the chunk.
        var chunk = InfusionData.get(event.getLevel()).chunkEntries(event.getPos().m_45588_());
        if (chunk != null) chunk.forEach((pos, entry) -> InfusionNetwork.send(event.getPlayer(), BlockPos.m_122022_(pos), entry));
    }
    @SubscribeEvent public void breakBlock(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // A humanus destroy entry cancels the break unless the player passes the m_7500_ check.
        // Any other break drops the entry together with the block.
        if (InfusionData.has(level, event.getPos(), "humanus", "destroy") && !event.getPlayer().m_7500_()) event.setCanceled(true);
        else InfusionData.remove(level, event.getPos());
    }
    /**
     * Positions with a humanus resistance entry are taken out of the explosion's list, so the
     * blast leaves those blocks in place.
     */
    @SubscribeEvent public void explode(ExplosionEvent.Detonate event) { event.getAffectedBlocks().removeIf(pos -> InfusionData.has(event.getLevel(), pos, "humanus", "resistance")); }

    @SubscribeEvent public void die(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Checks the block below the player and the player's own block, in that order. The first
        // with an exanimis tick entry wins, and the target stored is the position one block above
        // it.
        for (BlockPos pos : BlockPos.m_121940_(player.m_20183_().m_7495_(), player.m_20183_()))
            if (InfusionData.has(player.m_9236_(), pos, "exanimis", "tick")) {
                RESPAWNS.put(player.m_20148_(), GlobalPos.m_122643_(player.m_9236_().m_46472_(), pos.m_7494_()));
                return;
            }
    }
    @SubscribeEvent public void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        GlobalPos target = RESPAWNS.remove(player.m_20148_());
        if (target == null) return;
        ServerLevel level = player.f_8924_.m_129880_(target.m_122640_());
        // An unknown dimension leaves the normal respawn in place. Otherwise the player is centred
        // on the block and keeps the current rotation.
        if (level != null) player.m_8999_(level, target.m_122646_().m_123341_() + 0.5, target.m_122646_().m_123342_(), target.m_122646_().m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
    }
    @SubscribeEvent public void fall(LivingFallEvent event) {
        // Zeroing the distance removes the fall damage when the block from m_20097_ carries a
        // pannus fall entry.
        if (InfusionData.has(event.getEntity().m_9236_(), event.getEntity().m_20097_(), "pannus", "fall")) event.setDistance(0.0F);
    }
    /**
     * A falling block that carries an entry (see terra) puts it where it landed. One that broke
     * has no block of its own there and restores nothing.
     */
    @SubscribeEvent public void land(EntityLeaveLevelEvent event) {
        if (!(event.getEntity() instanceof FallingBlockEntity falling) || !(event.getLevel() instanceof ServerLevel level)) return;
        // Reads the tag that terra wrote. A falling block without it yields an entry that the
        // aspects check below judges.
        InfusionData.Entry entry = InfusionData.Entry.load(falling.getPersistentData().m_128469_("ti_infusion"));
        BlockPos pos = falling.m_20183_();
        // The landed state must be the very state the falling block carried. If anything else now
        // sits there, nothing is restored.
        if (entry.aspects.isEmpty() || level.m_8055_(pos) != falling.m_31980_()) return;
        // Written straight into the store under the packed position. changed must then be called
        // so the update is propagated.
        InfusionData.get(level).entries.put(pos.m_121878_(), entry);
        InfusionData.changed(level, pos);
    }

    @SubscribeEvent public void interact(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // When link consumes the click, the event is cancelled with SUCCESS so the block's own use
        // does not also run.
        if (link(level, event.getPos(), event.getEntity(), event.getHand())) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent public void punch(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        InfusionData.Entry data = InfusionData.at(level, event.getPos());
        if (data == null) return;
        ItemStack held = event.getItemStack();
        // For sensus: sneaking clears the disguise, and holding a block item whose default state
        // passes m_60804_ here stores that state as NBT. The punch is cancelled and changed is
        // sent even when neither applies.
        if (data.has("sensus", "punch")) {
            if (event.getEntity().m_6144_()) data.settings.m_128473_("disguise");
            else if (held.m_41720_() instanceof BlockItem item && item.m_40614_().m_49966_().m_60804_(level, event.getPos())) data.settings.m_128365_("disguise", NbtUtils.m_129202_(item.m_40614_().m_49966_()));
            InfusionData.changed(level, event.getPos());
            event.setCanceled(true);
        }
        // For fabrico, the tint takes the colour of the first aspect stored in the held item. An
        // empty item changes nothing and lets the punch through.
        if (data.has("fabrico", "punch") && held.m_41720_() instanceof StoredAspectItem stored) {
            AspectAmounts amounts = stored.storedAspects(held);
            if (!amounts.isEmpty()) {
                data.settings.m_128405_("tint", amounts.aspects().get(0).color());
                InfusionData.changed(level, event.getPos());
                event.setCanceled(true);
            }
        }
    }

    /**
     * Two-click pairing. First, kind is the first of iter, machina or permutatio that has a link
     * hook. Clicking with the plain item creates the mod paper recording this block's position,
     * dimension and kind. Clicking another block of the same kind with that paper writes each
     * end's location into the other. Returns false only when the block has no linkable entry or
     * the hand holds neither item; every other path consumes the click.
     */
    public static boolean link(ServerLevel level, BlockPos pos, Player player, InteractionHand hand) {
        InfusionData.Entry data = InfusionData.at(level, pos);
        if (data == null) return false;
        String kind = java.util.stream.Stream.of("iter", "machina", "permutatio").filter(id -> data.has(id, "link")).findFirst().orElse(null);
        if (kind == null) return false;
        ItemStack held = player.m_21120_(hand);
        if (!held.m_150930_(Items.f_42516_) && !held.m_150930_(ThaumicInfusion.PAPER.get())) return false;
        if (held.m_150930_(Items.f_42516_)) {
            ItemStack paper = new ItemStack(ThaumicInfusion.PAPER.get());
            paper.m_41784_().m_128356_("pos", pos.m_121878_());
            paper.m_41784_().m_128359_("dimension", level.m_46472_().m_135782_().toString());
            paper.m_41784_().m_128359_("effect", kind);
            // One item is taken from the stack. If the stack becomes empty, the paper goes into
            // the hand; otherwise it goes to the inventory, or is dropped when the inventory is
            // full.
            held.m_41774_(1);
            if (held.m_41619_()) player.m_21008_(hand, paper);
            else if (!player.m_150109_().m_36054_(paper)) player.m_36176_(paper, false);
            player.m_5661_(Component.m_237115_("ti.linking.begin"), true);
            return true;
        }
        CompoundTag tag = held.m_41783_();
        // Paper recorded for another kind, or with no tag, consumes the click silently.
        if (tag == null || !kind.equals(tag.m_128461_("effect"))) return true;
        ResourceLocation dim = ResourceLocation.m_135820_(tag.m_128461_("dimension"));
        // A malformed dimension string parses to null, and the link then fails below.
        ServerLevel other = dim == null ? null : level.m_7654_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dim));
        BlockPos target = BlockPos.m_122022_(tag.m_128454_("pos"));
        InfusionData.Entry dest = other == null ? null : InfusionData.at(other, target);
        // && binds tighter than ||. The link fails when the far entry is missing or not linkable,
        // or when it is this very block.
        if (dest == null || !dest.has(kind, "link") || other == level && pos.equals(target)) {
            player.m_5661_(Component.m_237115_("ti.linking.fail"), true);
            return true;
        }
        putDestination(data.settings, kind, other, target);
        putDestination(dest.settings, kind, level, pos);
        InfusionData.changed(level, pos);
        InfusionData.changed(other, target);
        // The whole held stack of linked paper is replaced by one plain item.
        player.m_21008_(hand, new ItemStack(Items.f_42516_));
        player.m_5661_(Component.m_237115_("ti.linking.end"), true);
        return true;
    }

    /**
     * Stored under "link_" plus kind, so one block can hold a separate partner for each linkable
     * kind.
     */
    public static void putDestination(CompoundTag tag, String kind, ServerLevel level, BlockPos pos) {
        CompoundTag d = new CompoundTag();
        d.m_128359_("dimension", level.m_46472_().m_135782_().toString());
        d.m_128356_("pos", pos.m_121878_());
        tag.m_128365_("link_" + kind, d);
    }

    /**
     * Returns null when the stored dimension does not parse, that level is absent, the chunk at
     * the partner is not loaded, or the partner no longer has the link hook. A broken pair
     * therefore reads as unlinked.
     */
    public static GlobalPos destination(ServerLevel source, InfusionData.Entry entry, String kind) {
        CompoundTag d = entry.settings.m_128469_("link_" + kind);
        ResourceLocation id = ResourceLocation.m_135820_(d.m_128461_("dimension"));
        if (id == null) return null;
        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, id);
        ServerLevel level = source.m_7654_().m_129880_(key);
        BlockPos pos = BlockPos.m_122022_(d.m_128454_("pos"));
        return level != null && level.m_46805_(pos) && InfusionData.has(level, pos, kind, "link") ? GlobalPos.m_122643_(key, pos) : null;
    }

    /**
     * Returns -1 for "no override", and 15 or 0 otherwise. potentia always gives 15. machina
     * mirrors its partner: it returns 15 if any neighbour of the partner, other than a machina
     * signal block, sends signal into it. Skipping machina neighbours stops two linked blocks from
     * feeding each other.
     */
    public static int signal(BlockGetter world, BlockPos pos) {
        if (InfusionData.isEmpty()) return -1;
        InfusionData.Entry entry = InfusionData.at(world, pos);
        if (entry == null) return -1;
        if (entry.has("potentia", "signal")) return 15;
        if (world instanceof ServerLevel level && entry.has("machina", "signal")) {
            GlobalPos dest = destination(level, entry, "machina");
            // A machina block with no valid partner outputs 0 rather than falling back to -1.
            if (dest == null) return 0;
            ServerLevel target = level.m_7654_().m_129880_(dest.m_122640_());
            for (Direction dir : Direction.values()) {
                BlockPos neighbor = dest.m_122646_().m_121945_(dir);
                if (!InfusionData.has(target, neighbor, "machina", "signal") && target.m_277185_(neighbor, dir) > 0) return 15;
            }
            return 0;
        }
        return -1;
    }

    @SubscribeEvent public void tick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        InfusionData store = InfusionData.get(level);
        // With no entries and no pending flight bookkeeping, there is nothing to run or revoke.
        if (store.entries.isEmpty() && FLIGHT_GRANTED.isEmpty() && FLIGHT_UNTIL.isEmpty()) return;
        long time = level.m_46467_();
        Set<java.util.UUID> flying = new HashSet<>();
        for (var chunkRow : store.chunks().entrySet()) {
            long ck = chunkRow.getKey();
            // Only chunks currently loaded are processed, so their entries do not load chunks.
            if (!level.m_7232_(ChunkPos.m_45592_(ck), ChunkPos.m_45602_(ck))) continue;
            for (var row : chunkRow.getValue().entrySet()) {
                BlockPos pos = BlockPos.m_122022_(row.getKey());
                // Air at an entry's position means the block is gone, so the entry is dropped
                // instead of run.
                if (level.m_46859_(pos)) {
                    InfusionData.remove(level, pos);
                    continue;
                }
                InfusionData.Entry entry = row.getValue();
                for (String aspect : entry.aspects) {
                    InfusionEffects.Definition def = InfusionEffects.get(aspect);
                    if (def == null || !InfusionConfig.enabled(aspect)) continue;
                    int interval = InfusionEffects.interval(def);
                    // Adding the packed position staggers blocks across ticks, and an interval of
                    // 0 disables the aspect. Example: with interval 20 and a packed position of 5,
                    // the aspect fires at times 15, 35, 55 and so on.
                    if (interval == 0 || Math.floorMod(time + pos.m_121878_(), interval) != 0) continue;
                    // Only tick, contact and signal hooks run from here; other hooks are driven by
                    // events.
                    if (def.hooks().contains("tick") || def.hooks().contains("contact") || def.hooks().contains("signal"))
                        InfusionEffects.apply(level, pos, entry, def, flying);
                }
            }
        }
        for (ServerPlayer player : level.m_6907_()) {
            java.util.UUID id = player.m_20148_();
            if (flying.contains(id)) {
                // putIfAbsent keeps any later time volatus already merged in.
                FLIGHT_UNTIL.putIfAbsent(id, time + 1L);
                FLIGHT_DIMENSION.put(id, level.m_46472_());
            }
            // Effects run earlier in the same tick, so a refresh lands before this check. Example:
            // volatus with interval 20 firing at time 100 sets until=120. At 120 it fires again
            // and raises that to 140 before the comparison, so flight never lapses.
            boolean needs = level.m_46472_().equals(FLIGHT_DIMENSION.get(id)) && time < FLIGHT_UNTIL.getOrDefault(id, Long.MIN_VALUE);
            // Flight is only switched on when the player lacks it, and only then is the player
            // recorded as granted by this class.
            if (needs && !player.m_150110_().f_35936_) {
                player.m_150110_().f_35936_ = true;
                FLIGHT_GRANTED.add(id);
                player.m_6885_();
            } else if (!needs) {
                FLIGHT_UNTIL.remove(id);
                FLIGHT_DIMENSION.remove(id);
                // only revoke flight that this class granted itself
                if (FLIGHT_GRANTED.remove(id) && !player.m_7500_() && !player.m_5833_()) {
                    // Both the ability flag and the current flying flag are cleared, and m_6885_
                    // sends the change to the client.
                    player.m_150110_().f_35936_ = false;
                    player.m_150110_().f_35935_ = false;
                    player.m_6885_();
                }
            }
        }
    }

    /**
     * Uses the aspect both as the behaviour to run and as the source of its definition.
     */
    public static void effect(ServerLevel level, BlockPos pos, InfusionData.Entry entry, String aspect, Set<java.util.UUID> flying) { effect(level, pos, entry, aspect, flying, aspect); }

    /**
     * behavior picks the effect, while source names the aspect whose interval sets the flight
     * grace and whose keys perditio removes. This lets one aspect run another's behaviour.
     */
    static void effect(ServerLevel level, BlockPos pos, InfusionData.Entry entry, String behavior, Set<java.util.UUID> flying, String source) {
        // A one-block cube at pos; each case widens it upward or outward.
        AABB box = new AABB(pos);
        switch (behavior) {
            case "volatus" -> {
                // Acts only when the block above is air.
                if (!level.m_46859_(pos.m_7494_())) break;
                int range = InfusionConfig.VOLATUS_RANGE.get();
                BlockPos down = pos.m_7495_();
                // stacked volatus blocks below extend the range
                while (down.m_123342_() >= level.m_141937_() && InfusionData.has(level, down, "volatus", "tick")) {
                    range += InfusionConfig.VOLATUS_RANGE.get();
                    down = down.m_7495_();
                }
                InfusionEffects.Definition definition = InfusionEffects.get(source);
                // The grace equals the source's interval, with a minimum of 1 tick, so flight
                // lasts until the next firing.
                int grace = definition == null ? 1 : Math.max(1, InfusionEffects.interval(definition));
                for (Player player : level.m_45976_(Player.class, box.m_82363_(0.0, range - 1, 0.0))) {
                    flying.add(player.m_20148_());
                    FLIGHT_UNTIL.merge(player.m_20148_(), level.m_46467_() + grace, Math::max);
                }
            }
            case "vinculum" -> {
                for (LivingEntity entity : level.m_45976_(LivingEntity.class, box.m_82363_(0.0, 2.0, 0.0))) {
                    // Motion is zeroed at every firing, and the entity is marked so the new
                    // velocity is sent.
                    entity.m_20256_(Vec3.f_82478_);
                    entity.f_19864_ = true;
                }
            }
            case "permutatio" -> {
                // Acts only on a change of redstone input, rising or falling. The state is stored
                // in powered, and the store is marked dirty because this bypasses changed.
                boolean signal = level.m_276867_(pos);
                if (signal == entry.settings.m_128471_("powered")) break;
                entry.settings.m_128379_("powered", signal);
                InfusionData.get(level).m_77762_();
                GlobalPos dest = destination(level, entry, behavior);
                if (dest != null) swap(level, pos, level.m_7654_().m_129880_(dest.m_122640_()), dest.m_122646_());
            }
            case "terra" -> {
                // The block falls only when the space below is air.
                if (!level.m_46859_(pos.m_7495_())) break;
                BlockState state = level.m_8055_(pos);
                BlockEntity tile = level.m_7702_(pos);
                // Block-entity data is captured before removal and handed to the falling block.
                // The infusion entry travels in its persistent data for land to restore.
                CompoundTag nbt = tile == null ? null : tile.m_187482_();
                if (tile != null) level.m_46747_(pos);
                FallingBlockEntity falling = FallingBlockEntity.m_201971_(level, pos, state);
                falling.f_31944_ = nbt;
                falling.getPersistentData().m_128365_("ti_infusion", entry.save());
                InfusionData.remove(level, pos);
            }
            case "tempestas" -> {
                // Runs only while thundering, with the sky visible above the block, and with a 1
                // in 50 chance per firing.
                if (level.m_46470_() && level.m_45527_(pos.m_7494_()) && level.f_46441_.m_188503_(50) == 0) {
                    LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
                    if (bolt != null) {
                        bolt.m_20219_(Vec3.m_82539_(pos.m_7494_()));
                        level.m_7967_(bolt);
                    }
                }
            }
            case "gelum" -> freeze(level, pos);
            case "aer", "venenum" -> {
                // Applies a 100-tick effect to players within one block of the cube.
                for (Player player : level.m_45976_(Player.class, box.m_82400_(1.0))) player.m_7292_(new MobEffectInstance(behavior.equals("aer") ? MobEffects.f_19603_ : MobEffects.f_19614_, 100));
            }
            case "alienis" -> {
                for (LivingEntity entity : level.m_45976_(LivingEntity.class, box.m_82363_(0.0, 1.0, 0.0))) randomTeleport(level, pos, entity);
            }
            case "pannus" -> {
                for (LivingEntity entity : level.m_45976_(LivingEntity.class, box.m_82363_(0.0, 1.0, 0.0))) entity.f_19789_ = 0.0F;
            }
            case "infernus" -> {
                for (LivingEntity entity : level.m_45976_(LivingEntity.class, box.m_82363_(0.0, 1.0, 0.0))) entity.m_20254_(8);
            }
            case "lucrum" -> {
                for (ItemEntity item : level.m_45976_(ItemEntity.class, box.m_82400_(InfusionConfig.LUCRUM_RANGE.get()))) {
                    // Pulls each item 0.05 per tick toward the block on x and z, keeping its
                    // vertical speed. Items already within one block of the centre are left alone.
                    if (item.m_20238_(Vec3.m_82512_(pos)) >= 1.0) item.m_20334_(item.m_20185_() > pos.m_123341_() ? -0.05 : 0.05, item.m_20184_().f_82480_, item.m_20189_() > pos.m_123343_() ? -0.05 : 0.05);
                }
            }
            case "sano" -> {
                for (Player player : level.m_45976_(Player.class, box.m_82400_(15.0)))
                    if (player.m_36324_().m_38702_() > 0 && level.f_46441_.m_188499_()) player.m_5634_(1.0F);
            }
            case "victus", "mortuus" -> {
                if (level.m_46467_() >= entry.settings.m_128454_("spawnCooldown")) spawn(level, pos, behavior);
            }
            case "perditio" -> {
                // With a 1 in 20 chance, and a non-sneaking player on top, it first removes the
                // source's aspects so it cannot fire again. It then explodes with power 4.
                if (level.f_46441_.m_188503_(20) == 0 && !level.m_6443_(Player.class, box.m_82363_(0.0, 1.0, 0.0), player -> !player.m_6144_()).isEmpty()) {
                    entry.aspects.removeIf(key -> InfusionEffects.local(key).equals(source));
                    level.m_254849_(null, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), 4.0F, Level.ExplosionInteraction.BLOCK);
                    InfusionData.changed(level, pos);
                }
            }
            case "iter" -> {
                GlobalPos dest = destination(level, entry, behavior);
                if (dest == null) break;
                ServerLevel target = level.m_7654_().m_129880_(dest.m_122640_());
                // Moves only sneaking players, placing them one block above the partner. Clearing
                // the sneak flag keeps the partner from sending them straight back.
                for (ServerPlayer player : level.m_6443_(ServerPlayer.class, box.m_82363_(0.0, 1.0, 0.0), Entity::m_6144_)) {
                    player.m_8999_(target, dest.m_122646_().m_123341_() + 0.5, dest.m_122646_().m_123342_() + 1, dest.m_122646_().m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
                    player.m_20260_(false);
                }
            }
            case "machina" -> {
                int signal = signal(level, pos);
                // On a change of output, the value is stored and the neighbours are updated so
                // redstone re-reads signal.
                if (entry.settings.m_128451_("last_signal") != signal) {
                    entry.settings.m_128405_("last_signal", signal);
                    level.m_46672_(pos, level.m_8055_(pos).m_60734_());
                }
            }
            default -> {
            }
        }
    }

    /**
     * Scans offsets from -radius to radius-1 on each axis; radius 4 gives 8³ = 512 positions. A
     * position qualifies when it is loaded, has a non-air block below and air at feet and head. If
     * none qualifies, the entity stays where it is.
     */
    public static void randomTeleport(ServerLevel level, BlockPos center, LivingEntity entity) {
        int radius = InfusionConfig.TELEPORT_RADIUS.get();
        ArrayList<BlockPos> safe = new ArrayList<>();
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -radius, -radius), center.m_7918_(radius - 1, radius - 1, radius - 1)))
            if (level.m_46805_(pos) && !level.m_46859_(pos.m_7495_()) && level.m_46859_(pos) && level.m_46859_(pos.m_7494_())) safe.add(pos.m_7949_());
        if (!safe.isEmpty()) {
            BlockPos pos = safe.get(level.f_46441_.m_188503_(safe.size()));
            entity.m_6021_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        }
    }

    public static void freeze(ServerLevel level, BlockPos center) {
        // Every position within 10 on each axis is examined. For a center at (0,64,0) the box
        // runs from (-10,54,-10) to (10,74,10).
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-10, -10, -10), center.m_7918_(10, 10, 10))) {
            if (!level.m_46805_(pos)) continue;
            BlockState state = level.m_8055_(pos);
            // A position holding f_49990_ becomes f_50126_. Otherwise f_50125_ is placed above
            // positions that are open to the sky with air above and are not already f_50125_.
            if (state.m_60713_(Blocks.f_49990_)) level.m_46597_(pos, Blocks.f_50126_.m_49966_());
            else if (!state.m_60713_(Blocks.f_50125_) && level.m_45527_(pos) && level.m_46859_(pos.m_7494_())) level.m_46597_(pos.m_7494_(), Blocks.f_50125_.m_49966_());
        }
    }

    public static void spawn(ServerLevel level, BlockPos pos, String aspect) {
        boolean peaceful = aspect.equals("victus");
        int light = level.m_46803_(pos.m_7494_());
        // victus needs light of at least 8 above the block, and mortuus at most 8. Both need two
        // air blocks above, and then a 1 in 1000 chance.
        if ((peaceful ? light < 8 : light > 8) || !level.m_46859_(pos.m_7494_()) || !level.m_46859_(pos.m_6630_(2)) || level.f_46441_.m_188503_(1000) != 1) return;
        // The spawn requires 8 of the aspect to be drained first.
        if (!InfusingFocus.drain(level, pos, aspect, 8)) return;
        EntityType<?>[] choices = peaceful
                ? new EntityType[]{EntityType.f_20510_, EntityType.f_20520_, EntityType.f_20557_, EntityType.f_20555_}
                : new EntityType[]{EntityType.f_20558_, EntityType.f_20524_, EntityType.f_20479_, EntityType.f_20501_, EntityType.f_20526_, EntityType.f_20566_};
        Entity mob = choices[level.f_46441_.m_188503_(choices.length)].m_20615_(level);
        if (mob != null) {
            mob.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, 0.0F, 0.0F);
            level.m_7967_(mob);
            InfusionData.Entry entry = InfusionData.at(level, pos);
            // After a successful spawn, the entry at pos is fetched again and given a 40-tick
            // cooldown that the effect checks.
            if (entry != null) entry.settings.m_128356_("spawnCooldown", level.m_46467_() + 40L);
        }
    }

    public static void swap(ServerLevel levelA, BlockPos posA, ServerLevel levelB, BlockPos posB) {
        BlockState stateA = levelA.m_8055_(posA);
        BlockState stateB = levelB.m_8055_(posB);
        // A negative destroy speed on either side cancels the swap.
        if (stateA.m_60800_(levelA, posA) < 0.0F || stateB.m_60800_(levelB, posB) < 0.0F) return;
        BlockEntity tileA = levelA.m_7702_(posA);
        BlockEntity tileB = levelB.m_7702_(posB);
        CompoundTag nbtA = tileA == null ? null : tileA.m_187482_();
        CompoundTag nbtB = tileB == null ? null : tileB.m_187482_();
        // Block-entity data is captured, then the old block entities are removed before the states
        // are exchanged. Placement uses flag 2, sending to clients without neighbour updates. The
        // saved data is loaded into the new block entities before the block updates and neighbour
        // updates, so neighbours see the finished blocks.
        levelA.m_46747_(posA);
        levelB.m_46747_(posB);
        levelA.m_7731_(posA, stateB, 2);
        levelB.m_7731_(posB, stateA, 2);
        if (nbtB != null && levelA.m_7702_(posA) != null) levelA.m_7702_(posA).m_142466_(nbtB);
        if (nbtA != null && levelB.m_7702_(posB) != null) levelB.m_7702_(posB).m_142466_(nbtA);
        levelA.m_7260_(posA, stateA, stateB, 3);
        levelB.m_7260_(posB, stateB, stateA, 3);
        levelA.m_46672_(posA, stateB.m_60734_());
        levelB.m_46672_(posB, stateA.m_60734_());
    }
}
