/*
 * Stores per-world infusion entries (a set of aspect ids plus a settings tag) keyed by packed
 * block position, and saves and loads them with the level's saved data. Server levels each hold
 * one instance, registered in SERVER_LEVELS by dimension key through get, while a single static
 * map mirrors entries on the client. Both sides use IndexedMap, which keeps a per-chunk index and
 * the shared emptiness counters in step with every put and remove. The static lookups check those
 * counters first, so queries cost almost nothing while no block anywhere is infused.
 */
package privanix;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.saveddata.SavedData;

public class InfusionData extends SavedData {
    /**
     * One infused block: the aspects applied to it and a free-form settings tag; the copy-on-write
     * set lets has iterate while another thread adds or removes aspects.
     */
    public static class Entry {
        public final Set<String> aspects = new CopyOnWriteArraySet<>();
        public final CompoundTag settings = new CompoundTag();

        public boolean has(String id) { return has(id, null); }

        /**
         * True if any aspect resolves through InfusionEffects.get to a definition with this
         * behavior that the config has enabled; a null hook matches any definition, otherwise the
         * hook must be listed in its hooks.
         */
        public boolean has(String behavior, String hook) {
            for (String aspect : aspects) {
                InfusionEffects.Definition rule = InfusionEffects.get(aspect);
                if (rule != null && rule.behavior().equals(behavior) && InfusionConfig.enabled(aspect)
                    && (hook == null || rule.hooks().contains(hook))) return true;
            }
            return false;
        }

        /**
         * Writes the aspects as a list of strings and the settings as a copy under their own keys;
         * load reads the same two keys back.
         */
        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            ListTag list = new ListTag();
            aspects.forEach(a -> list.add(StringTag.m_129297_(a)));
            tag.m_128365_("aspects", list);
            tag.m_128365_("settings", settings.m_6426_());
            return tag;
        }

        /**
         * Aspects are added into a fresh entry, and the stored settings are merged into its empty
         * tag.
         */
        public static Entry load(CompoundTag tag) {
            Entry e = new Entry();
            tag.m_128437_("aspects", 8).forEach(a -> e.aspects.add(a.m_7916_()));
            e.settings.m_128391_(tag.m_128469_("settings"));
            return e;
        }
    }

    // Map keyed by packed block position that also keeps a per-chunk index and the global emptiness counters in sync.
    static final class IndexedMap extends AbstractMap<Long, InfusionData.Entry> {
        final ConcurrentHashMap<Long, InfusionData.Entry> backing = new ConcurrentHashMap<>();
        final ConcurrentHashMap<Long, ConcurrentHashMap<Long, InfusionData.Entry>> byChunk = new ConcurrentHashMap<>();
        private final boolean clientSide;
        volatile boolean attached;

        IndexedMap(boolean clientSide) { this.clientSide = clientSide; }

        /**
         * Shifting by 4 turns a block coordinate into its chunk coordinate: x = 37 gives chunk 2,
         * and x = -1 gives chunk -1, since the shift rounds toward negative infinity.
         */
        private static long chunkKey(long packedPos) {
            return ChunkPos.m_45589_(BlockPos.m_121983_(packedPos) >> 4, BlockPos.m_122015_(packedPos) >> 4);
        }

        @Override public int size() { return backing.size(); }

        @Override public boolean isEmpty() { return backing.isEmpty(); }

        @Override public boolean containsKey(Object key) { return key instanceof Long && backing.containsKey(key); }

        @Override public InfusionData.Entry get(Object key) { return key instanceof Long ? backing.get(key) : null; }

        @Override
        public InfusionData.Entry put(Long key, InfusionData.Entry value) {
            Objects.requireNonNull(key);
            Objects.requireNonNull(value);
            // A position never changes chunk, so when the key replaces an existing value the chunk
            // index is simply overwritten too, with no stale row left elsewhere.
            InfusionData.Entry prev = backing.put(key, value);
            byChunk.compute(chunkKey(key), (k, map) -> {
                if (map == null) map = new ConcurrentHashMap<>();
                map.put(key, value);
                return map;
            });
            // The client map only tracks emptiness; the server count is raised only for a new key
            // and only while attached, because attach adds the whole size at once.
            if (clientSide) clientEmpty = false;
            else if (prev == null && attached) TOTAL_SERVER_ENTRIES.incrementAndGet();
            return prev;
        }

        @Override
        public InfusionData.Entry remove(Object keyObj) {
            if (keyObj instanceof Long key) {
                InfusionData.Entry prev = backing.remove(key);
                if (prev != null) {
                    // Empty chunk maps are dropped, so byChunk never keeps a chunk with no
                    // entries.
                    byChunk.computeIfPresent(chunkKey(key), (k, map) -> {
                        map.remove(key);
                        return map.isEmpty() ? null : map;
                    });
                    if (clientSide) clientEmpty = backing.isEmpty();
                    else if (attached) TOTAL_SERVER_ENTRIES.decrementAndGet();
                }
                return prev;
            }
            return null;
        }

        @Override
        public void clear() {
            if (backing.isEmpty()) {
                if (clientSide) clientEmpty = true;
                return;
            }
            // Keys are copied and removed one at a time through remove so that the chunk index and
            // counters update exactly as for single removals.
            for (Long key : List.copyOf(backing.keySet())) remove(key);
            if (clientSide) clientEmpty = backing.isEmpty();
        }

        /**
         * Drops a whole chunk; the counter falls by the number of keys actually found in backing,
         * for example 3 when a chunk held 3 entries.
         */
        void removeChunk(long chunkPos) {
            ConcurrentHashMap<Long, InfusionData.Entry> map = byChunk.remove(chunkPos);
            if (map != null) {
                int removed = 0;
                for (Long key : map.keySet()) {
                    if (backing.remove(key) != null) removed++;
                }
                if (clientSide) clientEmpty = backing.isEmpty();
                else if (attached && removed > 0) TOTAL_SERVER_ENTRIES.addAndGet(-removed);
            }
        }

        @Override
        public void forEach(BiConsumer<? super Long, ? super InfusionData.Entry> action) {
            backing.forEach(action);
        }

        @Override
        public Set<Map.Entry<Long, InfusionData.Entry>> entrySet() {
            return new AbstractSet<>() {
                @Override public int size() { return backing.size(); }
                @Override public boolean isEmpty() { return backing.isEmpty(); }
                @Override public void clear() { IndexedMap.this.clear(); }
                @Override
                public Iterator<Map.Entry<Long, InfusionData.Entry>> iterator() {
                    Iterator<Map.Entry<Long, InfusionData.Entry>> it = backing.entrySet().iterator();
                    return new Iterator<>() {
                        private Long currentKey;
                        @Override public boolean hasNext() { return it.hasNext(); }
                        @Override
                        public Map.Entry<Long, InfusionData.Entry> next() {
                            Map.Entry<Long, InfusionData.Entry> next = it.next();
                            currentKey = next.getKey();
                            return next;
                        }
                        @Override
                        public void remove() {
                            // Calling remove twice, or before next, throws, as Iterator requires;
                            // removal goes through the map so the index and counters stay
                            // consistent.
                            if (currentKey == null) throw new IllegalStateException();
                            IndexedMap.this.remove(currentKey);
                            currentKey = null;
                        }
                    };
                }
            };
        }
    }

    /**
     * Sum of entries over attached server maps only; a map's entries count here from attach until
     * detach.
     */
    private static final AtomicInteger TOTAL_SERVER_ENTRIES = new AtomicInteger();
    private static volatile boolean clientEmpty = true;
    /**
     * One registered data instance per dimension key; only the registered one is attached.
     */
    private static final ConcurrentHashMap<ResourceKey<Level>, InfusionData> SERVER_LEVELS = new ConcurrentHashMap<>();
    private static final IndexedMap CLIENT_MAP = new IndexedMap(true);

    public static final Map<Long, Entry> CLIENT = CLIENT_MAP;

    final IndexedMap entryMap = new IndexedMap(false);
    public final Map<Long, Entry> entries = entryMap;

    /**
     * Attaching adds the entries already present (such as those from load) to the total; the flag
     * makes a second call a no-op.
     */
    private synchronized void attach() {
        if (!entryMap.attached) {
            entryMap.attached = true;
            int n = entryMap.size();
            if (n > 0) {
                TOTAL_SERVER_ENTRIES.addAndGet(n);
            }
        }
    }

    /**
     * Subtracts exactly what attach and later puts added, so the total returns to the other
     * levels' sum.
     */
    private synchronized void detach() {
        if (entryMap.attached) {
            entryMap.attached = false;
            int n = entryMap.size();
            if (n > 0) {
                TOTAL_SERVER_ENTRIES.addAndGet(-n);
            }
        }
    }

    public static boolean isEmpty() { return TOTAL_SERVER_ENTRIES.get() == 0 && clientEmpty; }

    public static boolean isServerEmpty() { return TOTAL_SERVER_ENTRIES.get() == 0; }

    public static boolean isClientEmpty() { return clientEmpty; }

    public static Entry clientAt(BlockPos pos) {
        return clientEmpty || pos == null ? null : CLIENT_MAP.backing.get(pos.m_121878_());
    }

    public static void unloadClientChunk(long chunkPos) {
        if (!clientEmpty) CLIENT_MAP.removeChunk(chunkPos);
    }

    public static void unloadServer(ServerLevel level) {
        synchronized (SERVER_LEVELS) {
            InfusionData prev = SERVER_LEVELS.remove(level.m_46472_());
            if (prev != null) prev.detach();
        }
    }

    /**
     * Returns null when the chunk has no entries, since empty chunk maps are removed.
     */
    public Map<Long, Entry> chunkEntries(long chunkPos) { return entryMap.byChunk.get(chunkPos); }

    public Map<Long, ConcurrentHashMap<Long, Entry>> chunks() { return entryMap.byChunk; }

    /**
     * The fast path skips the lock when this instance is already registered; otherwise a different
     * previous instance is detached before the new one is attached, so its entries are never
     * counted twice.
     */
    public static InfusionData get(ServerLevel level) {
        InfusionData data = level.m_8895_().m_164861_(InfusionData::load, InfusionData::new, "thaumicinfusion");
        ResourceKey<Level> key = level.m_46472_();
        if (SERVER_LEVELS.get(key) != data) {
            synchronized (SERVER_LEVELS) {
                InfusionData prev = SERVER_LEVELS.put(key, data);
                if (prev != data) {
                    if (prev != null) prev.detach();
                    data.attach();
                }
            }
        }
        return data;
    }

    public static Entry at(Level level, BlockPos pos) {
        if (level == null || pos == null) return null;
        if (level instanceof ServerLevel server) {
            // A zero total means no attached level has entries, so the lookup ends before touching
            // any map.
            if (TOTAL_SERVER_ENTRIES.get() == 0) return null;
            InfusionData data = SERVER_LEVELS.get(server.m_46472_());
            if (data == null) {
                // Without a registered instance the data is loaded through get only when this
                // server-side check passes; otherwise the result is null.
                if (!server.m_7654_().m_18695_()) return null;
                data = get(server);
            }
            return data.entryMap.backing.isEmpty() ? null : data.entryMap.backing.get(pos.m_121878_());
        }
        return clientEmpty ? null : CLIENT_MAP.backing.get(pos.m_121878_());
    }

    /**
     * For a LevelChunk the chunk index is used, and an unregistered server level yields null
     * without loading data; any other getter falls back to the client map.
     */
    public static Entry at(BlockGetter level, BlockPos pos) {
        if ((TOTAL_SERVER_ENTRIES.get() == 0 && clientEmpty) || level == null || pos == null) return null;
        if (level instanceof Level l) return at(l, pos);
        if (level instanceof LevelChunk c) {
            if (c.m_62953_() instanceof ServerLevel server) {
                if (TOTAL_SERVER_ENTRIES.get() == 0) return null;
                InfusionData data = SERVER_LEVELS.get(server.m_46472_());
                if (data == null || data.entryMap.backing.isEmpty()) return null;
                ConcurrentHashMap<Long, Entry> chunk = data.entryMap.byChunk.get(c.m_7697_().m_45588_());
                return chunk == null ? null : chunk.get(pos.m_121878_());
            }
            if (clientEmpty) return null;
            ConcurrentHashMap<Long, Entry> chunk = CLIENT_MAP.byChunk.get(c.m_7697_().m_45588_());
            return chunk == null ? null : chunk.get(pos.m_121878_());
        }
        return clientEmpty ? null : CLIENT_MAP.backing.get(pos.m_121878_());
    }

    public static boolean has(BlockGetter level, BlockPos pos, String behavior) { return has(level, pos, behavior, null); }

    public static boolean has(BlockGetter level, BlockPos pos, String behavior, String hook) {
        if (TOTAL_SERVER_ENTRIES.get() == 0 && clientEmpty) return false;
        Entry e = at(level, pos);
        return e != null && e.has(behavior, hook);
    }

    /**
     * Rows with no aspects are skipped. The map is not yet attached here, so these puts leave the
     * total alone until get attaches the instance.
     */
    public static InfusionData load(CompoundTag tag) {
        InfusionData d = new InfusionData();
        for (Tag t : tag.m_128437_("blocks", 10)) {
            CompoundTag row = (CompoundTag) t;
            Entry e = Entry.load(row);
            if (!e.aspects.isEmpty()) d.entries.put(row.m_128454_("pos"), e);
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        entries.forEach((p, e) -> {
            CompoundTag t = e.save();
            t.m_128356_("pos", p);
            list.add(t);
        });
        tag.m_128365_("blocks", list);
        return tag;
    }

    /**
     * Loads or registers the level's data, marks it changed, then sends the current entry to
     * InfusionNetwork; after a removal that entry is null.
     */
    public static void changed(ServerLevel level, BlockPos pos) {
        InfusionData data = get(level);
        data.m_77762_();
        InfusionNetwork.sync(level, pos, data.entries.get(pos.m_121878_()));
        level.m_7726_().m_7827_().m_7174_(pos);
        level.m_46672_(pos, level.m_8055_(pos).m_60734_());
    }

    /**
     * Only sends change notices when a stored entry was actually removed.
     */
    public static void remove(ServerLevel level, BlockPos pos) {
        if (get(level).entries.remove(pos.m_121878_()) != null) changed(level, pos);
    }
}
