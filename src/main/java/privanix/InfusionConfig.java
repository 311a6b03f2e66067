/*
 * Builds one Forge config spec whose values are read on every call, so a value changed with set
 * takes effect at the next check, as ModTest relies on. enabled joins the effect table's own flag
 * with the list of switched-off aspects. interval lets a config row override the table's tick
 * interval for an aspect.
 */
package privanix;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Common config: effect ranges, aspects switched off, and per-aspect tick intervals.
 */
public class InfusionConfig {
    /**
     * Static fields initialise in textual order, so the builder must come first and SPEC last,
     * after every define call has run.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /** Blocks above a volatus block in which players may fly; each volatus block stacked below adds as much again. */
    public static final ForgeConfigSpec.IntValue VOLATUS_RANGE = BUILDER.defineInRange("volatusRange", 8, 1, 64);
    /** How far lucrum pulls item entities toward itself. */
    public static final ForgeConfigSpec.IntValue LUCRUM_RANGE = BUILDER.defineInRange("lucrumRange", 8, 1, 32);
    /** alienis looks for a safe spot in a box of twice this size around its block. */
    public static final ForgeConfigSpec.IntValue TELEPORT_RADIUS = BUILDER.defineInRange("teleportRadius", 4, 1, 16);
    /**
     * Holds bare local ids: enabled tests the list against InfusionEffects.local(aspect), so
     * "volatus" switches volatus off while "thaumcraft:volatus" would never match.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DISABLED = BUILDER.defineListAllowEmpty(
        List.of("disabledAspects"), List.of(), id -> id instanceof String);
    /** Entries of the form "aspect=ticks". */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> INTERVALS = BUILDER.defineListAllowEmpty(
        List.of("intervalOverrides"), List.of(), row -> row instanceof String s && s.matches("[a-z0-9_:]+=\\d+"));
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    public static boolean enabled(String aspect) {
        InfusionEffects.Definition definition = InfusionEffects.get(aspect);
        // An aspect with no table definition is never enabled, whatever the lists say.
        return definition != null && definition.enabled() && !DISABLED.get().contains(InfusionEffects.local(aspect));
    }

    public static int interval(InfusionEffects.Definition definition) {
        for (String row : INTERVALS.get()) {
            // The validator allows exactly one "=" followed by digits, so a row always splits into
            // two parts.
            String[] parts = row.split("=");
            // The first matching row wins; ModTest's "thaumcraft:volatus=1" matches because local
            // drops the namespace before comparing with the definition's aspect.
            if (InfusionEffects.local(parts[0]).equals(definition.aspect())) return Integer.parseInt(parts[1]);
        }
        // Without a matching row the table's own interval is used.
        return definition.interval();
    }
}
