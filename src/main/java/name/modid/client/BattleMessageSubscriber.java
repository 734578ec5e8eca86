/*
 * Keeps per-battle state built from battle messages. tick and onMessage both call syncBattle,
 * which clears all state and notifies RevealedBattleInfo whenever the current ClientBattle object
 * or its ID changes. onMessage dispatches on the key after the cobblemon.battle. prefix, and
 * pokemon/named resolve each Pokémon argument to a side and name. Results live in static
 * concurrent maps keyed "side:normalisedname", and the public getters return null, false or 0 for
 * unknown Pokémon.
 */
package name.modid.client;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import name.modid.CobblemonBattleInfoClient;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * Reads Cobblemon's battle messages (translation key + arguments, handed over by BattleMessageHandlerMixin) and keeps
 * what they say per side ("player"/"opponent") and per Pokemon: hazards, type changes, tera, mega, stat stages.
 * Drives the turn counter, the ability popups and the revealed opponent info.
 */
public final class BattleMessageSubscriber {
    private static final String PREFIX = "cobblemon.battle.";
    /**
     * Matches raw lines that change Meloetta's forme; the optional group decides the form, so a
     * line with "|Meloetta-Pirouette|" gives pirouette and "|Meloetta|" gives aria.
     */
    private static final Pattern MELOETTA_FORME = Pattern.compile("(?i)-formechange\\|[^|]*\\|meloetta(-pirouette)?(\\||$)");
    /**
     * enditem effects that take the item away rather than spend it, so endItem clears the item
     * instead of marking it consumed.
     */
    private static final Set<String> ITEM_REMOVED_EFFECTS = Set.of("knockoff", "stealeat", "thief", "covet", "magician",
            "pickpocket", "incinerate", "corrosivegas");
    /**
     * These ability messages do not carry the ability name as an argument, so the name shown comes
     * from this map.
     */
    private static final Map<String, String> SPECIAL_ABILITY_KEYS = Map.of("ability.sturdy", "Sturdy",
            "ability.unnerve", "Unnerve", "ability.anticipation", "Anticipation", "ability.magicbounce", "Magic Bounce",
            "ability.trace", "Trace", "ability.airlock", "Air Lock", "ability.receiver", "Receiver");

    /**
     * Side → hazard display name → layer count.
     */
    private static final Map<String, Map<String, Integer>> hazards = new ConcurrentHashMap<>();
    /**
     * Side → normalised names of cursed Pokémon; any entry makes getHazardsForSide report Curse.
     */
    private static final Map<String, Set<String>> cursed = new ConcurrentHashMap<>();
    /**
     * Keyed "side:normalisedname"; one Battler may sit under both its species key and its
     * message-name key.
     */
    private static final Map<String, Battler> battlers = new ConcurrentHashMap<>();
    /**
     * Holds at most one entry, under "meloetta", set from raw forme lines and removed when
     * Meloetta switches or faints.
     */
    private static final Map<String, String> meloettaForms = new ConcurrentHashMap<>();
    /**
     * Every opponent name or species seen in a message, in first-seen order; iteration must lock
     * the set, as the getter does.
     */
    private static final Set<String> trackedOpponents = java.util.Collections.synchronizedSet(new LinkedHashSet<>());
    /**
     * The battle last seen by syncBattle; a different object or ID here means a new battle.
     */
    private static ClientBattle lastBattle = null;
    private static UUID lastBattleId = null;

    /** Per-Pokemon state; one object is stored under the message name and the species name. */
    private static final class Battler {
        /**
         * Lowercase type name taken from the tera argument's key or text.
         */
        String teraType;
        boolean mega;
        boolean soaked;
        String addedType;
        String transformedType;
        String reflectTarget;
        boolean roosted;
        boolean burnedUp;
        boolean doubleShocked;
        String lastMoveId;
        /**
         * Stat id → stage, kept within -6..6 by boost.
         */
        final Map<String, Integer> stages = new HashMap<>();

        /**
         * Clears what a switch-out or faint ends; teraType and mega survive it.
         */
        void resetVolatile() {
            soaked = false;
            addedType = null;
            transformedType = null;
            reflectTarget = null;
            roosted = false;
            burnedUp = false;
            doubleShocked = false;
            lastMoveId = null;
            stages.clear();
        }
    }

    /** A Pokemon named by a message: its side, the name the message used, and its species name if it is on the field. */
    private record Named(String side, String name, String species, Component component) {
        /**
         * Prefers the species found on the field, so a nicknamed Pokémon and its species share
         * state.
         */
        String key() { return species != null ? species : name; }
    }

    private BattleMessageSubscriber() {
    }

    public static void tick() {
        syncBattle();
    }

    private static void syncBattle() {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        UUID battleId = battle != null ? battle.getBattleId() : null;
        // Returns early when both the object and a non-null ID are unchanged. After endbattle the
        // battle is null, so the old battle ends, state clears and nothing new starts.
        if (battle == lastBattle && (battleId == null || battleId.equals(lastBattleId))) return;
        if (lastBattle != null) {
            RevealedBattleInfo.onBattleEnd();
            CobblemonBattleInfoClient.debug("[BattleMessages] Battle ended");
        }
        clearState();
        lastBattle = battle;
        lastBattleId = battleId;
        if (battle != null) {
            RevealedBattleInfo.onBattleStart(battle);
            CobblemonBattleInfoClient.debug("[BattleMessages] New battle {}", battleId);
        }
    }

    private static void clearState() {
        // The turn counter is reset together with the maps, so a new battle starts at its own
        // first turn.
        TurnCounterRenderer.reset();
        hazards.clear();
        cursed.clear();
        battlers.clear();
        meloettaForms.clear();
        trackedOpponents.clear();
    }

    /** One battle message as Cobblemon's client receives it. */
    public static void onMessage(Component message) {
        if (message == null) return;
        syncBattle();
        ClientBattle battle = lastBattle;
        if (battle == null) return;

        // Plain-text lines are used only to detect Meloetta's form; every other message needs a
        // translation key.
        if (!(message.getContents() instanceof TranslatableContents contents)) {
            Matcher meloetta = MELOETTA_FORME.matcher(message.getString());
            if (meloetta.find()) {
                meloettaForms.put("meloetta", meloetta.group(1) != null ? "pirouette" : "aria");
            }
            return;
        }
        String fullKey = contents.getKey();
        // Keys outside the cobblemon.battle. namespace are ignored.
        if (fullKey == null || !fullKey.startsWith(PREFIX)) return;
        String key = fullKey.substring(PREFIX.length());
        Object[] args = contents.getArgs();
        CobblemonBattleInfoClient.debug("[BattleMessages] {} ({} args)", key, args.length);

        if (key.equals("turn")) {
            Integer turn = number(arg(args, 0));
            if (turn != null) TurnCounterRenderer.setTurn(turn);
            // Each turn message clears every roost flag, so isRoosted holds only until the next
            // turn.
            for (Battler b : battlers.values()) b.roosted = false;
        } else if (key.equals("ability.generic")) {
            revealAbility(pokemon(battle, arg(args, 0)), text(arg(args, 1)));
        } else if (SPECIAL_ABILITY_KEYS.containsKey(key)) {
            revealAbility(pokemon(battle, arg(args, 0)), SPECIAL_ABILITY_KEYS.get(key));
            // Trace names the tracing Pokémon first, then the traced one and the copied ability;
            // that ability is recorded for the traced Pokémon without a popup.
            if (key.equals("ability.trace")) {
                Named traced = pokemon(battle, arg(args, 1));
                String ability = text(arg(args, 2));
                if (traced != null && ability != null) RevealedBattleInfo.recordAbility(traced.side(), traced.key(), id(ability), ability);
            }
        } else if (key.startsWith("sidestart.") || key.startsWith("sideend.")) {
            // The hazard id follows the first dot and the side comes from the side_subject
            // argument, e.g. sidestart.spikes with side_subject.opponent adds one Spikes layer to
            // "opponent".
            sideHazard(key.startsWith("sidestart."), key.substring(key.indexOf('.') + 1), subjectSide(arg(args, 0)));
        } else if (key.equals("start.curse")) {
            Named target = pokemon(battle, arg(args, 1));
            // The curse target is the second argument; the first names the user.
            if (target != null && target.side() != null) cursed.computeIfAbsent(target.side(), s -> ConcurrentHashMap.newKeySet()).add(norm(target.key()));
        } else if (key.equals("terastallize")) {
            Battler b = battler(pokemon(battle, arg(args, 0)));
            if (b != null) b.teraType = typeName(arg(args, 1));
        } else if (key.equals("mega")) {
            Battler b = battler(pokemon(battle, arg(args, 0)));
            if (b != null) b.mega = true;
        } else if (key.equals("start.typechange")) {
            typeChange(battler(pokemon(battle, arg(args, 0))), text(arg(args, 1)));
        } else if (key.equals("start.typeadd")) {
            Battler b = battler(pokemon(battle, arg(args, 0)));
            if (b != null) b.addedType = typeName(arg(args, 1));
        } else if (key.equals("start.reflecttype")) {
            Battler b = battler(pokemon(battle, arg(args, 0)));
            Named target = pokemon(battle, arg(args, 1));
            if (b != null && target != null) {
                b.reflectTarget = (target.side() != null ? target.side() : "unknown") + "_" + target.key();
                b.soaked = false;
                b.transformedType = null;
            }
        } else if (key.equals("singleturn.roost")) {
            Battler b = battler(pokemon(battle, arg(args, 0)));
            if (b != null) b.roosted = true;
        } else if (key.equals("used_move") || key.equals("used_move_on")) {
            usedMove(pokemon(battle, arg(args, 0)), arg(args, 1));
        } else if (key.startsWith("item.")) {
            itemMessage(battle, key.substring("item.".length()), args);
        } else if (key.startsWith("enditem.")) {
            endItem(pokemon(battle, arg(args, 0)), key.substring("enditem.".length()), arg(args, 1));
        } else if (key.startsWith("boost.") || key.startsWith("unboost.")) {
            boost(pokemon(battle, arg(args, 0)), key, arg(args, 1));
        } else if (key.equals("clearallboost")) {
            for (Battler b : battlers.values()) b.stages.clear();
        } else if (key.startsWith("setboost.")) {
            Battler b = battler(pokemon(battle, arg(args, 0)));
            // Any setboost.* message sets the attack stage to +6 and leaves the other stages as
            // they were.
            if (b != null) b.stages.put("attack", 6);
        } else if (key.equals("clearallnegativeboost") || key.equals("invertboost")) {
            Battler b = battler(pokemon(battle, arg(args, 0)));
            // With {attack:-2, speed:1}, invertboost gives {attack:2, speed:-1}, while
            // clearallnegativeboost gives {attack:0, speed:1}.
            if (b != null) b.stages.replaceAll((stat, stage) -> key.equals("invertboost") ? -stage : Math.max(0, stage));
        } else if (key.equals("copyboost.generic")) {
            Battler b = battler(pokemon(battle, arg(args, 0)));
            Battler source = battler(pokemon(battle, arg(args, 1)));
            if (b != null && source != null) {
                b.stages.clear();
                b.stages.putAll(source.stages);
            }
        } else if (key.equals("switch.self")) {
            // Self switches always belong to the player side; the name is the first argument.
            resetBattler(named(battle, "player", arg(args, 0)));
        } else if (key.equals("switch.other") || key.equals("switch.other.nickname") || key.equals("withdraw.other")) {
            // The first argument names the trainer and fixes the side; the Pokémon name is the
            // second argument, or the third for the nickname variant.
            String side = BattleSideHelper.resolveTrainerSide(battle, text(arg(args, 0)));
            resetBattler(named(battle, side, arg(args, key.equals("switch.other.nickname") ? 2 : 1)));
        } else if (key.equals("withdraw.self")) {
            resetBattler(named(battle, "player", arg(args, 0)));
        } else if (key.equals("dragged_out") || key.equals("fainted")) {
            resetBattler(pokemon(battle, arg(args, 0)));
        }
    }

    private static void revealAbility(Named pokemon, String ability) {
        // Uses the component the message carried when there is one, so the popup shows the name as
        // the message worded it.
        if (pokemon == null || ability == null || ability.isBlank()) return;
        Component pokemonComponent = pokemon.component() != null ? pokemon.component() : Component.literal(pokemon.name());
        AbilityPopupRenderer.showAbilityPopup(pokemonComponent, Component.literal(ability));
        RevealedBattleInfo.recordAbility(pokemon.side(), pokemon.key(), id(ability), ability);
    }

    private static void sideHazard(boolean start, String effect, String side) {
        if (side == null) return;
        String name;
        int max;
        switch (effect) {
            case "stealthrock" -> { name = "Stealth Rock"; max = 1; }
            case "spikes" -> { name = "Spikes"; max = 3; }
            case "toxicspikes" -> { name = "Toxic Spikes"; max = 2; }
            case "stickyweb" -> { name = "Sticky Web"; max = 1; }
            // Other side effects, such as screens, are not tracked.
            default -> { return; }
        }
        Map<String, Integer> sideHazards = hazards.computeIfAbsent(side, s -> new ConcurrentHashMap<>());
        if (start) {
            // Layers are capped per hazard, so a fourth Spikes stays at 3. An end message removes
            // all layers at once.
            sideHazards.merge(name, 1, (old, one) -> Math.min(max, old + one));
        } else {
            sideHazards.remove(name);
        }
    }

    private static void typeChange(Battler b, String types) {
        if (b == null || types == null) return;
        // Any type change ends a Reflect Type copy.
        b.reflectTarget = null;
        if (types.contains("???")) {
            // Burn Up / Double Shock: showdown writes the lost type as "???"
            if ("burnup".equals(b.lastMoveId)) b.burnedUp = true;
            else if ("doubleshock".equals(b.lastMoveId)) b.doubleShocked = true;
            return;
        }
        String first = types.split("/")[0].trim();
        // Only a single Water type counts as soaked: "Water" sets soaked and no transformed type,
        // while "Fire/Water" sets transformedType "fire".
        b.soaked = first.equalsIgnoreCase("water") && !types.contains("/");
        b.transformedType = b.soaked ? null : first.toLowerCase(Locale.ROOT);
    }

    private static void usedMove(Named user, Object moveArg) {
        if (user == null || moveArg == null) return;
        // A translated move takes the last segment of its key, so cobblemon.move.thunderbolt gives
        // thunderbolt; plain text is turned into an id.
        String moveId = moveArg instanceof Component c && c.getContents() instanceof TranslatableContents tc
                ? tc.getKey().substring(tc.getKey().lastIndexOf('.') + 1) : id(text(moveArg));
        Battler b = battler(user);
        if (b != null) b.lastMoveId = moveId;
        MoveTemplate template = Moves.getByName(moveId);
        // The type is known only for moves in the registry; otherwise it is recorded as null.
        String type = template != null && template.getElementalType() != null ? template.getElementalType().getName() : null;
        RevealedBattleInfo.recordMove(user.side(), user.key(), moveId, text(moveArg), type);
    }

    private static void itemMessage(ClientBattle battle, String effect, Object[] args) {
        Named holder = pokemon(battle, arg(args, 0));
        if (holder == null) return;
        // The item name is the second argument when there is one, otherwise the effect word
        // itself.
        String item = args.length > 1 ? text(args[1]) : effect;
        if (effect.equals("eat")) {
            RevealedBattleInfo.recordHeldItem(holder.side(), holder.key(), id(item), item);
            RevealedBattleInfo.markHeldItemConsumed(holder.side(), holder.key());
            return;
        }
        RevealedBattleInfo.recordHeldItem(holder.side(), holder.key(), id(item), item);
        if (effect.equals("thief")) {
            // For thief the third argument is the victim, whose recorded item is cleared.
            Named victim = pokemon(battle, arg(args, 2));
            if (victim != null) RevealedBattleInfo.clearHeldItem(victim.side(), victim.key());
        }
    }

    private static void endItem(Named holder, String effect, Object itemArg) {
        if (holder == null) return;
        if (ITEM_REMOVED_EFFECTS.contains(effect)) {
            RevealedBattleInfo.clearHeldItem(holder.side(), holder.key());
            return;
        }
        // eaten, used, popped, flung: the item was there and is now spent
        String item = itemArg != null ? text(itemArg) : effect;
        RevealedBattleInfo.recordHeldItem(holder.side(), holder.key(), id(item), item);
        RevealedBattleInfo.markHeldItemConsumed(holder.side(), holder.key());
    }

    private static void boost(Named pokemon, String key, Object statArg) {
        Battler b = battler(pokemon);
        if (b == null || statArg == null) return;
        String[] parts = key.split("\\.");
        // Keys look like boost.sharp or unboost.severe; any magnitude word other than these three
        // changes nothing.
        int amount = switch (parts[1]) {
            case "slight" -> 1;
            case "sharp" -> 2;
            case "severe" -> 3;
            default -> 0;
        };
        if (amount == 0) return;
        // A translated stat reduces cobblemon.stat.speed.name to speed before being made an id.
        String stat = statArg instanceof Component c && c.getContents() instanceof TranslatableContents tc
                ? tc.getKey().replace("cobblemon.stat.", "").replace(".name", "") : text(statArg);
        int sign = parts[0].equals("boost") ? 1 : -1;
        // Stages clamp to -6..6, so +5 with a sharp boost becomes +6 and -4 with a severe drop
        // becomes -6.
        b.stages.merge(id(stat), sign * amount, (old, change) -> Math.max(-6, Math.min(6, old + change)));
    }

    private static void resetBattler(Named pokemon) {
        if (pokemon == null) return;
        // Looks up by the same key battler() created, so a switch clears the state stored under
        // the species.
        Battler b = battlers.get(battlerKey(pokemon.side(), pokemon.key()));
        if (b != null) b.resetVolatile();
        Set<String> sideCursed = pokemon.side() != null ? cursed.get(pokemon.side()) : null;
        if (sideCursed != null) {
            // Removes both the species and the message name, since a curse may have been stored
            // under either.
            sideCursed.remove(norm(pokemon.key()));
            sideCursed.remove(norm(pokemon.name()));
        }
        if (norm(pokemon.key()).equals("meloetta")) meloettaForms.remove("meloetta");
    }

    private static Named pokemon(ClientBattle battle, Object arg) {
        if (arg == null) return null;
        // Trainer-owned names arrive wrapped as owned_pokemon(owner, pokemon). The owner fixes the
        // side, and the whole wrapper is kept as the component for popups.
        if (arg instanceof Component c && c.getContents() instanceof TranslatableContents tc
                && tc.getKey().equals(PREFIX + "owned_pokemon")) {
            Object[] owned = tc.getArgs();
            String side = BattleSideHelper.resolveTrainerSide(battle, text(arg(owned, 0)));
            Named named = named(battle, side, arg(owned, 1));
            return named == null ? null : new Named(named.side(), named.name(), named.species(), c);
        }
        // In a battle with a wild actor every unowned name is put on that actor's side; otherwise
        // the side is whichever has an active Pokémon by that name, checked player first.
        String side = wildSide(battle);
        if (side == null) side = sideOfActive(battle, text(arg));
        return named(battle, side, arg);
    }

    private static Named named(ClientBattle battle, String side, Object nameArg) {
        String name = text(nameArg);
        if (name == null || name.isBlank()) return null;
        String species = speciesOnField(battle, side, name);
        // Every opponent named here is tracked, even when it is not on the field.
        if ("opponent".equals(side)) trackedOpponents.add(species != null ? species : name);
        Component component = nameArg instanceof Component c ? c : null;
        return new Named(side, name, species, component);
    }

    private static String wildSide(ClientBattle battle) {
        // The player side is checked first, so a wild actor on either side is found.
        for (String side : new String[]{"player", "opponent"}) {
            ClientBattleSide battleSide = "player".equals(side) ? BattleSideHelper.getPlayerSide(battle) : BattleSideHelper.getOpponentSide(battle);
            if (battleSide == null) continue;
            for (ClientBattleActor actor : battleSide.getActors()) {
                if (actor.getType() == ActorType.WILD) return side;
            }
        }
        return null;
    }

    private static String sideOfActive(ClientBattle battle, String name) {
        // The player side wins when both sides have an active Pokémon of that name.
        if (speciesOnField(battle, "player", name) != null) return "player";
        if (speciesOnField(battle, "opponent", name) != null) return "opponent";
        return null;
    }

    private static String speciesOnField(ClientBattle battle, String side, String name) {
        if (side == null || name == null) return null;
        ClientBattleSide battleSide = "player".equals(side) ? BattleSideHelper.getPlayerSide(battle) : BattleSideHelper.getOpponentSide(battle);
        if (battleSide == null) return null;
        String wanted = norm(name);
        for (ClientBattleActor actor : battleSide.getActors()) {
            for (ActiveClientBattlePokemon active : actor.getActivePokemon()) {
                ClientBattlePokemon pokemon = active.getBattlePokemon();
                if (pokemon == null || pokemon.getSpecies() == null) continue;
                String species = pokemon.getSpecies().getName();
                // Matches either the display name or the species after normalising and returns the
                // species, so a Pikachu nicknamed "Sparky" matches "Sparky" and yields "Pikachu".
                if (norm(pokemon.getDisplayName().getString()).equals(wanted) || norm(species).equals(wanted)) return species;
            }
        }
        return null;
    }

    private static Battler battler(Named pokemon) {
        if (pokemon == null) return null;
        // The Battler is created under the species key and aliased under the message name. A
        // Pikachu named "Sparky" on the opponent side is then stored as both "opponent:pikachu"
        // and "opponent:sparky".
        Battler b = battlers.computeIfAbsent(battlerKey(pokemon.side(), pokemon.key()), k -> new Battler());
        battlers.putIfAbsent(battlerKey(pokemon.side(), pokemon.name()), b);
        return b;
    }

    private static Battler find(String side, String name) {
        // Looks up without creating, so getters never add entries.
        return name == null ? null : battlers.get(battlerKey(side, name));
    }

    private static String battlerKey(String side, String name) {
        // A null side becomes "unknown", and the name is normalised, e.g. (null, "Mr. Mime") gives
        // "unknown:mrmime".
        return (side == null ? "unknown" : side) + ":" + norm(name);
    }

    private static String subjectSide(Object arg) {
        if (arg instanceof Component c && c.getContents() instanceof TranslatableContents tc) {
            // Cobblemon's ally subject maps to "player" and the opponent subject to "opponent";
            // any other argument gives no side.
            if (tc.getKey().endsWith("side_subject.ally")) return "player";
            if (tc.getKey().endsWith("side_subject.opponent")) return "opponent";
        }
        return null;
    }

    private static Object arg(Object[] args, int index) {
        // Out-of-range and null arrays give null, so callers can ask for arguments a message
        // lacks.
        return args != null && index < args.length ? args[index] : null;
    }

    private static String text(Object arg) {
        if (arg == null) return null;
        // Components use their rendered text, so translated arguments compare as shown to the
        // player.
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }

    private static Integer number(Object arg) {
        if (arg instanceof Number n) return n.intValue();
        try {
            // Non-numeric text gives null instead of throwing.
            return arg == null ? null : Integer.parseInt(text(arg).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** cobblemon.type.water / cobblemon.tera_type.stellar / "Water" -> water / stellar. */
    private static String typeName(Object arg) {
        // A translated type keeps its key's last segment, lowercased.
        if (arg instanceof Component c && c.getContents() instanceof TranslatableContents tc) {
            return tc.getKey().substring(tc.getKey().lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        }
        String text = text(arg);
        return text == null ? null : text.trim().toLowerCase(Locale.ROOT);
    }

    private static String id(String name) {
        // Lowercases and drops every character outside a-z and 0-9, so "Magic Bounce" gives
        // "magicbounce".
        return name == null ? null : name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    private static String norm(String name) {
        // Never returns null, so it is usable directly as a map key.
        return name == null ? "" : id(name);
    }

    public static Map<String, Integer> getHazardsForSide(String side) {
        if (side == null) return Map.of();
        // Returns a copy, so callers cannot change the stored counts; Curse is reported with count
        // 1 when any Pokémon on the side is cursed.
        Map<String, Integer> result = new LinkedHashMap<>(hazards.getOrDefault(side, Map.of()));
        Set<String> sideCursed = cursed.get(side);
        if (sideCursed != null && !sideCursed.isEmpty()) result.put("Curse", 1);
        return result;
    }

    public static String getTeraType(String side, String name) {
        Battler b = find(side, name);
        return b != null ? b.teraType : null;
    }

    public static String getTeraType(String name) {
        // The player side is checked before the opponent side.
        String tera = getTeraType("player", name);
        return tera != null ? tera : getTeraType("opponent", name);
    }

    public static boolean isTerastallized(String side, String name) {
        String tera = getTeraType(side, name);
        return tera != null && !tera.isEmpty();
    }

    public static boolean isMegaEvolved(String side, String name) {
        Battler b = find(side, name);
        return b != null && b.mega;
    }

    /** Mega form types are not named by any message; callers fall back to the form data. */
    public static List<String> getMegaTypes(String side, String name) { return null; }

    public static boolean isSoaked(String side, String name) {
        Battler b = find(side, name);
        return b != null && b.soaked;
    }

    public static String getAddedType(String side, String name) {
        Battler b = find(side, name);
        return b != null ? b.addedType : null;
    }

    public static String getTransformedType(String side, String name) {
        Battler b = find(side, name);
        return b != null ? b.transformedType : null;
    }

    public static String getReflectTypeTarget(String side, String name) {
        Battler b = find(side, name);
        return b != null ? b.reflectTarget : null;
    }

    public static boolean isRoosted(String side, String name) {
        Battler b = find(side, name);
        return b != null && b.roosted;
    }

    public static String getMeloettaForm(String name) {
        return name == null ? null : meloettaForms.get(norm(name));
    }

    public static boolean hasBurnedUp(String side, String name) {
        Battler b = find(side, name);
        return b != null && b.burnedUp;
    }

    public static boolean hasDoubleShocked(String side, String name) {
        Battler b = find(side, name);
        return b != null && b.doubleShocked;
    }

    public static Set<String> getTrackedOpponentPokemon() {
        // Copies under the set's own lock, which synchronizedSet requires for iteration.
        synchronized (trackedOpponents) {
            return new LinkedHashSet<>(trackedOpponents);
        }
    }

    /** Stat stage (-6..6) of a battler; statKey is attack, defence, specialattack, specialdefence or speed. */
    public static int getStatStage(String side, String name, String statKey) {
        Battler b = find(side, name);
        // The stat key is normalised the same way boost stores it; an unknown battler or stat
        // gives 0.
        return b == null || statKey == null ? 0 : b.stages.getOrDefault(id(statKey), 0);
    }
}
