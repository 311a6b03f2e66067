// Stand-in for the thaumcraft.api.data field readers.
package thaumcraft.api.data;

import com.google.gson.*;
import java.util.*;
import java.util.function.*;

public class PackFields {
    // A read-only map that always shows what the supplier gives now.
    public static <K, V> Map<K, V> view(Supplier<Map<K, V>> source) {
        return new AbstractMap<>() {
            @Override public Set<Entry<K, V>> entrySet() { return Collections.unmodifiableMap(source.get()).entrySet(); }
            @Override public V get(Object key) { return source.get().get(key); }
            @Override public boolean containsKey(Object key) { return source.get().containsKey(key); }
        };
    }
    public static String id(JsonObject row, String key) { return field(row, key, e -> e.getAsJsonPrimitive().isString() && e.getAsString().matches("[a-z0-9_.-]+(:[a-z0-9_./-]+)?") ? e.getAsString() : null); }
    public static int integer(JsonObject row, String key, int min, int max) { return field(row, key, e -> e.getAsJsonPrimitive().isNumber() && e.getAsDouble() == e.getAsInt() && e.getAsInt() >= min && e.getAsInt() <= max ? e.getAsInt() : null); }
    public static Set<String> strings(JsonObject row, String key) {
        return field(row, key, e -> Set.copyOf(e.getAsJsonArray().asList().stream().map(s -> s.getAsJsonPrimitive().isString() ? s.getAsString() : null).toList()));
    }
    // A missing, malformed or out-of-range field is refused with an IllegalArgumentException naming it.
    private static <T> T field(JsonObject row, String key, Function<JsonElement, T> read) {
        try {
            T value = read.apply(row.get(key));
            if (value != null) return value;
        } catch (RuntimeException e) {}
        throw new IllegalArgumentException(key + ": missing, malformed or out of range");
    }
}
