/*
 * Draws a draggable strip of the local player's party slots on the battle screen, plus a slide-in
 * tooltip for each hovered slot. The tooltip shows the Pokémon's name, types or Tera type,
 * ability, status, held item, stats, four moves and the types that hit it for double or more. init
 * registers a per-frame screen-render callback. On a battle screen that callback runs render: it
 * lays out the strip, applies mouse dragging, draws the shell, then the ball or portrait in each
 * slot, then the tooltips last so they sit on top. Static maps keyed by slot index hold hover
 * animation and portrait state between frames, and they are cleared whenever the strip is not
 * drawn. Tooltip data comes first from the matching active battle Pokémon, then from switch tiles
 * read by reflection, and finally from the party Pokémon itself.
 */
package name.modid.client;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.status.PersistentStatusContainer;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import name.modid.platform.Services;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

/**
 * Static-only renderer, never instantiated. Every field is static and is read and written from the
 * screen-render callback, so the hover, drag and cached-size state lives for the whole client
 * session.
 */
public final class PartyInfoSideRenderer {

    /**
     * The vertical strip texture is 26x139 and holds six slots stacked; the horizontal one is
     * 151x24 and holds six slots side by side. Shorter parties draw only the leading part of these
     * textures.
     */
    private static final ResourceLocation PARTY_SLOTS_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("cobblemon-battle-extras", "textures/gui/party_info_slots.png");
    private static final ResourceLocation PARTY_SLOTS_TEXTURE_HORIZONTAL =
            ResourceLocation.fromNamespaceAndPath("cobblemon-battle-extras", "textures/gui/party_info_slots2.png");
    /**
     * Tooltip backgrounds are numbered variants. 1 and 8 open to the right of a vertical strip and
     * 4 and 5 to its left; 8 and 5 are raised so their bottom lines up with the slot. 2 and 3 hang
     * below a horizontal strip and 6 and 7 sit above it; 3 and 6 are right-aligned to the slot.
     */
    private static final ResourceLocation PARTY_TOOLTIP_TEXTURE_1 =
            ResourceLocation.fromNamespaceAndPath("cobblemon-battle-extras", "textures/gui/party_info_tooltip1.png");
    private static final ResourceLocation PARTY_TOOLTIP_TEXTURE_8 =
            ResourceLocation.fromNamespaceAndPath("cobblemon-battle-extras", "textures/gui/party_info_tooltip8.png");
    private static final ResourceLocation PARTY_TOOLTIP_TEXTURE_2 =
            ResourceLocation.fromNamespaceAndPath("cobblemon-battle-extras", "textures/gui/party_info_tooltip2.png");
    private static final ResourceLocation PARTY_TOOLTIP_TEXTURE_3 =
            ResourceLocation.fromNamespaceAndPath("cobblemon-battle-extras", "textures/gui/party_info_tooltip3.png");
    private static final ResourceLocation PARTY_TOOLTIP_TEXTURE_6 =
            ResourceLocation.fromNamespaceAndPath("cobblemon-battle-extras", "textures/gui/party_info_tooltip6.png");
    private static final ResourceLocation PARTY_TOOLTIP_TEXTURE_7 =
            ResourceLocation.fromNamespaceAndPath("cobblemon-battle-extras", "textures/gui/party_info_tooltip7.png");
    private static final ResourceLocation PARTY_TOOLTIP_TEXTURE_4 =
            ResourceLocation.fromNamespaceAndPath("cobblemon-battle-extras", "textures/gui/party_info_tooltip4.png");
    private static final ResourceLocation PARTY_TOOLTIP_TEXTURE_5 =
            ResourceLocation.fromNamespaceAndPath("cobblemon-battle-extras", "textures/gui/party_info_tooltip5.png");
    /**
     * End-cap textures close off a strip that shows fewer than six slots; they are drawn past the
     * last slot, overlapping it by 3 pixels.
     */
    private static final ResourceLocation PARTY_SLOTS_END_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("cobblemon-battle-extras", "textures/gui/party_info_slots_end.png");
    private static final ResourceLocation PARTY_SLOTS_END_TEXTURE_HORIZONTAL =
            ResourceLocation.fromNamespaceAndPath("cobblemon-battle-extras", "textures/gui/party_info_slots2_end.png");
    /**
     * Sheet of 18 type icons laid out in one row, each 36 pixels square, in the same order as
     * TYPE_ORDER.
     */
    private static final ResourceLocation TYPE_SPRITE_SHEET = ResourceLocation.parse("cobblemon:textures/gui/types.png");
    private static final String MEGA_SHOWDOWN_TERA_ICON_BASE = "mega_showdown:textures/gui/summary/tera_types/";
    /**
     * Checked once when the class loads, so the Tera icon path choice in renderSmallTeraIcon does
     * not change during the session.
     */
    private static final boolean MEGA_SHOWDOWN_LOADED = Services.PLATFORM.isModLoaded("mega_showdown");

    private static final int TERA_ICON_SIZE = 32;

    /**
     * A partial vertical strip is visibleSlots * SLOT_HEIGHT + SLOT_VISIBLE_BORDER tall, e.g.
     * three slots give 3 * 23 + 1 = 70 pixels; six or more use the full 139.
     */
    private static final int STRIP_WIDTH = 26;
    private static final int STRIP_TEXTURE_HEIGHT = 139;
    /**
     * A partial horizontal strip is visibleSlots * SLOT_HORIZONTAL_WIDTH + SLOT_VISIBLE_BORDER
     * wide, e.g. four slots give 4 * 25 + 1 = 101 pixels; six use the full 151.
     */
    private static final int STRIP_HORIZONTAL_TEXTURE_WIDTH = 151;
    private static final int STRIP_HORIZONTAL_TEXTURE_HEIGHT = 24;

    /**
     * The default strip position is vertically centred and then raised by this many pixels before
     * being clamped to the screen.
     */
    private static final int DEFAULT_STRIP_Y_SHIFT = -24;
    private static final int STRIP_SLOTS = 6;
    private static final int SLOT_HEIGHT = 23;
    private static final int SLOT_HORIZONTAL_WIDTH = 25;
    /**
     * Each slot's outer one-pixel border is left out of the hover test. It is also added once to a
     * partial strip's length so the closing border line is drawn.
     */
    private static final int SLOT_VISIBLE_BORDER = 1;
    private static final int SLOT_CONTENT_X = 4;
    private static final int SLOT_CONTENT_Y = 2;
    private static final int SLOT_HORIZONTAL_CONTENT_X = SLOT_CONTENT_X;
    private static final int SLOT_HORIZONTAL_CONTENT_Y = SLOT_CONTENT_Y + 1;
    private static final int SLOT_CONTENT_SIZE = 18;
    /**
     * The portrait is scissored to a 20-pixel square that reaches one pixel past the 18-pixel
     * content area on each side, because of the two -1 offsets.
     */
    private static final int SLOT_MODEL_CLIP_SIZE = SLOT_CONTENT_SIZE + 2;
    private static final int SLOT_MODEL_CLIP_X_OFFSET = -1;
    private static final int SLOT_MODEL_CLIP_Y_OFFSET = -1;
    /**
     * The portrait's pose origin is placed at the horizontal centre of the clip square and this
     * many pixels above its top edge.
     */
    private static final int SLOT_MODEL_ANCHOR_Y_OFFSET = -16;
    private static final float SLOT_MODEL_SCALE = 3.7975F;
    /**
     * The ball icon is drawn 2 pixels in from the content origin and scaled into a 14x16 box.
     */
    private static final int SLOT_BALL_X = SLOT_VISIBLE_BORDER + 1;
    private static final int SLOT_BALL_Y = SLOT_VISIBLE_BORDER + 1;
    private static final int SLOT_BALL_WIDTH = 14;
    private static final int SLOT_BALL_HEIGHT = 16;
    /**
     * Used as tooltip sizes when the texture file cannot be read. They are also the sizes
     * loadTextureDimensions returns on any failure.
     */
    private static final int TOOLTIP1_FALLBACK_WIDTH = 140;
    private static final int TOOLTIP1_FALLBACK_HEIGHT = 117;
    private static final int TOOLTIP8_FALLBACK_WIDTH = 140;
    private static final int TOOLTIP8_FALLBACK_HEIGHT = 117;
    private static final int TOOLTIP2_FALLBACK_WIDTH = 140;
    private static final int TOOLTIP2_FALLBACK_HEIGHT = 117;
    private static final int TOOLTIP3_FALLBACK_WIDTH = 140;
    private static final int TOOLTIP3_FALLBACK_HEIGHT = 117;
    private static final int TOOLTIP4_FALLBACK_WIDTH = 140;
    private static final int TOOLTIP4_FALLBACK_HEIGHT = 117;
    private static final int TOOLTIP5_FALLBACK_WIDTH = 140;
    private static final int TOOLTIP5_FALLBACK_HEIGHT = 117;
    private static final int TOOLTIP6_FALLBACK_WIDTH = 140;
    private static final int TOOLTIP6_FALLBACK_HEIGHT = 117;
    private static final int TOOLTIP7_FALLBACK_WIDTH = 140;
    private static final int TOOLTIP7_FALLBACK_HEIGHT = 117;
    /**
     * Zero padding lets a tooltip touch the screen edges in every fit and clamp calculation.
     */
    private static final int TOOLTIP_SCREEN_PADDING = 0;
    private static final int SLOTS_END_FALLBACK_WIDTH = 26;
    private static final int SLOTS_END_FALLBACK_HEIGHT = 7;
    private static final int SLOTS_END_HORIZONTAL_FALLBACK_WIDTH = 7;
    private static final int SLOTS_END_HORIZONTAL_FALLBACK_HEIGHT = 24;
    /**
     * Pulls the tooltip frame back over the strip. For a vertical strip the anchor is stripX + 26,
     * so the right-side frame starts at stripX + 26 - 26 = stripX, plus the configured offset.
     */
    private static final int TOOLTIP_OVERLAP = 26;
    /**
     * Z translation applied to the tooltip pose so it draws above other battle GUI elements drawn
     * at lower depth.
     */
    private static final int TOOLTIP_Z = 5000;
    /**
     * Slide-in and slide-out both take this long; PanelAnimationState divides elapsed milliseconds
     * by it.
     */
    private static final long SLIDE_DURATION_MS = 180L;
    private static final int TYPE_ICON_SIZE = 36;
    /**
     * 36 * 18 = 648, the full width of the type sheet, passed as the texture width so UVs map into
     * the single row.
     */
    private static final int TYPE_SHEET_WIDTH = TYPE_ICON_SIZE * 18;
    /**
     * With no gap, the 18 type icons of the matchup strip span 18 * 7 = 126 pixels.
     */
    private static final int WEAKNESS_ICON_SIZE = 7;
    private static final int WEAKNESS_ICON_GAP = 0;

    /**
     * Index order matches the columns of TYPE_SPRITE_SHEET: getTypeIndex returns the position
     * here, and the blit uses index * 36 as the U coordinate.
     */
    private static final String[] TYPE_ORDER = {
        "normal", "fire", "water", "grass", "electric", "ice",
        "fighting", "poison", "ground", "flying", "psychic", "bug",
        "rock", "ghost", "dragon", "dark", "steel", "fairy"
    };

    /**
     * Animation state per visible slot index rather than per Pokémon. Entries are created on first
     * render of a slot and wiped when the strip stops drawing.
     */
    private static final Map<Integer, PanelAnimationState> SLOT_STATES = new HashMap<>();
    /**
     * Portrait animation state per slot. It is replaced when a different Pokémon UUID appears in
     * that slot, so the model animation restarts for the new Pokémon.
     */
    private static final Map<Integer, SlotPortraitState> SLOT_PORTRAIT_STATES = new HashMap<>();
    /**
     * Cached reflective handle for the portrait draw function. The resolved flag is set before the
     * lookup runs, so a failed lookup leaves the handle null and is not retried.
     */
    private static Method drawPosablePortraitMethod;
    private static boolean drawPosablePortraitMethodResolved = false;
    /**
     * Texture sizes cached per tooltip variant, with -1 meaning not yet loaded. Nothing in this
     * class resets them, so the sizes read the first time stay for the session.
     */
    private static int tooltip1Width = -1;
    private static int tooltip1Height = -1;
    private static int tooltip8Width = -1;
    private static int tooltip8Height = -1;
    private static int tooltip2Width = -1;
    private static int tooltip2Height = -1;
    private static int tooltip3Width = -1;
    private static int tooltip3Height = -1;
    private static int tooltip4Width = -1;
    private static int tooltip4Height = -1;
    private static int tooltip5Width = -1;
    private static int tooltip5Height = -1;
    private static int tooltip6Width = -1;
    private static int tooltip6Height = -1;
    private static int tooltip7Width = -1;
    private static int tooltip7Height = -1;
    /**
     * Separate end-cap size caches for the vertical and horizontal layout, filled lazily by
     * getSlotsEndDimensions.
     */
    private static int slotsEndWidth = -1;
    private static int slotsEndHeight = -1;
    private static int slotsEndHorizontalWidth = -1;
    private static int slotsEndHorizontalHeight = -1;
    /**
     * Left-button state from the previous frame, used to detect the press edge that starts a drag
     * and the release edge that saves the layout.
     */
    private static boolean wasMousePressed = false;
    private static boolean isDragging = false;
    /**
     * Distance from the strip's top-left corner to the cursor at press time, kept so the strip
     * does not jump under the cursor while dragging.
     */
    private static int dragOffsetX = 0;
    private static int dragOffsetY = 0;
    /**
     * Default position captured at press time. Drag offsets are stored relative to it, because the
     * default Y depends on screen and strip height.
     */
    private static int dragDefaultStripX = 0;
    private static int dragDefaultStripY = 0;
    /**
     * Set while a drag has changed the offsets, so the config is written once on release instead
     * of every frame.
     */
    private static boolean pendingLayoutSave = false;

    private PartyInfoSideRenderer() {
    }

    /**
     * Does nothing unless the cobblemon mod is loaded, so the callback and every Cobblemon type it
     * touches are only reached when that mod is present.
     */
    public static void init() {
        if (!Services.PLATFORM.isModLoaded("cobblemon")) {
            return;
        }

        // The callback runs for every screen render. On any non-battle screen it drops all slot
        // state and ends any drag, so returning to battle starts with fresh animations.
        Services.EVENTS.registerScreenRender((screen, gui, mouseX, mouseY, tickDelta) -> {
            // Any Throwable from rendering is swallowed here, so a failure in this overlay ends
            // only this frame's drawing of the strip and does not reach the screen render.
            try {
                if (isBattleGUI(screen)) {
                    render(gui, mouseX, mouseY, tickDelta);
                } else {
                    SLOT_STATES.clear();
                    SLOT_PORTRAIT_STATES.clear();
                    resetInteractionState();
                }
            } catch (Throwable ignored) {
            }
        });
    }

    /**
     * Runs once per frame on the battle screen. It exits early and clears state when the feature
     * is off, there is no client battle, or the party snapshot is empty. Otherwise it draws in
     * three passes so tooltips cover later slots.
     */
    private static void render(GuiGraphics gui, int mouseX, int mouseY, float tickDelta) {
        if (!BattleExtrasConfig.isPlayerPartyInfoSlotsEnabled()) {
            SLOT_STATES.clear();
            SLOT_PORTRAIT_STATES.clear();
            resetInteractionState();
            return;
        }

        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) {
            SLOT_STATES.clear();
            SLOT_PORTRAIT_STATES.clear();
            resetInteractionState();
            return;
        }

        // Null entries are dropped, so slot index i is the position in this filtered list, not the
        // raw party position. That index keys SLOT_STATES, SLOT_PORTRAIT_STATES and the
        // switch-tile fallback.
        List<Pokemon> party = new ArrayList<>();
            for (Pokemon partyPokemon : LocalBattlePartyTracker.getLocalPartySnapshot()) {
                if (partyPokemon != null) {
                    party.add(partyPokemon);
                }
            }
        if (party.isEmpty()) {
            SLOT_STATES.clear();
            SLOT_PORTRAIT_STATES.clear();
            resetInteractionState();
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();

        boolean horizontalLayout = BattleExtrasConfig.isPlayerPartyInfoSlotsHorizontalLayout();
        // At most six slots are shown; a seventh party member, if any, gets no slot.
        int visibleSlots = Math.min(STRIP_SLOTS, party.size());
        int stripWidth = horizontalLayout
            ? visibleSlots >= STRIP_SLOTS
                ? STRIP_HORIZONTAL_TEXTURE_WIDTH
                : visibleSlots * SLOT_HORIZONTAL_WIDTH + SLOT_VISIBLE_BORDER
            : STRIP_WIDTH;
        int stripHeight = horizontalLayout
            ? STRIP_HORIZONTAL_TEXTURE_HEIGHT
            : visibleSlots >= STRIP_SLOTS
                ? STRIP_TEXTURE_HEIGHT
                : visibleSlots * SLOT_HEIGHT + SLOT_VISIBLE_BORDER;
        int defaultStripX = 0;
        // Centres the strip, raises it 24 pixels and keeps it 4 pixels from the top and bottom.
        // E.g. a 240-high screen with a full 139-high strip gives (240 - 139) / 2 - 24 = 26,
        // inside [4, 97].
        int defaultStripY = Mth.clamp(((screenHeight - stripHeight) / 2) + DEFAULT_STRIP_Y_SHIFT, 4, Math.max(4, screenHeight - stripHeight - 4));
        int stripX = resolveStripX(defaultStripX, screenWidth, stripWidth);
        int stripY = resolveStripY(defaultStripY, stripHeight, screenHeight);
        // handleInput may change the configured offsets during a drag. The position is resolved
        // again right after it, so this frame already draws at the dragged position.
        handleInput(mc, defaultStripX, defaultStripY, stripX, stripY, stripWidth, stripHeight, screenWidth, screenHeight);
        stripX = resolveStripX(defaultStripX, screenWidth, stripWidth);
        stripY = resolveStripY(defaultStripY, stripHeight, screenHeight);

        // The shell is drawn before any slot content so balls and portraits sit on top of it.
        renderStripShell(gui, stripX, stripY, stripWidth, stripHeight, visibleSlots, horizontalLayout);
        Set<UUID> localActivePartyPokemonUuids = getLocalActivePartyPokemonUuids();

        // First pass only updates hover and animation state for every visible slot. This
        // guarantees each index below visibleSlots has an entry before the later passes read it.
        for (int i = 0; i < visibleSlots; i++) {
            int slotLeft = horizontalLayout ? stripX + i * SLOT_HORIZONTAL_WIDTH : stripX;
            int slotRight = horizontalLayout ? slotLeft + SLOT_HORIZONTAL_WIDTH : stripX + STRIP_WIDTH;
            int slotTop = horizontalLayout ? stripY : stripY + i * SLOT_HEIGHT;
            int slotBottom = horizontalLayout ? stripY + stripHeight : slotTop + SLOT_HEIGHT;

            // The hover box excludes the one-pixel border. E.g. vertical slot 0 with stripY 26
            // spans y 26 to 49 but reacts only for y 27 to 47.
            boolean hovered = mouseX >= slotLeft + SLOT_VISIBLE_BORDER && mouseX < slotRight - SLOT_VISIBLE_BORDER
                    && mouseY >= slotTop + SLOT_VISIBLE_BORDER && mouseY < slotBottom - SLOT_VISIBLE_BORDER;

            PanelAnimationState state = SLOT_STATES.computeIfAbsent(i, k -> new PanelAnimationState());
            state.setHovered(hovered);
        }

        // Second pass draws slot contents. Each slot has its own try, so one Pokémon that fails to
        // draw does not stop the others.
        for (int i = 0; i < visibleSlots; i++) {
            int slotLeft = horizontalLayout ? stripX + i * SLOT_HORIZONTAL_WIDTH : stripX;
            int slotTop = horizontalLayout ? stripY : stripY + i * SLOT_HEIGHT;
            try {
                PanelAnimationState state = SLOT_STATES.get(i);
                boolean slotHovered = state != null && state.isHovered();
                // The animated portrait appears while a slot is hovered or while that Pokémon is
                // currently out in battle; otherwise only its ball icon is drawn.
                boolean showPortrait = slotHovered || isActivePartyPokemon(party.get(i), localActivePartyPokemonUuids);
                renderPartySlotForeground(
                        gui,
                        party.get(i),
                        i,
                        showPortrait,
                        slotLeft + (horizontalLayout ? SLOT_HORIZONTAL_CONTENT_X : SLOT_CONTENT_X),
                        slotTop + (horizontalLayout ? SLOT_HORIZONTAL_CONTENT_Y : SLOT_CONTENT_Y),
                        tickDelta
                );
            } catch (Throwable ignored) {
            }
        }

        // Third pass draws tooltips after all slots, so a tooltip covers neighbouring slots.
        // Progress above zero also covers the fade-out after the cursor leaves.
        for (int i = 0; i < visibleSlots; i++) {
            int slotLeft = horizontalLayout ? stripX + i * SLOT_HORIZONTAL_WIDTH : stripX;
            int slotTop = horizontalLayout ? stripY : stripY + i * SLOT_HEIGHT;
            PanelAnimationState state = SLOT_STATES.get(i);
            float progress = state.getSlideProgress();
            if (progress > 0.0f) {
                try {
                    // The vertical layout anchors the tooltip to the strip's right edge; the
                    // horizontal layout anchors it to the hovered slot's left edge.
                    renderTooltip(gui, mc, party.get(i), horizontalLayout ? slotLeft : (stripX + STRIP_WIDTH), slotTop, stripX, stripY, stripWidth, stripHeight, horizontalLayout, i, progress);
                } catch (Throwable ignored) {
                }
            }
        }

    }

    /**
     * The ball is drawn first, so when the portrait is shown it is layered over the ball.
     */
    private static void renderPartySlotForeground(GuiGraphics gui, Pokemon pokemon, int slotIndex, boolean showPortrait, int x, int y, float tickDelta) {
        renderPartySlotBall(gui, pokemon, x, y);
        if (showPortrait) {
            renderPartySlotPortrait(gui, pokemon, slotIndex, x, y, tickDelta);
        }
    }

    /**
     * A party Pokémon counts as active only when its UUID is non-null and is in the set of battle
     * Pokémon UUIDs, which assumes battle and party share the same UUIDs.
     */
    private static boolean isActivePartyPokemon(Pokemon pokemon, Set<UUID> activeUuids) {
        return pokemon != null
                && pokemon.getUuid() != null
                && activeUuids.contains(pokemon.getUuid());
    }

    /**
     * Collects UUIDs of every active battle Pokémon belonging to the local player's actors on the
     * player's side. It returns an empty set when there is no battle, no player or no player side,
     * so no slot shows a portrait from this rule.
     */
    private static Set<UUID> getLocalActivePartyPokemonUuids() {
        Set<UUID> activePokemonUuids = new HashSet<>();
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
            Minecraft mc = Minecraft.getInstance();
            if (battle == null || mc.player == null) {
                return activePokemonUuids;
            }

            ClientBattleSide playerSide = BattleSideHelper.getPlayerSide(battle);
            if (playerSide == null) {
                return activePokemonUuids;
            }

            for (ClientBattleActor actor : playerSide.getActors()) {
                if (!BattleSideHelper.isLocalPlayerActor(actor)) {
                    continue;
                }

                for (ActiveClientBattlePokemon activePokemon : actor.getActivePokemon()) {
                    if (activePokemon == null || activePokemon.getBattlePokemon() == null) {
                        continue;
                    }

                    UUID battlePokemonUuid = activePokemon.getBattlePokemon().getUuid();
                    if (battlePokemonUuid != null) {
                        activePokemonUuids.add(battlePokemonUuid);
                    }
                }
            }

        return activePokemonUuids;
    }

    /**
     * Blits a stripWidth x stripHeight region from the top-left of the full strip texture, so a
     * shorter party shows only the leading slots of the artwork. For fewer than six slots it then
     * adds an end cap.
     */
    private static void renderStripShell(GuiGraphics gui, int stripX, int stripY, int stripWidth, int stripHeight, int visibleSlots, boolean horizontalLayout) {
        gui.blit(
                horizontalLayout ? PARTY_SLOTS_TEXTURE_HORIZONTAL : PARTY_SLOTS_TEXTURE,
                stripX,
                stripY,
            0.0F,
            0.0F,
            stripWidth,
            stripHeight,
            horizontalLayout ? STRIP_HORIZONTAL_TEXTURE_WIDTH : STRIP_WIDTH,
            horizontalLayout ? STRIP_HORIZONTAL_TEXTURE_HEIGHT : STRIP_TEXTURE_HEIGHT
        );

        // Only partial strips get an end cap. A full six-slot texture already has its closing
        // edge.
        if (visibleSlots < STRIP_SLOTS) {
            if (!horizontalLayout) {
                // When no end-cap texture exists the shell is just the cropped strip.
                ResourceLocation slotsEndTexture = getSlotsEndTexture(false);
                if (slotsEndTexture == null) {
                    return;
                }
                int[] endDimensions = getSlotsEndDimensions(false);
                int endWidth = endDimensions[0];
                int endHeight = endDimensions[1];
                // Centres the cap under the strip; a cap wider than the strip is left-aligned
                // rather than shifted left. E.g. a 26-wide cap on the 26-wide strip lands at
                // stripX.
                int endX = stripX + Math.max(0, (stripWidth - endWidth) / 2);
                // The cap starts 3 pixels above the strip's bottom so it covers the last slot's
                // closing border.
                int endY = stripY + stripHeight - 3;
                gui.blit(
                        slotsEndTexture,
                        endX,
                        endY,
                        0.0F,
                        0.0F,
                        endWidth,
                        endHeight,
                        endWidth,
                        endHeight
                );
            } else {
                // getSlotsEndTexture(true) falls back to the vertical cap when the horizontal one
                // is missing, so a horizontal strip can end with the vertical cap drawn at its
                // right.
                ResourceLocation slotsEndTexture = getSlotsEndTexture(true);
                if (slotsEndTexture == null) {
                    return;
                }
                int[] endDimensions = getSlotsEndDimensions(true);
                int endWidth = endDimensions[0];
                int endHeight = endDimensions[1];
                // The horizontal cap overlaps the strip's right end by 3 pixels and is vertically
                // centred on it.
                int endX = stripX + stripWidth - 3;
                int endY = stripY + Math.max(0, (stripHeight - endHeight) / 2);
                gui.blit(
                        slotsEndTexture,
                        endX,
                        endY,
                        0.0F,
                        0.0F,
                        endWidth,
                        endHeight,
                        endWidth,
                        endHeight
                );
            }
        }
    }

    /**
     * Picks a tooltip variant and frame position that fit the screen, draws the background with
     * the eased fade, then the Pokémon details in a fixed layout relative to contentX/contentY.
     * Depth test and depth writes are off for the whole tooltip and restored at the end.
     */
    private static void renderTooltip(GuiGraphics gui, Minecraft mc, Pokemon pokemon, int anchorX, int slotTop, int stripX, int stripY, int stripWidth, int stripHeight, boolean horizontalLayout, int slotIndex, float progress) {
        if (pokemon == null) {
            return;
        }

        // Turning depth off lets the tooltip draw over anything already on screen regardless of
        // depth; it is switched back on after the last draw.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        gui.pose().pushPose();
        gui.pose().translate(0.0F, 0.0F, TOOLTIP_Z);

        // Ease-out cubic makes the fade start fast and settle slowly, e.g. progress 0.5 becomes
        // 0.875.
        float eased = easeOutCubic(progress);
        int tooltipWidth;
        int tooltipHeight;
        int tooltipX;
        int tooltipY;
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();
        int selectedVariant;
        int selectedFrameX;
        int selectedFrameY;
        int baseRightFrameX;
        int baseLeftFrameX;
        int baseFrameY;
        // Vertical layout tries right-side variants 1 then 8, then left-side 4 then 5, taking the
        // first that exists and fully fits. If none fits, it uses a fallback that may overflow and
        // is clamped later.
        if (!horizontalLayout) {
            baseRightFrameX = anchorX - TOOLTIP_OVERLAP + BattleExtrasConfig.getPartyInfoTooltipPlayerOffsetX();
            // The left base uses variant 4's visible width for both left variants. E.g. width 174
            // puts the frame at stripX - 174 + 26 = stripX - 148 before the configured offset.
            baseLeftFrameX = stripX - getVisibleWidthForVariant(4) + TOOLTIP_OVERLAP + BattleExtrasConfig.getPartyInfoTooltipPlayerOffsetX();
            baseFrameY = slotTop + BattleExtrasConfig.getPartyInfoTooltipPlayerOffsetY();
            selectedVariant = 1;
            selectedFrameX = baseRightFrameX;
            selectedFrameY = baseFrameY;
            boolean hasFittingVariant = false;

            int[] rightVariants = {1, 8};
            int[] leftVariants = {4, 5};
            for (int variant : rightVariants) {
                if (hasPlayerTooltipVariant(variant)) {
                    int candidateFrameX = baseRightFrameX + getPlayerVariantOffsetX(variant);
                    // For variant 8 the frame is raised so its bottom meets the slot. E.g. visible
                    // height 117 moves it up by 117 - 23 - 1 = 93 pixels.
                    int candidateFrameY = getAnchoredFrameYForVariant(baseFrameY, variant) + getPlayerVariantOffsetY(variant);
                    if (fitsTooltipFrame(candidateFrameX, candidateFrameY, variant, screenWidth, screenHeight)) {
                        selectedVariant = variant;
                        selectedFrameX = candidateFrameX;
                        selectedFrameY = candidateFrameY;
                        hasFittingVariant = true;
                        break;
                    }
                }
            }

            if (!hasFittingVariant) {
                for (int variant : leftVariants) {
                    if (hasPlayerTooltipVariant(variant)) {
                        int candidateFrameX = baseLeftFrameX + getPlayerVariantOffsetX(variant);
                        int candidateFrameY = getAnchoredFrameYForVariant(baseFrameY, variant) + getPlayerVariantOffsetY(variant);
                        if (fitsTooltipFrame(candidateFrameX, candidateFrameY, variant, screenWidth, screenHeight)) {
                            selectedVariant = variant;
                            selectedFrameX = candidateFrameX;
                            selectedFrameY = candidateFrameY;
                            hasFittingVariant = true;
                            break;
                        }
                    }
                }
            }

            // Nothing fits. A strip in the right half of the screen prefers variant 4 on the left;
            // otherwise the first existing variant is used, and its side picks the base X.
            if (!hasFittingVariant) {
                boolean preferLeft = stripX > (screenWidth / 2);
                selectedVariant = preferLeft && hasPlayerTooltipVariant(4)
                    ? 4
                    : getFirstAvailablePlayerVariant();
                // The fallback may return a horizontal-layout variant. Variants 2 and 3 count as
                // right-side here, so they get the right base X.
                int fallbackBaseX = isRightSideVariant(selectedVariant) ? baseRightFrameX : baseLeftFrameX;
                selectedFrameX = fallbackBaseX + getPlayerVariantOffsetX(selectedVariant);
                selectedFrameY = getAnchoredFrameYForVariant(baseFrameY, selectedVariant) + getPlayerVariantOffsetY(selectedVariant);
            }
        } else {
            // The bottom frame starts one pixel above the strip's bottom edge so it overlaps the
            // strip's border row.
            int baseBottomFrameY = stripY + stripHeight - 1 + BattleExtrasConfig.getPartyInfoTooltipPlayerOffsetY();
            int baseTopFrameY = stripY + BattleExtrasConfig.getPartyInfoTooltipPlayerOffsetY();
            // Bottom variants are tried before top ones, in the order 2 then 3; top candidates are
            // 7 then 6.
            int[] bottomVariants = {2, 3};
            int[] topVariants = {7, 6};
            selectedVariant = bottomVariants[0];
            selectedFrameX = stripX;
            selectedFrameY = baseBottomFrameY;
            boolean hasFittingVariant = false;

            // Records whether any bottom variant fits vertically even though it fails
            // horizontally. In that case the tooltip stays below the strip instead of flipping to
            // the top.
            boolean hasBottomVerticalRoom = false;

            for (int variant : bottomVariants) {
                if (hasPlayerTooltipVariant(variant)) {
                    int candidateFrameX = getHorizontalFrameXForVariant(anchorX, variant) + getPlayerVariantOffsetX(variant);
                    int candidateFrameY = baseBottomFrameY + getPlayerVariantOffsetY(variant);
                    if (fitsTooltipFrameVertically(candidateFrameY, variant, screenHeight)) {
                        hasBottomVerticalRoom = true;
                    }

                    if (fitsTooltipFrame(candidateFrameX, candidateFrameY, variant, screenWidth, screenHeight)) {
                        selectedVariant = variant;
                        selectedFrameX = candidateFrameX;
                        selectedFrameY = candidateFrameY;
                        hasFittingVariant = true;
                        break;
                    }
                }
            }

            // Top variants are only tried when no bottom variant had vertical room, i.e. the strip
            // is too low on screen.
            if (!hasFittingVariant && !hasBottomVerticalRoom) {
                for (int variant : topVariants) {
                    if (hasPlayerTooltipVariant(variant)) {
                        int candidateFrameX = getHorizontalFrameXForVariant(anchorX, variant) + getPlayerVariantOffsetX(variant);
                        int candidateFrameY = getHorizontalTopFrameY(baseTopFrameY, variant) + getPlayerVariantOffsetY(variant);
                        if (fitsTooltipFrame(candidateFrameX, candidateFrameY, variant, screenWidth, screenHeight)) {
                            selectedVariant = variant;
                            selectedFrameX = candidateFrameX;
                            selectedFrameY = candidateFrameY;
                            hasFittingVariant = true;
                            break;
                        }
                    }
                }
            }

            // Still no full fit. From the bottom set (if it had vertical room) or else the top
            // set, keep the existing variant with the smallest total overflow, stopping at the
            // first with none.
            if (!hasFittingVariant) {
                int[] fallbackVariants = hasBottomVerticalRoom ? bottomVariants : topVariants;
                selectedVariant = -1;
                int bestOverflow = Integer.MAX_VALUE;
                int bestFrameX = selectedFrameX;
                int bestFrameY = selectedFrameY;

                for (int variant : fallbackVariants) {
                    if (!hasPlayerTooltipVariant(variant)) {
                        continue;
                    }

                    int baseY = isHorizontalTopVariant(variant)
                        ? getHorizontalTopFrameY(baseTopFrameY, variant)
                        : baseBottomFrameY;
                    int candidateFrameX = getHorizontalFrameXForVariant(anchorX, variant) + getPlayerVariantOffsetX(variant);
                    int candidateFrameY = baseY + getPlayerVariantOffsetY(variant);
                    int overflow = getTooltipFrameOverflow(candidateFrameX, candidateFrameY, variant, screenWidth, screenHeight);
                    if (overflow < bestOverflow) {
                        selectedVariant = variant;
                        bestOverflow = overflow;
                        bestFrameX = candidateFrameX;
                        bestFrameY = candidateFrameY;
                    }

                    // An overflow of zero cannot be beaten, so the search stops there.
                    if (overflow == 0) {
                        break;
                    }
                }

                // No variant in the chosen set has a texture; the first existing horizontal
                // variant is used, or through getFirstAvailablePlayerVariant a vertical one.
                if (selectedVariant == -1) {
                    selectedVariant = getFirstAvailableHorizontalTooltipVariant();
                    int baseY = isHorizontalTopVariant(selectedVariant)
                        ? getHorizontalTopFrameY(baseTopFrameY, selectedVariant)
                        : baseBottomFrameY;
                    bestFrameX = getHorizontalFrameXForVariant(anchorX, selectedVariant) + getPlayerVariantOffsetX(selectedVariant);
                    bestFrameY = baseY + getPlayerVariantOffsetY(selectedVariant);
                }

                selectedFrameX = bestFrameX;
                selectedFrameY = bestFrameY;
            }
        }

        // Texture and size follow the chosen variant; a variant outside 2 to 8 uses variant 1's
        // texture and size.
        ResourceLocation tooltipTexture = getTooltipTextureByVariant(selectedVariant);
        int[] tooltipDimensions = getTooltipDimensionsByVariant(selectedVariant);
        tooltipWidth = tooltipDimensions[0];
        tooltipHeight = tooltipDimensions[1];

        // Visible bounds are offsetX, offsetY, width and height of the visible frame inside the
        // texture. All fit tests and clamping use the frame, and the texture is then drawn shifted
        // back by the offset.
        int[] visibleBounds = getVisibleBoundsForVariant(selectedVariant);
        int visibleOffsetX = visibleBounds[0];
        int visibleOffsetY = visibleBounds[1];
        int visibleWidth = visibleBounds[2];
        int visibleHeight = visibleBounds[3];

        // A final clamp keeps the visible frame on screen even for a fallback that overflowed; on
        // a screen smaller than the frame it pins the frame to 0.
        int frameX = Mth.clamp(selectedFrameX, 0, Math.max(0, screenWidth - visibleWidth - TOOLTIP_SCREEN_PADDING));
        int frameY = Mth.clamp(selectedFrameY, 0, Math.max(0, screenHeight - visibleHeight - TOOLTIP_SCREEN_PADDING));
        // E.g. variant 4 with offset 25, 23 draws its texture 25 pixels left of and 23 pixels
        // above the clamped frame.
        tooltipX = frameX - visibleOffsetX;
        tooltipY = frameY - visibleOffsetY;

        int variantTextOffsetX = getPlayerVariantTextOffsetX(selectedVariant);
        int variantTextOffsetY = getPlayerVariantTextOffsetY(selectedVariant);
        int contentX = frameX + variantTextOffsetX + BattleExtrasConfig.getPartyInfoTooltipPlayerTextOffsetX();
        int contentY = frameY + variantTextOffsetY + BattleExtrasConfig.getPartyInfoTooltipPlayerTextOffsetY();
        // Text and icons stay at 95 % or more opacity even at the start of the fade, while the
        // background follows the full eased alpha.
        float contentAlpha = Math.max(0.95F, eased);

        // setColor tints the blit by the eased alpha and is reset to white right after, so later
        // draws are not faded by it.
        gui.setColor(1.0F, 1.0F, 1.0F, eased);
        gui.blit(tooltipTexture, tooltipX, tooltipY, 0.0F, 0.0F, tooltipWidth, tooltipHeight, tooltipWidth, tooltipHeight);
        gui.setColor(1.0F, 1.0F, 1.0F, 1.0F);

        TooltipBattleState tooltipBattleState;
        // If resolving the battle view throws, plain party types and party status are shown with
        // no Tera state.
        try {
            tooltipBattleState = resolveTooltipBattleState(pokemon, slotIndex);
        } catch (Throwable ignored) {
            tooltipBattleState = new TooltipBattleState(
                    resolvePokemonTypes(pokemon),
                    resolvePartyStatusId(pokemon),
                    false,
                    null
            );
        }
        List<ElementalType> pokemonTypes = tooltipBattleState.types();
        String statusId = tooltipBattleState.statusId();

        // Per-element text scales; drawScaledText scales around the text's own top-left, so these
        // change size but not anchor position.
        float nameScale = 0.860F;
        float abilityScale = 0.72F;
        float heldItemScale = 0.58F;
        float statScale = 0.58F;
        float movesHeaderScale = 0.62F;
        float moveNameScale = 0.616F;
        float movePpScale = 0.48F;

        int leftContentShiftX = 22;
        int movesShiftX = 12;
        int weaknessShiftX = 20;

        // The name is truncated to 72 pixels of scaled width with "..." appended when too long.
        String displayName = truncateText(mc.font, safePokemonDisplayName(pokemon), 72, nameScale);
        int nameX = contentX + 15 + leftContentShiftX;
        int nameY = contentY + 19;
        drawScaledText(gui, mc.font, displayName, nameX, nameY, withAlpha(0xE9E9E9, contentAlpha), nameScale, true);

        // Type icons are anchored here and shifted further left inside
        // renderTooltipPokemonTypeIcons depending on icon count.
        int typeIconAnchorX = contentX + 44;
        int typeIconAnchorY = contentY + 28;
        renderTooltipPokemonTypeIcons(gui, pokemonTypes, typeIconAnchorX, typeIconAnchorY, tooltipBattleState.terastallized(), tooltipBattleState.teraTypeName(), contentAlpha);

        String abilityName = truncateText(mc.font, safeAbilityDisplay(pokemon), 76, abilityScale);
        drawScaledText(gui, mc.font, abilityName, contentX + 17 + leftContentShiftX, contentY + 37, withAlpha(0xDADADA, contentAlpha), abilityScale, true);
        // The status badge sits to the right of the type icons and draws nothing when the status
        // is empty.
        renderTooltipStatusBadge(gui, mc.font, statusId, contentX + 58, contentY + 28, contentAlpha);

        ItemStack heldItem = safeHeldItem(pokemon);
        // An empty stack and a missing item both show "None".
        String heldItemName = heldItem != null && !heldItem.isEmpty() ? safeItemDisplayName(heldItem) : "None";
        int rightColumnShiftX = -23;
        int itemIconExtraShiftX = -2;
        int ppColumnExtraShiftX = -6;
        int movesHeaderExtraShiftX = 6;
        int heldItemNameShiftX = 0;
        // Item name width grows with the texture width but never goes below 34. E.g. a 140-wide
        // tooltip gives 140 - 124 = 16, raised to 34.
        int heldItemMaxWidth = Math.max(34, tooltipWidth - 124);
        drawScaledText(gui, mc.font, truncateText(mc.font, heldItemName, heldItemMaxWidth, heldItemScale),
            contentX + 103 + heldItemNameShiftX, contentY + 20, withAlpha(0xDCDCDC, contentAlpha), heldItemScale, true);

        if (heldItem != null && !heldItem.isEmpty()) {
            gui.pose().pushPose();
            // Icon X works out to contentX + tooltipWidth - 50 after the three shifts, e.g.
            // contentX + 90 for a 140-wide tooltip; it is drawn at 90 % size.
            gui.pose().translate(contentX + tooltipWidth - 25 + rightColumnShiftX + itemIconExtraShiftX, contentY + 17, 0.0F);
            gui.pose().scale(0.9F, 0.9F, 1.0F);
            // Item rendering needs the depth test, so it is switched on just for the icon and off
            // again before the rest of the tooltip.
            RenderSystem.enableDepthTest();
            gui.renderItem(heldItem, 0, 0);
            RenderSystem.disableDepthTest();
            gui.pose().popPose();
        }

        // Six rows in the order HP, ATK, DEF, SP.ATK, SP.DEF, SPEED; values and colours come from
        // resolveTooltipStatDisplay in the same order.
        TooltipStatDisplay tooltipStatDisplay = resolveTooltipStatDisplay(pokemon);
        String[] statLabels = {"HP", "ATK", "DEF", "SP.ATK", "SP.DEF", "SPEED"};
        String[] statValues = tooltipStatDisplay.values();
        int[] statColors = tooltipStatDisplay.colors();

        int statsLabelX = contentX + 14 + leftContentShiftX;
        int statsStartY = contentY + 49;
        int statsRowHeight = 8;
        int maxStatLabelWidth = 0;
        // The value column starts 17 pixels past the widest scaled label, so all values line up
        // regardless of label length.
        for (String label : statLabels) {
            maxStatLabelWidth = Math.max(maxStatLabelWidth, getScaledTextWidth(mc.font, label, statScale));
        }
        int statsValueX = statsLabelX + maxStatLabelWidth + 17;

        for (int i = 0; i < statLabels.length; i++) {
            int rowY = statsStartY + i * statsRowHeight;
            String label = statLabels[i];
            drawScaledText(gui, mc.font, label, statsLabelX, rowY, withAlpha(0xC8C8C8, contentAlpha), statScale, true);
            String value = statValues[i];
            drawScaledText(gui, mc.font, value, statsValueX, rowY, withAlpha(statColors[i], contentAlpha), statScale, true);
        }

        int movesLeft = contentX + 91 + movesShiftX;
        int movesRight = contentX + tooltipWidth - 9;
        String movesHeader = "Moves";
        // Centres "Moves" between the column edges, then adds the -3, -23, +4 and +6 shifts.
        int headerX = movesLeft + Math.max(0, ((movesRight - movesLeft) - getScaledTextWidth(mc.font, movesHeader, movesHeaderScale)) / 2) - 3;
        drawScaledText(gui, mc.font, movesHeader, headerX + rightColumnShiftX + 4 + movesHeaderExtraShiftX, contentY + 32, withAlpha(0xE0E0E0, contentAlpha), movesHeaderScale, true);

        List<Move> moves = resolveMoves(pokemon);
        int moveBaseY = contentY + 47;
        int moveRowHeight = 12;
        int[] moveRowXOffsets = {-3, -3, -3, -3};
        int[] moveRowYOffsets = {-5, -2, 1, 4};
        int[] ppRowXOffsets = {1, 1, 1, 1};
        int[] ppRowYOffsets = {2, 2, 2, 2};
        // Measures the widest "current/max" PP string so the PP column is right-aligned to
        // movesRight as a block and every PP text starts at the same X.
        int maxPpWidth = 0;
        for (Move move : moves) {
            if (move == null) {
                continue;
            }

            String ppCandidate = move.getCurrentPp() + "/" + move.getMaxPp();
            maxPpWidth = Math.max(maxPpWidth, getScaledTextWidth(mc.font, ppCandidate, movePpScale));
        }

        int ppColumnX = movesRight - maxPpWidth + rightColumnShiftX + ppColumnExtraShiftX;

        // Always four rows. Per-row Y offsets widen spacing from 12 to 15, e.g. rows at contentY +
        // 42, 57, 72 and 87.
        for (int i = 0; i < 4; i++) {
            int rowY = moveBaseY + i * moveRowHeight + moveRowYOffsets[i];
            int moveX = movesLeft + moveRowXOffsets[i];
            int ppX = ppColumnX + moveRowXOffsets[i] + ppRowXOffsets[i];
            if (i < moves.size()) {
                Move move = moves.get(i);
                String moveName = safeMoveDisplayName(move);
                String moveTypeName = move.getType() != null ? move.getType().getName() : null;
                Integer moveColor = null;
                try {
                    // A null or unknown type name leaves the colour null and the move name is
                    // drawn white.
                    moveColor = BattleMessageColorizer.getTypeColorByName(moveTypeName);
                } catch (Throwable ignored) {
                }
                String ppText = move.getCurrentPp() + "/" + move.getMaxPp();
                // Lets a move name run up to 10 pixels past the PP column's left edge; the PP text
                // is drawn 6 pixels lower (rowY + 5 versus rowY - 1).
                int maxMoveWidth = Math.max(24, (ppX - moveX) + 10);
                String trimmedMoveName = truncateText(mc.font, moveName, maxMoveWidth, moveNameScale);
                drawScaledText(gui, mc.font, trimmedMoveName, moveX, rowY - 1, withAlpha(moveColor != null ? moveColor : 0xFFFFFF, contentAlpha), moveNameScale, true);
                drawScaledText(gui, mc.font, ppText, ppX, rowY + 3 + ppRowYOffsets[i], withAlpha(0xFFFFFF, contentAlpha), movePpScale, true);
            } else {
                // Rows beyond the known moves show a grey "---" placeholder.
                drawScaledText(gui, mc.font, "---", moveX, rowY - 1, withAlpha(0x888888, contentAlpha), moveNameScale, true);
            }
        }

        // The matchup row uses the same types the tooltip shows, so a Tera type replaces the
        // original typing here too.
        renderWeaknessStrip(gui, mc.font, pokemonTypes, contentX + 16 + weaknessShiftX, contentY + 101, contentAlpha);

        // Pops the Z-raised pose pushed at the start, then restores depth writes and depth test
        // for the rest of the screen.
        gui.pose().popPose();

        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    /**
     * Uses the Pokémon's caught ball texture, or the plain poke ball when none is known.
     */
    private static void renderPartySlotBall(GuiGraphics gui, Pokemon pokemon, int x, int y) {
        if (pokemon == null) {
            return;
        }

        ResourceLocation ballTexture = getPartyBallTexture(pokemon);
        // Samples an 18x22 region from the top of an 18x44 texture and scales it into 14x16, so
        // only the upper half of the ball texture is shown.
        gui.blit(
                ballTexture,
                x + SLOT_BALL_X,
                y + SLOT_BALL_Y,
                SLOT_BALL_WIDTH,
                SLOT_BALL_HEIGHT,
                0.0F,
                0.0F,
                SLOT_CONTENT_SIZE,
                SLOT_CONTENT_SIZE + 4,
                SLOT_CONTENT_SIZE,
                (SLOT_CONTENT_SIZE + 4) * 2
        );
    }

    /**
     * Draws the animated model inside a scissor box so it cannot spill outside the slot.
     */
    private static void renderPartySlotPortrait(GuiGraphics gui, Pokemon pokemon, int slotIndex, int x, int y, float tickDelta) {
        if (pokemon == null) {
            return;
        }

        FloatingState state = getSlotPortraitState(slotIndex, pokemon);
        // Aspects are copied from the Pokémon every frame, so a form change during battle is
        // reflected in the next portrait.
        state.setCurrentAspects(pokemon.getAspects());
        int clipX = x + SLOT_MODEL_CLIP_X_OFFSET;
        int clipY = y + SLOT_MODEL_CLIP_Y_OFFSET;
        int clipSize = SLOT_MODEL_CLIP_SIZE;

        gui.enableScissor(clipX, clipY, clipX + clipSize, clipY + clipSize);
        gui.pose().pushPose();
        // The pose origin is centred horizontally in the clip square and placed
        // SLOT_MODEL_ANCHOR_Y_OFFSET above its top; the portrait function draws relative to this
        // origin.
        gui.pose().translate((clipX + (clipSize / 2.0D)), (clipY + SLOT_MODEL_ANCHOR_Y_OFFSET), 0.0D);
        invokeDrawPosablePortrait(gui, pokemon, state, tickDelta);
        gui.pose().popPose();
        gui.disableScissor();
    }

    /**
     * Calls the portrait draw function found by reflection with a fixed argument list. Nothing is
     * drawn when the method was not found or the species is missing, and any exception from the
     * call is swallowed.
     */
    private static void invokeDrawPosablePortrait(GuiGraphics gui, Pokemon pokemon, FloatingState state, float tickDelta) {
        Method method = getDrawPosablePortraitMethod();
        if (method == null || pokemon == null || pokemon.getSpecies() == null) {
            return;
        }

        try {
            // The form's base scale is looked up with the aspects just stored in the state, so the
            // size matches the form being drawn.
            float contextScale = pokemon.getSpecies().getForm(state.getCurrentAspects()).getBaseScale();
            // Arguments follow the 17-parameter signature matched in getDrawPosablePortraitMethod:
            // species id, pose stack, model scale, context scale, a boolean, the posable state,
            // tick delta, then the remaining fixed values.
            method.invoke(
                    null,
                    pokemon.getSpecies().getResourceIdentifier(),
                    gui.pose(),
                    SLOT_MODEL_SCALE,
                    contextScale,
                    false,
                    state,
                    tickDelta,
                    0.0F,
                    0.0F,
                    0.0F,
                    0.0F,
                    0.0F,
                    false,
                    1.0F,
                    1.0F,
                    1.0F,
                    1.0F
            );
        } catch (Throwable ignored) {
        }
    }

    /**
     * Finds the portrait function once among the public methods of the GuiUtilsKt class. A
     * candidate must take 17 parameters, with a ResourceLocation first, a boolean fifth and a
     * PosableState-compatible sixth; the first match is kept.
     */
    private static Method getDrawPosablePortraitMethod() {
        if (drawPosablePortraitMethodResolved) {
            return drawPosablePortraitMethod;
        }

        // Marked resolved before searching, so a missing class or an exception makes every later
        // call return null immediately.
        drawPosablePortraitMethodResolved = true;
        try {
            Class<?> guiUtilsClass = Class.forName("com.cobblemon.mod.common.api.gui.GuiUtilsKt");
            for (Method method : guiUtilsClass.getMethods()) {
                if (!method.getName().equals("drawPosablePortrait")) {
                    continue;
                }

                Class<?>[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length != 17
                        || parameterTypes[0] != ResourceLocation.class
                        || parameterTypes[4] != boolean.class
                        || !PosableState.class.isAssignableFrom(parameterTypes[5])) {
                    continue;
                }

                drawPosablePortraitMethod = method;
                break;
            }
        } catch (Throwable ignored) {
        }

        return drawPosablePortraitMethod;
    }

    /**
     * Returns the FloatingState for this slot, creating a new one when the slot is empty or now
     * holds a Pokémon with a different UUID.
     */
    private static FloatingState getSlotPortraitState(int slotIndex, Pokemon pokemon) {
        UUID pokemonUuid = pokemon.getUuid();
        SlotPortraitState portraitState = SLOT_PORTRAIT_STATES.get(slotIndex);
        if (portraitState == null || !portraitState.uuid.equals(pokemonUuid)) {
            portraitState = new SlotPortraitState(pokemonUuid, new FloatingState());
            SLOT_PORTRAIT_STATES.put(slotIndex, portraitState);
        }

        return portraitState.state;
    }

    /**
     * Builds the ball texture path from the ball's id. E.g. an id cobblemon:great_ball becomes
     * cobblemon:textures/gui/ball/great_ball.png.
     */
    private static ResourceLocation getPartyBallTexture(Pokemon pokemon) {
        if (pokemon != null
                && pokemon.getCaughtBall() != null
                && pokemon.getCaughtBall().getName() != null) {
            ResourceLocation ballId = pokemon.getCaughtBall().getName();
            return ResourceLocation.fromNamespaceAndPath(
                    ballId.getNamespace(),
                    "textures/gui/ball/" + ballId.getPath() + ".png"
            );
        }

        // Used when the Pokémon, its ball or the ball name is null.
        return ResourceLocation.fromNamespaceAndPath("cobblemon", "textures/gui/ball/poke_ball.png");
    }

    /**
     * Reads the texture size the first time it is needed and caches it; the other variant getters
     * below follow the same pattern with their own fields.
     */
    private static int[] getTooltip1Dimensions() {
        if (tooltip1Width < 0 || tooltip1Height < 0) {
            int[] dimensions = loadTextureDimensions(PARTY_TOOLTIP_TEXTURE_1, TOOLTIP1_FALLBACK_WIDTH, TOOLTIP1_FALLBACK_HEIGHT);
            tooltip1Width = dimensions[0];
            tooltip1Height = dimensions[1];
        }

        return new int[]{tooltip1Width, tooltip1Height};
    }

    private static int[] getTooltip8Dimensions() {
        if (tooltip8Width < 0 || tooltip8Height < 0) {
            int[] dimensions = loadTextureDimensions(PARTY_TOOLTIP_TEXTURE_8, TOOLTIP8_FALLBACK_WIDTH, TOOLTIP8_FALLBACK_HEIGHT);
            tooltip8Width = dimensions[0];
            tooltip8Height = dimensions[1];
        }

        return new int[]{tooltip8Width, tooltip8Height};
    }

    private static int[] getTooltip2Dimensions() {
        if (tooltip2Width < 0 || tooltip2Height < 0) {
            int[] dimensions = loadTextureDimensions(PARTY_TOOLTIP_TEXTURE_2, TOOLTIP2_FALLBACK_WIDTH, TOOLTIP2_FALLBACK_HEIGHT);
            tooltip2Width = dimensions[0];
            tooltip2Height = dimensions[1];
        }

        return new int[]{tooltip2Width, tooltip2Height};
    }

    private static int[] getTooltip3Dimensions() {
        if (tooltip3Width < 0 || tooltip3Height < 0) {
            int[] dimensions = loadTextureDimensions(PARTY_TOOLTIP_TEXTURE_3, TOOLTIP3_FALLBACK_WIDTH, TOOLTIP3_FALLBACK_HEIGHT);
            tooltip3Width = dimensions[0];
            tooltip3Height = dimensions[1];
        }

        return new int[]{tooltip3Width, tooltip3Height};
    }

    private static int[] getTooltip4Dimensions() {
        if (tooltip4Width < 0 || tooltip4Height < 0) {
            int[] dimensions = loadTextureDimensions(PARTY_TOOLTIP_TEXTURE_4, TOOLTIP4_FALLBACK_WIDTH, TOOLTIP4_FALLBACK_HEIGHT);
            tooltip4Width = dimensions[0];
            tooltip4Height = dimensions[1];
        }

        return new int[]{tooltip4Width, tooltip4Height};
    }

    private static int[] getTooltip5Dimensions() {
        if (tooltip5Width < 0 || tooltip5Height < 0) {
            int[] dimensions = loadTextureDimensions(PARTY_TOOLTIP_TEXTURE_5, TOOLTIP5_FALLBACK_WIDTH, TOOLTIP5_FALLBACK_HEIGHT);
            tooltip5Width = dimensions[0];
            tooltip5Height = dimensions[1];
        }

        return new int[]{tooltip5Width, tooltip5Height};
    }

    private static int[] getTooltip6Dimensions() {
        if (tooltip6Width < 0 || tooltip6Height < 0) {
            int[] dimensions = loadTextureDimensions(PARTY_TOOLTIP_TEXTURE_6, TOOLTIP6_FALLBACK_WIDTH, TOOLTIP6_FALLBACK_HEIGHT);
            tooltip6Width = dimensions[0];
            tooltip6Height = dimensions[1];
        }

        return new int[]{tooltip6Width, tooltip6Height};
    }

    private static int[] getTooltip7Dimensions() {
        if (tooltip7Width < 0 || tooltip7Height < 0) {
            int[] dimensions = loadTextureDimensions(PARTY_TOOLTIP_TEXTURE_7, TOOLTIP7_FALLBACK_WIDTH, TOOLTIP7_FALLBACK_HEIGHT);
            tooltip7Width = dimensions[0];
            tooltip7Height = dimensions[1];
        }

        return new int[]{tooltip7Width, tooltip7Height};
    }

    /**
     * Variants 2 to 8 have their own sizes; every other number, including 1 and -1, uses variant
     * 1.
     */
    private static int[] getTooltipDimensionsByVariant(int variant) {
        return switch (variant) {
            case 2 -> getTooltip2Dimensions();
            case 3 -> getTooltip3Dimensions();
            case 4 -> getTooltip4Dimensions();
            case 5 -> getTooltip5Dimensions();
            case 6 -> getTooltip6Dimensions();
            case 7 -> getTooltip7Dimensions();
            case 8 -> getTooltip8Dimensions();
            default -> getTooltip1Dimensions();
        };
    }

    private static ResourceLocation getTooltipTextureByVariant(int variant) {
        return switch (variant) {
            case 2 -> PARTY_TOOLTIP_TEXTURE_2;
            case 3 -> PARTY_TOOLTIP_TEXTURE_3;
            case 4 -> PARTY_TOOLTIP_TEXTURE_4;
            case 5 -> PARTY_TOOLTIP_TEXTURE_5;
            case 6 -> PARTY_TOOLTIP_TEXTURE_6;
            case 7 -> PARTY_TOOLTIP_TEXTURE_7;
            case 8 -> PARTY_TOOLTIP_TEXTURE_8;
            default -> PARTY_TOOLTIP_TEXTURE_1;
        };
    }

    /**
     * Queries the resource manager each time it is called; nothing is cached, so adding a texture
     * through a resource reload is seen on the next frame.
     */
    private static boolean hasPlayerTooltipVariant(int variant) {
        return hasTexture(getTooltipTextureByVariant(variant));
    }

    /**
     * Order of preference 1, 8, 4, 5, 3, 6, 7, 2. Returns 1 even when no tooltip texture exists at
     * all.
     */
    private static int getFirstAvailablePlayerVariant() {
        if (hasPlayerTooltipVariant(1)) {
            return 1;
        }
        if (hasPlayerTooltipVariant(8)) {
            return 8;
        }
        if (hasPlayerTooltipVariant(4)) {
            return 4;
        }
        if (hasPlayerTooltipVariant(5)) {
            return 5;
        }
        if (hasPlayerTooltipVariant(3)) {
            return 3;
        }
        if (hasPlayerTooltipVariant(6)) {
            return 6;
        }
        if (hasPlayerTooltipVariant(7)) {
            return 7;
        }
        if (hasPlayerTooltipVariant(2)) {
            return 2;
        }
        return 1;
    }

    /**
     * Extra frame offsets from config per variant, added on top of the shared player offset.
     * Variants 2 and 3 share one pair, and 1 and 4 have none.
     */
    private static int getPlayerVariantOffsetX(int variant) {
        return switch (variant) {
            case 5 -> BattleExtrasConfig.getPartyInfoTooltipPlayer5OffsetX();
            case 8 -> BattleExtrasConfig.getPartyInfoTooltipPlayer8OffsetX();
            case 6 -> BattleExtrasConfig.getPartyInfoTooltipPlayer6OffsetX();
            case 7 -> BattleExtrasConfig.getPartyInfoTooltipPlayer7OffsetX();
            case 2, 3 -> BattleExtrasConfig.getPartyInfoTooltipPlayer2OffsetX();
            default -> 0;
        };
    }

    private static int getPlayerVariantOffsetY(int variant) {
        return switch (variant) {
            case 5 -> BattleExtrasConfig.getPartyInfoTooltipPlayer5OffsetY();
            case 8 -> BattleExtrasConfig.getPartyInfoTooltipPlayer8OffsetY();
            case 6 -> BattleExtrasConfig.getPartyInfoTooltipPlayer6OffsetY();
            case 7 -> BattleExtrasConfig.getPartyInfoTooltipPlayer7OffsetY();
            case 2, 3 -> BattleExtrasConfig.getPartyInfoTooltipPlayer2OffsetY();
            default -> 0;
        };
    }

    /**
     * Text offsets move the content area inside the frame. The four horizontal variants share one
     * X offset.
     */
    private static int getPlayerVariantTextOffsetX(int variant) {
        return switch (variant) {
            case 4 -> BattleExtrasConfig.getPartyInfoTooltipPlayer4TextOffsetX();
            case 5 -> BattleExtrasConfig.getPartyInfoTooltipPlayer5TextOffsetX();
            case 6, 7, 2, 3 -> BattleExtrasConfig.getPartyInfoTooltipPlayerHorizontalTextOffsetX();
            default -> 0;
        };
    }

    private static int getPlayerVariantTextOffsetY(int variant) {
        return switch (variant) {
            case 4 -> BattleExtrasConfig.getPartyInfoTooltipPlayer4TextOffsetY();
            case 5 -> BattleExtrasConfig.getPartyInfoTooltipPlayer5TextOffsetY();
            // Top variants use the shared horizontal Y offset minus 23, while bottom variants use
            // it as is.
            case 6, 7 -> BattleExtrasConfig.getPartyInfoTooltipPlayerHorizontalTextOffsetY() - 23;
            case 2, 3 -> BattleExtrasConfig.getPartyInfoTooltipPlayerHorizontalTextOffsetY();
            default -> 0;
        };
    }

    /**
     * Only variants 5 and 8 are shifted; the rest keep their top edge level with the slot's top.
     */
    private static int getAnchoredFrameYForVariant(int baseFrameY, int variant) {
        int[] visible = getVisibleBoundsForVariant(variant);
        int visibleHeight = visible[3];
        return switch (variant) {
            case 5, 8 -> baseFrameY - Math.max(0, visibleHeight - SLOT_HEIGHT) + 1;
            default -> baseFrameY;
        };
    }

    /**
     * Variants 6 and 3 end at the slot's right edge. E.g. with visible width 149 the frame starts
     * at anchor + 25 - 149 = anchor - 124 and ends at anchor + 25.
     */
    private static int getHorizontalFrameXForVariant(int slotAnchorX, int variant) {
        int visibleWidth = getVisibleWidthForVariant(variant);
        return switch (variant) {
            case 6, 3 -> slotAnchorX + (SLOT_HORIZONTAL_WIDTH - visibleWidth);
            default -> slotAnchorX;
        };
    }

    /**
     * Places the frame above the strip so its bottom lands one pixel below the strip top. E.g.
     * height 140 gives baseTop - 139, with the frame ending at baseTop + 1.
     */
    private static int getHorizontalTopFrameY(int baseTopFrameY, int variant) {
        int visibleHeight = getVisibleBoundsForVariant(variant)[3];
        return baseTopFrameY - Math.max(0, visibleHeight - SLOT_VISIBLE_BORDER);
    }

    private static boolean isHorizontalTopVariant(int variant) {
        return variant == 6 || variant == 7;
    }

    /**
     * Prefers 2, 3, 7, 6 and only then falls back to the vertical-layout preference order.
     */
    private static int getFirstAvailableHorizontalTooltipVariant() {
        if (hasPlayerTooltipVariant(2)) {
            return 2;
        }
        if (hasPlayerTooltipVariant(3)) {
            return 3;
        }
        if (hasPlayerTooltipVariant(7)) {
            return 7;
        }
        if (hasPlayerTooltipVariant(6)) {
            return 6;
        }
        return getFirstAvailablePlayerVariant();
    }

    /**
     * Decides which base X a fallback variant uses in the vertical layout; 2 and 3 count as
     * right-side there.
     */
    private static boolean isRightSideVariant(int variant) {
        return variant == 1 || variant == 8 || variant == 2 || variant == 3;
    }

    private static int getVisibleWidthForVariant(int variant) {
        return getVisibleBoundsForVariant(variant)[2];
    }

    /**
     * Returns {offsetX, offsetY, width, height} of the visible frame within each variant's
     * texture; an unknown variant gets a 140x117 frame at the texture origin. A new array is built
     * on every call.
     */
    private static int[] getVisibleBoundsForVariant(int variant) {
        return switch (variant) {
            case 1, 8 -> new int[]{0, 23, 174, 117};
            case 2, 3 -> new int[]{25, 0, 149, 140};
            case 4, 5 -> new int[]{25, 23, 174, 117};
            case 6, 7 -> new int[]{25, 23, 149, 140};
            default -> new int[]{0, 0, 140, 117};
        };
    }

    /**
     * True only when the whole visible frame lies on screen. Variant 6 also needs the right edge
     * of its full texture on screen, measured from the texture origin 25 pixels left of the frame.
     */
    private static boolean fitsTooltipFrame(int frameX, int frameY, int variant, int screenWidth, int screenHeight) {
        int[] visible = getVisibleBoundsForVariant(variant);
        int visibleWidth = visible[2];
        int visibleHeight = visible[3];

        boolean fitsVisibleFrame = frameX >= 0
                && frameY >= 0
                && frameX + visibleWidth <= screenWidth - TOOLTIP_SCREEN_PADDING
                && frameY + visibleHeight <= screenHeight - TOOLTIP_SCREEN_PADDING;
        if (!fitsVisibleFrame) {
            return false;
        }

        if (variant == 6) {
            int[] dims = getTooltipDimensionsByVariant(variant);
            int textureWidth = dims[0];
            int textureX = frameX - visible[0];
            return textureX + textureWidth <= screenWidth - TOOLTIP_SCREEN_PADDING;
        }

        return true;
    }

    /**
     * Same vertical test as fitsTooltipFrame without the horizontal part; it feeds the choice
     * between bottom and top placement.
     */
    private static boolean fitsTooltipFrameVertically(int frameY, int variant, int screenHeight) {
        int visibleHeight = getVisibleBoundsForVariant(variant)[3];
        return frameY >= 0 && frameY + visibleHeight <= screenHeight - TOOLTIP_SCREEN_PADDING;
    }

    /**
     * Sums how far the frame sticks out past each edge. E.g. a frame starting at x = -10 whose
     * bottom is 5 pixels below the screen scores 15.
     */
    private static int getTooltipFrameOverflow(int frameX, int frameY, int variant, int screenWidth, int screenHeight) {
        int[] visible = getVisibleBoundsForVariant(variant);
        int visibleWidth = visible[2];
        int visibleHeight = visible[3];

        int overflowLeft = Math.max(0, TOOLTIP_SCREEN_PADDING - frameX);
        int overflowTop = Math.max(0, TOOLTIP_SCREEN_PADDING - frameY);
        int overflowRight = Math.max(0, (frameX + visibleWidth) - (screenWidth - TOOLTIP_SCREEN_PADDING));
        int overflowBottom = Math.max(0, (frameY + visibleHeight) - (screenHeight - TOOLTIP_SCREEN_PADDING));
        return overflowLeft + overflowRight + overflowTop + overflowBottom;
    }

    /**
     * Without any end-cap texture, the orientation's fallback size is returned and not cached.
     * Otherwise the chosen texture's size is read once into that orientation's cache.
     */
    private static int[] getSlotsEndDimensions(boolean horizontalLayout) {
        ResourceLocation slotsEndTexture = getSlotsEndTexture(horizontalLayout);
        if (slotsEndTexture == null) {
            return horizontalLayout
                    ? new int[]{SLOTS_END_HORIZONTAL_FALLBACK_WIDTH, SLOTS_END_HORIZONTAL_FALLBACK_HEIGHT}
                    : new int[]{SLOTS_END_FALLBACK_WIDTH, SLOTS_END_FALLBACK_HEIGHT};
        }

        if ((!horizontalLayout && (slotsEndWidth < 0 || slotsEndHeight < 0))
                || (horizontalLayout && (slotsEndHorizontalWidth < 0 || slotsEndHorizontalHeight < 0))) {
            int[] dimensions = loadTextureDimensions(
                    slotsEndTexture,
                    horizontalLayout ? SLOTS_END_HORIZONTAL_FALLBACK_WIDTH : SLOTS_END_FALLBACK_WIDTH,
                    horizontalLayout ? SLOTS_END_HORIZONTAL_FALLBACK_HEIGHT : SLOTS_END_FALLBACK_HEIGHT
            );
            if (horizontalLayout) {
                slotsEndHorizontalWidth = dimensions[0];
                slotsEndHorizontalHeight = dimensions[1];
            } else {
                slotsEndWidth = dimensions[0];
                slotsEndHeight = dimensions[1];
            }
        }

        return horizontalLayout
                ? new int[]{slotsEndHorizontalWidth, slotsEndHorizontalHeight}
                : new int[]{slotsEndWidth, slotsEndHeight};
    }

    /**
     * Prefers the horizontal cap for the horizontal layout, otherwise the vertical cap, and
     * returns null when neither resource exists.
     */
    private static ResourceLocation getSlotsEndTexture(boolean horizontalLayout) {
        if (horizontalLayout && hasTexture(PARTY_SLOTS_END_TEXTURE_HORIZONTAL)) {
            return PARTY_SLOTS_END_TEXTURE_HORIZONTAL;
        }

        if (hasTexture(PARTY_SLOTS_END_TEXTURE)) {
            return PARTY_SLOTS_END_TEXTURE;
        }

        return null;
    }

    /**
     * Existence is tested through the resource manager only; any exception counts as missing.
     */
    private static boolean hasTexture(ResourceLocation texture) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || texture == null) {
            return false;
        }

        try {
            return mc.getResourceManager().getResource(texture).isPresent();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Opens the texture through the resource manager and decodes it with NativeImage to read its
     * width and height. It returns the fallback size when there is no client, no resource or any
     * read or decode error.
     */
    private static int[] loadTextureDimensions(ResourceLocation texture, int fallbackWidth, int fallbackHeight) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) {
            return new int[]{fallbackWidth, fallbackHeight};
        }

        try {
            Resource resource = mc.getResourceManager().getResource(texture).orElse(null);
            if (resource == null) {
                return new int[]{fallbackWidth, fallbackHeight};
            }

            // try-with-resources closes both the image and the stream, so the decoded pixels are
            // released as soon as the size is read.
            try (InputStream inputStream = resource.open();
                 NativeImage image = NativeImage.read(inputStream)) {
                return new int[]{image.getWidth(), image.getHeight()};
            }
        } catch (Throwable ignored) {
            return new int[]{fallbackWidth, fallbackHeight};
        }
    }

    private static void renderStatRow(GuiGraphics gui, Font font, String label, String value, int labelX, int valueX, int y, float alpha) {
        drawScaledText(gui, font, label, labelX, y, withAlpha(0xC8C8C8, alpha), 0.55F, true);
        drawScaledText(gui, font, value, valueX, y, withAlpha(0xFFFFFF, alpha), 0.55F, true);
    }

    /**
     * For each of the 18 types in TYPE_ORDER, draws that type's icon tinted by how strongly a move
     * of that type hits the given types. Only the first two type names are used, and an empty type
     * list draws nothing.
     */
    private static void renderWeaknessStrip(GuiGraphics gui, Font font, List<ElementalType> defenderTypes, int x, int y, float alpha) {
        List<String> typeNames = new ArrayList<>();
        for (ElementalType type : defenderTypes) {
            if (type != null) {
                typeNames.add(type.getName().toLowerCase(Locale.ROOT));
            }
        }

        if (typeNames.isEmpty()) {
            return;
        }

        for (int i = 0; i < TYPE_ORDER.length; i++) {
            String attackType = TYPE_ORDER[i];
            float effectiveness = TypeChart.getEffectivenessAgainstTypes(attackType, typeNames.get(0), typeNames.size() > 1 ? typeNames.get(1) : null);
            // Multipliers of 2 or more are highlighted; anything lower, including immunities and
            // resistances, is drawn dimmed to 0.38 brightness and 55 % of the alpha.
            boolean isWeak = effectiveness >= 2.0F;

            int iconX = x + i * (WEAKNESS_ICON_SIZE + WEAKNESS_ICON_GAP);
            // Icons sit side by side at 7-pixel steps, in TYPE_ORDER order.
            renderSmallTypeIcon(gui, iconX, y, attackType, alpha * (isWeak ? 1.0F : 0.55F), isWeak ? (effectiveness >= 4.0F ? 1.25F : 1.08F) : 0.38F, WEAKNESS_ICON_SIZE);

            if (isWeak) {
                // A 4x or higher multiplier gets a red "x4" label and brighter icon; a 2x
                // multiplier gets an orange "x2". Labels sit 3 pixels above the icon at 0.4 scale.
                drawScaledText(gui, font, effectiveness >= 4.0F ? "x4" : "x2", iconX + 1, y - 3, withAlpha(effectiveness >= 4.0F ? 0xFF7777 : 0xFFC266, alpha), 0.4F, false);
            }
        }
    }

    /**
     * Draws up to two 8-pixel type icons with a one-pixel gap. When the Pokémon has terastallized
     * and a Tera icon can be drawn, that single icon replaces the type icons.
     */
    private static void renderTooltipPokemonTypeIcons(GuiGraphics gui, List<ElementalType> types, int x, int y, boolean terastallized, String teraTypeName, float alpha) {
        if (types == null || types.isEmpty()) {
            return;
        }

        int iconSize = 8;
        int iconGap = 1;
        // One icon is moved 6 pixels left and two icons 4 pixels left, both 1 pixel up.
        int iconCount = Math.min(2, types.size());
        int renderX = x;
        int renderY = y;
        if (iconCount == 1) {
            renderX -= 6;
            renderY -= 1;
        } else {
            renderX -= 4;
            renderY -= 1;
        }

        // If the Tera icon fails to draw, the normal type icons are drawn instead.
        if (terastallized && teraTypeName != null && !teraTypeName.isBlank()) {
            String normalizedTeraTypeName = normalizeTypeId(teraTypeName);
            if (renderSmallTeraIcon(gui, renderX, renderY, normalizedTeraTypeName, alpha, iconSize)) {
                return;
            }
        }

        for (int i = 0; i < iconCount; i++) {
            ElementalType type = types.get(i);
            if (type == null) {
                continue;
            }

            renderSmallTypeIcon(gui, renderX + i * (iconSize + iconGap), renderY, type.getName(), alpha, 1.0F, iconSize);
        }
    }

    /**
     * Draws a small pill with the status code, sized to its text: width is the scaled text width
     * plus 4, height is 7. Nothing is drawn when the status normalises to null.
     */
    private static void renderTooltipStatusBadge(GuiGraphics gui, Font font, String rawStatusId, int x, int y, float alpha) {
        String statusText = normalizeStatusText(rawStatusId);
        if (statusText == null) {
            return;
        }

        float textScale = 0.52F;
        int textWidth = getScaledTextWidth(font, statusText, textScale);
        int badgeWidth = textWidth + 4;
        int badgeHeight = 7;

            // All badge shades come from one base colour mixed toward white or near-black, with
            // the given alpha applied to each.
            int baseColor = getStatusPillBaseColor(statusText);
            int borderColor = withAlpha(mixColors(baseColor, 0x08080C, 0.42F), alpha);
            int fillTop = withAlpha(mixColors(baseColor, 0xFFFFFF, 0.16F), alpha);
            int fillBottom = withAlpha(mixColors(baseColor, 0x08080C, 0.20F), alpha);
            int highlight = withAlpha(mixColors(baseColor, 0xFFFFFF, 0.38F), alpha * 0.6745098F);
            int lowerShadow = withAlpha(mixColors(baseColor, 0x08080C, 0.46F), alpha * 0.59607846F);
            int textColor = withAlpha(0xF8F8F8, alpha);

        // Layers from back to front: solid border, vertical gradient fill, one-pixel top
        // highlight, then one-pixel bottom shadow.
        gui.fill(x, y, x + badgeWidth, y + badgeHeight, borderColor);
        gui.fillGradient(x + 1, y + 1, x + badgeWidth - 1, y + badgeHeight - 1, fillTop, fillBottom);
        gui.fill(x + 1, y + 1, x + badgeWidth - 1, y + 2, highlight);
        gui.fill(x + 1, y + badgeHeight - 2, x + badgeWidth - 1, y + badgeHeight - 1, lowerShadow);

        // Centres the scaled text in the badge. With a line height of 9 and scale 0.52 the text is
        // 5 high, giving y + (7 - 5) / 2 + 1 = y + 2.
        int textHeight = Math.max(1, Math.round(font.lineHeight * textScale));
        int textX = x + Math.max(1, (badgeWidth - textWidth) / 2);
        int textY = y + Math.max(0, (badgeHeight - textHeight) / 2) + 1;
        drawScaledText(gui, font, statusText, textX, textY, textColor, textScale, true);
    }

    /**
     * Any code not listed, such as an uppercased unknown status, uses grey.
     */
    private static int getStatusPillBaseColor(String statusText) {
        return switch (statusText) {
            case "SLP" -> 0x9090A0;
            case "PAR" -> 0xD0B020;
            case "BRN" -> 0xE07030;
            case "PSN", "TOX" -> 0xA040A0;
            case "FRZ" -> 0x70C8D0;
            default -> 0x808080;
        };
    }

    private static int getStatusTextColor(String statusText) {
        return switch (statusText) {
            case "PAR" -> 0xF8D030;
            case "SLP" -> 0xC8C8A8;
            case "BRN" -> 0xF08030;
            case "PSN", "TOX" -> 0xA040A0;
            case "FRZ" -> 0x98D8D8;
            default -> 0xE8E8E8;
        };
    }

    /**
     * Maps short and long status names, in any case, to three-letter codes; anything else is
     * returned uppercased, e.g. "confusion" becomes "CONFUSION". Blank or null yields null, which
     * hides the badge.
     */
    private static String normalizeStatusText(String statusId) {
        if (statusId == null || statusId.isBlank()) {
            return null;
        }

        String normalized = statusId.toLowerCase(Locale.ROOT);
        return switch (normalized) {
            case "par", "paralysis" -> "PAR";
            case "slp", "sleep" -> "SLP";
            case "brn", "burn" -> "BRN";
            case "psn", "poison" -> "PSN";
            case "tox", "toxic", "badlypoisoned", "badly poisoned" -> "TOX";
            case "frz", "freeze", "frozen" -> "FRZ";
            default -> statusId.toUpperCase(Locale.ROOT);
        };
    }

    /**
     * Chooses the types, status and Tera state to show. An active battle Pokémon matching this
     * party member is used first, then a switch-tile Pokémon, and finally the party data with a
     * Tera lookup by name. Party types and party status are the fallback at every level.
     */
    private static TooltipBattleState resolveTooltipBattleState(Pokemon partyPokemon, int slotIndex) {
        List<ElementalType> fallbackTypes = resolvePokemonTypes(partyPokemon);
        String fallbackStatusId = resolvePartyStatusId(partyPokemon);

        if (partyPokemon == null) {
            return new TooltipBattleState(fallbackTypes, fallbackStatusId, false, null);
        }

        // Found by tracker mapping, UUID or display name; see findActiveBattlePokemonForParty.
        ActiveClientBattlePokemon activePokemon = findActiveBattlePokemonForParty(partyPokemon);
        if (activePokemon != null && activePokemon.getBattlePokemon() != null) {
            ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
            List<ElementalType> displayTypes = fallbackTypes;
            String speciesName = null;
            String displayName = null;
            String partyDisplayName = safePokemonDisplayName(partyPokemon);
            boolean terastallized = false;
            String teraTypeName = null;

            try {
                // Species name falls back to the party display name so the type and Tera lookups
                // still have a key.
                speciesName = battlePokemon.getSpecies() != null
                        ? battlePokemon.getSpecies().getName()
                        : partyDisplayName;

                try {
                    if (battlePokemon.getDisplayName() != null) {
                        displayName = battlePokemon.getDisplayName().getString();
                    }
                } catch (Throwable ignored) {
                }

                // Asks the type renderer for the live battle types on the player side, keyed by
                // species name and battle UUID, and retries with the battle display name when that
                // returns nothing.
                List<ElementalType> liveTypes = TypeIconRenderer.getDisplayTypes(
                        battlePokemon,
                        speciesName,
                        "player",
                        battlePokemon.getUuid() != null ? battlePokemon.getUuid().toString() : null
                );
                if ((liveTypes == null || liveTypes.isEmpty()) && displayName != null && !displayName.isBlank()) {
                    liveTypes = TypeIconRenderer.getDisplayTypes(
                            battlePokemon,
                            displayName,
                            "player",
                            battlePokemon.getUuid() != null ? battlePokemon.getUuid().toString() : null
                    );
                }
                // A copy is taken so the tooltip keeps a fixed list even if the returned list
                // changes later.
                if (liveTypes != null && !liveTypes.isEmpty()) {
                    displayTypes = List.copyOf(liveTypes);
                }

                // Tera is looked up by species name, then battle display name, then party display
                // name.
                teraTypeName = resolveTeraTypeFromBattleState(speciesName, displayName, partyDisplayName);
                terastallized = teraTypeName != null && !teraTypeName.isBlank();
                // A Tera type other than stellar replaces the shown types with that single type.
                // Stellar keeps the original types but still marks the Pokémon as terastallized,
                // so the Tera icon is drawn.
                if (terastallized && teraTypeName != null && !teraTypeName.isBlank() && !teraTypeName.equalsIgnoreCase("stellar")) {
                    ElementalType teraElementType = resolveElementalTypeSafe(teraTypeName);
                    if (teraElementType != null) {
                        displayTypes = List.of(teraElementType);
                    }
                }
            } catch (Throwable ignored) {
            }

            String statusId = null;
            try {
                // Status comes from the battle Pokémon, then the tracker's effective status, and
                // finally the party status, taking the first non-blank value.
                if (battlePokemon.getStatus() != null) {
                    statusId = battlePokemon.getStatus().getShowdownName();
                }
            } catch (Throwable ignored) {
            }

            if (statusId == null || statusId.isBlank()) {
                statusId = LocalBattlePartyTracker.getEffectivePlayerStatusId(activePokemon, battlePokemon);
            }
            if (statusId == null || statusId.isBlank()) {
                statusId = fallbackStatusId;
            }

            return new TooltipBattleState(displayTypes, statusId, terastallized, teraTypeName);
        }

        // Not on the field: a switch tile for this Pokémon may still provide types and Tera state.
        TooltipBattleState switchState = resolveTooltipBattleStateFromSwitchState(partyPokemon, slotIndex, fallbackTypes, fallbackStatusId);
        if (switchState != null) {
            return switchState;
        }

        // Last level: party species and display names are used for the Tera lookup. Without a
        // usable non-stellar Tera type the plain party types and status are returned with the flag
        // off.
        String partySpeciesName = resolvePartySpeciesName(partyPokemon);
        String partyDisplayName = safePokemonDisplayName(partyPokemon);
        String teraTypeName = resolveTeraTypeFromBattleState(partySpeciesName, partyDisplayName, partyDisplayName);
        boolean terastallized = teraTypeName != null && !teraTypeName.isBlank();
        if (terastallized && teraTypeName != null && !teraTypeName.isBlank() && !teraTypeName.equalsIgnoreCase("stellar")) {
            ElementalType teraElementType = resolveElementalTypeSafe(teraTypeName);
            if (teraElementType != null) {
                return new TooltipBattleState(List.of(teraElementType), fallbackStatusId, true, teraTypeName);
            }
        }

        return new TooltipBattleState(fallbackTypes, fallbackStatusId, false, null);
    }

    /**
     * Builds the tooltip state from the Pokémon found on a switch tile. It returns null when there
     * is no UUID or no matching tile, so the caller moves to the next fallback. Status always
     * comes from the party.
     */
    private static TooltipBattleState resolveTooltipBattleStateFromSwitchState(Pokemon partyPokemon, int slotIndex, List<ElementalType> fallbackTypes, String fallbackStatusId) {
        if (partyPokemon == null || partyPokemon.getUuid() == null) {
            return null;
        }

        Object switchPokemon = findSwitchStatePokemonForParty(partyPokemon.getUuid(), slotIndex);
        if (switchPokemon == null) {
            return null;
        }

        String speciesName = resolveSwitchPokemonSpeciesName(switchPokemon);
        String partySpeciesName = resolvePartySpeciesName(partyPokemon);
        String displayName = safePokemonDisplayName(partyPokemon);

        // Lookup keys here are the switch Pokémon's species, the party species and the party
        // display name, in that order.
        String teraTypeName = resolveTeraTypeFromBattleState(speciesName, partySpeciesName, displayName);
        boolean terastallized = teraTypeName != null && !teraTypeName.isBlank();
        List<ElementalType> displayTypes = resolveSwitchPokemonDisplayTypes(switchPokemon, fallbackTypes);
        if (terastallized && teraTypeName != null && !teraTypeName.isBlank() && !teraTypeName.equalsIgnoreCase("stellar")) {
            ElementalType teraElementType = resolveElementalTypeSafe(teraTypeName);
            if (teraElementType != null) {
                displayTypes = List.of(teraElementType);
            }
        }

        return new TooltipBattleState(displayTypes, fallbackStatusId, terastallized, teraTypeName);
    }

    /**
     * Reads the static cachedTiles array of CustomBattleController by reflection and gathers the
     * Pokémon from tiles whose class name contains "SwitchTile". A Pokémon with the party UUID
     * wins at once; otherwise the Pokémon at position slotIndex among the switch tiles is
     * returned.
     */
    private static Object findSwitchStatePokemonForParty(UUID partyPokemonUuid, int slotIndex) {
        if (partyPokemonUuid == null) {
            return null;
        }

        try {
            Class<?> controllerClass = Class.forName("name.modid.client.CustomBattleController");
            Field cachedTilesField = controllerClass.getDeclaredField("cachedTiles");
            cachedTilesField.setAccessible(true);
            Object tilesObj = cachedTilesField.get(null);
            // A missing field, a non-array value or an empty array all mean no switch data.
            if (!(tilesObj instanceof Object[] tiles) || tiles.length == 0) {
                return null;
            }

            List<Object> switchPokemonList = new ArrayList<>();
            for (Object tile : tiles) {
                if (tile == null) {
                    continue;
                }

                String tileClassName = tile.getClass().getName();
                if (tileClassName.contains("SwitchTile")) {
                    Object switchPokemon = getPokemonFromSwitchTile(tile);
                    if (switchPokemon != null) {
                        switchPokemonList.add(switchPokemon);
                        UUID switchUuid = resolveSwitchPokemonUuid(switchPokemon);
                        if (switchUuid != null && switchUuid.equals(partyPokemonUuid)) {
                            return switchPokemon;
                        }
                    }
                }
            }

            // Positional fallback: slot 2, for example, takes the third switch tile's Pokémon, or
            // null when fewer tiles were found.
            if (slotIndex < 0 || slotIndex >= switchPokemonList.size()) {
                return null;
            }

            return switchPokemonList.get(slotIndex);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Tries public no-argument getters getPokemon, pokemon and getBattlePokemon first. It then
     * scans declared fields up the class chain for a name containing "pokemon", returning the
     * first non-null value found.
     */
    private static Object getPokemonFromSwitchTile(Object switchTile) {
        if (switchTile == null) {
            return null;
        }

        try {
            for (String methodName : new String[]{"getPokemon", "pokemon", "getBattlePokemon"}) {
                try {
                    Method method = switchTile.getClass().getMethod(methodName);
                    Object result = method.invoke(switchTile);
                    if (result != null) {
                        return result;
                    }
                } catch (NoSuchMethodException ignored) {
                }
            }

            // The field scan stops before Object and makes each matching field accessible, so
            // private fields in subclasses and superclasses are read too.
            for (Class<?> clazz = switchTile.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
                for (Field field : clazz.getDeclaredFields()) {
                    String fieldName = field.getName().toLowerCase(Locale.ROOT);
                    if (!fieldName.contains("pokemon")) {
                        continue;
                    }

                    field.setAccessible(true);
                    Object result = field.get(switchTile);
                    if (result != null) {
                        return result;
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        return null;
    }

    /**
     * Only a real UUID returned by getUuid counts; any other return value gives null.
     */
    private static UUID resolveSwitchPokemonUuid(Object switchPokemon) {
        if (switchPokemon == null) {
            return null;
        }

        try {
            Object uuidObj = invokeNoArg(switchPokemon, "getUuid");
            return uuidObj instanceof UUID uuid ? uuid : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Tries species name, then display name, then getName, all by reflection, and returns the
     * first non-blank string or null.
     */
    private static String resolveSwitchPokemonSpeciesName(Object switchPokemon) {
        if (switchPokemon == null) {
            return null;
        }

        try {
            Object species = invokeNoArg(switchPokemon, "getSpecies");
            if (species != null) {
                String name = stringValue(invokeNoArg(species, "getName"));
                if (name != null && !name.isBlank()) {
                    return name;
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            String display = componentToString(invokeNoArg(switchPokemon, "getDisplayName"));
            if (display != null && !display.isBlank()) {
                return display;
            }
        } catch (Throwable ignored) {
        }

        try {
            String name = stringValue(invokeNoArg(switchPokemon, "getName"));
            return name == null || name.isBlank() ? null : name;
        } catch (Throwable ignored) {
        }

        return null;
    }

    /**
     * Returns null rather than a blank string, so callers can use a simple null check to fall
     * back.
     */
    private static String resolvePartySpeciesName(Pokemon partyPokemon) {
        if (partyPokemon == null) {
            return null;
        }

        try {
            if (partyPokemon.getSpecies() == null) {
                return null;
            }

            String speciesName = partyPokemon.getSpecies().getName();
            return speciesName == null || speciesName.isBlank() ? null : speciesName;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Reads primary and secondary types by reflection, skipping a secondary equal to the primary.
     * It returns the fallback list (or an empty one) when neither is an ElementalType.
     */
    private static List<ElementalType> resolveSwitchPokemonDisplayTypes(Object switchPokemon, List<ElementalType> fallbackTypes) {
        List<ElementalType> result = new ArrayList<>();
        if (switchPokemon == null) {
            return fallbackTypes != null ? fallbackTypes : List.of();
        }

        try {
            Object primary = invokeNoArg(switchPokemon, "getPrimaryType");
            if (primary instanceof ElementalType primaryType) {
                result.add(primaryType);
            }

            Object secondary = invokeNoArg(switchPokemon, "getSecondaryType");
            if (secondary instanceof ElementalType secondaryType && !result.contains(secondaryType)) {
                result.add(secondaryType);
            }
        } catch (Throwable ignored) {
        }

        if (!result.isEmpty()) {
            return result;
        }

        return fallbackTypes != null ? fallbackTypes : List.of();
    }

    /**
     * Normalises the name (e.g. "Fire Type" to "fire"), looks it up in the type registry, then in
     * the type renderer's own mapping, and returns null if both fail.
     */
    private static ElementalType resolveElementalTypeSafe(String typeName) {
        if (typeName == null || typeName.isBlank()) {
            return null;
        }

        String normalizedType = normalizeTypeId(typeName);

        try {
            ElementalType direct = ElementalTypes.INSTANCE.get(normalizedType);
            if (direct != null) {
                return direct;
            }
        } catch (Throwable ignored) {
        }

        try {
            return TypeIconRenderer.stringToElementalType(normalizedType);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * For each non-blank name in order, checks the side-qualified Tera record before the
     * unqualified one, returning the first non-blank Tera type.
     */
    private static String resolveTeraTypeFromBattleState(String speciesName, String displayName, String partyDisplayName) {
        String[] lookupNames = new String[]{speciesName, displayName, partyDisplayName};
        for (String name : lookupNames) {
            if (name == null || name.isBlank()) {
                continue;
            }

            String teraType = BattleMessageSubscriber.getTeraType("player", name);
            if (teraType != null && !teraType.isBlank()) {
                return teraType;
            }

            teraType = BattleMessageSubscriber.getTeraType(name);
            if (teraType != null && !teraType.isBlank()) {
                return teraType;
            }
        }

        return null;
    }

    /**
     * Finds the local player's active battle Pokémon for a party member. It tries, per active
     * Pokémon, the tracker's party mapping, then an equal UUID, then a case-insensitive display
     * name match, and returns the first hit.
     */
    private static ActiveClientBattlePokemon findActiveBattlePokemonForParty(Pokemon partyPokemon) {
        if (partyPokemon == null || partyPokemon.getUuid() == null) {
            return null;
        }

        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        Minecraft mc = Minecraft.getInstance();
        if (battle == null || mc.player == null) {
            return null;
        }

        ClientBattleSide playerSide = BattleSideHelper.getPlayerSide(battle);
        if (playerSide == null) {
            return null;
        }

        UUID targetPartyUuid = partyPokemon.getUuid();
        String targetPartyDisplayName = safePokemonDisplayName(partyPokemon);

        for (ClientBattleActor actor : playerSide.getActors()) {
            if (!BattleSideHelper.isLocalPlayerActor(actor)) {
                continue;
            }

            for (ActiveClientBattlePokemon activePokemon : actor.getActivePokemon()) {
                if (activePokemon == null || activePokemon.getBattlePokemon() == null) {
                    continue;
                }

                ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();

                try {
                    // Each test has its own try, so one that throws still lets the next tests run
                    // for the same active Pokémon.
                    Pokemon matchedPartyPokemon = LocalBattlePartyTracker.findLocalPartyPokemon(battlePokemon);
                    if (matchedPartyPokemon != null
                            && matchedPartyPokemon.getUuid() != null
                            && matchedPartyPokemon.getUuid().equals(targetPartyUuid)) {
                        return activePokemon;
                    }
                } catch (Throwable ignored) {
                }

                try {
                    if (battlePokemon.getUuid() != null && battlePokemon.getUuid().equals(targetPartyUuid)) {
                        return activePokemon;
                    }
                } catch (Throwable ignored) {
                }

                // A name match returns the first active Pokémon with that name, so two party
                // members sharing a nickname both match the first one on the field.
                try {
                    String battleDisplayName = battlePokemon.getDisplayName() != null ? battlePokemon.getDisplayName().getString() : null;
                    if (battleDisplayName != null
                            && !battleDisplayName.isBlank()
                            && targetPartyDisplayName != null
                            && !targetPartyDisplayName.isBlank()
                            && battleDisplayName.equalsIgnoreCase(targetPartyDisplayName)) {
                        return activePokemon;
                    }
                } catch (Throwable ignored) {
                }
            }
        }

        return null;
    }

    /**
     * Returns the Showdown-style id of the persistent status, or null when there is none or
     * reading it throws.
     */
    private static String resolvePartyStatusId(Pokemon partyPokemon) {
        if (partyPokemon == null) {
            return null;
        }

        try {
            PersistentStatusContainer statusContainer = partyPokemon.getStatus();
            if (statusContainer == null || statusContainer.getStatus() == null) {
                return null;
            }

            return statusContainer.getStatus().getShowdownName();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Reads types through reflective getPrimaryType/getSecondaryType. If that yields nothing or
     * fails, it collects distinct ElementalTypes from the form's getTypes, returning an empty list
     * when neither works.
     */
    private static List<ElementalType> resolvePokemonTypes(Pokemon pokemon) {
        List<ElementalType> types = new ArrayList<>();
        if (pokemon == null) {
            return types;
        }

        try {
            Method getPrimaryType = pokemon.getClass().getMethod("getPrimaryType");
            Object primaryType = getPrimaryType.invoke(pokemon);
            if (primaryType instanceof ElementalType primary) {
                types.add(primary);
            }

            Method getSecondaryType = pokemon.getClass().getMethod("getSecondaryType");
            Object secondaryType = getSecondaryType.invoke(pokemon);
            if (secondaryType instanceof ElementalType secondary && !types.contains(secondary)) {
                types.add(secondary);
            }

            if (!types.isEmpty()) {
                return types;
            }
        } catch (Throwable ignored) {
        }

        try {
            Object form = pokemon.getClass().getMethod("getForm").invoke(pokemon);
            if (form != null) {
                Object resolvedTypes = form.getClass().getMethod("getTypes").invoke(form);
                if (resolvedTypes instanceof Iterable<?> iterable) {
                    for (Object type : iterable) {
                        if (type instanceof ElementalType elementalType && !types.contains(elementalType)) {
                            types.add(elementalType);
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        return types;
    }

    /**
     * Copies at most four non-null moves from the move set; a failure partway keeps the moves
     * already copied.
     */
    private static List<Move> resolveMoves(Pokemon pokemon) {
        List<Move> moves = new ArrayList<>();
        if (pokemon == null) {
            return moves;
        }

        try {
            for (Move move : pokemon.getMoveSet().getMoves()) {
                if (move != null) {
                    moves.add(move);
                }

                // The size check runs after every element, so null entries do not count toward the
                // four.
                if (moves.size() >= 4) {
                    break;
                }
            }
        } catch (Throwable ignored) {
        }

        return moves;
    }

    /**
     * Tries nickname, display name, translated species name, then a title-cased species id,
     * skipping blank values and any value equal to "unknown" in any case. E.g. a species id
     * mr_mime becomes "Mr Mime".
     */
    private static String safePokemonDisplayName(Pokemon pokemon) {
        if (pokemon == null) {
            return "Unknown";
        }

        try {
            String nickname = componentToString(invokeNoArg(pokemon, "getNickname"));
            if (nickname != null && !nickname.isBlank() && !nickname.equalsIgnoreCase("unknown")) {
                return nickname;
            }
        } catch (Throwable ignored) {
        }

        try {
            Component displayName = pokemon.getDisplayName();
            if (displayName != null) {
                String value = displayName.getString();
                if (value != null && !value.isBlank() && !value.equalsIgnoreCase("unknown")) {
                    return value;
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            Object species = invokeNoArg(pokemon, "getSpecies");
            String translatedSpeciesName = componentToString(invokeNoArg(species, "getTranslatedName"));
            if (translatedSpeciesName != null && !translatedSpeciesName.isBlank() && !translatedSpeciesName.equalsIgnoreCase("unknown")) {
                return translatedSpeciesName;
            }
        } catch (Throwable ignored) {
        }

        try {
            if (pokemon.getSpecies() == null) {
                return "Unknown";
            }

            String speciesName = pokemon.getSpecies().getName();
            if (speciesName == null || speciesName.isBlank()) {
                return "Unknown";
            }

            return formatDisplayNameFromId(speciesName, null);
        } catch (Throwable ignored) {
            return "Unknown";
        }
    }

    /**
     * Blank or null ability text is shown as "None".
     */
    private static String safeAbilityDisplay(Pokemon pokemon) {
        String ability = resolveAbilityDisplay(pokemon);
        return ability == null || ability.isBlank() ? "None" : ability;
    }

    /**
     * Never returns null; missing or failing held items become ItemStack.EMPTY so callers can test
     * isEmpty.
     */
    private static ItemStack safeHeldItem(Pokemon pokemon) {
        if (pokemon == null) {
            return ItemStack.EMPTY;
        }

        try {
            ItemStack heldItem = pokemon.heldItem();
            return heldItem != null ? heldItem : ItemStack.EMPTY;
        } catch (Throwable ignored) {
            return ItemStack.EMPTY;
        }
    }

    /**
     * Uses the stack's hover name, which includes any custom name, and "None" for empty, null or
     * blank names.
     */
    private static String safeItemDisplayName(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return "None";
        }

        try {
            Component name = stack.getHoverName();
            if (name == null) {
                return "None";
            }

            String value = name.getString();
            return value == null || value.isBlank() ? "None" : value;
        } catch (Throwable ignored) {
            return "None";
        }
    }

    /**
     * Failures read as 0 HP.
     */
    private static int safeCurrentHealth(Pokemon pokemon) {
        if (pokemon == null) {
            return 0;
        }

        try {
            return pokemon.getCurrentHealth();
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Reads the stat from the party Pokémon; a null Pokémon, null stat or exception gives 0.
     */
    private static int safeStat(Pokemon pokemon, Stat stat) {
        if (pokemon == null || stat == null) {
            return 0;
        }

        try {
            return pokemon.getStat(stat);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Starts from party values: current HP and the five stats, all white. For a Pokémon on the
     * field, rows 1 to 5 are replaced by battle-adjusted values and stage colours; HP always stays
     * the party's current health.
     */
    private static TooltipStatDisplay resolveTooltipStatDisplay(Pokemon partyPokemon) {
        String[] values = {
            Integer.toString(safeCurrentHealth(partyPokemon)),
                Integer.toString(safeStat(partyPokemon, Stats.ATTACK)),
                Integer.toString(safeStat(partyPokemon, Stats.DEFENCE)),
                Integer.toString(safeStat(partyPokemon, Stats.SPECIAL_ATTACK)),
                Integer.toString(safeStat(partyPokemon, Stats.SPECIAL_DEFENCE)),
                Integer.toString(safeStat(partyPokemon, Stats.SPEED))
        };
        int[] colors = {
                0xF0F0F0,
                0xF0F0F0,
                0xF0F0F0,
                0xF0F0F0,
                0xF0F0F0,
                0xF0F0F0
        };

        // Off the field only party values are shown.
        if (partyPokemon == null) {
            return new TooltipStatDisplay(values, colors);
        }

        ActiveClientBattlePokemon activePokemon = findActiveBattlePokemonForParty(partyPokemon);
        if (activePokemon == null || activePokemon.getBattlePokemon() == null) {
            return new TooltipStatDisplay(values, colors);
        }

        ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
        String speciesName = null;
        String displayName = null;

        try {
            if (battlePokemon.getSpecies() != null) {
                speciesName = battlePokemon.getSpecies().getName();
            }

            if (battlePokemon.getDisplayName() != null) {
                displayName = battlePokemon.getDisplayName().getString();
            }
        } catch (Throwable ignored) {
        }

        if (speciesName == null || speciesName.isBlank()) {
            speciesName = resolvePartySpeciesName(partyPokemon);
        }
        if (displayName == null || displayName.isBlank()) {
            displayName = safePokemonDisplayName(partyPokemon);
        }

        // Indices 1 to 5 line up with ATK, DEF, SP.ATK, SP.DEF and SPEED in the tooltip's label
        // array.
        applyTooltipStatDisplay(values, colors, 1, activePokemon, battlePokemon, displayName, speciesName, "attack", safeStat(partyPokemon, Stats.ATTACK));
        applyTooltipStatDisplay(values, colors, 2, activePokemon, battlePokemon, displayName, speciesName, "defence", safeStat(partyPokemon, Stats.DEFENCE));
        applyTooltipStatDisplay(values, colors, 3, activePokemon, battlePokemon, displayName, speciesName, "specialattack", safeStat(partyPokemon, Stats.SPECIAL_ATTACK));
        applyTooltipStatDisplay(values, colors, 4, activePokemon, battlePokemon, displayName, speciesName, "specialdefence", safeStat(partyPokemon, Stats.SPECIAL_DEFENCE));
        applyTooltipStatDisplay(values, colors, 5, activePokemon, battlePokemon, displayName, speciesName, "speed", safeStat(partyPokemon, Stats.SPEED));

        return new TooltipStatDisplay(values, colors);
    }

    /**
     * Writes one stat row: the battle snapshot's value when available, otherwise the party value,
     * clamped at 0. An out-of-range index or null arrays leave the row as it was.
     */
    private static void applyTooltipStatDisplay(String[] values, int[] colors, int valueIndex, ActiveClientBattlePokemon activePokemon, ClientBattlePokemon battlePokemon, String displayName, String speciesName, String statKey, int fallbackValue) {
        if (values == null
                || colors == null
                || valueIndex < 0
                || valueIndex >= values.length
                || valueIndex >= colors.length) {
            return;
        }

        int resolvedValue = Math.max(0, fallbackValue);
        int resolvedColor = 0xF0F0F0;

        try {
            BattleStatTabRenderer.PlayerStatDisplaySnapshot snapshot = BattleStatTabRenderer.resolvePlayerStatDisplayForUi(
                    activePokemon,
                    battlePokemon,
                    displayName,
                    speciesName,
                    statKey
            );

            if (snapshot != null) {
                resolvedValue = Math.max(0, snapshot.value());
                int stageValue = snapshot.stageValue();
                // A non-zero stage picks the stage colour; without a stage, a choice boost is
                // coloured like a +1 stage. The alpha byte is masked off because withAlpha adds it
                // when drawing.
                if (stageValue != 0) {
                    resolvedColor = BattleStatTabRenderer.getStageColorForUi(stageValue) & 0xFFFFFF;
                } else if (snapshot.choiceBoosted()) {
                    resolvedColor = BattleStatTabRenderer.getStageColorForUi(1) & 0xFFFFFF;
                }
            }
        } catch (Throwable ignored) {
        }

        values[valueIndex] = Integer.toString(resolvedValue);
        colors[valueIndex] = resolvedColor;
    }

    /**
     * The configured offset is relative to the default X and the result is clamped so the strip
     * stays fully on screen horizontally.
     */
    private static int resolveStripX(int defaultStripX, int screenWidth, int stripWidth) {
        int maxStripX = Math.max(0, screenWidth - stripWidth);
        return Mth.clamp(defaultStripX + BattleExtrasConfig.getPartyInfoPanelOffsetX(), 0, maxStripX);
    }

    /**
     * Same clamp as the default Y: at least 4 pixels from top and bottom, pinned at 4 when the
     * strip is taller than the screen allows.
     */
    private static int resolveStripY(int defaultStripY, int stripHeight, int screenHeight) {
        return Mth.clamp(defaultStripY + BattleExtrasConfig.getPartyInfoPanelOffsetY(), 4, Math.max(4, screenHeight - stripHeight - 4));
    }

    /**
     * Implements dragging by polling the raw GLFW left button each frame rather than using screen
     * mouse events. A press over the strip starts a drag, moves update transient offsets, and
     * release saves the layout.
     */
    private static void handleInput(Minecraft mc, int defaultStripX, int defaultStripY, int stripX, int stripY, int stripWidth, int stripHeight, int screenWidth, int screenHeight) {
        boolean mouseGrabbed = mc.mouseHandler.isMouseGrabbed();
        long windowHandle = mc.getWindow().getWindow();
        // Converts window pixels to GUI-scaled units. E.g. x = 960 on a 1920-pixel window with a
        // 480-wide GUI gives 240.
        int mouseX = (int) (mc.mouseHandler.xpos() * mc.getWindow().getGuiScaledWidth() / mc.getWindow().getScreenWidth());
        int mouseY = (int) (mc.mouseHandler.ypos() * mc.getWindow().getGuiScaledHeight() / mc.getWindow().getScreenHeight());
        // A grabbed mouse counts as not pressed, so dragging cannot start while the cursor is
        // captured.
        boolean isMouseDown = !mouseGrabbed && GLFW.glfwGetMouseButton(windowHandle, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        // Unlike the per-slot hover, this test includes the strip's right and bottom edge pixels.
        boolean hovered = mouseX >= stripX && mouseX <= stripX + stripWidth && mouseY >= stripY && mouseY <= stripY + stripHeight;

        if (isMouseDown) {
            // A drag begins only on the frame the button goes down while over the strip; holding
            // the button and then moving onto the strip does not start one.
            if (!wasMousePressed && hovered) {
                isDragging = true;
                dragOffsetX = mouseX - stripX;
                dragOffsetY = mouseY - stripY;
                dragDefaultStripX = defaultStripX;
                dragDefaultStripY = defaultStripY;
            } else if (isDragging) {
                int maxStripX = Math.max(0, screenWidth - stripWidth);
                int maxStripY = Math.max(4, screenHeight - stripHeight - 4);
                int newStripX = Mth.clamp(mouseX - dragOffsetX, 0, maxStripX);
                int newStripY = Mth.clamp(mouseY - dragOffsetY, 4, maxStripY);
                // Offsets are stored relative to the default captured at press time. E.g. a strip
                // dragged to x = 40 with default 0 stores an X offset of 40.
                BattleExtrasConfig.setPartyInfoPanelOffsetsTransient(newStripX - dragDefaultStripX, newStripY - dragDefaultStripY);
                pendingLayoutSave = true;
            }
        } else {
            // Saves only on the release after a drag actually moved the strip; a plain click
            // writes nothing.
            if (wasMousePressed && pendingLayoutSave) {
                BattleExtrasConfig.savePartyInfoPanelLayout();
                pendingLayoutSave = false;
            }
            isDragging = false;
        }

        // Stored last so the next frame can detect press and release edges.
        wasMousePressed = isMouseDown;
    }

    /**
     * Drops any drag in progress without saving it.
     */
    private static void resetInteractionState() {
        wasMousePressed = false;
        isDragging = false;
        pendingLayoutSave = false;
    }

    /**
     * Falls back to "---", the same placeholder used for empty move rows.
     */
    private static String safeMoveDisplayName(Move move) {
        if (move == null) {
            return "---";
        }

        try {
            Component displayName = move.getDisplayName();
            if (displayName == null) {
                return "---";
            }

            String value = displayName.getString();
            return value == null || value.isBlank() ? "---" : value;
        } catch (Throwable ignored) {
            return "---";
        }
    }

    /**
     * Builds the ability label from the ability's display name, then its template's display name,
     * then the template or ability id. Translation keys are translated, text with spaces or
     * hyphens is kept, and other values are title-cased; any failure gives "None".
     */
    private static String resolveAbilityDisplay(Pokemon pokemon) {
        if (pokemon == null) {
            return "None";
        }

        try {
            Object ability = pokemon.getAbility();
            if (ability == null) {
                return "None";
            }

            String display = resolveLocalizedDisplayText(componentToString(invokeNoArg(ability, "getDisplayName")), "cobblemon.ability.");
            if (display != null && !display.isBlank()) {
                // Text that is already readable, not a key and containing a space or hyphen, is
                // shown as is; single words and keys go through formatDisplayNameFromId.
                if (!display.startsWith("cobblemon.ability.") && (display.contains(" ") || display.contains("-"))) {
                    return display;
                }
                return formatDisplayNameFromId(display, "cobblemon.ability.");
            }

            Object template = invokeNoArg(ability, "getTemplate");
            display = resolveLocalizedDisplayText(componentToString(invokeNoArg(template, "getDisplayName")), "cobblemon.ability.");
            if (display != null && !display.isBlank()) {
                if (!display.startsWith("cobblemon.ability.") && (display.contains(" ") || display.contains("-"))) {
                    return display;
                }
                return formatDisplayNameFromId(display, "cobblemon.ability.");
            }

            // Template name is preferred over the ability's own name when both exist.
            String abilityId = stringValue(invokeNoArg(template, "getName"));
            if (abilityId == null || abilityId.isBlank()) {
                abilityId = stringValue(invokeNoArg(ability, "getName"));
            }
            if (abilityId == null || abilityId.isBlank()) {
                return "None";
            }

            return formatDisplayNameFromId(abilityId, "cobblemon.ability.");
        } catch (Throwable ignored) {
            return "None";
        }
    }

    /**
     * Looks up a public no-argument method by name on the runtime class. A null target, a missing
     * method or an exception all return null.
     */
    private static Object invokeNoArg(Object target, String methodName) {
        if (target == null) {
            return null;
        }

        try {
            Method method = target.getClass().getMethod(methodName);
            return method.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Components give their rendered text; other objects give toString.
     */
    private static String componentToString(Object value) {
        if (value instanceof Component component) {
            return component.getString();
        }
        return value != null ? value.toString() : null;
    }

    /**
     * Blank strings become null, so callers need only a null check.
     */
    private static String stringValue(Object value) {
        if (value == null) {
            return null;
        }

        String string = value.toString();
        return string == null || string.isBlank() ? null : string;
    }

    /**
     * Translates the value only when it starts with the given prefix and a translation exists; a
     * missing translation returns the key itself, which is then passed on unchanged.
     */
    private static String resolveLocalizedDisplayText(String value, String translationPrefix) {
        if (value == null || value.isBlank()) {
            return null;
        }

        if (translationPrefix != null && value.startsWith(translationPrefix)) {
            String translated = Component.translatable(value).getString();
            if (!translated.equals(value)) {
                return translated;
            }
        }

        return value;
    }

    /**
     * Turns an id into a label: strips the prefix and any namespace, tries the translation key
     * prefix + id, then title-cases words split on underscores, hyphens and spaces. E.g.
     * cobblemon.ability.flash_fire without a translation becomes "Flash Fire".
     */
    private static String formatDisplayNameFromId(String id, String prefix) {
        if (id == null || id.isBlank()) {
            return "";
        }

        String stripped = id;
        // The prefix is kept when it is the whole string, so a bare prefix is not reduced to an
        // empty id.
        if (prefix != null && stripped.startsWith(prefix) && stripped.length() > prefix.length()) {
            stripped = stripped.substring(prefix.length());
        }

        // Drops a namespace such as cobblemon: but keeps the text when the colon is the last
        // character.
        int colonIndex = stripped.indexOf(':');
        if (colonIndex >= 0 && colonIndex < stripped.length() - 1) {
            stripped = stripped.substring(colonIndex + 1);
        }

        if (prefix != null && !prefix.isBlank()) {
            String translationKey = prefix + stripped.toLowerCase(Locale.ROOT);
            String translated = Component.translatable(translationKey).getString();
            if (!translated.equals(translationKey)) {
                return translated;
            }
        }

        String[] parts = stripped.split("[_\\-\\s]+");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.isBlank()) {
                continue;
            }

            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                builder.append(part.substring(1).toLowerCase(Locale.ROOT));
            }
        }
        // If the id had only separators, the original id is returned instead of an empty label.
        return builder.isEmpty() ? id : builder.toString();
    }

    /**
     * Draws one 36x36 cell of the type sheet scaled to the requested size, tinting RGB by
     * brightness and applying alpha; unknown type names draw nothing.
     */
    private static void renderSmallTypeIcon(GuiGraphics gui, int x, int y, String typeName, float alpha, float brightness, int size) {
        int typeIndex = getTypeIndex(typeName);
        if (typeIndex < 0) {
            return;
        }

        gui.setColor(brightness, brightness, brightness, alpha);
        gui.blit(TYPE_SPRITE_SHEET, x, y, size, size, (float) (typeIndex * TYPE_ICON_SIZE), 0.0F, TYPE_ICON_SIZE, TYPE_ICON_SIZE, TYPE_SHEET_WIDTH, TYPE_ICON_SIZE);
        gui.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Draws the Tera icon. With the optional icon mod loaded it uses that mod's per-type texture;
     * otherwise, or if building that path fails, it uses the plain type icon. Returns false only
     * when nothing could be drawn.
     */
    private static boolean renderSmallTeraIcon(GuiGraphics gui, int x, int y, String teraTypeName, float alpha, int size) {
        if (teraTypeName == null || teraTypeName.isBlank()) {
            return false;
        }

        if (!MEGA_SHOWDOWN_LOADED) {
            return renderSmallTypeIconSafe(gui, x, y, teraTypeName, alpha, 1.0F, size);
        }

        try {
            // The path is the base plus the lowercased Tera name, e.g. base + "fire.png". The
            // whole 32x32 texture is scaled down to the icon size.
            ResourceLocation teraIcon = ResourceLocation.parse(MEGA_SHOWDOWN_TERA_ICON_BASE + teraTypeName.toLowerCase(Locale.ROOT) + ".png");
            gui.setColor(1.0F, 1.0F, 1.0F, alpha);
            gui.blit(teraIcon, x, y, size, size, 0.0F, 0.0F, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE);
            gui.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            return true;
        } catch (Throwable ignored) {
            return renderSmallTypeIconSafe(gui, x, y, teraTypeName, alpha, 1.0F, size);
        }
    }

    /**
     * Returns false when the type is unknown, which lets renderTooltipPokemonTypeIcons fall back
     * to the normal type icons.
     */
    private static boolean renderSmallTypeIconSafe(GuiGraphics gui, int x, int y, String typeName, float alpha, float brightness, int size) {
        int typeIndex = getTypeIndex(typeName);
        if (typeIndex < 0) {
            return false;
        }

        renderSmallTypeIcon(gui, x, y, typeName, alpha, brightness, size);
        return true;
    }

    /**
     * Lowercases and strips " type", underscores, hyphens and spaces. E.g. "Fire Type" becomes
     * "fire", and a result that is blank becomes null.
     */
    private static String normalizeTypeId(String value) {
        if (value == null) {
            return null;
        }

        String normalized = value.toLowerCase(Locale.ROOT)
                .replace(" type", "")
                .replace("_", "")
                .replace("-", "")
                .replace(" ", "")
                .trim();
        return normalized.isBlank() ? null : normalized;
    }

    /**
     * Case-insensitive lookup of the type's column in the sprite sheet; -1 means no icon.
     */
    private static int getTypeIndex(String type) {
        if (type == null || type.isBlank()) {
            return -1;
        }

        String normalized = type.toLowerCase(Locale.ROOT);
        for (int i = 0; i < TYPE_ORDER.length; i++) {
            if (TYPE_ORDER[i].equals(normalized)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the text when its scaled width fits; otherwise removes one character at a time until
     * text + "..." fits. The result can be just "..." when even that is too wide.
     */
    private static String truncateText(Font font, String text, int maxWidth, float scale) {
        if (text == null || text.isBlank()) {
            return "";
        }

        if (font.width(text) * scale <= maxWidth) {
            return text;
        }

        String truncated = text;
        while (!truncated.isEmpty() && font.width(truncated + "...") * scale > maxWidth) {
            truncated = truncated.substring(0, truncated.length() - 1);
        }
        return truncated + "...";
    }

    /**
     * Translating before scaling keeps x and y in unscaled GUI units, so scale changes text size
     * but not its anchor.
     */
    private static void drawScaledText(GuiGraphics gui, Font font, String text, int x, int y, int color, float scale, boolean shadow) {
        if (text == null || text.isBlank()) {
            return;
        }

        gui.pose().pushPose();
        gui.pose().translate(x, y, 0.0F);
        gui.pose().scale(scale, scale, 1.0F);
        gui.drawString(font, text, 0, 0, color, shadow);
        gui.pose().popPose();
    }

    /**
     * Rounded scaled width, e.g. a 50-pixel string at 0.58 scale is 29 pixels.
     */
    private static int getScaledTextWidth(Font font, String text, float scale) {
        return Math.round(font.width(text) * scale);
    }

    /**
     * Replaces the alpha byte. E.g. 0xE9E9E9 at alpha 0.5 becomes 0x80E9E9E9, since 0.5 * 255
     * rounds to 128.
     */
    private static int withAlpha(int rgb, float alpha) {
        int alphaValue = Mth.clamp(Math.round(alpha * 255.0F), 0, 255);
        return (alphaValue << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * Linear blend per RGB channel, ratio clamped to [0, 1]; alpha is dropped. E.g. 0x808080 with
     * 0xFFFFFF at 0.5 gives 0xC0C0C0.
     */
    private static int mixColors(int a, int b, float ratio) {
        float clamped = Mth.clamp(ratio, 0.0F, 1.0F);
        int ar = (a >> 16) & 0xFF;
        int ag = (a >> 8) & 0xFF;
        int ab = a & 0xFF;

        int br = (b >> 16) & 0xFF;
        int bg = (b >> 8) & 0xFF;
        int bb = b & 0xFF;

        int r = Math.round(ar * (1.0F - clamped) + br * clamped);
        int g = Math.round(ag * (1.0F - clamped) + bg * clamped);
        int blue = Math.round(ab * (1.0F - clamped) + bb * clamped);

        return (r << 16) | (g << 8) | blue;
    }

    /**
     * Input is clamped to [0, 1]; e.g. 0.25 becomes 1 - 0.75³ ≈ 0.58.
     */
    private static float easeOutCubic(float value) {
        float clamped = Mth.clamp(value, 0.0F, 1.0F);
        float inverse = 1.0F - clamped;
        return 1.0F - inverse * inverse * inverse;
    }

    /**
     * Matches any screen whose class name contains "BattleGUI".
     */
    private static boolean isBattleGUI(Screen screen) {
        return screen != null && screen.getClass().getName().contains("BattleGUI");
    }

    /**
     * Tracks hover per slot and turns hover start and end times into a slide progress from 0 to 1.
     */
    private static final class PanelAnimationState {
        private boolean hovered = false;
        private long hoverStartTime = 0;
        private long hoverEndTime = 0;

        private boolean isHovered() {
            return hovered;
        }

        /**
         * Slides in over SLIDE_DURATION_MS from the hover start and out over the same time from
         * the hover end. E.g. 90 ms after hovering begins the progress is 0.5, and 90 ms after it
         * ends it is 0.5 again. A slot that was never hovered reports 0.
         */
        private float getSlideProgress() {
            long now = System.currentTimeMillis();
                if (hovered) {
                    if (hoverStartTime == 0) return 0.0f;
                    float progress = (float) (now - hoverStartTime) / SLIDE_DURATION_MS;
                    return Math.min(1.0f, progress);
                } else {
                    if (hoverEndTime == 0) return 0.0f;
                    float progress = 1.0f - (float) (now - hoverEndTime) / SLIDE_DURATION_MS;
                    return Math.max(0.0f, progress);
                }
        }

        /**
         * Timestamps are taken only when the hover state changes, so calling this every frame with
         * the same value keeps the original start or end time.
         */
        private void setHovered(boolean hovered) {
            if (hovered && !this.hovered) {
                hoverStartTime = System.currentTimeMillis();
            } else if (!hovered && this.hovered) {
                hoverEndTime = System.currentTimeMillis();
            }
            this.hovered = hovered;
        }
    }

    /**
     * Pairs a slot's portrait animation state with the UUID it was created for, so
     * getSlotPortraitState can tell when the slot's Pokémon changed.
     */
    private static final class SlotPortraitState {
        private final UUID uuid;
        private final FloatingState state;

        private SlotPortraitState(UUID uuid, FloatingState state) {
            this.uuid = uuid;
            this.state = state;
        }
    }

    /**
     * Immutable result of resolveTooltipBattleState: types to show, raw status id, and whether and
     * into which type the Pokémon terastallized.
     */
    private static final class TooltipBattleState {
        private final List<ElementalType> types;
        private final String statusId;
        private final boolean terastallized;
        private final String teraTypeName;

        private TooltipBattleState(List<ElementalType> types, String statusId, boolean terastallized, String teraTypeName) {
            // Null types become an empty list, so the tooltip's type and matchup drawing can
            // iterate without null checks.
            this.types = types != null ? types : List.of();
            this.statusId = statusId;
            this.terastallized = terastallized;
            this.teraTypeName = teraTypeName;
        }

        private List<ElementalType> types() {
            return types;
        }

        private String statusId() {
            return statusId;
        }

        private boolean terastallized() {
            return terastallized;
        }

        private String teraTypeName() {
            return teraTypeName;
        }
    }

    /**
     * Holds the six stat strings and their RGB colours in tooltip row order; the arrays are stored
     * as given.
     */
    private static final class TooltipStatDisplay {
        private final String[] values;
        private final int[] colors;

        private TooltipStatDisplay(String[] values, int[] colors) {
            this.values = values;
            this.colors = colors;
        }

        private String[] values() {
            return values;
        }

        private int[] colors() {
            return colors;
        }
    }
}
