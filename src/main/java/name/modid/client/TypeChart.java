/*
 * Holds the type-matchup table, filled once in the static initializer through add and read through
 * getEffectiveness with lower-cased keys. Only non-neutral pairs are stored; any pair not in the
 * table counts as 1. getEffectivenessAgainstTypes multiplies the two single-type results to cover
 * dual-typed defenders.
 */
package name.modid.client;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class TypeChart {
    // attacking type -> defending type -> multiplier (missing = 1x)
    private static final Map<String, Map<String, Float>> CHART = new HashMap<>();

    static {
        // Keys here must be lower case, because lookups lower-case both inputs before searching
        // the table.
        add("normal", 0.5f, "rock", "steel");
        add("normal", 0f, "ghost");
        add("fire", 2f, "grass", "ice", "bug", "steel");
        add("fire", 0.5f, "fire", "water", "rock", "dragon");
        add("water", 2f, "fire", "ground", "rock");
        add("water", 0.5f, "water", "grass", "dragon");
        add("grass", 2f, "water", "ground", "rock");
        add("grass", 0.5f, "fire", "grass", "poison", "flying", "bug", "dragon", "steel");
        add("electric", 2f, "water", "flying");
        add("electric", 0.5f, "electric", "grass", "dragon");
        add("electric", 0f, "ground");
        add("ice", 2f, "grass", "ground", "flying", "dragon");
        add("ice", 0.5f, "fire", "water", "ice", "steel");
        add("fighting", 2f, "normal", "ice", "rock", "dark", "steel");
        add("fighting", 0.5f, "poison", "flying", "psychic", "bug", "fairy");
        add("fighting", 0f, "ghost");
        add("poison", 2f, "grass", "fairy");
        add("poison", 0.5f, "poison", "ground", "rock", "ghost");
        add("poison", 0f, "steel");
        add("ground", 2f, "fire", "electric", "poison", "rock", "steel");
        add("ground", 0.5f, "grass", "bug");
        add("ground", 0f, "flying");
        add("flying", 2f, "grass", "fighting", "bug");
        add("flying", 0.5f, "electric", "rock", "steel");
        add("psychic", 2f, "fighting", "poison");
        add("psychic", 0.5f, "psychic", "steel");
        add("psychic", 0f, "dark");
        add("bug", 2f, "grass", "psychic", "dark");
        add("bug", 0.5f, "fire", "fighting", "poison", "flying", "ghost", "steel", "fairy");
        add("rock", 2f, "fire", "ice", "flying", "bug");
        add("rock", 0.5f, "fighting", "ground", "steel");
        add("ghost", 2f, "psychic", "ghost");
        add("ghost", 0.5f, "dark");
        add("ghost", 0f, "normal");
        add("dragon", 2f, "dragon");
        add("dragon", 0.5f, "steel");
        add("dragon", 0f, "fairy");
        add("dark", 2f, "psychic", "ghost");
        add("dark", 0.5f, "fighting", "dark", "fairy");
        add("steel", 2f, "ice", "rock", "fairy");
        add("steel", 0.5f, "fire", "water", "electric", "steel");
        add("fairy", 2f, "fighting", "dragon", "dark");
        add("fairy", 0.5f, "fire", "poison", "steel");
    }

    private TypeChart() {
    }

    private static void add(String attacker, float multiplier, String... defenders) {
        // computeIfAbsent lets several add calls share one attacker row; for example, fire
        // receives both its 2 and 0.5 entries. A defender given twice for the same attacker keeps
        // the later multiplier.
        Map<String, Float> row = CHART.computeIfAbsent(attacker, k -> new HashMap<>());
        for (String defender : defenders) {
            row.put(defender, multiplier);
        }
    }

    public static float getEffectiveness(String attackType, String defendType) {
        // A null attack type or a null or blank defending type returns a neutral 1. This is what
        // lets a missing second type leave a product unchanged.
        if (attackType == null || defendType == null || defendType.isBlank()) {
            return 1.0f;
        }
        // An attack type with no row, or a defender absent from the row, falls back to 1.
        // Locale.ROOT keeps case mapping independent of the user's locale.
        Map<String, Float> row = CHART.get(attackType.toLowerCase(Locale.ROOT));
        return row == null ? 1.0f : row.getOrDefault(defendType.toLowerCase(Locale.ROOT), 1.0f);
    }

    /** Product multiplier of an attack type against one or two defending types (0, 0.25 ... 4). */
    public static float getEffectivenessAgainstTypes(String attackType, String defendType1, String defendType2) {
        // Worked examples: ground against fire/flying is 2 × 0 = 0, grass against water/ground is
        // 2 × 2 = 4, and fire against water with a null second type is 0.5 × 1 = 0.5.
        return getEffectiveness(attackType, defendType1) * getEffectiveness(attackType, defendType2);
    }
}
