// Stand-in for the thaumcraft.api.data table: built-in rows from data/<namespace>/<path>/<name>.json, data-pack rows over them.
package thaumcraft.api.data;

import com.google.gson.*;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.*;

public class PackDataTable<T> {
    public static final Map<String, PackDataTable<?>> TABLES = new ConcurrentHashMap<>();
    private final String path;
    private final Function<JsonObject, T> decoder;
    private Consumer<T> check = row -> {};
    private Map<String, T> defaults = Map.of();
    private volatile Map<String, T> values = Map.of();

    private PackDataTable(String path, Function<JsonObject, T> decoder) { this.path = path; this.decoder = decoder; }
    public static <T> PackDataTable<T> register(String path, boolean synced, Function<JsonObject, T> decoder) {
        PackDataTable<T> table = new PackDataTable<>(path, decoder);
        TABLES.put(path, table);
        return table;
    }
    public PackDataTable<T> builtins(String namespace, String name) {
        String file = "/data/" + namespace + "/" + path + "/" + name + ".json";
        try (Reader in = new InputStreamReader(PackDataTable.class.getResourceAsStream(file), StandardCharsets.UTF_8)) {
            List<String> refused = new ArrayList<>();
            defaults = values = merge(Map.of(), JsonParser.parseReader(in).getAsJsonArray(), row -> {}, refused);
            if (!refused.isEmpty()) throw new IllegalStateException(file + ": " + refused);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }
    public PackDataTable<T> validateOnReload(Consumer<T> check) { this.check = check; return this; }
    public Map<String, T> defaultValues() { return defaults; }
    public Map<String, T> values() { return values; }
    // The host's data reload: good rows apply over the built-in ones; each refused row is left out and its reason returned.
    public static List<String> reload(String path, JsonArray rows) { return TABLES.get(path).apply(rows); }
    private List<String> apply(JsonArray rows) {
        List<String> refused = new ArrayList<>();
        values = merge(defaults, rows, check, refused);
        return refused;
    }
    private Map<String, T> merge(Map<String, T> base, JsonArray rows, Consumer<T> check, List<String> refused) {
        Map<String, T> out = new LinkedHashMap<>(base);
        for (JsonElement e : rows) {
            try {
                T row = decoder.apply(e.getAsJsonObject());
                check.accept(row);
                out.put(PackFields.id(e.getAsJsonObject(), "id"), row);
            } catch (RuntimeException ex) {
                refused.add(e + ": " + ex.getMessage());
            }
        }
        return Collections.unmodifiableMap(out);
    }
}
