/*
 * Keeps a client-side record of what each opposing Pokémon has revealed during one battle: its
 * ability, its held item and whether that item was consumed, and up to four distinct moves. Every
 * record call ignores any side other than exactly "opponent". Entries are keyed by side plus a
 * normalized name, so "Mr. Mime" and "mr mime" share one entry. onBattleStart clears the map only
 * when it is given a different battle object than the last one, and onBattleEnd always clears it,
 * so data survives switches within one battle. Lookups always read the opponent side.
 */
package name.modid.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import name.modid.CobblemonBattleInfoClient;

public class RevealedBattleInfo {
    // Persistent storage across switches
    private static final Map<String, PokemonRevealedInfo> revealedInfo = new ConcurrentHashMap<>();
    /**
     * Compared by reference in onBattleStart; null means no battle has been seen since the last
     * end.
     */
    private static Object lastBattle = null;
    
    /**
     * Each id is stored together with its display name, and both stay null until revealed.
     */
    public static class PokemonRevealedInfo {
        private String ability = null;
        private String abilityDisplay = null;
        private String heldItem = null;
        private String heldItemDisplay = null;
        private boolean heldItemConsumed = false;
        private final List<MoveInfo> moves = new ArrayList<>();
        
        public static class MoveInfo {
            public final String moveId;
            public final String displayName;
            public final String type;
            
            public MoveInfo(String moveId, String displayName, String type) {
                this.moveId = moveId;
                this.displayName = displayName;
                this.type = type;
            }
        }
        
        // Getters
        public String getAbility() { return ability; }
        public String getAbilityDisplay() { return abilityDisplay; }
        public String getHeldItem() { return heldItem; }
        public String getHeldItemDisplay() { return heldItemDisplay; }
        public boolean isHeldItemConsumed() { return heldItemConsumed; }
        /**
         * Read-only view over the live list, so later addMove calls show through it.
         */
        public List<MoveInfo> getMoves() { return Collections.unmodifiableList(moves); }
        
        // Setters
        public void setAbility(String abilityId, String displayName) {
            this.ability = abilityId;
            this.abilityDisplay = displayName;
        }
        
        public void setHeldItem(String itemId, String displayName) {
            this.heldItem = itemId;
            this.heldItemDisplay = displayName;
            // Setting a new item, or clearing it to null, always starts it as unconsumed.
            this.heldItemConsumed = false;
        }

        public void markHeldItemConsumed() {
            // With neither an id nor a display name known there is nothing to mark, so the flag
            // stays false.
            if (heldItem == null && heldItemDisplay == null) {
                return;
            }
            this.heldItemConsumed = true;
        }
        
        public void addMove(String moveId, String displayName, String type) {
            // Don't add duplicates
            for (MoveInfo existing : moves) {
                // Duplicates are matched case-insensitively on id only, and a null id never
                // matches, so moves with null ids are each added until the cap.
                if (existing.moveId != null && existing.moveId.equalsIgnoreCase(moveId)) {
                    return;
                }
            }
            // Once four moves are known, further distinct moves are dropped and the first four are
            // kept.
            if (moves.size() < 4) {
                moves.add(new MoveInfo(moveId, displayName, type));
            }
        }
        
        public boolean hasAnyInfo() {
            // Only ids count: a display name without an id, or the consumed flag alone, reports no
            // info.
            return ability != null || heldItem != null || !moves.isEmpty();
        }
    }
    
    public static void onBattleStart(Object battle) {
        // Reference comparison: the same battle object passed again, for example after a switch,
        // keeps what was recorded.
        if (battle != lastBattle) {
            lastBattle = battle;
            revealedInfo.clear();  // Clear on new battle
            CobblemonBattleInfoClient.debug("[RevealedBattleInfo] Cleared for new battle");
        }
    }
    
    public static void onBattleEnd() {
        lastBattle = null;
        revealedInfo.clear();
    }
    
    public static void recordAbility(String side, String pokemonName, String abilityId, String displayName) {
        if (!SIDE_OPPONENT.equals(side)) {
            return;
        }

        String key = makeSidedKey(side, pokemonName);
        // pokemonName must be non-null, since ConcurrentHashMap does not accept the null key
        // makeSidedKey returns for it.
        PokemonRevealedInfo info = revealedInfo.computeIfAbsent(key, k -> new PokemonRevealedInfo());
        info.setAbility(abilityId, displayName);
        CobblemonBattleInfoClient.debug("[RevealedBattleInfo] Recorded ability for {}: {} ({})", key, abilityId, displayName);
    }
    
    public static void recordHeldItem(String side, String pokemonName, String itemId, String displayName) {
        if (!SIDE_OPPONENT.equals(side)) {
            return;
        }

        String key = makeSidedKey(side, pokemonName);
        PokemonRevealedInfo info = revealedInfo.computeIfAbsent(key, k -> new PokemonRevealedInfo());
        info.setHeldItem(itemId, displayName);
        CobblemonBattleInfoClient.debug("[RevealedBattleInfo] Recorded item for {}: {} ({})", key, itemId, displayName);
    }
    
    public static void clearHeldItem(String side, String pokemonName) {
        if (!SIDE_OPPONENT.equals(side)) {
            return;
        }

        String key = makeSidedKey(side, pokemonName);
        // Uses get rather than computeIfAbsent, so clearing an untracked Pokémon creates no entry.
        PokemonRevealedInfo info = revealedInfo.get(key);
        if (info != null) {
            // Both fields become null and the consumed flag resets, so the item counts as unknown
            // again.
            info.setHeldItem(null, null);
            CobblemonBattleInfoClient.debug("[RevealedBattleInfo] Cleared item for {}", key);
        }
    }

    public static void markHeldItemConsumed(String side, String pokemonName) {
        if (!SIDE_OPPONENT.equals(side)) {
            return;
        }

        String key = makeSidedKey(side, pokemonName);
        PokemonRevealedInfo info = revealedInfo.get(key);
        if (info != null) {
            info.markHeldItemConsumed();
            CobblemonBattleInfoClient.debug("[RevealedBattleInfo] Marked item consumed for {}", key);
        }
    }
    
    public static void recordMove(String side, String pokemonName, String moveId, String displayName, String moveType) {
        if (!SIDE_OPPONENT.equals(side)) {
            return;
        }

        // Max and G-Max moves are skipped, so they never take one of the four move slots.
        if (isMaxMove(moveId, displayName)) {
            return;
        }

        String key = makeSidedKey(side, pokemonName);
        PokemonRevealedInfo info = revealedInfo.computeIfAbsent(key, k -> new PokemonRevealedInfo());
        info.addMove(moveId, displayName, moveType);
        CobblemonBattleInfoClient.debug("[RevealedBattleInfo] Recorded move for {}: {} ({}) type={}", key, moveId, displayName, moveType);
    }
    
    public static PokemonRevealedInfo getRevealedInfo(String pokemonName) {
        String key = makeSidedKey(SIDE_OPPONENT, pokemonName);
        return revealedInfo.get(key);
    }
    
    public static boolean hasRevealedInfo(String pokemonName) {
        PokemonRevealedInfo info = getRevealedInfo(pokemonName);
        return info != null && info.hasAnyInfo();
    }

    public static Set<String> getTrackedOpponentPokemonNames() {
        // TreeSet returns the names sorted, as a new set detached from the map.
        Set<String> names = new TreeSet<>();
        for (String key : revealedInfo.keySet()) {
            if (key != null && key.startsWith(SIDE_OPPONENT + "_")) {
                // Strips the side prefix, so "opponent_mrmime" yields "mrmime".
                String normalizedName = key.substring((SIDE_OPPONENT + "_").length());
                if (normalizedName != null && !normalizedName.isBlank()) {
                    names.add(normalizedName);
                }
            }
        }
        return names;
    }

    private static final String SIDE_OPPONENT = "opponent";

    private static String makeSidedKey(String side, String pokemonName) {
        if (pokemonName == null) return null;
        // A null or empty side becomes "unknown", and other sides are lowercased.
        String safeSide = side == null || side.isEmpty() ? "unknown" : side.toLowerCase(Locale.ROOT);
        return safeSide + "_" + normalizePokemonName(pokemonName);
    }

    private static String normalizePokemonName(String pokemonName) {
        if (pokemonName == null) return null;
        // Everything outside ASCII letters and digits is removed, including spaces, punctuation
        // and accented letters.
        return pokemonName.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    private static boolean isMaxMove(String moveId, String displayName) {
        // Any id that starts with "max" matches, in any case, whatever follows.
        if (moveId != null && moveId.toLowerCase(Locale.ROOT).startsWith("max")) {
            return true;
        }

        if (displayName != null) {
            String normalized = displayName.toLowerCase(Locale.ROOT).trim();
            // Display names match only with a trailing space after the prefix, checked after
            // trimming.
            return normalized.startsWith("max ") || normalized.startsWith("g-max ");
        }

        return false;
    }
}
