/*
 * Shows a popup each time a battle Pokemon's ability triggers. The showAbilityPopup overloads
 * normalise the names and drop a pair that is already on screen, using a species:ability key. They
 * then pick the side from the client battle and queue an AbilityPopup. init hooks two render
 * callbacks that both call renderPopups. renderPopups removes expired popups, works out slide and
 * fade for the rest, stacks them per side or in one centred column, and draws each in either the
 * classic textured style or the fancy drawn style. The shared state is activePopups, the
 * recentlyShown keys that last as long as a popup is queued, and texture sizes cached on first
 * use.
 */
package name.modid.client;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/**
 * Renderer for ability popup notifications shown when a Pokemon's ability triggers.
 * Supports BattleExtrasConfig for customization in config screen.
 */
public class AbilityPopupRenderer {

    /**
     * The first centred popup sits 12 px below screen middle, and each later one is placed one box
     * height plus 6 px above the one before.
     */
    private static final int CENTERED_POPUP_Y_OFFSET = 12;
    /**
     * Pushed as a pose z translation so popups land above GUI elements drawn earlier in the frame;
     * renderPopups also turns the depth test off around them.
     */
    private static final int POPUP_Z_LAYER = 8000;
    /**
     * Player-side classic background; its pixel size is read once by getClassicPopupDimensions and
     * cached in the classicPlayerPopup fields.
     */
    private static final ResourceLocation CLASSIC_PLAYER_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("cobblemon-battle-extras", "textures/gui/ability_left_player.png");
    private static final ResourceLocation CLASSIC_OPPONENT_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("cobblemon-battle-extras", "textures/gui/ability_right_opponent.png");
    /**
     * Size used when a classic texture cannot be read, and then cached in its place.
     */
    private static final int CLASSIC_POPUP_FALLBACK_WIDTH = 120;
    private static final int CLASSIC_POPUP_FALLBACK_HEIGHT = 26;
    private static final String CLASSIC_HEADER_TEXT = "ABILITY";
    private static final String CLASSIC_HEADER_BOLT = "⚡";
    /**
     * Classic header and message are drawn shrunk by these factors through the pose stack, while
     * their layout widths are rounded from the unscaled font widths.
     */
    private static final float CLASSIC_HEADER_SCALE = 0.9f;
    private static final float CLASSIC_MESSAGE_SCALE = 0.8f;
    /**
     * Columns at each end of a classic texture that keep their source width when the box is
     * stretched; the player and opponent textures mirror each other, 18 and 12 on opposite ends.
     */
    private static final int CLASSIC_PLAYER_LEFT_CAP_WIDTH = 18;
    private static final int CLASSIC_PLAYER_RIGHT_CAP_WIDTH = 12;
    private static final int CLASSIC_OPPONENT_LEFT_CAP_WIDTH = 12;
    private static final int CLASSIC_OPPONENT_RIGHT_CAP_WIDTH = 18;
    /**
     * ARGB colours with a full alpha byte for the trainer part of the message; withAlpha swaps in
     * the fade alpha when drawn.
     */
    private static final int PLAYER_NAME_COLOR = 0xFF55FF55;
    private static final int OPPONENT_NAME_COLOR = 0xFFFF5555;
    /**
     * -1 marks a size not yet loaded; once set, nothing in this class resets it, so a fallback
     * size stays for the rest of the session.
     */
    private static int classicPlayerPopupWidth = -1;
    private static int classicPlayerPopupHeight = -1;
    private static int classicOpponentPopupWidth = -1;
    private static int classicOpponentPopupHeight = -1;
    
    /**
     * Queued popups in the order they were added; that order decides their stacking slots each
     * frame.
     */
    private static final List<AbilityPopup> activePopups = new ArrayList<>();
    /**
     * Keys of popups still queued; a key is added on queue and removed only when its popup expires
     * in renderPopups.
     */
    private static final Set<String> recentlyShown = new HashSet<>();
    private static final long DUPLICATE_COOLDOWN_MS = 5000;
    /**
     * Slide-in lasts 300 ms from the start; slide-out lasts at most 400 ms from the start of the
     * fade.
     */
    private static final long SLIDE_IN_DURATION_MS = 300;
    private static final long SLIDE_OUT_DURATION_MS = 400;

    private static final int BG_COLOR = 0xE0101828;
    private static final int BORDER_TOP = 0xDDFFD700;
    private static final int BORDER_BOTTOM = 0xDDCC9900;
    private static final int HEADER_COLOR = 0xFFFFD700;
    private static final int ACCENT_COLOR = 0xFFFFAA00;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int GLOW_COLOR = 0x40FFD700;
    
    /**
     * Splits the message into segments so the trainer and the Pokemon can be drawn in their own
     * colours while the joiners use the text colour.
     */
    private record PopupMessageParts(String trainerName, String pokemonName, String abilityName, int trainerColor,
                                     int pokemonColor) {
        /**
         * Builds the same text the segments draw, e.g. ("Trainer", "Pikachu", "Static") gives
         * "Trainer's Pikachu's Static!" and an empty trainer gives "Pikachu's Static!"; it is used
         * only to size classic popups.
         */
        private String getPlainText() {
            return (trainerName != null && !trainerName.isEmpty() ? trainerName + "'s " : "")
                    + pokemonName
                    + "'s "
                    + abilityName
                    + "!";
        }
    }

    /**
     * The HUD path draws only when no screen is open and the screen path only over a battle
     * screen, so at most one of them draws popups in a frame. Each callback swallows every
     * Throwable so a draw failure never reaches the game's render loop.
     */
    public static void init() {
        Services.EVENTS.registerHudRender((gui, delta) -> {
            try {
                if (Minecraft.getInstance().screen == null) {
                    renderPopups(gui);
                }
            } catch (Throwable ignored) {}
        });
        
        Services.EVENTS.registerScreenRender((screen, gui, mouseX, mouseY, delta) -> {
            try {
                if (isBattleGUI(screen)) {
                    renderPopups(gui);
                }
            } catch (Throwable ignored) {}
        });
        
        CobblemonBattleInfoClient.debug("Ability popup renderer initialized");
    }
    
    /**
     * Matches on the class name rather than a type, so any screen whose fully qualified class name
     * contains "BattleGUI" counts.
     */
    private static boolean isBattleGUI(Object screen) {
        if (screen == null) return false;
        String className = screen.getClass().getName();
        return className.contains("BattleGUI");
    }

    /**
     * Show an ability popup with Components.
     * 
     * @param pokemonComponent The Pokemon display name component
     * @param abilityComponent The ability display name component
     */
    public static void showAbilityPopup(Component pokemonComponent, Component abilityComponent) {
        // A null component is shown and keyed as "Unknown".
        String pokemonDisplayName = pokemonComponent != null ? pokemonComponent.getString() : "Unknown";
        String abilityDisplayName = abilityComponent != null ? abilityComponent.getString() : "Unknown";
        
        CobblemonBattleInfoClient.debug("[AbilityPopup] Pokemon: '{}', Ability: '{}'",
            pokemonDisplayName, abilityDisplayName);
        
        // Debug: print component details to understand structure
        if (abilityComponent != null) {
            CobblemonBattleInfoClient.debug("[AbilityPopup] Ability Component type: {}",
                abilityComponent.getContents().getClass().getSimpleName());
            if (abilityComponent.getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents tc) {
                CobblemonBattleInfoClient.debug("[AbilityPopup] Ability translation key: {}", tc.getKey());
            }
        }
        
        // Extract raw species/ability names for deduplication
        String pokemonKey = pokemonDisplayName;
        if (pokemonComponent != null && pokemonComponent.getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents tc) {
            String key = tc.getKey();
            if (key != null && key.startsWith("cobblemon.species.")) {
                String[] parts = key.split("\\.");
                if (parts.length >= 3) {
                    pokemonKey = parts[2]; // e.g., "charizard" from cobblemon.species.charizard.name
                }
            }
        }
        
        String abilityKey = abilityDisplayName;
        if (abilityComponent != null && abilityComponent.getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents tc) {
            String key = tc.getKey();
            if (key != null && key.startsWith("cobblemon.ability.")) {
                String[] parts = key.split("\\.");
                if (parts.length >= 3) {
                    abilityKey = parts[2]; // e.g., "blaze" from cobblemon.ability.blaze
                }
            }
        }
        
        // E.g. species key "cobblemon.species.charizard.name" and ability key
        // "cobblemon.ability.blaze" give "charizard:blaze".
        String dedupKey = pokemonKey + ":" + abilityKey;
        
        // A repeat of a pair already queued is dropped and does not extend or restart the existing
        // popup.
        if (recentlyShown.contains(dedupKey)) {
            return;
        }
        
        recentlyShown.add(dedupKey);
        
        // Duration is fixed when the popup is queued, e.g. 2.5 s becomes 2500 ms; later config
        // changes do not touch it.
        float durationSeconds = BattleExtrasConfig.getAbilityPopupDurationSeconds();
        long durationMs = (long) (durationSeconds * 1000);
        
        // The side is decided once here from the plain display text and stored on the popup.
        boolean isPlayer = isPlayerPokemon(pokemonDisplayName);
        activePopups.add(new AbilityPopup(pokemonComponent, abilityComponent, durationMs, dedupKey, isPlayer));
    }
    
    /**
     * Overload taking the ability name as a string; the name is formatted and shown as a literal component.
     */
    public static void showAbilityPopup(Component pokemonComponent, String abilityName) {
        // Camel-case names gain spaces before being wrapped in a literal component, so they reach
        // the dedup key as display text.
        abilityName = formatAbilityName(abilityName);
        showAbilityPopup(pokemonComponent, Component.literal(abilityName));
    }
    
    /**
     * Overload for simple string-based calls.
     * Supports both spaced and camelCase ability names.
     */
    public static void showAbilityPopup(String pokemonName, String abilityName) {
        // Only the first character is upper-cased; the rest is kept as given, and null or empty
        // names skip this step.
        if (pokemonName != null && !pokemonName.isEmpty()) {
            // Capitalize first letter
            pokemonName = pokemonName.substring(0, 1).toUpperCase() + pokemonName.substring(1);
        }
        abilityName = formatAbilityName(abilityName);
        
        // Convert simple strings to Components for unified handling
        showAbilityPopup(Component.literal(pokemonName), Component.literal(abilityName));
    }
    
    /**
     * Capitalize the first letter of a name.
     */
    private static String capitalizeName(String name) {
        if (name == null || name.isEmpty()) return name;
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
    
    /**
     * Scans side1's active Pokemon and then side2's, and the first match decides the result, so a
     * name matching on both sides counts as the player's. No battle, no match or any exception (a
     * null name throws inside the loop) all give true.
     */
    private static boolean isPlayerPokemon(String pokemonName) {
        try {
            var battle = CobblemonClient.INSTANCE.getBattle();
            if (battle == null) return true;
            
            // Strip trainer prefixes for better matching
            String strippedPokemonName = stripTrainerPrefix(pokemonName);
            
            // Check all Pokemon in side1 (usually the player's side)
            var side1 = battle.getSide1();
            if (side1 != null) {
                for (var actor : side1.getActors()) {
                    for (var activePokemon : actor.getActivePokemon()) {
                        if (activePokemon != null) {
                            var battlePokemon = activePokemon.getBattlePokemon();
                            if (battlePokemon != null) {
                                String displayName = battlePokemon.getDisplayName().getString();
                                String strippedName = stripTrainerPrefix(displayName);
                                // Match exact, stripped, or contains
                                if (displayName.equalsIgnoreCase(pokemonName) ||
                                    strippedName.equalsIgnoreCase(strippedPokemonName) ||
                                    pokemonName.contains(displayName) ||
                                    pokemonName.contains(strippedName)) {
                                    CobblemonBattleInfoClient.debug("[AbilityPopup] Matched player Pokemon: '{}' (stripped: '{}') vs battle name: '{}' (stripped: '{}')",
                                        displayName, strippedName, pokemonName, strippedPokemonName);
                                    return true; // This is the player's side
                                }
                            }
                        }
                    }
                }
            }
            
            // Check all Pokemon in side2 (usually the opponent's side)
            var side2 = battle.getSide2();
            if (side2 != null) {
                for (var actor : side2.getActors()) {
                    for (var activePokemon : actor.getActivePokemon()) {
                        if (activePokemon != null) {
                            var battlePokemon = activePokemon.getBattlePokemon();
                            if (battlePokemon != null) {
                                String displayName = battlePokemon.getDisplayName().getString();
                                String strippedName = stripTrainerPrefix(displayName);
                                // Match exact, stripped, or contains
                                if (displayName.equalsIgnoreCase(pokemonName) ||
                                    strippedName.equalsIgnoreCase(strippedPokemonName) ||
                                    pokemonName.contains(displayName) ||
                                    pokemonName.contains(strippedName)) {
                                    CobblemonBattleInfoClient.debug("[AbilityPopup] Matched opponent Pokemon: '{}' (stripped: '{}') vs battle name: '{}' (stripped: '{}')",
                                        displayName, strippedName, pokemonName, strippedPokemonName);
                                    return false; // This is the opponent's side
                                }
                            }
                        }
                    }
                }
            }
            
            // If we can't determine, default to showing on player's side
            CobblemonBattleInfoClient.debug("[AbilityPopup] No match found for '{}' (stripped: '{}'), defaulting to player side",
                pokemonName, strippedPokemonName);
        } catch (Throwable t) {
            CobblemonBattleInfoClient.debug("[AbilityPopup] Exception in isPlayerPokemon: {}", t.getMessage());
        }
        return true; // Default to player side
    }
    
    /**
     * Strip trainer name prefixes from Pokemon names.
     * Handles various languages:
     * - English: "TrainerName's Pokemon"
     * - Spanish: "Pokemon de TrainerName"
     * - French: "Pokemon de TrainerName"
     * - Portuguese: "Pokemon de TrainerName"
     */
    private static String stripTrainerPrefix(String pokemonName) {
        // English "'s " is tried first at its last occurrence, then the first " de ", " do " or "
        // da ", e.g. "Trainer's Pikachu" and "Pikachu de Trainer" both give "Pikachu"; null gives
        // "".
        if (pokemonName == null) return "";
        
        // English: "TrainerName's Pokemon" -> "Pokemon"
        int apostropheIdx = pokemonName.lastIndexOf("'s ");
        if (apostropheIdx >= 0) {
            return pokemonName.substring(apostropheIdx + 3).trim();
        }
        
        apostropheIdx = pokemonName.lastIndexOf("'s ");
        if (apostropheIdx >= 0) {
            return pokemonName.substring(apostropheIdx + 3).trim();
        }
        
        // Spanish/French/Portuguese: "Pokemon de TrainerName" -> "Pokemon"
        int deIdx = pokemonName.indexOf(" de ");
        if (deIdx >= 0) {
            return pokemonName.substring(0, deIdx).trim();
        }
        
        // Portuguese alternative: "Pokemon do TrainerName" -> "Pokemon"
        int doIdx = pokemonName.indexOf(" do ");
        if (doIdx >= 0) {
            return pokemonName.substring(0, doIdx).trim();
        }
        
        // Portuguese alternative: "Pokemon da TrainerName" (female trainer) -> "Pokemon"
        int daIdx = pokemonName.indexOf(" da ");
        if (daIdx >= 0) {
            return pokemonName.substring(0, daIdx).trim();
        }
        
        // If no pattern found, return the whole thing
        return pokemonName.trim();
    }
    
    /**
     * Format ability names to add spaces if they're missing.
     * - Names that already contain spaces are returned as-is.
     * - camelCase names get a space before each uppercase letter that follows a lowercase one
     *   ("neverMelt" -> "never Melt").
     */
    private static String formatAbilityName(String abilityName) {
        // Null and empty names pass through unchanged, as do names that already contain a space.
        if (abilityName == null || abilityName.isEmpty()) {
            return abilityName;
        }
        
        // If it already has spaces, return as-is
        if (abilityName.contains(" ")) {
            return abilityName;
        }
        
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < abilityName.length(); i++) {
            char c = abilityName.charAt(i);
            
            // Add space before uppercase letter if previous char is lowercase
            // This handles camelCase: "neverMelt" -> "never Melt"
            if (i > 0 && Character.isUpperCase(c) && Character.isLowerCase(abilityName.charAt(i - 1))) {
                formatted.append(' ');
            }
            formatted.append(c);
        }
        
        return formatted.toString();
    }

    /**
     * Alias that takes the same path as the two-string overload.
     */
    public static void showAbility(String pokemonName, String abilityName) {
        showAbilityPopup(pokemonName, abilityName);
    }
    
    private static void renderPopups(GuiGraphics gui) {
        // Expiry only happens in the loop below, so while popups are disabled nothing is removed
        // and recentlyShown keeps blocking those keys.
        if (activePopups.isEmpty()) return;
        if (!BattleExtrasConfig.isAbilityPopupsEnabled()) return;
        
        Minecraft mc = Minecraft.getInstance();
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();

        // Flushes draws already batched so the depth and blend change applies only to popups; the
        // finally block flushes again and sets depth test on and blend off even if drawing throws.
        gui.flush();
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        
        try {
            boolean centered = BattleExtrasConfig.isAbilityPopupCentered();
            // Both side stacks start 40 px above the vertical middle and grow downward; the
            // centred stack starts below the middle and grows upward.
            int playerY = screenHeight / 2 - 40;
            int opponentY = screenHeight / 2 - 40;
            int centeredY = screenHeight / 2 + CENTERED_POPUP_Y_OFFSET;
            
            long currentTime = System.currentTimeMillis();
            
            Iterator<AbilityPopup> iterator = activePopups.iterator();
            while (iterator.hasNext()) {
                AbilityPopup popup = iterator.next();
                long elapsed = currentTime - popup.startTime;
                long remaining = popup.durationMs - elapsed;
                
                // Removing the key lets the same Pokemon and ability pair pop up again once this
                // one is gone.
                if (remaining <= 0) {
                    recentlyShown.remove(popup.key);
                    iterator.remove();
                    continue;
                }
                
                // Slide-in animation progress (0 to 1)
                float slideProgress = Math.min(1.0f, (float)elapsed / SLIDE_IN_DURATION_MS);
                // Use easing for smooth animation
                slideProgress = 1.0f - (1.0f - slideProgress) * (1.0f - slideProgress) * (1.0f - slideProgress);
                
                // Fade-out and slide-out animation (starts at 2/3 of duration)
                long fadeStartTime = popup.durationMs * 2 / 3;
                float alpha = 1.0f;
                float slideOutProgress = 0.0f; // 0 = fully visible, 1 = fully off screen
                
                if (elapsed > fadeStartTime) {
                    long fadeElapsed = elapsed - fadeStartTime;
                    long fadeDuration = popup.durationMs - fadeStartTime;
                    alpha = 1.0f - ((float) fadeElapsed / fadeDuration);
                    
                    // Slide out over at most 400ms once fading starts
                    slideOutProgress = Math.min(1.0f, (float)fadeElapsed / Math.min(fadeDuration, SLIDE_OUT_DURATION_MS));
                    slideOutProgress = slideOutProgress * slideOutProgress; // Quadratic easing
                }

                // The translated header is used only by the fancy style; the classic style draws
                // its own fixed header text.
                Component headerComp = Component.translatable("ability.popup.header");
                // Parts are rebuilt every frame, so the trainer split and the type colour follow
                // the live battle, and the type lookup runs again for every popup on every frame.
                PopupMessageParts messageParts = buildPopupMessageParts(popup.pokemonComponent, popup.abilityComponent, popup.isPlayer);

                int boxWidth, boxHeight;
                // The classic size comes from the texture and the plain text; the fancy size is
                // the wider of header and message plus 12 px padding each side (100 px of text
                // gives 124) at a fixed height of 28.
                if (BattleExtrasConfig.isClassicAbilityPopupsEnabled()) {
                    int[] popupDimensions = getClassicPopupRenderDimensions(mc, popup.isPlayer, messageParts.getPlainText(), screenWidth);
                    boxWidth = popupDimensions[0];
                    boxHeight = popupDimensions[1];
                } else {
                    int headerWidth = mc.font.width(headerComp);
                    int abilityWidth = getPopupMessageWidth(mc, messageParts);
                    int maxWidth = Math.max(headerWidth, abilityWidth);
                    int padding = 12;
                    boxWidth = maxWidth + padding * 2;
                    boxHeight = 28;
                }
                
                int x, y;
                
                // Centred popups rise from 10 px below the bottom edge to their slot and drop back
                // down when leaving. Every popup still queued, including one sliding out, takes a
                // slot and moves the next slot up.
                if (centered) {
                    int targetX = (screenWidth - boxWidth) / 2;
                    int startY = screenHeight + 10;
                    int targetY = centeredY;
                    y = (int)(startY + (targetY - startY) * slideProgress);
                    // Apply slide-out
                    if (slideOutProgress > 0) {
                        y = (int)(y + (screenHeight - y + 20) * slideOutProgress);
                    }
                    x = targetX;
                    centeredY -= (boxHeight + 6);
                } else {
                    int targetX, startX;
                    // Player popups enter from past the left edge to x = 10 and opponent popups
                    // from past the right edge to 10 px from it; each side keeps its own downward
                    // stack.
                    if (popup.isPlayer) {
                        targetX = 10;
                        startX = -boxWidth - 20;
                        y = playerY;
                        playerY += boxHeight + 6;
                    } else {
                        targetX = screenWidth - boxWidth - 10;
                        startX = screenWidth + 20;
                        y = opponentY;
                        opponentY += boxHeight + 6;
                    }
                    
                    if (popup.isPlayer) {
                        x = (int)(startX + (targetX - startX) * slideProgress);
                        // Apply slide-out to left
                        if (slideOutProgress > 0) {
                            // At full slide-out progress the box has moved until its right edge is
                            // 20 px past the left screen edge.
                            x = (int)(x - (x + boxWidth + 20) * slideOutProgress);
                        }
                    } else {
                        x = (int)(startX + (targetX - startX) * slideProgress);
                        // Apply slide-out to right
                        if (slideOutProgress > 0) {
                            x = (int)(x + (screenWidth - x + 20) * slideOutProgress);
                        }
                    }
                }

                // The style is read each frame, so toggling it restyles popups already on screen.
                if (BattleExtrasConfig.isClassicAbilityPopupsEnabled()) {
                    renderClassicPopup(gui, mc, x, y, messageParts, alpha, popup.isPlayer);
                } else {
                    renderFancyPopup(gui, mc, x, y, boxWidth, boxHeight, headerComp, messageParts, alpha, popup.isPlayer);
                }
            }
        } finally {
            gui.flush();
            RenderSystem.enableDepthTest();
            RenderSystem.disableBlend();
        }
    }

    /**
     * Fades by scaling each colour's alpha byte and keeping its RGB, e.g. alpha 0.5 gives a
     * background alpha of 0xE0 * 0.5 = 0x70. The pose push and pop keep the z translation from
     * reaching later draws, and nothing is drawn once alpha reaches 0.
     */
    private static void renderFancyPopup(GuiGraphics gui, Minecraft mc, int x, int y, int width, int height,
                                          Component header, PopupMessageParts messageParts, float alpha, boolean isPlayer) {
        if (alpha <= 0) return;
        gui.pose().pushPose();
        gui.pose().translate(0, 0, POPUP_Z_LAYER);
        
        int cornerRadius = 3;
        int bgAlpha = (int) (alpha * 0xE0);
        int borderAlpha = (int) (alpha * 0xDD);
        int textAlpha = (int) (alpha * 0xFF);
        int bg = (bgAlpha << 24) | 0x101828;
        int borderTop = (borderAlpha << 24) | 0xFFD700;
        int borderBottom = (borderAlpha << 24) | 0xCC9900;
        int headerColor = (textAlpha << 24) | 0xFFD700;
        int textColor = (textAlpha << 24) | 0xFFFFFF;
        int trainerColor = withAlpha(messageParts.trainerColor(), textAlpha);
        int pokemonColor = withAlpha(messageParts.pokemonColor(), textAlpha);
        int accentColor = (borderAlpha << 24) | 0xFFAA00;
        int glowColor = ((int)(alpha * 0x40) << 24) | 0xFFD700;

        // Background with rounded corners effect
        drawRoundedRect(gui, x, y, width, height, bg, cornerRadius);
        drawGradientBorder(gui, x, y, width, height, borderTop, borderBottom, cornerRadius);

        // The accent bar sits on the side the popup slid in from.
        if (isPlayer) {
            gui.fill(x + 3, y + 4, x + 5, y + height - 4, accentColor);
        } else {
            gui.fill(x + width - 5, y + 4, x + width - 3, y + height - 4, accentColor);
        }

        // Header with glow
        int glowX = x + (width - mc.font.width(header)) / 2;
        gui.fill(glowX - 4, y + 2, glowX + mc.font.width(header) + 4, y + 12, glowColor);
        int headerX = x + (width - mc.font.width(header)) / 2;
        gui.drawString(mc.font, header, headerX, y + 4, headerColor, true);

        // Ability text (original style, no scale)
        int abilityWidth = getPopupMessageWidth(mc, messageParts);
        int abilityX = x + (width - abilityWidth) / 2;
        int abilityTextEnd = abilityX + abilityWidth;
        drawPopupMessageParts(gui, mc, messageParts, abilityX, y + 16, 1.0f, textColor, trainerColor, pokemonColor, true);

        // Small diamonds next to text on the right (outside the text)
        int diamondColor = (borderAlpha << 24) | 0xFFD700;
        int diamondSpacing = 6;
        int rightDiamondX = abilityTextEnd + diamondSpacing;
        // Draw small diamonds (always on the right side)
        drawSmallDiamond(gui, rightDiamondX, y + 4, diamondColor);
        drawSmallDiamond(gui, rightDiamondX, y + height - 6, diamondColor);
        gui.pose().popPose();
    }

    private static void renderClassicPopup(GuiGraphics gui, Minecraft mc, int x, int y,
                                           PopupMessageParts messageParts, float alpha, boolean isPlayer) {
        if (alpha <= 0) return;

        gui.pose().pushPose();
        gui.pose().translate(0, 0, POPUP_Z_LAYER);
        // The shader colour alpha fades the texture blit; it is reset to opaque before the pose
        // pop so later draws are not tinted.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);

        ResourceLocation texture = isPlayer ? CLASSIC_PLAYER_TEXTURE : CLASSIC_OPPONENT_TEXTURE;
        int[] sourceDimensions = getClassicPopupDimensions(isPlayer);
        int sourceWidth = sourceDimensions[0];
        int sourceHeight = sourceDimensions[1];
        // Recomputed with the same inputs as in renderPopups so the background matches the box
        // used for positioning.
        int[] popupDimensions = getClassicPopupRenderDimensions(mc, isPlayer, messageParts.getPlainText(), mc.getWindow().getGuiScaledWidth());
        int popupWidth = popupDimensions[0];
        int popupHeight = popupDimensions[1];

        drawClassicPopupBackground(gui, texture, x, y, popupWidth, popupHeight, sourceWidth, sourceHeight, isPlayer);

        int headerColor = 0xFFFFD65C;
        int textColor = withAlpha(TEXT_COLOR, (int) (alpha * 255));
        int trainerColor = withAlpha(messageParts.trainerColor(), (int) (alpha * 255));
        int pokemonColor = withAlpha(messageParts.pokemonColor(), (int) (alpha * 255));

        // The header row is bolt, 3 px gap, text, 3 px gap, bolt, centred as a whole using widths
        // scaled by 0.9 and rounded.
        int scaledHeaderWidth = Math.round(mc.font.width(CLASSIC_HEADER_TEXT) * CLASSIC_HEADER_SCALE);
        int scaledBoltWidth = Math.round(mc.font.width(CLASSIC_HEADER_BOLT) * CLASSIC_HEADER_SCALE);
        int headerGap = 3;
        int combinedHeaderWidth = scaledBoltWidth + headerGap + scaledHeaderWidth + headerGap + scaledBoltWidth;
        int leftBoltX = x + (popupWidth - combinedHeaderWidth) / 2;
        int headerX = leftBoltX + scaledBoltWidth + headerGap;
        int rightBoltX = headerX + scaledHeaderWidth + headerGap;
        int headerY = y + 5;
        drawScaledClassicPopupText(gui, mc, CLASSIC_HEADER_BOLT, leftBoltX, headerY, CLASSIC_HEADER_SCALE, headerColor, true);
        drawScaledClassicPopupText(gui, mc, CLASSIC_HEADER_TEXT, headerX, headerY, CLASSIC_HEADER_SCALE, headerColor, true);
        drawScaledClassicPopupText(gui, mc, CLASSIC_HEADER_BOLT, rightBoltX, headerY, CLASSIC_HEADER_SCALE, headerColor, true);

        // The limit is in unscaled font units because the text is drawn at 0.8 scale, e.g. a 138
        // px box leaves 120 px, which allows 150 font units.
        int abilityMaxWidth = Math.max(1, Math.round((popupWidth - 18) / CLASSIC_MESSAGE_SCALE));
        PopupMessageParts fittedMessageParts = fitPopupMessageParts(mc, messageParts, abilityMaxWidth);
        int scaledAbilityWidth = Math.round(getPopupMessageWidth(mc, fittedMessageParts) * CLASSIC_MESSAGE_SCALE);
        int textX = x + (popupWidth - scaledAbilityWidth) / 2;
        // Puts the message 7 px above the bottom edge but never above y + 15, e.g. height 26 and
        // line height 9 give 26 - 7 - 7 = 12, so 15 is used.
        int textY = y + Math.max(15, popupHeight - Math.round(mc.font.lineHeight * CLASSIC_MESSAGE_SCALE) - 7);
        drawPopupMessageParts(gui, mc, fittedMessageParts, textX, textY, CLASSIC_MESSAGE_SCALE, textColor, trainerColor, pokemonColor, true);

        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        gui.pose().popPose();
    }

    /**
     * Translating before scaling keeps x and y in screen units while only the glyphs shrink.
     */
    private static void drawScaledClassicPopupText(GuiGraphics gui, Minecraft mc, String text,
                                                   int x, int y, float scale, int color, boolean shadow) {
        gui.pose().pushPose();
        gui.pose().translate(x, y, 0);
        gui.pose().scale(scale, scale, 1f);
        gui.drawString(mc.font, text, 0, 0, color, shadow);
        gui.pose().popPose();
    }

    /**
     * Draws the segments left to right in one scaled pose, moving the cursor by unscaled widths.
     * The segment order must stay in step with getPopupMessageWidth and fitPopupMessageParts.
     */
    private static void drawPopupMessageParts(GuiGraphics gui, Minecraft mc, PopupMessageParts messageParts,
                                              int x, int y, float scale, int textColor,
                                              int trainerColor, int pokemonColor, boolean shadow) {
        gui.pose().pushPose();
        gui.pose().translate(x, y, 0);
        gui.pose().scale(scale, scale, 1f);

        int cursorX = 0;
        if (messageParts.trainerName() != null && !messageParts.trainerName().isEmpty()) {
            gui.drawString(mc.font, messageParts.trainerName(), cursorX, 0, trainerColor, shadow);
            cursorX += mc.font.width(messageParts.trainerName());
            gui.drawString(mc.font, "'s ", cursorX, 0, textColor, shadow);
            cursorX += mc.font.width("'s ");
        }

        gui.drawString(mc.font, messageParts.pokemonName(), cursorX, 0, pokemonColor, shadow);
        cursorX += mc.font.width(messageParts.pokemonName());

        String suffix = "'s " + messageParts.abilityName() + "!";
        gui.drawString(mc.font, suffix, cursorX, 0, textColor, shadow);
        gui.pose().popPose();
    }

    /**
     * Returns the unscaled width; callers multiply by their scale themselves.
     */
    private static int getPopupMessageWidth(Minecraft mc, PopupMessageParts messageParts) {
        int width = mc.font.width(messageParts.pokemonName());
        if (messageParts.trainerName() != null && !messageParts.trainerName().isEmpty()) {
            width += mc.font.width(messageParts.trainerName());
            width += mc.font.width("'s ");
        }
        width += mc.font.width("'s " + messageParts.abilityName() + "!");
        return width;
    }

    /**
     * Keeps the trainer and Pokemon names whole and cuts only the ability. It reserves the width
     * of "...!" because the draw suffix adds the "!". If the prefix alone is wider than maxWidth,
     * the ability gets a budget of 0 and the message can still overflow.
     */
    private static PopupMessageParts fitPopupMessageParts(Minecraft mc, PopupMessageParts messageParts, int maxWidth) {
        if (getPopupMessageWidth(mc, messageParts) <= maxWidth) {
            return messageParts;
        }

        String prefix = ((messageParts.trainerName() != null && !messageParts.trainerName().isEmpty())
            ? messageParts.trainerName() + "'s "
            : "") + messageParts.pokemonName() + "'s ";
        int prefixWidth = mc.font.width(prefix);
        int availableAbilityWidth = Math.max(1, maxWidth - prefixWidth);
        String ellipsis = "...!";
        int ellipsisWidth = mc.font.width(ellipsis);
        String trimmedAbility = mc.font.plainSubstrByWidth(messageParts.abilityName(), Math.max(0, availableAbilityWidth - ellipsisWidth));
        return new PopupMessageParts(
            messageParts.trainerName(),
            messageParts.pokemonName(),
            trimmedAbility + "...",
            messageParts.trainerColor(),
            messageParts.pokemonColor()
        );
    }

    /**
     * Three-slice drawing: the end caps keep their source width and the middle source columns
     * stretch to fill, e.g. a 120 px source with 18 + 12 caps stretches 90 source columns across
     * 120 px for a 150 px box.
     */
    private static void drawClassicPopupBackground(GuiGraphics gui, ResourceLocation texture, int x, int y,
                                                   int width, int height, int sourceWidth, int sourceHeight,
                                                   boolean isPlayer) {
        int leftCapWidth = isPlayer ? CLASSIC_PLAYER_LEFT_CAP_WIDTH : CLASSIC_OPPONENT_LEFT_CAP_WIDTH;
        int rightCapWidth = isPlayer ? CLASSIC_PLAYER_RIGHT_CAP_WIDTH : CLASSIC_OPPONENT_RIGHT_CAP_WIDTH;
        int middleWidth = Math.max(1, sourceWidth - leftCapWidth - rightCapWidth);
        int stretchedMiddleWidth = Math.max(1, width - leftCapWidth - rightCapWidth);

        gui.blit(texture, x, y, leftCapWidth, height, 0.0f, 0.0f, leftCapWidth, sourceHeight, sourceWidth, sourceHeight);
        gui.blit(texture, x + leftCapWidth, y, stretchedMiddleWidth, height,
                 leftCapWidth, 0.0f, middleWidth, sourceHeight, sourceWidth, sourceHeight);
        gui.blit(texture, x + width - rightCapWidth, y, rightCapWidth, height,
                 sourceWidth - rightCapWidth, 0.0f, rightCapWidth, sourceHeight, sourceWidth, sourceHeight);
    }

    private static String fitPopupText(Minecraft mc, String text, int maxWidth) {
        if (mc.font.width(text) <= maxWidth) {
            return text;
        }

        String ellipsis = "...";
        int ellipsisWidth = mc.font.width(ellipsis);
        String trimmed = mc.font.plainSubstrByWidth(text, Math.max(0, maxWidth - ellipsisWidth));
        return trimmed + ellipsis;
    }

    /**
     * Width is the largest of texture width + 8, header + 20 and text + 18, clamped to screen
     * width - 20. Height is always the texture height, so the classic background never stretches
     * vertically.
     */
    private static int[] getClassicPopupRenderDimensions(Minecraft mc, boolean isPlayer, String abilityText, int screenWidth) {
        int[] sourceDimensions = getClassicPopupDimensions(isPlayer);
        int sourceWidth = sourceDimensions[0];
        int sourceHeight = sourceDimensions[1];

        int abilityWidth = mc.font.width(abilityText);
        int headerWidth = mc.font.width(CLASSIC_HEADER_TEXT);
        int desiredWidth = Math.max(sourceWidth + 8, Math.max(headerWidth + 20, abilityWidth + 18));
        int clampedWidth = Math.min(screenWidth - 20, desiredWidth);

        return new int[] { clampedWidth, sourceHeight };
    }

    /**
     * Each side loads its texture size on the first request and then serves the cached pair.
     */
    private static int[] getClassicPopupDimensions(boolean isPlayer) {
        if (isPlayer) {
            if (classicPlayerPopupWidth < 0 || classicPlayerPopupHeight < 0) {
                int[] dimensions = loadTextureDimensions(CLASSIC_PLAYER_TEXTURE, CLASSIC_POPUP_FALLBACK_WIDTH, CLASSIC_POPUP_FALLBACK_HEIGHT);
                classicPlayerPopupWidth = dimensions[0];
                classicPlayerPopupHeight = dimensions[1];
            }
            return new int[] { classicPlayerPopupWidth, classicPlayerPopupHeight };
        }

        if (classicOpponentPopupWidth < 0 || classicOpponentPopupHeight < 0) {
            int[] dimensions = loadTextureDimensions(CLASSIC_OPPONENT_TEXTURE, CLASSIC_POPUP_FALLBACK_WIDTH, CLASSIC_POPUP_FALLBACK_HEIGHT);
            classicOpponentPopupWidth = dimensions[0];
            classicOpponentPopupHeight = dimensions[1];
        }

        return new int[] { classicOpponentPopupWidth, classicOpponentPopupHeight };
    }

    /**
     * Reads the image through NativeImage only to learn its size; try-with-resources closes both
     * the stream and the image. A missing client, a missing resource or any failure returns the
     * fallback pair.
     */
    private static int[] loadTextureDimensions(ResourceLocation texture, int fallbackWidth, int fallbackHeight) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) {
            return new int[] { fallbackWidth, fallbackHeight };
        }

        try {
            Resource resource = mc.getResourceManager().getResource(texture).orElse(null);
            if (resource == null) {
                return new int[] { fallbackWidth, fallbackHeight };
            }

            try (InputStream inputStream = resource.open(); NativeImage image = NativeImage.read(inputStream)) {
                return new int[] { image.getWidth(), image.getHeight() };
            }
        } catch (Throwable ignored) {
            return new int[] { fallbackWidth, fallbackHeight };
        }
    }

    /**
     * Two overlapping bands cover everything but the corners, then small squares inset by one
     * pixel fill most of each corner, leaving the outermost corner pixel empty.
     */
    private static void drawRoundedRect(GuiGraphics g, int x, int y, int w, int h, int color, int r) {
        g.fill(x + r, y, x + w - r, y + h, color);
        g.fill(x, y + r, x + w, y + h - r, color);
        g.fill(x + 1, y + 1, x + r, y + r, color);
        g.fill(x + w - r, y + 1, x + w - 1, y + r, color);
        g.fill(x + 1, y + h - r, x + r, y + h - 1, color);
        g.fill(x + w - r, y + h - r, x + w - 1, y + h - 1, color);
    }

    /**
     * Side pixels blend by i / h for rows r to h - r - 1, e.g. h = 28 and r = 3 give progress
     * 0.107 to 0.857, so the sides never reach the pure top or bottom colour.
     */
    private static void drawGradientBorder(GuiGraphics g, int x, int y, int w, int h, int topColor, int bottomColor, int r) {
        // Top edge
        g.fill(x + r, y, x + w - r, y + 1, topColor);
        // Bottom edge
        g.fill(x + r, y + h - 1, x + w - r, y + h, bottomColor);
        // Left edge (blend from top to bottom)
        for (int i = r; i < h - r; i++) {
            float progress = (float) i / h;
            int color = mixColors(topColor, bottomColor, progress);
            g.fill(x, y + i, x + 1, y + i + 1, color);
        }
        // Right edge (blend from top to bottom)
        for (int i = r; i < h - r; i++) {
            float progress = (float) i / h;
            int color = mixColors(topColor, bottomColor, progress);
            g.fill(x + w - 1, y + i, x + w, y + i + 1, color);
        }
        // Corner accents
        g.fill(x + 1, y + 1, x + 2, y + 2, topColor);
        g.fill(x + w - 2, y + 1, x + w - 1, y + 2, topColor);
        g.fill(x + 1, y + h - 2, x + 2, y + h - 1, bottomColor);
        g.fill(x + w - 2, y + h - 2, x + w - 1, y + h - 1, bottomColor);
    }
    
    /**
     * A 3x3 plus shape centred on (cx, cy).
     */
    private static void drawSmallDiamond(GuiGraphics g, int cx, int cy, int color) {
        // Draw a small diamond for decoration
        g.fill(cx, cy - 1, cx + 1, cy + 2, color);
        g.fill(cx - 1, cy, cx + 2, cy + 1, color);
    }
    
    /**
     * Interpolates each ARGB channel linearly and truncates, e.g. channels 0x00 and 0xFF at 0.5
     * give 127; a ratio of 0 returns color1's channels.
     */
    private static int mixColors(int color1, int color2, float ratio) {
        int a1 = (color1 >> 24) & 0xFF;
        int r1 = (color1 >> 16) & 0xFF;
        int g1 = (color1 >> 8) & 0xFF;
        int b1 = color1 & 0xFF;
        
        int a2 = (color2 >> 24) & 0xFF;
        int r2 = (color2 >> 16) & 0xFF;
        int g2 = (color2 >> 8) & 0xFF;
        int b2 = color2 & 0xFF;
        
        int a = (int)(a1 + (a2 - a1) * ratio);
        int r = (int)(r1 + (r2 - r1) * ratio);
        int g = (int)(g1 + (g2 - g1) * ratio);
        int b = (int)(b1 + (b2 - b1) * ratio);
        
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
    
    /**
     * The start time is taken at construction, so the duration counts from when the popup was
     * queued, not from its first frame.
     */
    private static class AbilityPopup {
        Component pokemonComponent;
        Component abilityComponent;
        long startTime;
        long durationMs;
        String key;
        boolean isPlayer;
        
        AbilityPopup(Component pokemonComponent, Component abilityComponent, long durationMs, String key, boolean isPlayer) {
            this.pokemonComponent = pokemonComponent;
            this.abilityComponent = abilityComponent;
            this.startTime = System.currentTimeMillis();
            this.durationMs = durationMs;
            this.key = key;
            this.isPlayer = isPlayer;
        }
    }

    /**
     * The trainer colour comes from the stored side, and the Pokemon colour from its primary type
     * in the live battle, or TEXT_COLOR when that cannot be resolved.
     */
    private static PopupMessageParts buildPopupMessageParts(Component pokemonComponent, Component abilityComponent, boolean isPlayer) {
        String pokemonDisplayName = pokemonComponent != null ? pokemonComponent.getString() : "Unknown";
        String abilityDisplayName = abilityComponent != null ? abilityComponent.getString() : "Unknown";
        PokemonDisplayParts pokemonParts = splitPokemonDisplayName(pokemonDisplayName);
        int trainerColor = isPlayer ? PLAYER_NAME_COLOR : OPPONENT_NAME_COLOR;
        int pokemonColor = resolvePrimaryTypeColor(pokemonDisplayName);
        return new PopupMessageParts(pokemonParts.trainerName(), pokemonParts.pokemonName(), abilityDisplayName, trainerColor, pokemonColor);
    }

    /**
     * Mirrors stripTrainerPrefix but keeps both halves: "Trainer's Pikachu" and "Pikachu de
     * Trainer" both give ("Trainer", "Pikachu"). A blank or null name gives ("", "Unknown"), and a
     * name with no pattern gives an empty trainer.
     */
    private static PokemonDisplayParts splitPokemonDisplayName(String pokemonDisplayName) {
        if (pokemonDisplayName == null || pokemonDisplayName.isBlank()) {
            return new PokemonDisplayParts("", "Unknown");
        }

        int apostropheIdx = pokemonDisplayName.lastIndexOf("'s ");
        if (apostropheIdx >= 0) {
            return new PokemonDisplayParts(
                pokemonDisplayName.substring(0, apostropheIdx).trim(),
                pokemonDisplayName.substring(apostropheIdx + 3).trim()
            );
        }

        int deIdx = pokemonDisplayName.indexOf(" de ");
        if (deIdx >= 0) {
            return new PokemonDisplayParts(
                pokemonDisplayName.substring(deIdx + 4).trim(),
                pokemonDisplayName.substring(0, deIdx).trim()
            );
        }

        int doIdx = pokemonDisplayName.indexOf(" do ");
        if (doIdx >= 0) {
            return new PokemonDisplayParts(
                pokemonDisplayName.substring(doIdx + 4).trim(),
                pokemonDisplayName.substring(0, doIdx).trim()
            );
        }

        int daIdx = pokemonDisplayName.indexOf(" da ");
        if (daIdx >= 0) {
            return new PokemonDisplayParts(
                pokemonDisplayName.substring(daIdx + 4).trim(),
                pokemonDisplayName.substring(0, daIdx).trim()
            );
        }

        return new PokemonDisplayParts("", pokemonDisplayName.trim());
    }

    /**
     * A null or unknown type name falls back to TEXT_COLOR, as does any null result from the
     * colour lookup.
     */
    private static int resolvePrimaryTypeColor(String pokemonName) {
        String primaryType = resolvePrimaryTypeName(pokemonName);
        Integer color = BattleMessageColorizer.getTypeColorByName(primaryType);
        return color != null ? color : TEXT_COLOR;
    }

    /**
     * Searches side1 before side2 with the same matching as isPlayerPokemon; no battle or any
     * exception gives null.
     */
    private static String resolvePrimaryTypeName(String pokemonName) {
        try {
            var battle = CobblemonClient.INSTANCE.getBattle();
            if (battle == null) return null;

            String strippedPokemonName = stripTrainerPrefix(pokemonName);

            String primaryType = findPrimaryTypeOnSide(battle.getSide1(), pokemonName, strippedPokemonName);
            if (primaryType != null) {
                return primaryType;
            }

            return findPrimaryTypeOnSide(battle.getSide2(), pokemonName, strippedPokemonName);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Walks the side entirely through reflection, so any missing public method throws and the
     * whole search returns null. A null incoming name also throws at the substring checks and ends
     * the search the same way.
     */
    private static String findPrimaryTypeOnSide(Object side, String pokemonName, String strippedPokemonName) {
        if (side == null) return null;

        try {
            Method getActors = side.getClass().getMethod("getActors");
            Iterable<?> actors = (Iterable<?>) getActors.invoke(side);

            for (Object actor : actors) {
                Method getActivePokemon = actor.getClass().getMethod("getActivePokemon");
                Iterable<?> activePokemonList = (Iterable<?>) getActivePokemon.invoke(actor);

                for (Object activePokemon : activePokemonList) {
                    if (activePokemon == null) continue;

                    Object battlePokemon = activePokemon.getClass().getMethod("getBattlePokemon").invoke(activePokemon);
                    if (battlePokemon == null) continue;

                    Object displayNameComponent = battlePokemon.getClass().getMethod("getDisplayName").invoke(battlePokemon);
                    String actualDisplayName = displayNameComponent == null
                        ? ""
                        : displayNameComponent.getClass().getMethod("getString").invoke(displayNameComponent).toString();
                    String strippedName = stripTrainerPrefix(actualDisplayName);

                    if (actualDisplayName.equalsIgnoreCase(pokemonName)
                        || strippedName.equalsIgnoreCase(strippedPokemonName)
                        || pokemonName.contains(actualDisplayName)
                        || pokemonName.contains(strippedName)) {

                        // Try to get UUID from battlePokemon for dynamic type resolution
                        String uuid = null;
                        // The UUID is optional; a failure here leaves it null and the type lookup
                        // still runs.
                        try {
                            Object uuidObj = battlePokemon.getClass().getMethod("getUuid").invoke(battlePokemon);
                            if (uuidObj != null) {
                                uuid = uuidObj.toString();
                            }
                        } catch (Throwable ignored) {}

                        // Use TypeIconRenderer for consistent type resolution
                        java.util.List<ElementalType> displayTypes = TypeIconRenderer.getDisplayTypes(
                            battlePokemon, actualDisplayName,
                            isPlayerPokemon(actualDisplayName) ? "player" : "opponent", uuid);

                        if (displayTypes != null && !displayTypes.isEmpty()) {
                            return displayTypes.get(0).getName().toLowerCase(Locale.ROOT);
                        }

                        // Fallback to the Pokemon's own types if TypeIconRenderer yields none
                        return extractPrimaryTypeName(battlePokemon);
                    }
                }
            }
        } catch (Throwable ignored) {
            return null;
        }

        return null;
    }

    /**
     * Tries the form's types first, then the Pokemon's own getTypes; each attempt swallows its
     * failures and yields null.
     */
    private static String extractPrimaryTypeName(Object battlePokemon) {
        try {
            Object form = battlePokemon.getClass().getMethod("getForm").invoke(battlePokemon);
            if (form != null) {
                Object typesObj = form.getClass().getMethod("getTypes").invoke(form);
                String typeName = extractPrimaryTypeNameFromIterable(typesObj);
                if (typeName != null) {
                    return typeName;
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            Object typesObj = battlePokemon.getClass().getMethod("getTypes").invoke(battlePokemon);
            return extractPrimaryTypeNameFromIterable(typesObj);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Uses only the first non-null element: its getName result if that works and is not null,
     * otherwise its toString, lower-cased. A value that is not an Iterable gives null.
     */
    private static String extractPrimaryTypeNameFromIterable(Object typesObj) {
        if (!(typesObj instanceof Iterable<?> iterable)) {
            return null;
        }

        for (Object typeObj : iterable) {
            if (typeObj == null) continue;
            try {
                Object typeName = typeObj.getClass().getMethod("getName").invoke(typeObj);
                if (typeName != null) {
                    return typeName.toString().toLowerCase(Locale.ROOT);
                }
            } catch (Throwable ignored) {
            }
            return typeObj.toString().toLowerCase(Locale.ROOT);
        }

        return null;
    }

    
    /**
     * Replaces only the alpha byte, masking it to 0-255, e.g. withAlpha(0xFF55FF55, 0x80) gives
     * 0x8055FF55.
     */
    private static int withAlpha(int color, int alpha) {
        return ((alpha & 0xFF) << 24) | (color & 0xFFFFFF);
    }

    private record PokemonDisplayParts(String trainerName, String pokemonName) {
    }
}
