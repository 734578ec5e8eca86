/*
 * Stores opponent team slots sent by the server, keyed first by actor UUID and then by slot
 * number. update replaces an actor's whole slot map. The getters read one slot through slot() and
 * return null or false when the actor or slot is absent. markRevealed replaces a slot with a copy
 * whose revealed flag is set.
 */
package name.modid.client.net;

import name.modid.CobblemonBattleInfoClient;
import name.modid.net.payload.TeamBallSyncPayload.Slot;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The opponents' teams as the server sends them: per actor UUID and slot 0..5, ball, species, form, fainted, revealed. */
public final class TeamBallClientData {
    private static final Map<UUID, Map<Integer, Slot>> TEAMS = new ConcurrentHashMap<>();

    private TeamBallClientData() {
    }

    /** Replaces an actor's team with the slots the server sent. */
    public static void update(UUID actor, List<Slot> slots) {
        // The new map is built in full before TEAMS.put swaps it in. If the payload repeats a slot
        // number, the later slot wins. An empty list still stores an empty team, so hasData
        // becomes true while every getter stays null or false.
        Map<Integer, Slot> team = new ConcurrentHashMap<>();
        for (Slot slot : slots) {
            team.put(slot.slot(), slot);
        }
        TEAMS.put(actor, team);
        CobblemonBattleInfoClient.debug("Team data for {}: {} slots", actor, team.size());
    }

    public static boolean hasData(UUID actor) { return actor != null && TEAMS.containsKey(actor); }

    public static Map<Integer, String> getTeamBalls(UUID actor) {
        Map<Integer, Slot> team = actor == null ? null : TEAMS.get(actor);
        if (team == null) {
            return Map.of();
        }
        Map<Integer, String> balls = new LinkedHashMap<>();
        // Only slots 0 to 5 are copied, in ascending order into a LinkedHashMap, so iteration
        // follows slot order. Slots stored outside that range are left out of this view.
        for (int i = 0; i < 6; i++) {
            Slot slot = team.get(i);
            if (slot != null) {
                balls.put(i, slot.ballName());
            }
        }
        return Collections.unmodifiableMap(balls);
    }

    public static String getBallName(UUID actor, int slot) {
        Slot s = slot(actor, slot);
        return s == null ? null : s.ballName();
    }

    public static String getSpeciesName(UUID actor, int slot) {
        Slot s = slot(actor, slot);
        return s == null ? null : s.speciesName();
    }

    public static String getSpeciesDisplayName(UUID actor, int slot) {
        Slot s = slot(actor, slot);
        return s == null ? null : s.speciesDisplayName();
    }

    public static String getFormName(UUID actor, int slot) {
        Slot s = slot(actor, slot);
        return s == null ? null : s.formName();
    }

    public static boolean isFainted(UUID actor, int slot) {
        Slot s = slot(actor, slot);
        return s != null && s.fainted();
    }

    public static boolean isRevealed(UUID actor, int slot) {
        Slot s = slot(actor, slot);
        return s != null && s.revealed();
    }

    public static void markRevealed(UUID actor, int slot) {
        Slot s = slot(actor, slot);
        // This does nothing when the slot is missing or already revealed. TEAMS.get(actor) cannot
        // be null here, because slot() just found an entry for that actor. The copy keeps every
        // field except revealed.
        if (s != null && !s.revealed()) {
            TEAMS.get(actor).put(slot, new Slot(slot, s.ballName(), s.speciesName(), s.speciesDisplayName(), s.formName(), s.fainted(), true));
        }
    }

    private static Slot slot(UUID actor, int slot) {
        Map<Integer, Slot> team = actor == null ? null : TEAMS.get(actor);
        return team == null ? null : team.get(slot);
    }
}
