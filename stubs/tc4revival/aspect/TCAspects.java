// Stand-in for the tc4revival aspect catalog.
package tc4revival.aspect;

import java.util.*;
import java.util.stream.Stream;

public class TCAspects {
    private static final TCAspects CATALOG = new TCAspects();
    private final List<Aspect> aspects = Stream.concat(Stream.of("aer", "alienis", "aqua", "exanimis", "fabrico", "gelum", "humanus", "ignis", "iter", "lucrum", "machina", "mortuus",
            "ordo", "pannus", "perditio", "permutatio", "potentia", "sano", "sensus", "tempestas", "terra", "venenum", "victus", "vinculum", "volatus").map(n -> "thaumcraft:" + n),
        Stream.of("forbidden_magic:infernus")).map(id -> new Aspect(id, id.hashCode() & 0xFFFFFF)).toList();

    public static TCAspects catalog() { return CATALOG; }
    // An id matches in full, or by its part after the namespace.
    public Optional<Aspect> find(String id) { return aspects.stream().filter(a -> a.id().equals(id) || a.id().endsWith(":" + id)).findFirst(); }
}
