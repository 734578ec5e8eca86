/*
 * Assembles the text lines of an in-battle move tooltip. build takes name, type, category, power,
 * accuracy, priority, crit chance, first effect chance and description from the template, and
 * current and max PP from the in-battle move. It then appends a matchup line, computed against the
 * opponent side through BattleSideHelper, TypeIconRenderer and TypeChart. Numbers go through
 * number() so whole values print without a decimal point. The description is word-wrapped using
 * the Minecraft client font, so a running client is needed.
 */
package name.modid.client;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.categories.DamageCategories;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

/** Builds the move tooltip lines in the form CustomTooltipRenderer parses (symbols, "Type | Category", effectiveness). */
public final class MoveTooltipLines {
    /**
     * The limit is in font pixels as measured by font.width. A single word wider than this still
     * goes on a line of its own and is never split.
     */
    private static final int DESCRIPTION_WRAP_WIDTH = 150;

    private MoveTooltipLines() {
    }

    public static List<Component> build(InBattleMove move, MoveTemplate template) {
        List<Component> lines = new ArrayList<>();
        ElementalType type = template.getElementalType();
        lines.add(template.getDisplayName());
        lines.add(Component.literal(type.getDisplayName().getString() + " | " + template.getDamageCategory().getDisplayName().getString()));
        // A power of 0 or less shows a placeholder instead of a number; for example, 90 shows as
        // "90".
        lines.add(Component.literal("\u2694 Power: " + (template.getPower() > 0 ? number(template.getPower()) : "\u2014")));
        // Only a negative accuracy shows the placeholder, so 0 prints as "0%" and 100 as "100%".
        lines.add(Component.literal("\u25CE Accuracy: " + (template.getAccuracy() < 0 ? "\u2014" : number(template.getAccuracy()) + "%")));
        int priority = template.getPriority();
        // A positive priority gets an explicit plus sign (1 becomes "+1"), a negative one keeps
        // its minus sign (-3 stays "-3"), and zero prints as "0".
        lines.add(Component.literal("\u26A1 Priority: " + (priority > 0 ? "+" + priority : String.valueOf(priority))));
        lines.add(Component.literal("\u2605 Crit Chance: " + critChance(template.getCritRatio())));
        double[] chances = template.getEffectChances();
        // Only the first effect chance is shown. A null or empty array adds no line at all.
        if (chances != null && chances.length > 0) {
            lines.add(Component.literal("\u2605 Effect: " + number(chances[0]) + "%").withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        lines.add(Component.literal("\u2726 PP: " + move.getPp() + "/" + move.getMaxpp()));
        // A blank line separates the stat lines from the wrapped description.
        lines.add(Component.empty());
        for (String line : wrap(template.getDescription().getString())) lines.add(Component.literal(line));
        // Status moves are not subject to the type chart.
        String effectiveness = template.getDamageCategory() == DamageCategories.STATUS ? null : effectiveness(type.getName());
        // A null result, whether from a status move, no opponent side, or unknown target types,
        // adds neither the spacer nor the label.
        if (effectiveness != null) {
            lines.add(Component.empty());
            lines.add(Component.literal(effectiveness));
        }
        return lines;
    }

    /**
     * Each threshold covers its ratio and everything above it: 1.0 gives 4.17%, 2.0 gives 12.5%,
     * 3.5 gives 50%, and 4 or more gives 100%.
     */
    private static String critChance(double critRatio) {
        if (critRatio >= 4) return "100%";
        if (critRatio >= 3) return "50%";
        if (critRatio >= 2) return "12.5%";
        return "4.17%";
    }

    /** "Super effective ×2", "Not very effective ×0.5", "No effect ×0", "Effective ×1" against the opponent's first active Pokémon. */
    private static String effectiveness(String attackType) {
        ClientBattleSide side = BattleSideHelper.getOpponentSide(CobblemonClient.INSTANCE.getBattle());
        if (side == null) return null;
        for (ActiveClientBattlePokemon active : side.getActiveClientBattlePokemon()) {
            ClientBattlePokemon target = active.getBattlePokemon();
            // Empty active slots are skipped. The first slot that holds a battler decides the
            // result, and the method returns even if that battler's types are unknown.
            if (target == null) continue;
            List<ElementalType> types = TypeIconRenderer.getDisplayTypes(target, target.getSpecies().getName(), "opponent",
                    target.getUuid() != null ? target.getUuid().toString() : null);
            if (types == null || types.isEmpty()) return null;
            // A single-typed target passes null as its second type, and TypeChart counts that as a
            // neutral 1. For example, fire against grass/steel is 2 × 2 = 4.
            float multiplier = TypeChart.getEffectivenessAgainstTypes(attackType, types.get(0).getName(), types.size() > 1 ? types.get(1).getName() : null);
            // The checks run in order: exactly 0 first, then 2 or more, then below 1. So 0.25
            // reads "Not very effective", and 1 reads "Effective".
            String label = multiplier == 0F ? "No effect" : multiplier >= 2F ? "Super effective" : multiplier < 1F ? "Not very effective" : "Effective";
            return label + " \u00D7" + number(multiplier);
        }
        return null;
    }

    private static String number(double value) {
        // Whole numbers print as longs and others as floats: 4.0 gives "4", 0.5 gives "0.5", and
        // 12.5 gives "12.5".
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf((float) value);
    }

    private static List<String> wrap(String text) {
        var font = Minecraft.getInstance().font;
        List<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        // Wrapping is greedy. A word joins the current line if the combined width stays within the
        // limit; otherwise the line is flushed first. Empty text splits to one empty word, and no
        // line is produced.
        for (String word : text.split(" ")) {
            if (current.length() > 0 && font.width(current + " " + word) > DESCRIPTION_WRAP_WIDTH) {
                lines.add(current.toString());
                current.setLength(0);
            }
            if (current.length() > 0) current.append(' ');
            current.append(word);
        }
        // This flushes the last partly filled line.
        if (current.length() > 0) lines.add(current.toString());
        return lines;
    }
}
