package name.modid.client;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.pokemon.status.PersistentStatus;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Renders type icons for the active Pokémon in battle.
 */
public class TypeIconRenderer {

    /**
     * Fixed ARGB border colors for the Stellar and Typeless tooltips, which have no ElementalType
     * hue to take a color from; their top byte is already opaque, so they skip
     * normalizeTooltipBorderColor.
     */
    private static final int STELLAR_TOOLTIP_BORDER = 0xFFD9B34D;
    private static final int TYPELESS_TOOLTIP_BORDER = 0xFF8FA0B5;
    /**
     * Scale passed to the compact status-pill and speed-label width helpers, so the widths
     * measured for layout match the text that gets drawn.
     */
    private static final float COMPACT_STATUS_TEXT_SCALE = 0.68f;
    /**
     * Z translation applied around every compact overlay draw, pushing icons and the status pill
     * forward in depth; the tooltip later uses a far larger z so it still lands in front of them.
     */
    private static final float COMPACT_BATTLE_TILE_OVERLAY_Z_LAYER = 200f;
    /**
     * Lifetime of a cached type list in milliseconds; an entry made at t=1000 is reused through
     * t=1075, which at 60 frames per second means about four or five frames share one resolution.
     */
    private static final long DISPLAY_TYPES_CACHE_TTL_MS = 75L;
    /**
     * Shared by every call of getDisplayTypesInternal, including the compact overlay path and
     * external callers, keyed by buildDisplayTypesCacheKey; a ConcurrentHashMap, so concurrent
     * gets and puts do not corrupt it.
     */
    private static final Map<String, CachedDisplayTypes> DISPLAY_TYPES_CACHE = new ConcurrentHashMap<>();

    /**
     * Pairs tooltip text with its ARGB border color; each renderer returns one for the icon under
     * the mouse, or null when nothing it drew is hovered.
     */
    private record TypeTooltipData(Component text, int borderColor) {
    }

    /**
     * Immutable type list plus the wall-clock millisecond after which it is stale; a lookup still
     * accepts it when expiresAt equals the current time.
     */
    private record CachedDisplayTypes(long expiresAt, List<ElementalType> types) {
    }
    
    // Cobblemon's type sprite sheet - 18 types in a single row
    private static final ResourceLocation TYPE_SPRITE_SHEET = 
	    ResourceLocation.parse("cobblemon:textures/gui/types.png");

    /**
     * Folder prefix for per-type Tera icons; callers append the lowercased type name and .png, so
     * fire becomes .../tera_types/fire.png, and Stellar uses stellar.png from the same folder.
     */
    private static final String MEGA_SHOWDOWN_TERA_PATH = "mega_showdown:textures/gui/summary/tera_types/";
    /**
     * Evaluated once when the class loads; only when true do terastallized rows swap the regular
     * sprite sheet for the per-type Tera textures.
     */
    private static final boolean MEGA_SHOWDOWN_LOADED = Services.PLATFORM.isModLoaded("mega_showdown");

    /**
     * Lazy reflection handles into the randomizer client class. ensureRandomizerReflection fills
     * them on first use, AVAILABLE becomes true only when every required method resolved, and they
     * are invoked with a null receiver as static methods.
     */
    private static boolean RANDOMIZER_REFLECTION_CHECKED = false;
    private static boolean RANDOMIZER_REFLECTION_AVAILABLE = false;
    private static java.lang.reflect.Method RANDOMIZER_HAS_OPPONENT_TYPES;
    private static java.lang.reflect.Method RANDOMIZER_GET_OPPONENT_TYPES;
    private static java.lang.reflect.Method RANDOMIZER_GET_WILD_TYPES;
    private static java.lang.reflect.Method RANDOMIZER_IS_RUN_ACTIVE;
    private static java.lang.reflect.Method RANDOMIZER_IS_RANDOM_TYPES;
    private static java.lang.reflect.Method RANDOMIZER_GET_TYPES_FOR_POKEMON;
    private static java.lang.reflect.Method RANDOMIZER_GET_TYPES_FOR_SPECIES;
    /**
     * Lowercase type ids used to split a normalized showdown-id suffix into one or two types; no
     * id in this list is a prefix of another, so a suffix can match at most one first id.
     */
    private static final String[] RANDOMIZER_TYPE_IDS = {
        "electric", "fighting", "psychic", "poison", "ground",
        "dragon", "normal", "flying", "ghost", "steel",
        "grass", "water", "fairy", "rock", "dark",
        "fire", "bug", "ice"
    };

    /**
     * Cached handle to the static ElementalTypes.get(String) lookup, resolved once by
     * ensureElementalTypesReflection and used by stringToElementalType.
     */
    private static boolean ELEMENTAL_TYPES_REFLECTION_CHECKED = false;
    private static boolean ELEMENTAL_TYPES_REFLECTION_AVAILABLE = false;
    private static java.lang.reflect.Method ELEMENTAL_TYPES_GET_METHOD;
    
    // Mega Evolution icon texture
    private static final ResourceLocation MEGA_ICON = 
	    ResourceLocation.parse("cobblemon-battle-extras:textures/gui/mega_icon.png");
    /**
     * The mega icon PNG is sampled as one 64x64 region and shrunk to 8x8 on screen.
     */
    private static final int MEGA_ICON_SIZE = 64; // Full size of the PNG in the sprite sheet
    private static final int MEGA_ICON_DISPLAY_SIZE = 8; // Small size to display in UI
    
    // Mega Icon offset configuration
    // Adjust these values to position the mega icon relative to type icons
    // Format: (xOffset, yOffset) - positive X moves right, positive Y moves down
    private static int MEGA_ICON_OFFSET_X_PLAYER = 14;   // Player side offset from left
    /**
     * Non-final tuning offsets that renderMegaIcon adds after computing a default spot beside the
     * type icons; the player two-type case reads these fields, while the player one-type case
     * writes the same numbers inline.
     */
    private static int MEGA_ICON_OFFSET_Y_PLAYER = -15;   // Player side offset from top
    private static int MEGA_ICON_OFFSET_X_OPPONENT = 30;  // Opponent side offset from left
    private static int MEGA_ICON_OFFSET_Y_OPPONENT = -15;  // Opponent side offset from top
    
    // Offsets for single-icon Pokémon (only 1 type)
    private static int MEGA_ICON_OFFSET_X_OPPONENT_SINGLE = 15;  // Opponent side offset from left (single icon)
    /**
     * Used only on the opponent side when exactly one type icon is drawn; with 14 px icons they
     * put the mega icon at x-9, y-12 relative to the row's right-edge anchor.
     */
    private static int MEGA_ICON_OFFSET_Y_OPPONENT_SINGLE = -15;  // Opponent side offset from top (single icon)
    
    // Size of each type icon in the sprite sheet
    private static final int ICON_WIDTH = 36;
    /**
     * The sprite sheet is a single row of 36x36 cells, 648 px wide, so 18 cells; an
     * ElementalType's texture multiplier picks the cell, e.g. multiplier 3 samples u = 108.
     */
    private static final int ICON_HEIGHT = 36;
    private static final int SPRITE_SHEET_WIDTH = 648;
    private static final int SPRITE_SHEET_HEIGHT = 36;

    // Typeless icon texture
    private static final ResourceLocation TYPELESS_ICON = 
	    ResourceLocation.parse("cobblemon-battle-extras:textures/gui/typeless.png");
    /**
     * Typeless and Tera textures are sampled whole and scaled to whatever display size the caller
     * passes to blit.
     */
    private static final int TYPELESS_ICON_SIZE = 36; // Full size of the PNG
    private static final int TERA_ICON_SIZE = 32;

    // Size to display each icon on screen (scaled down)
    private static final int DISPLAY_SIZE = 14;
    /**
     * On-screen sizes: terastallized HUD rows draw 18 px icons whether or not Tera textures are
     * available, while compact tile rows use 8 px icons or a single 10 px Tera icon, 1 px apart.
     */
    private static final int TERA_DISPLAY_SIZE = 18;
    private static final int COMPACT_ROW_DISPLAY_SIZE = 8;
    private static final int COMPACT_ROW_TERA_DISPLAY_SIZE = 10;
    private static final int COMPACT_ROW_ICON_SPACING = 1;
    
    // Spacing between icons when multiple types
    private static final int ICON_SPACING = 1;

    /**
     * Called once during client setup. Without Cobblemon it only logs; otherwise it registers a
     * HUD callback that runs renderTypeIcons every frame.
     */
    public static void init() {
	if (!Services.PLATFORM.isModLoaded("cobblemon")) {
	    CobblemonBattleInfoClient.debug("Cobblemon not found, type icons disabled");
	    return;
	}

	// Register to render during HUD
	Services.EVENTS.registerHudRender((guiGraphics, tickDelta) -> {
	    // Any Throwable is swallowed so a failure in battle state or reflection cannot break the
	    // rest of the HUD; that frame simply gets no icons.
	    try {
		renderTypeIcons(guiGraphics);
	    } catch (Throwable t) {
		// Silently fail
	    }
	});
	CobblemonBattleInfoClient.debug("Type icon renderer initialized");
    }

    /**
     * Per-frame HUD pass. It returns early when icons are off or another tile mode owns the
     * display, then lays out player Pokémon from the left and opponents from the right, keeping
     * only the first hovered icon's tooltip and drawing it after all icons.
     */
    private static void renderTypeIcons(GuiGraphics gui) {
	if (!BattleExtrasConfig.isTypeIconsEnabled()) {
	    return;
	}
	// Hidden battle tiles or custom top tiles switch this HUD pass off.
	if (BattleExtrasConfig.isHideBattleTilesEnabled() || BattleExtrasConfig.useCustomTopBattleTiles()) {
	    return;
	}
	
	ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
	if (battle == null) {
	    return;
	}
	// More than one Pokémon per side switches to compact rendering on battle tiles; in that mode
	// baseX and baseY stay 0 and positions come from the tile placement.
	boolean isCompact = battle.getBattleFormat().getBattleType().getPokemonPerSide() > 1;
	if (!BattleExtrasConfig.useCustomTopBattleTiles()) {
	    return;
	}
	
	// Get battle UI opacity
	float opacity = BattleOpacityHelper.getBattleOpacity();

	Minecraft mc = Minecraft.getInstance();
	int screenWidth = mc.getWindow().getGuiScaledWidth();
	int screenHeight = mc.getWindow().getGuiScaledHeight();
	
	// Calculate mouse position for hover tooltips
	int mouseX = (int) (mc.mouseHandler.xpos() * screenWidth / mc.getWindow().getScreenWidth());
	// Mouse positions arrive in raw window pixels and are scaled into GUI-scaled space to match
	// icon positions; a 1920 px window at GUI width 480 maps mouse x 960 to 240, truncated to int.
	int mouseY = (int) (mc.mouseHandler.ypos() * screenHeight / mc.getWindow().getScreenHeight());
	// Holds the first hovered tooltip across both sides, so overlapping icons never produce two
	// tooltips in one frame.
	TypeTooltipData hoveredTypeTooltip = null;

	// Starting offset from left edge (before health bar)
	int HORIZONTAL_INSET = 12;
	// Vertical start position (roughly where pokemon names are)
	int VERTICAL_INSET = 10;
	// Vertical spacing between species rows
	int VERTICAL_SPACING = 40;
	// Non-compact rows sit at VERTICAL_INSET + slot * VERTICAL_SPACING + 40 from the top, so
	// player slot 1 lands at y = 10 + 40 + 40 = 90.
	int COMPACT_VERTICAL_SPACING = 30;

	// BattleSideHelper decides which ClientBattleSide belongs to the local player, so the loops
	// below do not depend on side order within the battle.
	var playerSide = BattleSideHelper.getPlayerSide(battle);
	var opponentSide = BattleSideHelper.getOpponentSide(battle);

	// PLAYER SIDE - Render from LEFT
	int playerSlot = 0;
	// Actors own the active slots; an empty slot with no battle Pokémon is skipped without
	// advancing playerSlot, so rows stay packed.
	for (var actor : playerSide.getActors()) {
	    for (var activePokemon : actor.getActivePokemon()) {
		ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
		if (battlePokemon == null)
		    continue;

		String pokemonName = battlePokemon.getSpecies().getName();
		String pokemonUUID = battlePokemon.getUuid().toString();

		// Check if Pokémon is Mega Evolved - get the specific name
		boolean isMegaEvolved = BattleMessageSubscriber.isMegaEvolved("player", pokemonName.toLowerCase());
		
		// Backup: Check if the form name contains "mega" (CLIENT-SIDE detection)
		// This works even if Mega Showdown doesn't send the -mega message
		if (!isMegaEvolved) {
		    // Fallback Mega detection when no Mega message was recorded. Each probe is reflective
		    // and wrapped on its own, so a missing method just moves on to the next probe, and any
		    // text containing mega in any case counts.
		    try {
			// Try to get the Pokemon's form from the species
			java.lang.reflect.Method getFormMethod = battlePokemon.getClass().getMethod("getForm");
			Object form = getFormMethod.invoke(battlePokemon);
			
			if (form != null) {
			    // Try to get the form name
			    java.lang.reflect.Method getNameMethod = form.getClass().getMethod("getName");
			    String formName = (String) getNameMethod.invoke(form);
			    
			    // Check if it contains "mega"
			    if (formName != null && formName.toLowerCase().contains("mega")) {
				isMegaEvolved = true;
			    }
			}
		    } catch (Exception e) {
			// Silently fail
		    }
		    
		    // Additional backup: Check properties
		    if (!isMegaEvolved) {
			// Second probe: the form held by the properties object, compared through its toString
			// text.
			try {
			    java.lang.reflect.Method getPropsMethod = battlePokemon.getClass().getMethod("getProperties");
			    Object props = getPropsMethod.invoke(battlePokemon);
			    if (props != null) {
				// Try to get form from properties
				java.lang.reflect.Method getFormMethod = props.getClass().getMethod("getForm");
				Object formName = getFormMethod.invoke(props);
				if (formName != null) {
				    String formStr = formName.toString();
				    if (formStr.toLowerCase().contains("mega")) {
					isMegaEvolved = true;
				    }
				}
			    }
			} catch (Exception e) {
			    // Silently fail
			}
		    }
		    
		    // Additional backup: Check aspects
		    if (!isMegaEvolved) {
			// Last probe: the aspects collection's toString, so any aspect string containing mega
			// marks the Pokémon as Mega Evolved.
			try {
			    java.lang.reflect.Method getAspectsMethod = battlePokemon.getClass().getMethod("getAspects");
			    Object aspects = getAspectsMethod.invoke(battlePokemon);
			    if (aspects != null) {
				String aspectsStr = aspects.toString().toLowerCase();
				if (aspectsStr.contains("mega")) {
				    isMegaEvolved = true;
				}
			    }
			} catch (Exception e) {
			    // Silently fail
			}
		    }
		}

		// Get effective types using comprehensive method
		List<ElementalType> displayTypes = getDisplayTypes(battlePokemon, pokemonName, "player", pokemonUUID);
		
		int baseX;
		int baseY;
		// Compact mode takes its position from the tile placement, so the base coordinates are
		// left at zero.
		if (isCompact) {
		    baseX = 0;
		    baseY = 0;
		} else {
		    baseX = HORIZONTAL_INSET;
		    baseY = VERTICAL_INSET + (playerSlot * VERTICAL_SPACING) + 40;
		}
		
		// Tera state sets the icon size and, when Tera textures are available, which textures are
		// drawn; it is looked up by side and species name, not by UUID.
		boolean isTerastallized = BattleMessageSubscriber.isTerastallized("player", pokemonName);

		// A null list is getDisplayTypesInternal's signal for Stellar Tera, which has no
		// ElementalType; it must be tested before any list call. The mega icon is then placed as
		// if one type were shown.
		if (displayTypes == null) {
		    TypeTooltipData hovered = isCompact
			    ? renderCompactBattleTileStellarType(gui, mc, battle, activePokemon, true, playerSlot, opacity, mouseX, mouseY)
			    : renderStellarType(gui, baseX, baseY, opacity, mouseX, mouseY);
		    if (hoveredTypeTooltip == null) hoveredTypeTooltip = hovered;
		    if (isMegaEvolved)
			renderMegaIcon(gui, baseX, baseY, opacity, true, 1);
		} else if (displayTypes.isEmpty() && isTypeless("player", pokemonName)) {
		    // An empty list alone is not enough: the typeless icon appears only when Burn Up or
		    // Double Shock was recorded, and an empty list without them reaches the else branch
		    // and draws no type icons.
		    TypeTooltipData hovered = isCompact
			    ? renderCompactBattleTileTypelessIcon(gui, mc, battle, activePokemon, true, playerSlot, opacity, mouseX, mouseY)
			    : renderTypelessIcon(gui, baseX, baseY, opacity, mouseX, mouseY);
		    if (hoveredTypeTooltip == null) hoveredTypeTooltip = hovered;
		    if (isMegaEvolved)
			renderMegaIcon(gui, baseX, baseY, opacity, true, 1);
		} else {
		    // Render all effective types as icons
		    if (isCompact) {
			TypeTooltipData hovered = renderCompactBattleTileTypes(gui, mc, battle, activePokemon, true, playerSlot,
				displayTypes, opacity, isTerastallized, mouseX, mouseY);
			if (hoveredTypeTooltip == null) hoveredTypeTooltip = hovered;
		    } else {
			TypeTooltipData hovered = renderTypesRow(gui, displayTypes, baseX, baseY, opacity, isTerastallized, mouseX, mouseY);
			if (hoveredTypeTooltip == null) hoveredTypeTooltip = hovered;
		    }
		    
		    // Render Mega icon after type icons if Mega Evolved
		    if (isMegaEvolved) {
			// typeCount picks the mega icon offset; a terastallized result has one type, so it is
			// placed as for a single icon.
			renderMegaIcon(gui, baseX, baseY, opacity, true, displayTypes.size());
		    }
		}
		
		playerSlot++;
	    }
	}

	// OPPONENT SIDE - Render from RIGHT
	int totalOpponentPokemon = 0;
	// First pass only counts occupied opponent slots so compact ranks can be assigned from the far
	// end.
	for (var actor : opponentSide.getActors()) {
	    for (var activePokemon : actor.getActivePokemon()) {
		if (activePokemon.getBattlePokemon() != null) {
		    totalOpponentPokemon++;
		}
	    }
	}

	int opponentSlot = 0;
	for (var actor : opponentSide.getActors()) {
	    for (var activePokemon : actor.getActivePokemon()) {
		ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
		if (battlePokemon == null)
		    continue;
		// Compact opponent ranks run in reverse: with two opponents, slot 0 gets rank 1 and slot 1
		// gets rank 0; Math.max stops the rank going negative. Outside compact mode the rank is
		// the plain slot.
		int compactOpponentRank = isCompact ? Math.max(0, totalOpponentPokemon - 1 - opponentSlot) : opponentSlot;

		String pokemonName = battlePokemon.getSpecies().getName();
		String pokemonUUID = battlePokemon.getUuid().toString();

		// Check if Pokémon is Mega Evolved - get the specific name
		boolean isMegaEvolved = BattleMessageSubscriber.isMegaEvolved("opponent", pokemonName.toLowerCase());
		
		// Backup: Check if the form name contains "mega" (CLIENT-SIDE detection)
		// This works even if Mega Showdown doesn't send the -mega message
		if (!isMegaEvolved) {
		    // Same three-probe reflective Mega detection as the player loop; keep both loops in
		    // step when changing it.
		    try {
			// Try to get the Pokemon's form from the species
			java.lang.reflect.Method getFormMethod = battlePokemon.getClass().getMethod("getForm");
			Object form = getFormMethod.invoke(battlePokemon);
			
			if (form != null) {
			    // Try to get the form name
			    java.lang.reflect.Method getNameMethod = form.getClass().getMethod("getName");
			    String formName = (String) getNameMethod.invoke(form);
			    
			    // Check if it contains "mega"
			    if (formName != null && formName.toLowerCase().contains("mega")) {
				isMegaEvolved = true;
			    }
			}
		    } catch (Exception e) {
			// Silently fail
		    }
		    
		    // Additional backup: Check properties
		    if (!isMegaEvolved) {
			try {
			    java.lang.reflect.Method getPropsMethod = battlePokemon.getClass().getMethod("getProperties");
			    Object props = getPropsMethod.invoke(battlePokemon);
			    if (props != null) {
				// Try to get form from properties
				java.lang.reflect.Method getFormMethod = props.getClass().getMethod("getForm");
				Object formName = getFormMethod.invoke(props);
				if (formName != null) {
				    String formStr = formName.toString();
				    if (formStr.toLowerCase().contains("mega")) {
					isMegaEvolved = true;
				    }
				}
			    }
			} catch (Exception e) {
			    // Silently fail
			}
		    }
		    
		    // Additional backup: Check aspects
		    if (!isMegaEvolved) {
			try {
			    java.lang.reflect.Method getAspectsMethod = battlePokemon.getClass().getMethod("getAspects");
			    Object aspects = getAspectsMethod.invoke(battlePokemon);
			    if (aspects != null) {
				String aspectsStr = aspects.toString().toLowerCase();
				if (aspectsStr.contains("mega")) {
				    isMegaEvolved = true;
				}
			    }
			} catch (Exception e) {
			    // Silently fail
			}
		    }
		}

		// Get effective types using comprehensive method
		List<ElementalType> displayTypes = getDisplayTypes(battlePokemon, pokemonName, "opponent", pokemonUUID);
		
		int baseX;
		int baseY;
		if (isCompact) {
		    baseX = 0;
		    baseY = 0;
		} else {
		    // Opponent rows are anchored at their right edge 15 px inside the screen, and the
		    // reversed renderers draw leftward from that point.
		    baseX = screenWidth - 15;
		    baseY = VERTICAL_INSET + (opponentSlot * VERTICAL_SPACING) + 40;
		}
		
		boolean isTerastallized = BattleMessageSubscriber.isTerastallized("opponent", pokemonName);
		
		// Debug: Log mega evolution status
		if (isMegaEvolved) {
		    CobblemonBattleInfoClient.debug("[TypeIconRenderer] OPPONENT Pokemon: {} - MEGA DETECTED!",
			    pokemonName);
		}

		// The reversed variants subtract the icon width from baseX, so the icons end at the anchor
		// instead of starting there.
		if (displayTypes == null) {
		    TypeTooltipData hovered = isCompact
			    ? renderCompactBattleTileStellarType(gui, mc, battle, activePokemon, false, compactOpponentRank, opacity, mouseX, mouseY)
			    : renderStellarTypeReversed(gui, baseX, baseY, opacity, mouseX, mouseY);
		    if (hoveredTypeTooltip == null) hoveredTypeTooltip = hovered;
		    if (isMegaEvolved)
			renderMegaIcon(gui, baseX, baseY, opacity, false, 1);
		} else if (displayTypes.isEmpty() && isTypeless("opponent", pokemonName)) {
		    TypeTooltipData hovered = isCompact
			    ? renderCompactBattleTileTypelessIcon(gui, mc, battle, activePokemon, false, compactOpponentRank, opacity, mouseX, mouseY)
			    : renderTypelessIconReversed(gui, baseX, baseY, opacity, mouseX, mouseY);
		    if (hoveredTypeTooltip == null) hoveredTypeTooltip = hovered;
		    if (isMegaEvolved)
			renderMegaIcon(gui, baseX, baseY, opacity, false, 1);
		} else {
		    // Render all effective types as icons
		    if (isCompact) {
			TypeTooltipData hovered = renderCompactBattleTileTypes(gui, mc, battle, activePokemon, false, compactOpponentRank,
				displayTypes, opacity, isTerastallized, mouseX, mouseY);
			if (hoveredTypeTooltip == null) hoveredTypeTooltip = hovered;
		    } else {
			TypeTooltipData hovered = renderTypesRowReversed(gui, displayTypes, baseX, baseY, opacity, isTerastallized, mouseX, mouseY);
			if (hoveredTypeTooltip == null) hoveredTypeTooltip = hovered;
		    }
		    
		    // Render Mega icon after type icons if Mega Evolved
		    if (isMegaEvolved) {
			renderMegaIcon(gui, baseX, baseY, opacity, false, displayTypes.size());
		    }
		}
		
		opponentSlot++;
	    }
	}

	// A tooltip whose text renders blank is dropped, so a type with an empty name never shows an
	// empty box.
	if (hoveredTypeTooltip != null && !hoveredTypeTooltip.text.getString().isBlank()) {
	    renderTypeTooltip(gui, mouseX, mouseY, hoveredTypeTooltip);
	}
    }

    /**
     * Gets display types for a Pokémon (no side or UUID specified)
     */
    public static List<ElementalType> getDisplayTypes(Object battlePokemon, String pokemonName) {
	// Without a side, the battle-state lookups receive null and the cache key uses ? for the side.
	return getDisplayTypes(battlePokemon, pokemonName, null, null);
    }

    /**
     * Gets display types for a Pokémon with side information (no UUID)
     */
    public static List<ElementalType> getDisplayTypes(Object battlePokemon, String pokemonName, String side) {
	return getDisplayTypes(battlePokemon, pokemonName, side, null);
    }

    /**
     * Gets display types for a Pokémon with side and UUID information (for randomizer support)
     * Comprehensive type resolution with all special mechanics
     */
    public static List<ElementalType> getDisplayTypes(Object battlePokemon, String pokemonName, String side, String pokemonUUID) {
	// Each top-level call gets a fresh visit set, which exists only to stop Reflect Type chains
	// from looping.
	return getDisplayTypesInternal(battlePokemon, pokemonName, side, pokemonUUID, new HashSet<>());
    }

    /**
     * Entry point for tile code that draws one active Pokémon's compact overlay itself, with the
     * tile rank supplied by the caller. It applies the same config gates, resolves types the same
     * way as the HUD pass, draws one of the three compact variants and shows its tooltip at once.
     */
    public static void renderCompactNativeTileOverlay(GuiGraphics gui, ActiveClientBattlePokemon activePokemon,
	    boolean isPlayerSide, int rank, float opacity) {
	if (!BattleExtrasConfig.isTypeIconsEnabled()) return;
	if (BattleExtrasConfig.isHideBattleTilesEnabled() || BattleExtrasConfig.useCustomTopBattleTiles()) return;
	// Near-zero opacity skips the whole overlay, including type resolution.
	if (activePokemon == null || opacity <= 0.01f) return;

	ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
	ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
	Minecraft mc = Minecraft.getInstance();
	if (battle == null || battlePokemon == null || mc == null) return;

	int screenWidth = mc.getWindow().getGuiScaledWidth();
	int screenHeight = mc.getWindow().getGuiScaledHeight();
	int mouseX = (int) (mc.mouseHandler.xpos() * screenWidth / mc.getWindow().getScreenWidth());
	int mouseY = (int) (mc.mouseHandler.ypos() * screenHeight / mc.getWindow().getScreenHeight());

	String side = isPlayerSide ? "player" : "opponent";
	String pokemonName = battlePokemon.getSpecies().getName();
	// The UUID may be null here; resolution then relies on name- and form-based sources and the
	// cache key falls back to the species name.
	String pokemonUUID = battlePokemon.getUuid() != null ? battlePokemon.getUuid().toString() : null;
	List<ElementalType> displayTypes = getDisplayTypes(battlePokemon, pokemonName, side, pokemonUUID);
	boolean isTerastallized = BattleMessageSubscriber.isTerastallized(side, pokemonName);
	TypeTooltipData hoveredTypeTooltip;

	if (displayTypes == null) {
	    hoveredTypeTooltip = renderCompactBattleTileStellarType(gui, mc, battle, activePokemon, isPlayerSide, rank, opacity, mouseX, mouseY);
	} else if (displayTypes.isEmpty() && isTypeless(side, pokemonName)) {
	    hoveredTypeTooltip = renderCompactBattleTileTypelessIcon(gui, mc, battle, activePokemon, isPlayerSide, rank, opacity, mouseX, mouseY);
	} else {
	    hoveredTypeTooltip = renderCompactBattleTileTypes(gui, mc, battle, activePokemon, isPlayerSide, rank,
		    displayTypes, opacity, isTerastallized, mouseX, mouseY);
	}

	if (hoveredTypeTooltip != null && !hoveredTypeTooltip.text.getString().isBlank()) {
	    renderTypeTooltip(gui, mouseX, mouseY, hoveredTypeTooltip);
	}
    }

    /**
     * Tries overrides in priority order and returns at the first that yields types: Tera (null for
     * Stellar), Soak, Transform, Reflect Type, Mega, Meloetta form, then base types from the
     * randomizer, a loaded entity, forms or species. Base types are then adjusted for Roost, Burn
     * Up, Double Shock and an added type. reflectVisitKeys carries the side:name keys already
     * being resolved up the current Reflect Type chain.
     */
    private static List<ElementalType> getDisplayTypesInternal(Object battlePokemon, String pokemonName, String side,
	    String pokemonUUID, Set<String> reflectVisitKeys) {
	// The cache is read before any override check, so a state change recorded in
	// BattleMessageSubscriber shows up once the entry expires, at most 75 ms later;
	// buildDisplayTypesCacheKey never returns null.
	String cacheKey = buildDisplayTypesCacheKey(battlePokemon, pokemonName, side, pokemonUUID);
	long now = System.currentTimeMillis();
	if (cacheKey != null) {
	    CachedDisplayTypes cached = DISPLAY_TYPES_CACHE.get(cacheKey);
	    if (cached != null && cached.expiresAt >= now) {
		return cached.types;
	    }
	}

	List<ElementalType> result = new ArrayList<>();
	// Key for Reflect Type cycle detection, e.g. side opponent and name Ditto give opponent:ditto;
	// with no side or no name, Reflect Type is not followed at all.
	String reflectVisitKey = side != null && pokemonName != null
		? side + ":" + pokemonName.toLowerCase(Locale.ROOT)
		: null;

	// 1. Check Tera Icon - if Tera Icon is active, return only Tera Icon
	// 2. If Stellar is set, return null to show "Stellar"
	String teraType = BattleMessageSubscriber.getTeraType(side, pokemonName);
	// A Tera type replaces all other typing. Stellar returns null, which is never cached, so
	// callers draw the Stellar icon; a Tera name that does not resolve is ignored and resolution
	// carries on as if not terastallized.
	if (teraType != null && !teraType.isEmpty()) {
	    if (teraType.equalsIgnoreCase("Stellar")) {
		// Stellar - return null to show "Stellar" in tooltip
		return null;
	    } else {
		// Normal Tera Type - return only Tera Type (ignore base types)
		ElementalType teraElementType = stringToElementalType(teraType);
		if (teraElementType != null) {
		    result.add(teraElementType);
		    return cacheDisplayTypes(cacheKey, now, result); // Return immediately, ignore base types
		}
	    }
	}

	// 2. Check Soaked - Soak makes the Pokemon pure Water, keeping any added type.
	if (BattleMessageSubscriber.isSoaked(side, pokemonName)) {
	    // Soak yields Water first, then the added type if it differs, so Soak plus an added Grass
	    // gives [Water, Grass] and a second Water is not duplicated.
	    ElementalType waterType = stringToElementalType("Water");
	    if (waterType != null) {
		result.add(waterType);
		String addedType = BattleMessageSubscriber.getAddedType(side, pokemonName);
		if (addedType != null && !addedType.isEmpty()) {
		    ElementalType addType = stringToElementalType(addedType);
		    if (addType != null && !result.contains(addType)) {
			result.add(addType);
		    }
		}
		return cacheDisplayTypes(cacheKey, now, result);
	    }
	}

	// 3. Check Transform type - if Transform is set, return only transform type
	// (ignore base types and mechanics)
	String transformedType = BattleMessageSubscriber.getTransformedType(side, pokemonName);
	// Transform replaces base types and every later mechanic except an added type; if the recorded
	// name does not resolve, resolution continues below.
	if (transformedType != null && !transformedType.isEmpty()) {
	    ElementalType transformType = stringToElementalType(transformedType);
	    if (transformType != null) {
		result.add(transformType);
		CobblemonBattleInfoClient.debug(
			"[TypeIconRenderer] Found transformed type {} for Pokemon '{}' side '{}'",
			transformedType, pokemonName, side);
		// Add any added type if present
		String addedType = BattleMessageSubscriber.getAddedType(side, pokemonName);
		if (addedType != null && !addedType.isEmpty()) {
		    ElementalType addType = stringToElementalType(addedType);
		    if (addType != null && !result.contains(addType)) {
			result.add(addType);
		    }
		}
		return cacheDisplayTypes(cacheKey, now, result); // Return immediately, ignore everything else
	    }
	}

	// 4. Check Reflect Type target - Reflect Type copies the target Pokemon's
	// current typing before other type-override mechanics.
	String reflectTarget = BattleMessageSubscriber.getReflectTypeTarget(side, pokemonName);
	// Set.add returns false when this side:name is already in the chain. If A reflects B and B
	// reflects A, A adds its key and resolves B; B finds A's key present, skips Reflect Type and
	// falls through to its own types. The key is removed afterwards so sibling lookups are not
	// blocked.
	if (reflectTarget != null && !reflectTarget.isEmpty() && reflectVisitKey != null
		&& reflectVisitKeys.add(reflectVisitKey)) {
	    List<ElementalType> targetTypes = getReflectTargetTypes(reflectTarget, reflectVisitKeys);
	    reflectVisitKeys.remove(reflectVisitKey);
	    // A null target list, from a target not found on the field or a Stellar target, falls
	    // through to this Pokémon's own typing; an empty list is returned as it is.
	    if (targetTypes != null) {
		result.addAll(targetTypes);
		return cacheDisplayTypes(cacheKey, now, result);
	    }
	}

	// 5. Check Mega Evolution types - Mega Evolution changes Pokemon's typing
	boolean isMegaEvolved = BattleMessageSubscriber.isMegaEvolved(side,
		pokemonName != null ? pokemonName.toLowerCase() : "");
	// megaFormName is only read by the debug log below.
	String megaFormName = null;

	// Also detect via the form name or the form in properties
	if (!isMegaEvolved) {
	    // Catching Throwable here also covers a ClassCastException if getName returns something
	    // other than a String.
	    try {
		java.lang.reflect.Method getForm = battlePokemon.getClass().getMethod("getForm");
		Object form = getForm.invoke(battlePokemon);
		if (form != null) {
		    java.lang.reflect.Method formNameMethod = form.getClass().getMethod("getName");
		    String formName = (String) formNameMethod.invoke(form);
		    if (formName != null && formName.toLowerCase().contains("mega")) {
			isMegaEvolved = true;
			megaFormName = formName;
		    }
		}
	    } catch (Throwable e) {
		// Ignore
	    }

	    if (!isMegaEvolved) {
		try {
		    java.lang.reflect.Method getProps = battlePokemon.getClass().getMethod("getProperties");
		    Object props = getProps.invoke(battlePokemon);
		    if (props != null) {
			java.lang.reflect.Method getFormMethod = props.getClass().getMethod("getForm");
			Object formName = getFormMethod.invoke(props);
			if (formName != null) {
			    String formStr = formName.toString();
			    if (formStr.toLowerCase().contains("mega")) {
				isMegaEvolved = true;
				megaFormName = formStr;
			    }
			}
		    }
		} catch (Throwable e) {
		    // Ignore
		}
	    }
	}

	// Mega types come from, in order, the matching loaded entity, the battle Pokémon's form types,
	// then types recorded from battle messages; each source applies Roost the same way, dropping
	// Flying and using Normal if nothing remains.
	if (isMegaEvolved) {
	    // Try to get actual form types from Pokemon entity (for randomizer compatibility)
	    List<ElementalType> entityFormTypes = getTypesFromPokemonEntity(pokemonUUID, pokemonName);
	    if (entityFormTypes != null && !entityFormTypes.isEmpty()) {
		CobblemonBattleInfoClient.debug(
			"[TypeIconRenderer] Got {} mega types from Pokemon entity for {} (UUID: {})",
			entityFormTypes.size(), pokemonName, pokemonUUID);

		// Handle Roosted on entity types
		if (BattleMessageSubscriber.isRoosted(side, pokemonName)) {
		    // Roost example: Fire/Flying becomes just Fire, while a Flying-only list empties after
		    // filtering and Normal is put in its place.
		    for (ElementalType type : entityFormTypes) {
			// Roost removes the Flying type
			if (!type.getName().equalsIgnoreCase("flying")) {
			    result.add(type);
			}
		    }
		    if (result.isEmpty()) {
			ElementalType normalType = stringToElementalType("Normal");
			if (normalType != null)
			    result.add(normalType);
		    }
		} else {
		    result.addAll(entityFormTypes);
		}
		return cacheDisplayTypes(cacheKey, now, result);
	    }

	    // Try to get actual Mega form types from the Pokemon's form data (prioritized)
	    try {
		java.lang.reflect.Method getForm = battlePokemon.getClass().getMethod("getForm");
		Object form = getForm.invoke(battlePokemon);
		if (form != null) {
		    java.lang.reflect.Method getTypes = form.getClass().getMethod("getTypes");
		    Object types = getTypes.invoke(form);
		    // Only ElementalType elements are kept; a getTypes result that is not an Iterable adds
		    // nothing and the next source is tried.
		    if (types instanceof Iterable) {
			for (Object type : (Iterable<?>) types) {
			    if (type instanceof ElementalType) {
				result.add((ElementalType) type);
			    }
			}
		    }
		    
		    if (!result.isEmpty()) {
			CobblemonBattleInfoClient.debug(
				"[TypeIconRenderer] Got {} mega types from form for {} (form={})",
				result.size(), pokemonName, megaFormName);
			
			// Handle Roosted - remove Flying type
			if (BattleMessageSubscriber.isRoosted(side, pokemonName)) {
			    result.removeIf(type -> type.getName().equalsIgnoreCase("flying"));
			    if (result.isEmpty()) {
				ElementalType normalType = stringToElementalType("Normal");
				if (normalType != null)
				    result.add(normalType);
			    }
			}
			
			return cacheDisplayTypes(cacheKey, now, result);
		    }
		}
	    } catch (Throwable e) {
		CobblemonBattleInfoClient.debug("[TypeIconRenderer] Failed to get mega form types: {}", e.getMessage());
	    }

	    // Fallback: Try to get mega types from BattleMessageSubscriber
	    List<String> megaTypes = BattleMessageSubscriber.getMegaTypes(side, pokemonName);
	    // Recorded type names are converted through the registry; names that do not resolve are
	    // skipped, and the branch is left if none resolved.
	    if (megaTypes != null && !megaTypes.isEmpty()) {
		// Mega Evolution provides specific types
		for (String typeName : megaTypes) {
		    ElementalType megaType = stringToElementalType(typeName);
		    if (megaType != null) {
			result.add(megaType);
		    }
		}

		if (!result.isEmpty()) {
		    // Handle Roosted on mega types
		    if (BattleMessageSubscriber.isRoosted(side, pokemonName)) {
			result.removeIf(type -> type.getName().equalsIgnoreCase("flying"));
			if (result.isEmpty()) {
			    ElementalType normalType = stringToElementalType("Normal");
			    if (normalType != null)
				result.add(normalType);
			}
		    }
		    return cacheDisplayTypes(cacheKey, now, result);
		}
	    }
	    
	    // Final attempt: read the form types again before falling through to normal logic
	    try {
		java.lang.reflect.Method getForm = battlePokemon.getClass().getMethod("getForm");
		Object form = getForm.invoke(battlePokemon);
		if (form != null) {
		    java.lang.reflect.Method getTypes = form.getClass().getMethod("getTypes");
		    Object types = getTypes.invoke(form);
		    if (types instanceof Iterable) {
			for (Object type : (Iterable<?>) types) {
			    if (type instanceof ElementalType) {
				result.add((ElementalType) type);
			    }
			}
		    }
		    
		    if (!result.isEmpty()) {
			if (BattleMessageSubscriber.isRoosted(side, pokemonName)) {
			    result.removeIf(type -> type.getName().equalsIgnoreCase("flying"));
			    if (result.isEmpty()) {
				ElementalType normalType = stringToElementalType("Normal");
				if (normalType != null)
				    result.add(normalType);
			    }
			}
			return cacheDisplayTypes(cacheKey, now, result);
		    }
		}
	    } catch (Throwable e) {
		CobblemonBattleInfoClient.debug("[TypeIconRenderer] Failed to get mega form types: {}", e.getMessage());
	    }
	}

	// 6. Check Meloetta form
	String meloettaForm = BattleMessageSubscriber.getMeloettaForm(pokemonName);
	// Meloetta's form is looked up by name only, with no side, and the contains check also accepts
	// names with text around meloetta. Pirouette gives Normal/Fighting, aria gives Normal/Psychic,
	// and any other form value falls through.
	if (meloettaForm != null && pokemonName.toLowerCase().contains("meloetta")) {
	    if (meloettaForm.equals("pirouette")) {
		ElementalType normalType = stringToElementalType("Normal");
		ElementalType fightingType = stringToElementalType("Fighting");
		if (normalType != null)
		    result.add(normalType);
		if (fightingType != null)
		    result.add(fightingType);
		return cacheDisplayTypes(cacheKey, now, result);
	    } else if (meloettaForm.equals("aria")) {
		ElementalType normalType = stringToElementalType("Normal");
		ElementalType psychicType = stringToElementalType("Psychic");
		if (normalType != null)
		    result.add(normalType);
		if (psychicType != null)
		    result.add(psychicType);
		return cacheDisplayTypes(cacheKey, now, result);
	    }
	}

	// 7. Get Base Types (check randomizer first via UUID - works for both player and
	// opponent!)
	List<ElementalType> baseTypes = new ArrayList<>();
	// Randomized types outrank every other base-type source: the randomizer API is tried first,
	// then a type suffix in a showdown id. Both run only with a UUID, although the suffix parser
	// itself does not read it.
	if (pokemonUUID != null && !pokemonUUID.isEmpty()) {
	    try {
		appendRandomizedTypes(baseTypes, pokemonName, pokemonUUID, side);
		if (baseTypes.isEmpty()) {
		    appendRandomizedTypesFromShowdownId(baseTypes, battlePokemon, pokemonName, pokemonUUID, side);
		}

		if (!baseTypes.isEmpty()) {
		    CobblemonBattleInfoClient.debug(
			    "[TypeIconRenderer] Got {} randomized types for {} (UUID: {}, side: {})",
			    baseTypes.size(), pokemonName, pokemonUUID, side);

		    // Handle Roosted for randomizer types
		    if (BattleMessageSubscriber.isRoosted(side, pokemonName)) {
			// Roost drops Flying here too, so a randomized Flying-only Pokémon shows Normal.
			baseTypes.removeIf(type -> type.getName().equalsIgnoreCase("flying")); // Remove Flying
			if (baseTypes.isEmpty()) {
			    ElementalType normalType = stringToElementalType("Normal");
			    if (normalType != null)
				baseTypes.add(normalType);
			}
		    }

		    String addedType = BattleMessageSubscriber.getAddedType(side, pokemonName);
		    if (addedType != null && !addedType.isEmpty()) {
			ElementalType addType = stringToElementalType(addedType);
			if (addType != null && !baseTypes.contains(addType)) {
			    baseTypes.add(addType);
			}
		    }

		    result.addAll(baseTypes);
		    // Randomized types skip the Burn Up and Double Shock handling below; only Roost and an
		    // added type apply to them.
		    return result; // Return immediately for randomizer
		}
	    } catch (Throwable e) {
		CobblemonBattleInfoClient.debug("[TypeIconRenderer] Failed to check randomizer types: {}",
			e.getMessage());
	    }
	}

	// If randomizer didn't provide types, try getting from Pokemon
	if (pokemonUUID != null && !pokemonUUID.isEmpty()) {
	    // A loaded entity with the same UUID exposes the Pokémon's current primary and secondary
	    // types, so it is tried before form and species data.
	    List<ElementalType> entityTypes = getTypesFromPokemonEntity(pokemonUUID, pokemonName);
	    if (entityTypes != null && !entityTypes.isEmpty()) {
		baseTypes.addAll(entityTypes);
		CobblemonBattleInfoClient.debug(
			"[TypeIconRenderer] Got {} types from Pokemon entity for {} (UUID: {})",
			baseTypes.size(), pokemonName, pokemonUUID);
	    }
	}

	// If entity didn't provide types, try the form named in the properties (custom forms)
	if (baseTypes.isEmpty()) {
	    // Properties may name a custom form. The species is asked for that form through
	    // getForm(String); if that method does not exist, its getForms list is scanned for a
	    // case-insensitive name match and the scan stops at the first hit.
	    try {
		// Try to get the Pokemon's properties which may have form info
		java.lang.reflect.Method getProperties = battlePokemon.getClass().getMethod("getProperties");
		Object properties = getProperties.invoke(battlePokemon);
		
		if (properties != null) {
		    // Try to get the form from properties
		    java.lang.reflect.Method getFormMethod = properties.getClass().getMethod("getForm");
		    Object formName = getFormMethod.invoke(properties);
		    
		    // Try to get the species to look up the form
		    java.lang.reflect.Method getSpeciesMethod = battlePokemon.getClass().getMethod("getSpecies");
		    Object species = getSpeciesMethod.invoke(battlePokemon);
		    
		    // Both the form name and the species must be present; the form name object's toString
		    // is the lookup key.
		    if (formName != null && species != null) {
			String formNameStr = formName.toString();
			CobblemonBattleInfoClient.debug("[TypeIconRenderer] Found form '{}' for {}", formNameStr, pokemonName);
			
			// Now try to get the actual form from the species
			try {
			    java.lang.reflect.Method getFormByName = species.getClass().getMethod("getForm", String.class);
			    Object form = getFormByName.invoke(species, formNameStr);
			    
			    if (form != null) {
				java.lang.reflect.Method getTypes = form.getClass().getMethod("getTypes");
				Object types = getTypes.invoke(form);
				if (types instanceof Iterable) {
				    for (Object type : (Iterable<?>) types) {
					if (type instanceof ElementalType) {
					    baseTypes.add((ElementalType) type);
					}
				    }
				}
				CobblemonBattleInfoClient.debug("[TypeIconRenderer] Got {} types from species.getForm('{}') for {}", baseTypes.size(), formNameStr, pokemonName);
			    }
			} catch (NoSuchMethodException e) {
			    // Try alternative: getForms() and find by name
			    try {
				java.lang.reflect.Method getForms = species.getClass().getMethod("getForms");
				Object forms = getForms.invoke(species);
				
				if (forms instanceof Iterable) {
				    for (Object form : (Iterable<?>) forms) {
					java.lang.reflect.Method getName = form.getClass().getMethod("getName");
					String name = getName.invoke(form).toString();
					
					if (name.equalsIgnoreCase(formNameStr)) {
					    java.lang.reflect.Method getTypes = form.getClass().getMethod("getTypes");
					    Object types = getTypes.invoke(form);
					    if (types instanceof Iterable) {
						for (Object type : (Iterable<?>) types) {
						    if (type instanceof ElementalType) {
							baseTypes.add((ElementalType) type);
						    }
						}
					    }
					    CobblemonBattleInfoClient.debug("[TypeIconRenderer] Got {} types from iterating forms for {}", baseTypes.size(), pokemonName);
					    break;
					}
				    }
				}
			    } catch (Throwable e2) {
				CobblemonBattleInfoClient.debug("[TypeIconRenderer] Failed to iterate forms: {}", e2.getMessage());
			    }
			}
		    }
		}
	    } catch (Throwable e) {
		CobblemonBattleInfoClient.debug("[TypeIconRenderer] Failed to get form from properties: {}", e.getMessage());
	    }
	}
	
	// If still no types, try getting effectedPokemon and its form
	if (baseTypes.isEmpty()) {
	    // Tries several accessor names in turn for an underlying Pokémon object, stopping at the
	    // first that exists and returns non-null; each failure just moves on to the next name.
	    Object pokemon = null;
	    String[] pokemonGetterMethods = {"getEffectedPokemon", "effectedPokemon", "getPokemon", "pokemon", "getOriginalPokemon"};
	    
	    for (String methodName : pokemonGetterMethods) {
		try {
		    java.lang.reflect.Method method = battlePokemon.getClass().getMethod(methodName);
		    pokemon = method.invoke(battlePokemon);
		    if (pokemon != null) {
			CobblemonBattleInfoClient.debug("[TypeIconRenderer] Got Pokemon via {} for {}", methodName, pokemonName);
			break;
		    }
		} catch (Throwable e) {
		    // Try next method
		}
	    }
	    
	    if (pokemon != null) {
		// Try to get form from Pokemon object
		try {
		    java.lang.reflect.Method getForm = pokemon.getClass().getMethod("getForm");
		    Object form = getForm.invoke(pokemon);
		    if (form != null) {
			java.lang.reflect.Method getTypes = form.getClass().getMethod("getTypes");
			Object types = getTypes.invoke(form);
			if (types instanceof Iterable) {
			    for (Object type : (Iterable<?>) types) {
				if (type instanceof ElementalType) {
				    baseTypes.add((ElementalType) type);
				}
			    }
			}
			CobblemonBattleInfoClient.debug("[TypeIconRenderer] Got {} types from Pokemon.getForm().getTypes() for {}", baseTypes.size(), pokemonName);
		    }
		} catch (Throwable e) {
		    CobblemonBattleInfoClient.debug("[TypeIconRenderer] Failed to get form types from Pokemon: {}", e.getMessage());
		}
	    }
	}
	
	// If still no types, try getting from battlePokemon's form (which includes custom forms)
	if (baseTypes.isEmpty()) {
	    // The battle Pokémon's own form, and after it the species, are the last base-type sources;
	    // if both fail, baseTypes stays empty.
	    try {
		java.lang.reflect.Method getForm = battlePokemon.getClass().getMethod("getForm");
		Object form = getForm.invoke(battlePokemon);
		if (form != null) {
		    java.lang.reflect.Method getTypes = form.getClass().getMethod("getTypes");
		    Object types = getTypes.invoke(form);
		    if (types instanceof Iterable) {
			for (Object type : (Iterable<?>) types) {
			    if (type instanceof ElementalType) {
				baseTypes.add((ElementalType) type);
			    }
			}
		    }
		}
		CobblemonBattleInfoClient.debug("[TypeIconRenderer] Got {} types from battlePokemon.getForm() for {}", baseTypes.size(), pokemonName);
	    } catch (Throwable e) {
		CobblemonBattleInfoClient.debug("[TypeIconRenderer] Failed to get form types from battlePokemon: {}", e.getMessage());
	    }
	}
	
	// If still no types, fall back to species types (ultimate fallback for base types)
	if (baseTypes.isEmpty()) {
	    try {
		java.lang.reflect.Method getSpecies = battlePokemon.getClass().getMethod("getSpecies");
		Object species = getSpecies.invoke(battlePokemon);
		
		if (species != null) {
		    java.lang.reflect.Method getTypes = species.getClass().getMethod("getTypes");
		    Object types = getTypes.invoke(species);
		    if (types instanceof Iterable) {
			for (Object type : (Iterable<?>) types) {
			    if (type instanceof ElementalType) {
				baseTypes.add((ElementalType) type);
			    }
			}
		    }
		}
		CobblemonBattleInfoClient.debug("[TypeIconRenderer] Got {} types from species for {}", baseTypes.size(), pokemonName);
	    } catch (Throwable e) {
		CobblemonBattleInfoClient.debug("[TypeIconRenderer] Failed to get species types for {}: {}", pokemonName, e.getMessage());
	    }
	}
	    
	    // Handle Roosted - remove Flying type
	    if (BattleMessageSubscriber.isRoosted(side, pokemonName)) {
		// Roost path: Flying is filtered from the base types, Normal stands in if nothing remains,
		// and an added type is appended; Burn Up and Double Shock are not applied on this path.
		for (ElementalType type : baseTypes) {
		    if (!type.getName().equalsIgnoreCase("flying")) {
			result.add(type);
		    }
		}
		if (result.isEmpty()) {
		    ElementalType normalType = stringToElementalType("Normal");
		    if (normalType != null)
			result.add(normalType);
		}
		// Still add Added Types
		String addedType = BattleMessageSubscriber.getAddedType(side, pokemonName);
		if (addedType != null && !addedType.isEmpty()) {
		    ElementalType addType = stringToElementalType(addedType);
		    if (addType != null && !result.contains(addType)) {
			result.add(addType);
		    }
		}
		return result;
	    }

	    // 8. Type-removal mechanics (Burn Up, Double Shock) and added types
	    // If Burn Up: Remove Fire Type (logic depends on if base type exists or not)
	    if (BattleMessageSubscriber.hasBurnedUp(side, pokemonName)) {
		// If transformed type is present, use it (replaces base type)
		String burnUpTransformedType = BattleMessageSubscriber.getTransformedType(side, pokemonName);
		// Burn Up: a transformed type recorded for the Pokémon replaces the base types; otherwise
		// Fire is dropped, so Fire/Flying becomes Flying and pure Fire becomes empty, which
		// callers draw as the typeless icon.
		if (burnUpTransformedType != null && !burnUpTransformedType.isEmpty()) {
		    ElementalType newType = stringToElementalType(burnUpTransformedType);
		    if (newType != null) {
			result.add(newType);
		    }
		} else {
		    // Otherwise remove Fire from base types
		    for (ElementalType type : baseTypes) {
			if (!type.getName().equalsIgnoreCase("fire")) {
			    result.add(type);
			}
		    }
		}
		// Handle Added Types
		String addedType = BattleMessageSubscriber.getAddedType(side, pokemonName);
		if (addedType != null && !addedType.isEmpty()) {
		    ElementalType addType = stringToElementalType(addedType);
		    if (addType != null && !result.contains(addType)) {
			result.add(addType);
		    }
		}
		return result;
	    }

	    // If Double Shock: Remove Electric from base types
	    if (BattleMessageSubscriber.hasDoubleShocked(side, pokemonName)) {
		// Double Shock drops Electric the same way; pure Electric becomes empty and is drawn as
		// typeless unless an added type fills the list.
		for (ElementalType type : baseTypes) {
		    if (!type.getName().equalsIgnoreCase("electric")) {
			result.add(type);
		    }
		}
		// Still add Added Types
		String addedType = BattleMessageSubscriber.getAddedType(side, pokemonName);
		if (addedType != null && !addedType.isEmpty()) {
		    ElementalType addType = stringToElementalType(addedType);
		    if (addType != null && !result.contains(addType)) {
			result.add(addType);
		    }
		}
		return result;
	    }

	    // Append any added type to the base types
	    String addedType = BattleMessageSubscriber.getAddedType(side, pokemonName);
	    // With no other mechanic active, an added type goes after the base types unless already
	    // present, e.g. Grass/Poison plus Ghost gives [Grass, Poison, Ghost].
	    if (addedType != null && !addedType.isEmpty()) {
		CobblemonBattleInfoClient.debug(
			"[TypeIconRenderer] Adding {} type to {} - baseTypes size: {}, baseTypes: {}",
			addedType, pokemonName, baseTypes.size(), baseTypes);
		
		// Add base types first, then the added type if not already present
		result.addAll(baseTypes);
		
		ElementalType addType = stringToElementalType(addedType);
		if (addType != null && !result.contains(addType)) {
		    result.add(addType);
		}
		
		CobblemonBattleInfoClient.debug("[TypeIconRenderer] Final types for {} with added type: {}", pokemonName, result);
		return cacheDisplayTypes(cacheKey, now, result);
	    }

	// Plain base types; an empty list here, with no Burn Up or Double Shock recorded, leads
	// callers to draw no icons.
	return cacheDisplayTypes(cacheKey, now, baseTypes);
    }

    /**
     * Stores an immutable copy so later edits to the working list cannot change a cached entry,
     * and callers receive that same unmodifiable list; the entry expires 75 ms after resolution
     * began.
     */
    private static List<ElementalType> cacheDisplayTypes(String cacheKey, long now, List<ElementalType> types) {
	List<ElementalType> immutableTypes = List.copyOf(types);
	if (cacheKey != null) {
	    DISPLAY_TYPES_CACHE.put(cacheKey, new CachedDisplayTypes(now + DISPLAY_TYPES_CACHE_TTL_MS, immutableTypes));
	}
	return immutableTypes;
    }

    /**
     * Builds side|id|class, such as player|<uuid>|<class name>. The UUID is preferred over the
     * species name so two Pokémon of one species get separate entries, and the class name keeps
     * different object kinds for the same Pokémon apart.
     */
    private static String buildDisplayTypesCacheKey(Object battlePokemon, String pokemonName, String side, String pokemonUUID) {
	StringBuilder key = new StringBuilder();
	key.append(side != null ? side : "?");
	key.append('|');
	key.append(pokemonUUID != null && !pokemonUUID.isBlank() ? pokemonUUID : pokemonName != null ? pokemonName : "unknown");
	key.append('|');
	key.append(battlePokemon != null ? battlePokemon.getClass().getName() : "no-battle-pokemon");
	return key.toString();
    }

    /**
     * Resolves a Reflect Type target stored as a key such as opponent_pikachu: splits out side and
     * name, finds that Pokémon among the active battlers and resolves its types recursively with
     * the shared visit set. Returns null without a battle or when the target is not found.
     */
    private static List<ElementalType> getReflectTargetTypes(String targetStorageKey, Set<String> reflectVisitKeys) {
	if (targetStorageKey == null || targetStorageKey.isBlank()) return null;

	ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
	if (battle == null) return null;

	String targetSide = extractSideFromStorageKey(targetStorageKey);
	String targetName = extractPokemonFromStorageKey(targetStorageKey);
	if (targetName == null || targetName.isBlank()) return null;

	Object targetBattlePokemon = findBattlePokemon(battle, targetSide, targetName);
	if (targetBattlePokemon == null) {
	    CobblemonBattleInfoClient.debug("[TypeIconRenderer] Could not resolve Reflect Type target '{}'", targetStorageKey);
	    return null;
	}

	// The target's UUID is read reflectively so its resolution can use the entity and randomizer
	// sources and a UUID-based cache key.
	String targetUuid = extractBattlePokemonUuid(targetBattlePokemon);
	return getDisplayTypesInternal(targetBattlePokemon, targetName, targetSide, targetUuid, reflectVisitKeys);
    }

    /**
     * Only the prefixes player_, opponent_ and unknown_ are recognized; any other key yields no
     * side.
     */
    private static String extractSideFromStorageKey(String storageKey) {
	if (storageKey == null) return null;
	if (storageKey.startsWith("player_")) return "player";
	if (storageKey.startsWith("opponent_")) return "opponent";
	if (storageKey.startsWith("unknown_")) return "unknown";
	return null;
    }

    private static String extractPokemonFromStorageKey(String storageKey) {
	if (storageKey == null || storageKey.isBlank()) return null;
	String side = extractSideFromStorageKey(storageKey);
	if (side == null) {
	    return storageKey;
	}
	// The name starts just past the side and its underscore, so player_pikachu gives a side length
	// of 6 and substring(7) = pikachu; an unprefixed key is taken whole as the name.
	int underscore = side.length();
	return storageKey.substring(underscore + 1);
    }

    private static Object findBattlePokemon(ClientBattle battle, String side, String pokemonName) {
	if (battle == null || pokemonName == null || pokemonName.isBlank()) return null;

	// Searches the named side first and then the other. A null side fails the player test, so the
	// opponent side comes first and the player-then-opponent search below follows; unknown is
	// searched as opponent, then player.
	Object match = findBattlePokemonOnSide("player".equals(side) ? BattleSideHelper.getPlayerSide(battle) : BattleSideHelper.getOpponentSide(battle), pokemonName);
	if (match != null) return match;

	if (side != null && !side.isBlank()) {
	    return findBattlePokemonOnSide("player".equals(side) ? BattleSideHelper.getOpponentSide(battle) : BattleSideHelper.getPlayerSide(battle), pokemonName);
	}

	match = findBattlePokemonOnSide(BattleSideHelper.getPlayerSide(battle), pokemonName);
	if (match != null) return match;
	return findBattlePokemonOnSide(BattleSideHelper.getOpponentSide(battle), pokemonName);
    }

    /**
     * Returns the first occupied active slot whose name matches, compared in lowercase; a
     * non-ClientBattleSide argument or any other failure yields null.
     */
    private static Object findBattlePokemonOnSide(Object battleSide, String pokemonName) {
	if (battleSide == null || pokemonName == null || pokemonName.isBlank()) return null;
	String normalizedSearch = pokemonName.toLowerCase(Locale.ROOT);

	try {
	    for (var actor : ((ClientBattleSide) battleSide).getActors()) {
		for (var activePokemon : actor.getActivePokemon()) {
		    ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
		    if (battlePokemon == null) continue;
		    if (matchesBattlePokemonName(battlePokemon, normalizedSearch)) {
			return battlePokemon;
		    }
		}
	    }
	} catch (Throwable ignored) {
	}
	return null;
    }

    /**
     * The species name must equal the search exactly, ignoring case; failing that, the display
     * name only has to contain it as a substring.
     */
    private static boolean matchesBattlePokemonName(Object battlePokemon, String normalizedSearch) {
	try {
	    String speciesName = ((ClientBattlePokemon) battlePokemon).getSpecies().getName();
	    if (speciesName != null && speciesName.toLowerCase(Locale.ROOT).equals(normalizedSearch)) {
		return true;
	    }
	} catch (Throwable ignored) {
	}
	try {
	    String displayName = ((ClientBattlePokemon) battlePokemon).getDisplayName().getString();
	    return displayName != null && displayName.toLowerCase(Locale.ROOT).contains(normalizedSearch);
	} catch (Throwable ignored) {
	    return false;
	}
    }

    /**
     * Reads getUuid reflectively and returns its string form, or null if the method is missing,
     * fails or returns null.
     */
    private static String extractBattlePokemonUuid(Object battlePokemon) {
	try {
	    Object uuid = battlePokemon.getClass().getMethod("getUuid").invoke(battlePokemon);
	    return uuid != null ? uuid.toString() : null;
	} catch (Throwable ignored) {
	    return null;
	}
    }

    /**
     * Fills baseTypes from the randomizer client if it is present. Opponents use stored PvP types
     * for the UUID and then wild types; the player side is consulted only while a run is active
     * with random types, by Pokémon and UUID and then by species. Other side values add nothing,
     * and reflection failures propagate to the caller's catch.
     */
    private static void appendRandomizedTypes(List<ElementalType> baseTypes, String pokemonName, String pokemonUUID, String side) throws Exception {
	ensureRandomizerReflection();
	if (!RANDOMIZER_REFLECTION_AVAILABLE) return;

	if ("opponent".equals(side)) {
	    // Casting to Boolean and comparing with Boolean.TRUE treats a null result as false.
	    Boolean hasOpponentTypesStored = (Boolean) RANDOMIZER_HAS_OPPONENT_TYPES.invoke(null);
	    if (Boolean.TRUE.equals(hasOpponentTypesStored)) {
		String[] opponentTypes = (String[]) RANDOMIZER_GET_OPPONENT_TYPES.invoke(null, pokemonUUID);
		if (opponentTypes != null && opponentTypes.length > 0) {
		    CobblemonBattleInfoClient.debug(
			    "[TypeIconRenderer] Found PvP opponent types for {} (UUID: {})",
			    pokemonName, pokemonUUID);
		    appendTypeNames(baseTypes, opponentTypes);
		}
	    }

	    // Wild types are looked up only when no PvP types were added.
	    if (baseTypes.isEmpty()) {
		String[] wildTypes = (String[]) RANDOMIZER_GET_WILD_TYPES.invoke(null, pokemonUUID);
		if (wildTypes != null && wildTypes.length > 0) {
		    CobblemonBattleInfoClient.debug(
			    "[TypeIconRenderer] Found wild types for {} (UUID: {})",
			    pokemonName, pokemonUUID);
		    appendTypeNames(baseTypes, wildTypes);
		}
	    }
	    return;
	}

	if (!"player".equals(side)) return;

	Boolean isRunActive = (Boolean) RANDOMIZER_IS_RUN_ACTIVE.invoke(null);
	Boolean isRandomTypes = (Boolean) RANDOMIZER_IS_RANDOM_TYPES.invoke(null);
	if (!Boolean.TRUE.equals(isRunActive) || !Boolean.TRUE.equals(isRandomTypes)) return;

	String[] playerTypes = (String[]) RANDOMIZER_GET_TYPES_FOR_POKEMON.invoke(null, pokemonName, pokemonUUID);
	// The species lookup is optional in the randomizer API and is skipped when it was not found.
	if ((playerTypes == null || playerTypes.length == 0) && RANDOMIZER_GET_TYPES_FOR_SPECIES != null) {
	    playerTypes = (String[]) RANDOMIZER_GET_TYPES_FOR_SPECIES.invoke(null, pokemonName);
	}
	if (playerTypes != null && playerTypes.length > 0) {
	    CobblemonBattleInfoClient.debug(
		    "[TypeIconRenderer] Found player's randomized types for {} (UUID: {}): {}",
		    pokemonName, pokemonUUID, Arrays.toString(playerTypes));
	    appendTypeNames(baseTypes, playerTypes);
	}
    }

    /**
     * Names that do not resolve are dropped silently, so the output may grow by fewer entries than
     * the input has.
     */
    private static void appendTypeNames(List<ElementalType> out, String[] names) {
	for (String typeName : names) {
	    ElementalType type = stringToElementalType(typeName);
	    if (type != null) {
		out.add(type);
	    }
	}
    }

    /**
     * Second randomizer source: showdown ids gathered from the species, form and properties are
     * parsed for a type suffix, and the first candidate that adds at least one resolvable type
     * wins.
     */
    private static void appendRandomizedTypesFromShowdownId(List<ElementalType> baseTypes, Object battlePokemon, String pokemonName,
	    String pokemonUUID, String side) {
	if (battlePokemon == null) return;

	LinkedHashSet<String> showdownIds = collectShowdownIdCandidates(battlePokemon);
	for (String showdownId : showdownIds) {
	    String[] randomizedTypes = parseRandomizerTypeSuffix(showdownId);
	    if (randomizedTypes == null || randomizedTypes.length == 0) {
		continue;
	    }
	    appendTypeNames(baseTypes, randomizedTypes);
	    // Tests baseTypes rather than the parsed array, so a suffix whose names all fail to
	    // resolve moves on to the next candidate.
	    if (!baseTypes.isEmpty()) {
		CobblemonBattleInfoClient.debug(
			"[TypeIconRenderer] Parsed randomized showdown id '{}' for {} (UUID: {}, side: {}) -> {}",
			showdownId, pokemonName, pokemonUUID, side, Arrays.toString(randomizedTypes));
		return;
	    }
	}
    }

    /**
     * A LinkedHashSet keeps candidates in lookup order (species, form, then the properties'
     * species and form) while dropping duplicates such as a form id equal to the species id.
     */
    private static LinkedHashSet<String> collectShowdownIdCandidates(Object battlePokemon) {
	LinkedHashSet<String> showdownIds = new LinkedHashSet<>();
	tryAddShowdownIdFromGetter(showdownIds, battlePokemon, "getSpecies");
	tryAddShowdownIdFromGetter(showdownIds, battlePokemon, "getForm");

	try {
	    java.lang.reflect.Method getProperties = battlePokemon.getClass().getMethod("getProperties");
	    Object properties = getProperties.invoke(battlePokemon);
	    if (properties != null) {
		tryAddShowdownIdFromGetter(showdownIds, properties, "getSpecies");
		tryAddShowdownIdFromGetter(showdownIds, properties, "getForm");
	    }
	} catch (Throwable ignored) {
	}

	return showdownIds;
    }

    /**
     * Calls a no-argument getter reflectively and adds its normalized showdown id; null sources,
     * missing getters and failures add nothing.
     */
    private static void tryAddShowdownIdFromGetter(Set<String> showdownIds, Object source, String getterName) {
	if (source == null) return;
	try {
	    java.lang.reflect.Method getter = source.getClass().getMethod(getterName);
	    Object target = getter.invoke(source);
	    String showdownId = extractNormalizedShowdownId(target);
	    if (showdownId != null && !showdownId.isEmpty()) {
		showdownIds.add(showdownId);
	    }
	} catch (Throwable ignored) {
	}
    }

    /**
     * Prefers the object's own showdownId() value and falls back to its toString text; either
     * result is normalized.
     */
    private static String extractNormalizedShowdownId(Object target) {
	if (target == null) return null;

	try {
	    java.lang.reflect.Method showdownIdMethod = target.getClass().getMethod("showdownId");
	    Object showdownId = showdownIdMethod.invoke(target);
	    if (showdownId != null) {
		return normalizeShowdownId(showdownId.toString());
	    }
	} catch (Throwable ignored) {
	}

	return normalizeShowdownId(target.toString());
    }

    /**
     * Trims, lowercases and strips everything outside a-z and 0-9, so " Pikachu_Rand-Fire "
     * becomes pikachurandfire; returns null when nothing is left.
     */
    private static String normalizeShowdownId(String rawId) {
	if (rawId == null || rawId.isBlank()) return null;
	String normalized = rawId.trim().toLowerCase(Locale.ROOT);
	normalized = normalized.replaceAll("[^a-z0-9]", "");
	return normalized.isEmpty() ? null : normalized;
    }

    private static String[] parseRandomizerTypeSuffix(String showdownId) {
	if (showdownId == null || showdownId.isBlank()) return null;

	// Uses the last occurrence of rand and needs at least one character after it;
	// pikachurandfireflying has rand at index 7 and suffix fireflying.
	int randIndex = showdownId.lastIndexOf("rand");
	if (randIndex < 0 || randIndex + 4 >= showdownId.length()) {
	    return null;
	}

	String suffix = showdownId.substring(randIndex + 4);
	if (suffix.isBlank()) return null;

	// Each id is tried as the first part, and the remainder must be empty for one type or exactly
	// one more id for two. For fireflying, fire matches and flying remains, giving [fire, flying];
	// firexyz matches nothing and returns null.
	for (String firstType : RANDOMIZER_TYPE_IDS) {
	    if (!suffix.startsWith(firstType)) continue;

	    String remainder = suffix.substring(firstType.length());
	    if (remainder.isEmpty()) {
		return new String[]{firstType};
	    }

	    for (String secondType : RANDOMIZER_TYPE_IDS) {
		if (remainder.equals(secondType)) {
		    return new String[]{firstType, secondType};
		}
	    }
	}

	return null;
    }

    /**
     * Makes at most one attempt per session: CHECKED is set before trying, so a missing randomizer
     * is not probed again. All six required methods must resolve for AVAILABLE to become true;
     * only getTypesForSpecies may be absent.
     */
    private static void ensureRandomizerReflection() {
	if (RANDOMIZER_REFLECTION_CHECKED) return;
	RANDOMIZER_REFLECTION_CHECKED = true;

	try {
	    Class<?> randomizerClientClass = Class.forName("cobblemon.randomizer.client.RandomizerClient");
	    RANDOMIZER_HAS_OPPONENT_TYPES = randomizerClientClass.getMethod("hasOpponentPokemonTypes");
	    RANDOMIZER_GET_OPPONENT_TYPES = randomizerClientClass.getMethod("getOpponentPokemonTypes", String.class);
	    RANDOMIZER_GET_WILD_TYPES = randomizerClientClass.getMethod("getWildPokemonTypes", String.class);
	    RANDOMIZER_IS_RUN_ACTIVE = randomizerClientClass.getMethod("isRunActive");
	    RANDOMIZER_IS_RANDOM_TYPES = randomizerClientClass.getMethod("isRandomTypes");
	    RANDOMIZER_GET_TYPES_FOR_POKEMON = randomizerClientClass.getMethod("getTypesForPokemon", String.class, String.class);
	    try {
		RANDOMIZER_GET_TYPES_FOR_SPECIES = randomizerClientClass.getMethod("getTypesForSpecies", String.class);
	    } catch (NoSuchMethodException ignored) {
		RANDOMIZER_GET_TYPES_FOR_SPECIES = null;
	    }
	    RANDOMIZER_REFLECTION_AVAILABLE = true;
	} catch (Throwable t) {
	    RANDOMIZER_REFLECTION_AVAILABLE = false;
	}
    }
    
    /**
     * Same one-shot pattern for the ElementalTypes registry lookup.
     */
    private static void ensureElementalTypesReflection() {
	if (ELEMENTAL_TYPES_REFLECTION_CHECKED) return;
	ELEMENTAL_TYPES_REFLECTION_CHECKED = true;

	try {
	    Class<?> elementalTypesClass = Class.forName("com.cobblemon.mod.common.api.types.ElementalTypes");
	    ELEMENTAL_TYPES_GET_METHOD = elementalTypesClass.getMethod("get", String.class);
	    ELEMENTAL_TYPES_REFLECTION_AVAILABLE = true;
	} catch (Throwable ignored) {
	    ELEMENTAL_TYPES_REFLECTION_AVAILABLE = false;
	}
    }

    /**
     * Helper method to convert string type name to ElementalType
     * Looks the type up in the ElementalTypes registry via reflection
     */
    public static ElementalType stringToElementalType(String typeName) {
	// Lowercases with Locale.ROOT before the registry call, so Water, WATER and water resolve
	// alike; null, empty or unknown names and any reflection failure give null.
	if (typeName == null || typeName.isEmpty())
	    return null;
	try {
	    ensureElementalTypesReflection();
	    if (!ELEMENTAL_TYPES_REFLECTION_AVAILABLE || ELEMENTAL_TYPES_GET_METHOD == null) {
		return null;
	    }
	    Object result = ELEMENTAL_TYPES_GET_METHOD.invoke(null, typeName.toLowerCase(Locale.ROOT));
	    // A registry result that is not an ElementalType, null included, counts as unknown.
	    if (!(result instanceof ElementalType)) return null;
	    return (ElementalType) result;
	} catch (Throwable t) {
	    CobblemonBattleInfoClient.debug("Could not resolve type: {}", typeName);
	    return null;
	}
    }
    
    /**
     * Gets the actual types from a loaded Pokemon entity (including form changes from randomizer)
     * @param pokemonUUID The UUID of the Pokemon
     * @param pokemonName The species name (for logging)
     * @return List of ElementalType objects, or null if Pokemon not found
     */
    private static List<ElementalType> getTypesFromPokemonEntity(String pokemonUUID, String pokemonName) {
	// Searches the client level's renderable entities for a Pokémon entity whose Pokémon UUID
	// equals the given one and returns its primary and secondary types. Returns null with no UUID,
	// no level, a malformed UUID string, no match, or a match with neither type.
	if (pokemonUUID == null || pokemonUUID.isEmpty()) {
	    return null;
	}
	
	try {
	    Minecraft mc = Minecraft.getInstance();
	    if (mc.level == null) {
		return null;
	    }
	    
	    // Parse the UUID string to a UUID object
	    UUID targetUUID = UUID.fromString(pokemonUUID);
	    
	    // Search for the Pokemon entity with this UUID
	    for (Entity entity : mc.level.entitiesForRendering()) {
		// Entities are filtered by a class name containing PokemonEntity, and their getPokemon and
		// getUuid calls are reflective; a failing entity is skipped and the search goes on.
		if (entity == null) continue;
		
		// Check if this is a Pokemon entity
		if (entity.getClass().getName().contains("PokemonEntity")) {
		    try {
			// Get the Pokemon object from the entity
			java.lang.reflect.Method getPokemonMethod = entity.getClass().getMethod("getPokemon");
			Object pokemonData = getPokemonMethod.invoke(entity);
			
			if (pokemonData != null) {
			    // Check if UUID matches
			    java.lang.reflect.Method getUuidMethod = pokemonData.getClass().getMethod("getUuid");
			    UUID entityPokemonUUID = (UUID) getUuidMethod.invoke(pokemonData);
			    
			    // A matching entity with no ElementalType in either slot does not end the search;
			    // the loop moves on to later entities.
			    if (entityPokemonUUID != null && entityPokemonUUID.equals(targetUUID)) {
				// Found the Pokemon! Get types from primaryType and secondaryType fields
				// NOTE: These may be modified by randomizer
				List<ElementalType> result = new ArrayList<>();
				
				// Get primary type
				java.lang.reflect.Method getPrimaryTypeMethod = pokemonData.getClass().getMethod("getPrimaryType");
				Object primaryType = getPrimaryTypeMethod.invoke(pokemonData);
				if (primaryType instanceof ElementalType) {
				    result.add((ElementalType) primaryType);
				}
				
				// Get secondary type (if exists)
				java.lang.reflect.Method getSecondaryTypeMethod = pokemonData.getClass().getMethod("getSecondaryType");
				Object secondaryType = getSecondaryTypeMethod.invoke(pokemonData);
				if (secondaryType instanceof ElementalType) {
				    result.add((ElementalType) secondaryType);
				}
				
				if (!result.isEmpty()) {
				    CobblemonBattleInfoClient.debug(
					"[TypeIconRenderer] Found Pokemon entity {} with UUID {}, got {} types from Pokemon object (may be randomized)",
					pokemonName, pokemonUUID, result.size());
				    return result;
				}
			    }
			}
		    } catch (Throwable e) {
			// Continue searching other entities
			continue;
		    }
		}
	    }
	    
	    return null;
	} catch (Throwable e) {
	    CobblemonBattleInfoClient.debug("[TypeIconRenderer] Failed to find Pokemon entity for {}: {}", pokemonName, e.getMessage());
	    return null;
	}
    }

    /**
     * Renders types horizontally - left to right
     * @return tooltip data for the hovered type icon, or null if none is hovered
     */
    private static TypeTooltipData renderTypesRow(GuiGraphics gui, List<ElementalType> types, int x, int y, float opacity, boolean isTerastallized, int mouseX, int mouseY) {
	// Draws icons left to right from x, each iconSize + 1 px after the previous, so two regular
	// icons sit at x and x+15. Returns the first hovered icon's tooltip.
	int offsetX = 0;
	TypeTooltipData hoveredType = null;
	RenderSystem.enableBlend();
	// The shader color's alpha carries the battle opacity into every blit until the reset at the
	// end; without that reset, whatever draws next would also be faded.
	RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);
	int iconSize = isTerastallized ? TERA_DISPLAY_SIZE : DISPLAY_SIZE;
	for (ElementalType type : types) {
	    int iconX = x + offsetX;
	    // Tera textures are single 32x32 images named by the lowercased type, used only when the
	    // mod providing them is loaded; otherwise the regular sprite cell is drawn, still at the
	    // Tera size.
	    if (isTerastallized && MEGA_SHOWDOWN_LOADED) {
		String typeName = type.getName().toLowerCase();
		ResourceLocation teraIcon = ResourceLocation.parse(MEGA_SHOWDOWN_TERA_PATH + typeName + ".png");
		gui.blit(teraIcon, iconX, y, iconSize, iconSize, 0f, 0f, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE);
	    } else {
		// The cell's u offset is the texture multiplier times 36, sampled as a 36x36 region of the
		// 648x36 sheet and scaled to iconSize.
		int textureX = type.getTextureXMultiplier() * ICON_WIDTH;
		gui.blit(TYPE_SPRITE_SHEET, iconX, y, iconSize, iconSize, textureX, 0, ICON_WIDTH, ICON_HEIGHT, SPRITE_SHEET_WIDTH, SPRITE_SHEET_HEIGHT);
	    }
	    if (hoveredType == null && isMouseOver(mouseX, mouseY, iconX, y, iconSize, iconSize)) {
		hoveredType = getTypeTooltipData(type);
	    }
	    offsetX += iconSize + ICON_SPACING;
	}
	RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
	return hoveredType;
    }

    /**
     * Width reserved for the compact row, used to right-align it and to place the status pill: 10
     * px for a single Tera icon, otherwise n*8 + (n-1), so 2 types take 17 px, and 0 for none.
     */
    private static int getCompactBattleTileTypeRowWidth(List<ElementalType> types, boolean isTerastallized) {
	if (isTerastallized && MEGA_SHOWDOWN_LOADED) return COMPACT_ROW_TERA_DISPLAY_SIZE;
	if (types == null || types.isEmpty()) return 0;
	return types.size() * COMPACT_ROW_DISPLAY_SIZE + (types.size() - 1) * COMPACT_ROW_ICON_SPACING;
    }

    /**
     * Returns {startX, y} for the compact type row. Player rows start 2 px left of the content
     * beside the left portrait, and opponent rows end 2 px right of the content's right edge
     * beside the right portrait. A player tile at x=10, width 120 gives portrait 14, content 39
     * and startX 37; an opponent tile at x=200, width 120 with two types gives portrait 297,
     * content right 291 and startX 276.
     */
    private static int[] getCompactBattleTileTypeAnchor(Minecraft mc, ClientBattle battle, ActiveClientBattlePokemon activePokemon,
	    boolean isPlayerSide, int rank, int typeWidth) {
	var placement = CustomBattleTileRenderer.calculateTilePlacement(mc, battle, activePokemon, isPlayerSide, rank, true);
	int tileX = Math.round(placement.x());
	int tileY = placement.y();
	int tileWidth = placement.width();
	int tileHeight = placement.height();
	int portraitSize = 19;
	int portraitInset = 4;
	int portraitX = isPlayerSide ? tileX + portraitInset : tileX + tileWidth - portraitInset - portraitSize;
	int contentX = isPlayerSide ? portraitX + portraitSize + 6 : tileX + 6;
	int contentRight = isPlayerSide ? tileX + tileWidth - 6 : portraitX - 6;
	// The row sits 14 px above the tile bottom plus a rank shift; rank 0 adds 4, so a 40 px tile
	// at y=100 gives 100 + 40 - 14 + 4 = 130.
	int bottomRowY = tileY + tileHeight - 14 + getCompactBattleTileTypeRowYOffset(isPlayerSide, rank);
	int startX = isPlayerSide ? contentX - 2 : contentRight - typeWidth + 2;
	return new int[] { startX, bottomRowY };
    }

    /**
     * Rank 0 moves the row down 4 px, rank 2 up 4 px, and any other rank leaves it; isPlayerSide
     * has no effect.
     */
    private static int getCompactBattleTileTypeRowYOffset(boolean isPlayerSide, int rank) {
	if (rank == 0) return 4;
	if (rank == 2) return -4;
	return 0;
    }

    /**
     * Returns -1 for ranks 0, 1 and 2 on either side and 0 for any other rank.
     */
    private static int getCompactBattleTileStatusYOffset(boolean isPlayerSide, int rank) {
	if (isPlayerSide && rank == 0) return -1;
	if (isPlayerSide && rank == 1) return -1;
	if (!isPlayerSide && rank == 0) return -1;
	if (!isPlayerSide && rank == 1) return -1;
	if (rank == 2) return -1;
	return 0;
    }

    /**
     * Shared compact sequence: measure the row, anchor it on the tile, draw the status pill from
     * that same anchor and width, then draw the icons.
     */
    private static TypeTooltipData renderCompactBattleTileTypes(GuiGraphics gui, Minecraft mc, ClientBattle battle,
	    ActiveClientBattlePokemon activePokemon, boolean isPlayerSide, int rank, List<ElementalType> types, float opacity,
	    boolean isTerastallized, int mouseX, int mouseY) {
	int typeWidth = getCompactBattleTileTypeRowWidth(types, isTerastallized);
	int[] anchor = getCompactBattleTileTypeAnchor(mc, battle, activePokemon, isPlayerSide, rank, typeWidth);
	renderCompactBattleTileStatusPill(gui, mc, battle, activePokemon, isPlayerSide, rank, typeWidth, anchor[0], anchor[1], opacity);
	return renderCompactTypesRow(gui, types, anchor[0], anchor[1], opacity, isTerastallized, mouseX, mouseY);
    }

    private static TypeTooltipData renderCompactBattleTileStellarType(GuiGraphics gui, Minecraft mc, ClientBattle battle,
	    ActiveClientBattlePokemon activePokemon, boolean isPlayerSide, int rank, float opacity, int mouseX, int mouseY) {
	// The Stellar and typeless variants reserve a fixed one-icon width, 10 and 8 px, when placing
	// the pill.
	int[] anchor = getCompactBattleTileTypeAnchor(mc, battle, activePokemon, isPlayerSide, rank, COMPACT_ROW_TERA_DISPLAY_SIZE);
	renderCompactBattleTileStatusPill(gui, mc, battle, activePokemon, isPlayerSide, rank, COMPACT_ROW_TERA_DISPLAY_SIZE, anchor[0], anchor[1], opacity);
	return renderCompactStellarType(gui, anchor[0], anchor[1], opacity, mouseX, mouseY);
    }

    private static TypeTooltipData renderCompactBattleTileTypelessIcon(GuiGraphics gui, Minecraft mc, ClientBattle battle,
	    ActiveClientBattlePokemon activePokemon, boolean isPlayerSide, int rank, float opacity, int mouseX, int mouseY) {
	int[] anchor = getCompactBattleTileTypeAnchor(mc, battle, activePokemon, isPlayerSide, rank, COMPACT_ROW_DISPLAY_SIZE);
	renderCompactBattleTileStatusPill(gui, mc, battle, activePokemon, isPlayerSide, rank, COMPACT_ROW_DISPLAY_SIZE, anchor[0], anchor[1], opacity);
	return renderCompactTypelessIcon(gui, anchor[0], anchor[1], opacity, mouseX, mouseY);
    }

    /**
     * Compact icons are 8 px with 1 px gaps, or one 10 px Tera icon drawn 1 px higher; null
     * entries are skipped without taking space, and everything is drawn inside a pose pushed
     * forward in z.
     */
    private static TypeTooltipData renderCompactTypesRow(GuiGraphics gui, List<ElementalType> types, int x, int y,
	    float opacity, boolean isTerastallized, int mouseX, int mouseY) {
	RenderSystem.enableBlend();
	RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);
	pushCompactBattleTileOverlayLayer(gui);
	TypeTooltipData hoveredType = null;
	int iconSize = isTerastallized && MEGA_SHOWDOWN_LOADED ? COMPACT_ROW_TERA_DISPLAY_SIZE : COMPACT_ROW_DISPLAY_SIZE;
	int offsetX = 0;
	for (ElementalType type : types) {
	    if (type == null) continue;
	    if (isTerastallized && MEGA_SHOWDOWN_LOADED) {
		String typeName = type.getName().toLowerCase();
		ResourceLocation teraIcon = ResourceLocation.parse(MEGA_SHOWDOWN_TERA_PATH + typeName + ".png");
		gui.blit(teraIcon, x + offsetX, y - 1, iconSize, iconSize, 0f, 0f, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE);
	    } else {
		int textureX = type.getTextureXMultiplier() * ICON_WIDTH;
		gui.blit(TYPE_SPRITE_SHEET, x + offsetX, y, iconSize, iconSize, textureX, 0, ICON_WIDTH, ICON_HEIGHT, SPRITE_SHEET_WIDTH, SPRITE_SHEET_HEIGHT);
	    }
	    if (hoveredType == null && isMouseOver(mouseX, mouseY, x + offsetX, y, iconSize, iconSize)) {
		hoveredType = getTypeTooltipData(type);
	    }
	    offsetX += iconSize + COMPACT_ROW_ICON_SPACING;
	    // Only the first type is drawn as a Tera icon, matching the single-icon width that
	    // getCompactBattleTileTypeRowWidth reserved.
	    if (isTerastallized && MEGA_SHOWDOWN_LOADED) break;
	}
	// This pop pairs with the push above; an unbalanced pose stack would shift everything drawn
	// later in the frame.
	popCompactBattleTileOverlayLayer(gui);
	RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
	return hoveredType;
    }

    /**
     * Draws the status condition pill on the same row as the compact type icons, but only when it
     * fits between the content edges and any speed label. The player side falls back to
     * LocalBattlePartyTracker when the battle Pokémon carries no status.
     */
    private static void renderCompactBattleTileStatusPill(GuiGraphics gui, Minecraft mc, ClientBattle battle,
	    ActiveClientBattlePokemon activePokemon, boolean isPlayerSide, int rank, int typeWidth, int iconStartX,
	    int bottomRowY, float opacity) {
	if (BattleExtrasConfig.useCustomTopBattleTiles()) return;

	ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
	if (battlePokemon == null) return;

	String statusText = null;
	PersistentStatus status = battlePokemon.getStatus();
	if (status != null) {
	    statusText = status.getShowdownName();
	}
	if ((statusText == null || statusText.isBlank()) && isPlayerSide) {
	    statusText = LocalBattlePartyTracker.getEffectivePlayerStatusId(activePokemon, battlePokemon);
	}

	// No status text means no pill and no layout work.
	if (statusText == null || statusText.isBlank()) return;

	var placement = CustomBattleTileRenderer.calculateTilePlacement(mc, battle, activePokemon, isPlayerSide, rank, true);
	int tileX = Math.round(placement.x());
	int tileWidth = placement.width();
	int portraitSize = 19;
	int portraitInset = 4;
	int portraitX = isPlayerSide ? tileX + portraitInset : tileX + tileWidth - portraitInset - portraitSize;
	int contentX = isPlayerSide ? portraitX + portraitSize + 6 : tileX + 6;
	int contentRight = isPlayerSide ? tileX + tileWidth - 6 : portraitX - 6;
	Font font = mc.font;
	int statusWidth = CustomBattleTileRenderer.getNativeStatusPillWidthCompact(font, statusText, COMPACT_STATUS_TEXT_SCALE);
	var speedInfo = BattleTileSpeedRangeRenderer.resolveSpeedInfo(activePokemon, battlePokemon, isPlayerSide ? "player" : "opponent");
	int speedX = BattleTileSpeedRangeRenderer.getCompactSpeedLabelX(mc, battle, activePokemon, isPlayerSide, rank, mc.getWindow().getGuiScaledWidth());
	// Speed label width is measured from the text SPE plus the speed info at the compact scale, so
	// the gap test below uses the same width the label takes.
	int speedWidth = speedInfo == null ? 0
		: BattleTileSpeedRangeRenderer.getScaledTextWidth(font, "SPE " + speedInfo.text(), COMPACT_STATUS_TEXT_SCALE);

	int statusX;
	if (isPlayerSide) {
	    // The player pill follows the icons after a 1 px gap, or none when no icons are drawn;
	    // icons at 37 with width 17 put it at 55. It is dropped if it starts before the content or
	    // runs past the speed label minus 2 px, or past the content edge when there is no speed
	    // info.
	    statusX = iconStartX + typeWidth + (typeWidth > 0 ? 1 : 0);
	    int bottomRowLimit = speedInfo != null ? speedX - 2 : contentRight;
	    if (statusX < contentX || statusX + statusWidth > bottomRowLimit) return;
	} else {
	    // The opponent pill prefers to end 4 px left of the icons but never starts before the
	    // speed label's end plus 3 px or the content start; if it then overruns contentRight it is
	    // dropped. Icons at 276 with a 20 px pill prefer x = 252.
	    int minimumStatusX = speedInfo != null ? speedX + speedWidth + 3 : contentX;
	    int preferredStatusX = iconStartX - (statusWidth > 0 ? statusWidth + 4 : 0);
	    statusX = Math.max(minimumStatusX, preferredStatusX);
	    if (statusX < contentX || statusX + statusWidth > contentRight) return;
	}
	pushCompactBattleTileOverlayLayer(gui);
	// The pill is drawn 1 px below the row plus the per-rank status offset, inside the raised z
	// layer.
	CustomBattleTileRenderer.renderNativeStatusPillCompact(gui, font, statusText, statusX, bottomRowY + 1 + getCompactBattleTileStatusYOffset(isPlayerSide, rank),
		opacity, COMPACT_STATUS_TEXT_SCALE);
	popCompactBattleTileOverlayLayer(gui);
    }

    /**
     * Compact Stellar icon: one 10 px Tera-style image drawn 1 px above the row, with a hit box on
     * that same shifted rectangle.
     */
    private static TypeTooltipData renderCompactStellarType(GuiGraphics gui, int x, int y, float opacity, int mouseX, int mouseY) {
	RenderSystem.enableBlend();
	RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);
	pushCompactBattleTileOverlayLayer(gui);
	ResourceLocation stellarIcon = ResourceLocation.parse(MEGA_SHOWDOWN_TERA_PATH + "stellar.png");
	gui.blit(stellarIcon, x, y - 1, COMPACT_ROW_TERA_DISPLAY_SIZE, COMPACT_ROW_TERA_DISPLAY_SIZE, 0f, 0f, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE);
	popCompactBattleTileOverlayLayer(gui);
	RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
	if (isMouseOver(mouseX, mouseY, x, y - 1, COMPACT_ROW_TERA_DISPLAY_SIZE, COMPACT_ROW_TERA_DISPLAY_SIZE)) {
	    return new TypeTooltipData(Component.literal("Stellar"), STELLAR_TOOLTIP_BORDER);
	}
	return null;
    }

    /**
     * Compact typeless icon, drawn at the row position at the 8 px size.
     */
    private static TypeTooltipData renderCompactTypelessIcon(GuiGraphics gui, int x, int y, float opacity, int mouseX, int mouseY) {
	RenderSystem.enableBlend();
	RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);
	pushCompactBattleTileOverlayLayer(gui);
	gui.blit(TYPELESS_ICON, x, y, COMPACT_ROW_DISPLAY_SIZE, COMPACT_ROW_DISPLAY_SIZE, 0, 0, TYPELESS_ICON_SIZE, TYPELESS_ICON_SIZE, TYPELESS_ICON_SIZE, TYPELESS_ICON_SIZE);
	popCompactBattleTileOverlayLayer(gui);
	RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
	if (isMouseOver(mouseX, mouseY, x, y, COMPACT_ROW_DISPLAY_SIZE, COMPACT_ROW_DISPLAY_SIZE)) {
	    return new TypeTooltipData(Component.literal("Typeless"), TYPELESS_TOOLTIP_BORDER);
	}
	return null;
    }

    /**
     * Push and pop come in pairs in every compact renderer; the translation moves only along z.
     */
    private static void pushCompactBattleTileOverlayLayer(GuiGraphics gui) {
	gui.pose().pushPose();
	gui.pose().translate(0f, 0f, COMPACT_BATTLE_TILE_OVERLAY_Z_LAYER);
    }

    private static void popCompactBattleTileOverlayLayer(GuiGraphics gui) {
	gui.pose().popPose();
    }

    /**
     * Renders types vertically - top to bottom
     * @return tooltip data for the hovered type icon, or null if none is hovered
     */
    @SuppressWarnings("unused")
    private static TypeTooltipData renderTypesColumn(GuiGraphics gui, List<ElementalType> types, int x, int y, float opacity, boolean isTerastallized, int mouseX, int mouseY) {
	int offsetY = 0;
	TypeTooltipData hoveredType = null;

	RenderSystem.enableBlend();
	RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);

	int iconSize = 10; // 10x10 icons

	for (ElementalType type : types) {
	    int iconY = y + offsetY;

	    if (isTerastallized && MEGA_SHOWDOWN_LOADED) {
		String typeName = type.getName().toLowerCase();
		ResourceLocation teraIcon = ResourceLocation.parse(MEGA_SHOWDOWN_TERA_PATH + typeName + ".png");
		gui.blit(teraIcon, x, iconY, iconSize, iconSize, 0f, 0f, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE);
	    } else {
		int textureX = type.getTextureXMultiplier() * ICON_WIDTH;
		gui.blit(TYPE_SPRITE_SHEET, x, iconY, iconSize, iconSize,
			textureX, 0, ICON_WIDTH, ICON_HEIGHT, SPRITE_SHEET_WIDTH, SPRITE_SHEET_HEIGHT);
	    }
	    if (hoveredType == null && isMouseOver(mouseX, mouseY, x, iconY, iconSize, iconSize)) {
		hoveredType = getTypeTooltipData(type);
	    }

	    // For vertical layout, we increase Y offset by the height of the icon
	    offsetY += iconSize + ICON_SPACING;
	}

	RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
	return hoveredType;
    }

    /**
     * Renders types horizontally but in REVERSE order (for right-aligned opponent Pokemon)
     * Renders from right to left, with the rightmost type at the given x position
     * @return tooltip data for the hovered type icon, or null if none is hovered
     */
    private static TypeTooltipData renderTypesRowReversed(GuiGraphics gui, List<ElementalType> types, int x, int y, float opacity, boolean isTerastallized, int mouseX, int mouseY) {
	// Draws from the last type to the first, right to left, ending at x; two 14 px icons put the
	// last at x-14 and the first at x-29, so the list still reads left to right on screen.
	RenderSystem.enableBlend();
	RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);

	TypeTooltipData hoveredType = null;
	int iconSize = isTerastallized ? TERA_DISPLAY_SIZE : DISPLAY_SIZE;
	int offsetX = 0;

	// Render in reverse order (from right to left)
	for (int i = types.size() - 1; i >= 0; i--) {
	    ElementalType type = types.get(i);
	    // Calculate position from right: start at x - iconSize, then subtract offset
	    int iconX = x - iconSize - offsetX;

	    if (isTerastallized && MEGA_SHOWDOWN_LOADED) {
		String typeName = type.getName().toLowerCase();
		ResourceLocation teraIcon = ResourceLocation.parse(MEGA_SHOWDOWN_TERA_PATH + typeName + ".png");
		gui.blit(teraIcon, iconX, y, iconSize, iconSize, 0f, 0f, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE);
	    } else {
		int textureX = type.getTextureXMultiplier() * ICON_WIDTH;
		gui.blit(TYPE_SPRITE_SHEET, iconX, y, iconSize, iconSize,
			textureX, 0, ICON_WIDTH, ICON_HEIGHT, SPRITE_SHEET_WIDTH, SPRITE_SHEET_HEIGHT);
	    }
	    if (hoveredType == null && isMouseOver(mouseX, mouseY, iconX, y, iconSize, iconSize)) {
		hoveredType = getTypeTooltipData(type);
	    }

	    offsetX += iconSize + ICON_SPACING;
	}

	RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
	return hoveredType;
    }

    /**
     * Renders the Tera icon for Stellar type
     * @return tooltip data if the icon is hovered, otherwise null
     */
    private static TypeTooltipData renderStellarType(GuiGraphics gui, int x, int y, float opacity, int mouseX, int mouseY) {
	// Non-compact Stellar icon at the 18 px Tera size, taken from the Tera texture folder.
	RenderSystem.enableBlend();
	RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);

	ResourceLocation stellarIcon = ResourceLocation.parse(MEGA_SHOWDOWN_TERA_PATH + "stellar.png");

	// Inherit the battle UI opacity like regular tera icons do.
	gui.blit(stellarIcon, x, y, TERA_DISPLAY_SIZE, TERA_DISPLAY_SIZE, 0f, 0f, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE);
	RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
	// The hit test runs after the color reset and uses the same rectangle as the blit.
	if (isMouseOver(mouseX, mouseY, x, y, TERA_DISPLAY_SIZE, TERA_DISPLAY_SIZE)) {
	    return new TypeTooltipData(Component.literal("Stellar"), STELLAR_TOOLTIP_BORDER);
	}
	return null;
    }

    /**
     * Renders the Tera icon for Stellar type in REVERSE order (for opponent Pokemon)
     * @return tooltip data if the icon is hovered, otherwise null
     */
    private static TypeTooltipData renderStellarTypeReversed(GuiGraphics gui, int x, int y, float opacity, int mouseX, int mouseY) {
	// Shifts the anchor left by the icon width so the icon ends at x.
	return renderStellarType(gui, x - TERA_DISPLAY_SIZE, y, opacity, mouseX, mouseY);
    }

    /**
     * Burn Up and Double Shock are the mechanics treated as leaving no type; callers pair this
     * with an empty type list.
     */
    private static boolean isTypeless(String side, String pokemonName) {
	return BattleMessageSubscriber.hasBurnedUp(side, pokemonName)
		|| BattleMessageSubscriber.hasDoubleShocked(side, pokemonName);
    }

    /**
     * Renders the typeless icon (horizontal layout - for normal Pokemon)
     * @return tooltip data if the icon is hovered, otherwise null
     */
    private static TypeTooltipData renderTypelessIcon(GuiGraphics gui, int x, int y, float opacity, int mouseX, int mouseY) {
	RenderSystem.enableBlend();
	RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);

	// Render at 14x14 (same size as other type icons)
	gui.blit(TYPELESS_ICON, x, y, DISPLAY_SIZE, DISPLAY_SIZE,
		0, 0, TYPELESS_ICON_SIZE, TYPELESS_ICON_SIZE,
		TYPELESS_ICON_SIZE, TYPELESS_ICON_SIZE);

	RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
	if (isMouseOver(mouseX, mouseY, x, y, DISPLAY_SIZE, DISPLAY_SIZE)) {
	    return new TypeTooltipData(Component.literal("Typeless"), TYPELESS_TOOLTIP_BORDER);
	}
	return null;
    }

    /**
     * Renders the typeless icon in REVERSE order (for opponent Pokemon)
     * @return tooltip data if the icon is hovered, otherwise null
     */
    private static TypeTooltipData renderTypelessIconReversed(GuiGraphics gui, int x, int y, float opacity, int mouseX, int mouseY) {
	// Right-aligned counterpart: the 14 px icon ends at x.
	int iconX = x - DISPLAY_SIZE;
	RenderSystem.enableBlend();
	RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);

	gui.blit(TYPELESS_ICON, iconX, y, DISPLAY_SIZE, DISPLAY_SIZE,
		0, 0, TYPELESS_ICON_SIZE, TYPELESS_ICON_SIZE,
		TYPELESS_ICON_SIZE, TYPELESS_ICON_SIZE);

	RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
	if (isMouseOver(mouseX, mouseY, iconX, y, DISPLAY_SIZE, DISPLAY_SIZE)) {
	    return new TypeTooltipData(Component.literal("Typeless"), TYPELESS_TOOLTIP_BORDER);
	}
	return null;
    }

    /**
     * Inclusive on both edges, so a 14 px icon at x=20 is hit for mouse x 20 through 34.
     */
    private static boolean isMouseOver(int mouseX, int mouseY, int x, int y, int width, int height) {
	return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    /**
     * Uses the localized display name when it renders non-blank, else the internal name with its
     * first letter raised, so fire becomes Fire; a blank internal name gives null and no tooltip.
     * The border comes from the type's hue.
     */
    private static TypeTooltipData getTypeTooltipData(ElementalType type) {
	if (type == null) return null;

	Component tooltipText = null;
	try {
	    Component displayName = type.getDisplayName();
	    if (displayName != null) {
		String localizedName = displayName.getString();
		if (localizedName != null && !localizedName.isBlank()) {
		    tooltipText = displayName;
		}
	    }
	} catch (Throwable ignored) {
	}

	if (tooltipText == null) {
	    String fallbackName = type.getName();
	    if (fallbackName == null || fallbackName.isBlank()) return null;
	    fallbackName = fallbackName.substring(0, 1).toUpperCase(Locale.ROOT)
		    + fallbackName.substring(1).toLowerCase(Locale.ROOT);
	    tooltipText = Component.literal(fallbackName);
	}

	int borderColor = normalizeTooltipBorderColor(type.getHue());
	return new TypeTooltipData(tooltipText, borderColor);
    }

    /**
     * A hue with a zero alpha byte would give an invisible border, so zero alpha is replaced with
     * full opacity, e.g. 0x00123456 becomes 0xFF123456; colors with any alpha set are kept.
     */
    private static int normalizeTooltipBorderColor(int color) {
	if ((color & 0xFF000000) == 0) {
	    return 0xFF000000 | (color & 0xFFFFFF);
	}
	return color;
    }

    /**
     * The tooltip is lifted to z 5000 so it draws in front of the icons and the compact overlays
     * at z 200; the pose is restored afterwards.
     */
    private static void renderTypeTooltip(GuiGraphics gui, int mouseX, int mouseY, TypeTooltipData tooltipData) {
	gui.pose().pushPose();
	gui.pose().translate(0.0F, 0.0F, 5000.0F);
	CustomTooltipRenderer.renderCompactCenteredTooltip(gui, tooltipData.text, mouseX, mouseY, tooltipData.borderColor);
	gui.pose().popPose();
    }
    
    /**
     * Renders the Mega Evolution icon next to the type icons
     * @param gui The GuiGraphics context
     * @param x The base X position of the type icons
     * @param y The base Y position of the type icons
     * @param opacity The opacity to render at
     * @param isPlayerSide True for player side (left), false for opponent side (right)
     * @param typeCount The number of type icons being rendered (1 or 2)
     */
    private static void renderMegaIcon(GuiGraphics gui, int x, int y, float opacity, boolean isPlayerSide, int typeCount) {
	// Places the 8 px mega icon from the type row anchor: a default spot left of the row with a 2
	// px gap, then moved by per-side offsets chosen by typeCount. Widths assume 14 px icons; for
	// an opponent with two types the row is 2*14+1 = 29 wide, so iconX = x-29-8-2+30 = x-9 and
	// iconY = y+3-15 = y-12.
	RenderSystem.enableBlend();
	RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);
	
	// Calculate where the mega icon should be rendered
	// Player side: directly to the LEFT of the first type icon
	// Opponent side: to the LEFT of the type icons (types are rendered right-to-left)
	
	// Calculate total width of type icons
	int typeIconsWidth = typeCount * DISPLAY_SIZE + (typeCount - 1) * ICON_SPACING; // Total width including spacing
	
	// Calculate X position for mega icon
	int iconX;
	// Calculate Y position for mega icon
	int iconY = y + 3;
	
	if (isPlayerSide) {
	    // Player side: types are rendered left-to-right starting at x
	    // Place mega icon to the LEFT of the first type icon with a small gap
	    iconX = x - MEGA_ICON_DISPLAY_SIZE - 2; // 2px gap before first type icon
	    
	    // Apply custom offsets for single-icon and two-icon Pokémon
	    if (typeCount == 1) {
		// Player one-type case: x-8-2+14 = x+4 and y-12, the same spot the two-type offsets give.
		iconX += 14;
		iconY -= 15;
	    }
	    else if (typeCount == 2) {
		iconX += MEGA_ICON_OFFSET_X_PLAYER;
		iconY += MEGA_ICON_OFFSET_Y_PLAYER;
	    }
	} else {
	    // Opponent side: types are rendered right-to-left starting at x
	    // The layout is: x is the RIGHT edge, first type icon (leftmost) is at (x - typeIconsWidth)
	    // Place mega icon to the LEFT of the leftmost type icon with a small gap
	    iconX = x - typeIconsWidth - MEGA_ICON_DISPLAY_SIZE - 2; // 2px gap
	    
	    // Apply custom offsets (positive values move right/down)
	    if (typeCount == 1) {
		// Other typeCount values, such as 3 with an added type, keep the default spot without any
		// offset.
		iconX += MEGA_ICON_OFFSET_X_OPPONENT_SINGLE;
		iconY += MEGA_ICON_OFFSET_Y_OPPONENT_SINGLE;
	    } else if (typeCount == 2) {
		iconX += MEGA_ICON_OFFSET_X_OPPONENT;
		iconY += MEGA_ICON_OFFSET_Y_OPPONENT;
	    }
	}
	
	// The whole 64x64 texture is scaled down to 8x8.
	gui.blit(MEGA_ICON, iconX, iconY, MEGA_ICON_DISPLAY_SIZE, MEGA_ICON_DISPLAY_SIZE,
		0, 0, MEGA_ICON_SIZE, MEGA_ICON_SIZE, MEGA_ICON_SIZE, MEGA_ICON_SIZE);
	
	RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }
}
