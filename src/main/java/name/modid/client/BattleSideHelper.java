/*
 * Works out, on the client, which side of a Cobblemon battle the local player is on, and where a
 * named trainer or an active Pokémon belongs. Local-player detection runs per actor: UUID equality
 * first, then the player's name, then the game-profile name. Each name is compared after
 * normalization against the actor's display name and showdown id. Only side 1 is scanned to find
 * the player, so getPlayerSide and getOpponentSide treat side 2 as the player's side whenever side
 * 1 lacks the local player. Trainer-name resolution and the compact vertical offset build on these
 * lookups and on the actors-per-side count from the battle format.
 */
package name.modid.client;

import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;

/**
 * Helper class to identify which side of a battle the player is on and which side
 * is the opponent.
 *
 * Cobblemon battle sides can have multiple actors (players) per side. This helper
 * provides methods to determine the player side regardless of which side ends up
 * on the left or right.
 */
public class BattleSideHelper {

    /** Trims whitespace and leading/trailing underscores, then lowercases. */
    private static String normalizeTrainerName(String name) {
        // Null or blank names become empty, which trainerNamesMatch treats as never matching.
        if (name == null || name.isBlank()) return "";
        String t = name.trim();
        // Example: "  __Ash_ " trims to "__Ash_", loses its underscores to become "Ash", then
        // lowercases to "ash".
        while (t.startsWith("_")) {
            t = t.substring(1);
        }
        while (t.endsWith("_")) {
            t = t.substring(0, t.length() - 1);
        }
        return t.toLowerCase(Locale.ROOT);
    }

    private static boolean trainerNamesMatch(String first, String second) {
        if (first == null || second == null) {
            return false;
        }
        String a = normalizeTrainerName(first);
        String b = normalizeTrainerName(second);
        // Names that normalize to empty, such as "___", never match anything, not even each other.
        if (a.isBlank() || b.isBlank()) {
            return false;
        }
        return a.equals(b);
    }

    /**
     * Checks whether an actor is controlled by the local player.
     * Matches by UUID first, then by player name, then by game profile name.
     */
    public static boolean isLocalPlayerActor(ClientBattleActor actor) {
        if (actor == null) return false;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;
        UUID playerUUID = mc.player.getUUID();
        // Any Throwable from reading the actor's UUID is swallowed, so matching falls through to
        // the name checks.
        try {
            UUID actorUUID = actor.getUuid();
            if (actorUUID != null && actorUUID.equals(playerUUID)) {
                return true;
            }
        } catch (Throwable ignored) {
        }

        if (actorMatchesTrainerName(actor, mc.player.getName() != null ? mc.player.getName().getString() : null)) {
            return true;
        }

        return actorMatchesTrainerName(actor, mc.player.getGameProfile() != null ? mc.player.getGameProfile().getName() : null);
    }

    /**
     * @return true if side1 contains the local player, false otherwise
     */
    public static boolean isSide1Player(ClientBattle battle) {
        if (battle == null) return false;

        // Only side 1 is scanned, so false covers both a player on side 2 and a spectator.
        ClientBattleSide side1 = battle.getSide1();
        if (sideContainsLocalPlayer(side1)) {
            return true;
        }

        return false;
    }

    /**
     * Gets the player's battle side (1 or 2)
     */
    public static ClientBattleSide getPlayerSide(ClientBattle battle) {
        if (battle == null) return null;
        // When the local player is on neither side, this still returns side 2.
        return isSide1Player(battle) ? battle.getSide1() : battle.getSide2();
    }

    /**
     * Gets the opponent's battle side (1 or 2)
     */
    public static ClientBattleSide getOpponentSide(ClientBattle battle) {
        if (battle == null) return null;
        return isSide1Player(battle) ? battle.getSide2() : battle.getSide1();
    }

    public static int getActorsPerSide(ClientBattle battle) {
        // Missing format data counts as one actor per side, and the result is clamped to at least
        // 1.
        if (battle == null || battle.getBattleFormat() == null || battle.getBattleFormat().getBattleType() == null) {
            return 1;
        }
        return Math.max(1, battle.getBattleFormat().getBattleType().getActorsPerSide());
    }

    public static boolean isMultiActorBattle(ClientBattle battle) {
        return getActorsPerSide(battle) > 1;
    }

    public static String resolveTrainerSide(ClientBattle battle, String trainerName) {
        if (battle == null || trainerName == null || trainerName.isBlank()) {
            return null;
        }

        // The player side is checked before the opponent side, so a name matching actors on both
        // sides resolves to "player".
        if (sideContainsTrainer(getPlayerSide(battle), trainerName)) {
            return "player";
        }
        if (sideContainsTrainer(getOpponentSide(battle), trainerName)) {
            return "opponent";
        }

        // As a last resort, a name matching the local player's own name resolves to "player" even
        // when no actor on either side matches it.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && trainerNamesMatch(mc.player.getName().getString(), trainerName)) {
            return "player";
        }
        return null;
    }

    public static int getCompactActorVerticalOffset(ClientBattle battle, ActiveClientBattlePokemon activePokemon, boolean leftSide) {
        if (!isMultiActorBattle(battle) || activePokemon == null) {
            return 0;
        }
        String actorShowdownId = activePokemon.getActorShowdownId();
        if (actorShowdownId == null || actorShowdownId.length() < 2) {
            return 0;
        }
        // The second character of the actor's showdown id is read as its 1-based actor number; a
        // non-digit or 0 gives no offset.
        char actorDigit = actorShowdownId.charAt(1);
        if (!Character.isDigit(actorDigit)) {
            return 0;
        }
        int actorNumber = Character.digit(actorDigit, 10);
        if (actorNumber < 1) {
            return 0;
        }
        // Example: actor number 3 gives visualIndex 1 and offset 10. On the left side that returns
        // 10; on the right side with 2 actors per side it returns 10 - 10 = 0, while actor 1 gets
        // 0 on the left and 10 on the right. Math.max keeps right-side offsets from going below
        // zero.
        int visualIndex = (actorNumber - 1) / 2;
        int offset = visualIndex * 10;
        return leftSide ? offset : Math.max(0, (getActorsPerSide(battle) - 1) * 10 - offset);
    }

    /**
     * Checks if the player is spectating (not on either side)
     */
    public static boolean isSpectating(ClientBattle battle) {
        if (battle == null) return false;
        return !sideContainsLocalPlayer(battle.getSide1()) && !sideContainsLocalPlayer(battle.getSide2());
    }

    private static boolean sideContainsLocalPlayer(ClientBattleSide side) {
        if (side == null) return false;
        // Stops at the first actor the local player controls.
        for (ClientBattleActor actor : side.getActors()) {
            if (isLocalPlayerActor(actor)) {
                return true;
            }
        }
        return false;
    }

    private static boolean sideContainsTrainer(ClientBattleSide side, String trainerName) {
        if (side == null || trainerName == null || trainerName.isBlank()) {
            return false;
        }
        for (ClientBattleActor actor : side.getActors()) {
            // Null actors are skipped, and each actor matches on its display name first, then on
            // its showdown id.
            if (actor == null) {
                continue;
            }
            if (trainerNamesMatch(actor.getDisplayName().getString(), trainerName)) {
                return true;
            }
            String showdownId = actor.getShowdownId();
            if (showdownId != null && trainerNamesMatch(showdownId, trainerName)) {
                return true;
            }
        }
        return false;
    }

    private static boolean actorMatchesTrainerName(ClientBattleActor actor, String trainerName) {
        if (actor == null || trainerName == null || trainerName.isBlank()) {
            return false;
        }
        // Each lookup is guarded separately, so a failure reading the display name still lets the
        // showdown id be tried.
        try {
            if (trainerNamesMatch(actor.getDisplayName().getString(), trainerName)) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        try {
            String showdownId = actor.getShowdownId();
            return showdownId != null && trainerNamesMatch(showdownId, trainerName);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
