// Stand-in for the tc4revival aspect amounts.
package tc4revival.aspect;

import java.util.*;

public class AspectAmounts {
    private final Map<Aspect, Integer> amounts = new LinkedHashMap<>();

    public void add(Aspect aspect, int amount) { amounts.merge(aspect, amount, Integer::sum); }
    public boolean isEmpty() { return amounts.isEmpty(); }
    public List<Aspect> aspects() { return List.copyOf(amounts.keySet()); }
    public int amount(Aspect aspect) { return amounts.getOrDefault(aspect, 0); }
}
