/*
 * Holds the infusion definitions, each mapping an aspect to a cost, hooks, a tick interval and the
 * behavior that runs it. Definitions come from a pack data table with built-in defaults, merged
 * with ones added in code through add, and read through the cached ALL view. Behaviors are found
 * first in the swappable script map, then in the registered native map, and otherwise handed to
 * InfusionRuntime by name. Reloaded pack rows are checked against the built-in hooks, the known
 * behaviors and the aspect catalog.
 */
package privanix;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.GsonHelper;

import tc4revival.aspect.TCAspects;

import thaumcraft.api.data.PackDataTable;
import thaumcraft.api.data.PackFields;

public class InfusionEffects {
    public record Definition(String aspect, int cost, Set<String> hooks, int interval, String behavior,
                             boolean enabled) {
        /**
         * Short form used by add: the behavior id equals the aspect, the definition is enabled,
         * and hooks are copied into an immutable set.
         */
        public Definition(String aspect, int cost, Set<String> hooks, int interval) {
            this(aspect, cost, Set.copyOf(hooks), interval, aspect, true);
        }
    }

    @FunctionalInterface
    public interface Behavior {
        void apply(ServerLevel level, BlockPos pos, InfusionData.Entry entry, Definition definition, Set<UUID> flying);
    }

    private static final Map<String, Behavior> BEHAVIORS = new ConcurrentHashMap<>();
    private static volatile Map<String, Behavior> scriptBehaviors = Map.of();

    /**
     * Replaces the whole script map at once with an immutable copy, so readers see either the old
     * set or the new one.
     */
    public static void replaceScriptBehaviors(Map<String, Behavior> current) {
        scriptBehaviors = Map.copyOf(current);
    }

    private static final Map<String, Definition> EXTENSIONS = new ConcurrentHashMap<>();

    private static final PackDataTable<Definition> TABLE = PackDataTable.register(
        "thaumicinfusion/effects", true, InfusionEffects::decode)
        .builtins("thaumicinfusion", "defaults")
        .validateOnReload(InfusionEffects::validate);

    /**
     * Disabled rows are not checked. Hooks must appear among the built-in defaults; behavior and
     * aspect must each be a default key or be known elsewhere.
     */
    private static void validate(Definition definition) {
        if (!definition.enabled()) return;
        for (String hook : definition.hooks()) {
            if (!NativeHooks.ALL.contains(hook)) throw new IllegalArgumentException("hooks: unknown " + hook);
        }
        String behavior = definition.behavior();
        if (!TABLE.defaultValues().containsKey(behavior) && !BEHAVIORS.containsKey(behavior)
            && !scriptBehaviors.containsKey(behavior)) {
            throw new IllegalArgumentException("behavior: unknown " + behavior);
        }
        if (!TABLE.defaultValues().containsKey(definition.aspect())
            && TCAspects.catalog().find(definition.aspect()).isEmpty()) {
            throw new IllegalArgumentException("aspect: unknown " + definition.aspect());
        }
    }

    /**
     * The holder class computes the built-in hook set once, on first use in validate.
     */
    private static class NativeHooks {
        static final Set<String> ALL = TABLE.defaultValues().values().stream()
            .flatMap(rule -> rule.hooks().stream()).collect(Collectors.toUnmodifiableSet());
    }

    public static final Map<String, Definition> ALL = PackFields.view(InfusionEffects::definitions);

    private static volatile int extensionsVersion;

    private static Definition decode(JsonObject row) {
        String aspect = PackFields.id(row, "aspect");
        // Rows must name the same id under both keys; cost is read within 1 to 10000 and interval
        // within 0 to 72000.
        if (!aspect.equals(PackFields.id(row, "id"))) throw new IllegalArgumentException("aspect must equal id");
        return new Definition(aspect, PackFields.integer(row, "cost", 1, 10_000), PackFields.strings(row, "hooks"),
            PackFields.integer(row, "interval", 0, 72_000), PackFields.id(row, "behavior"),
            GsonHelper.m_13855_(row, "enabled", true));
    }

    private record Cache(Map<String, Definition> table, int extensionsVersion, Map<String, Definition> merged) {}
    private static volatile Cache cache = new Cache(null, -1, Map.of());

    /**
     * Table entries are put after extensions, so a pack row replaces an added definition with the
     * same id. The merged map is reused while both the table instance and the extensions version
     * stay the same.
     */
    private static Map<String, Definition> definitions() {
        Map<String, Definition> data = TABLE.values();
        if (EXTENSIONS.isEmpty()) return data;
        int extVer = extensionsVersion;
        Cache seen = cache;
        if (data == seen.table() && extVer == seen.extensionsVersion()) return seen.merged();
        LinkedHashMap<String, Definition> merged = new LinkedHashMap<>(EXTENSIONS);
        merged.putAll(data);
        Map<String, Definition> unmodifiable = Collections.unmodifiableMap(merged);
        cache = new Cache(data, extVer, unmodifiable);
        return unmodifiable;
    }

    public static void registerBehavior(String id, Behavior effect) {
        if (BEHAVIORS.putIfAbsent(id, Objects.requireNonNull(effect)) != null) {
            throw new IllegalArgumentException("Duplicate infusion behavior " + id);
        }
    }

    /**
     * Ids already present in the merged view are rejected, and the version bump makes the next
     * read rebuild the merged map.
     */
    public static synchronized void add(String id, int cost, int interval, String... hooks) {
        if (ALL.containsKey(id)) throw new IllegalArgumentException("Duplicate infusion " + id);
        EXTENSIONS.put(id, new Definition(id, cost, Set.of(hooks), interval)); ++extensionsVersion;
    }

    /**
     * Turns "thaumcraft:ignis" into "ignis"; other ids pass through unchanged apart from the
     * single special case.
     */
    public static String local(String aspect) {
        if (aspect.startsWith("thaumcraft:")) return aspect.substring(11);
        return aspect.equals("forbidden_magic:infernus") ? "infernus" : aspect;
    }

    public static Definition get(String aspect) { return ALL.get(local(aspect)); }

    /**
     * Positive intervals for script behaviors are raised to at least 20, so 5 becomes 20 while 0
     * stays 0; native behaviors keep the configured value.
     */
    public static int interval(Definition definition) {
        int interval = InfusionConfig.interval(definition);
        return interval > 0 && scriptBehaviors.containsKey(definition.behavior()) ? Math.max(20, interval) : interval;
    }

    public static void apply(ServerLevel level, BlockPos pos, InfusionData.Entry entry, Definition definition,
                             Set<UUID> flying) {
        // A script behavior takes precedence over a native one with the same id.
        Behavior custom = scriptBehaviors.getOrDefault(definition.behavior(), BEHAVIORS.get(definition.behavior()));
        if (custom != null) custom.apply(level, pos, entry, definition, flying);
        else InfusionRuntime.effect(level, pos, entry, definition.behavior(), flying, definition.aspect());
    }
}
