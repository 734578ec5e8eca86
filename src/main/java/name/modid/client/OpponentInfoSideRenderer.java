/*
 * Draws a draggable strip of up to six ball slots for the opposing side's team over the Cobblemon
 * battle screen, plus a slide-in info card for any slot the mouse hovers. A screen-render hook
 * calls render every frame while the battle screen is open. Each frame, syncOpponentSlots first
 * rebuilds the static slot map and the slot order from TeamBallClientData, the opposing side's
 * active battlers and the revealed-info trackers. Then the strip shell, each slot's ball, tera
 * icon and portrait, and finally the tooltips are drawn from that state. All state sits in static
 * maps and fields, which are wiped when the tracked battle object changes or a non-battle screen
 * renders. Slot keys tie everything together: team slots use "actor:team:index", and slots built
 * only from an active battler use "actor:species:name".
 */
package name.modid.client;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import name.modid.client.net.TeamBallClientData;
import name.modid.platform.Services;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;

public final class OpponentInfoSideRenderer
{
    private static final ResourceLocation PANEL_TEXTURE = ResourceLocation.fromNamespaceAndPath("cobblemon-battle-extras", "textures/gui/party_info_slots.png");
    private static final ResourceLocation PANEL_TEXTURE_HORIZONTAL = ResourceLocation.fromNamespaceAndPath("cobblemon-battle-extras", "textures/gui/party_info_slots2.png");
    /**
     * Tooltip backgrounds come in numbered variants, and the number in each texture name is the
     * variant id that every variant switch below uses. Variants 1 and 8 open to the right of a
     * vertical strip, 4 and 5 to its left, 2 and 3 below a horizontal strip, and 6 and 7 above it.
     */
    private static final ResourceLocation TOOLTIP_TEXTURE_1 = ResourceLocation.fromNamespaceAndPath("cobblemon-battle-extras", "textures/gui/party_info_tooltip1.png");
    private static final ResourceLocation TOOLTIP_TEXTURE_8 = ResourceLocation.fromNamespaceAndPath("cobblemon-battle-extras", "textures/gui/party_info_tooltip8.png");
    private static final ResourceLocation TOOLTIP_TEXTURE_2 = ResourceLocation.fromNamespaceAndPath("cobblemon-battle-extras", "textures/gui/party_info_tooltip2.png");
    private static final ResourceLocation TOOLTIP_TEXTURE_3 = ResourceLocation.fromNamespaceAndPath("cobblemon-battle-extras", "textures/gui/party_info_tooltip3.png");
    private static final ResourceLocation TOOLTIP_TEXTURE_6 = ResourceLocation.fromNamespaceAndPath("cobblemon-battle-extras", "textures/gui/party_info_tooltip6.png");
    private static final ResourceLocation TOOLTIP_TEXTURE_7 = ResourceLocation.fromNamespaceAndPath("cobblemon-battle-extras", "textures/gui/party_info_tooltip7.png");
    private static final ResourceLocation TOOLTIP_TEXTURE_4 = ResourceLocation.fromNamespaceAndPath("cobblemon-battle-extras", "textures/gui/party_info_tooltip4.png");
    private static final ResourceLocation TOOLTIP_TEXTURE_5 = ResourceLocation.fromNamespaceAndPath("cobblemon-battle-extras", "textures/gui/party_info_tooltip5.png");
    private static final ResourceLocation PANEL_END_TEXTURE = ResourceLocation.fromNamespaceAndPath("cobblemon-battle-extras", "textures/gui/party_info_slots_end.png");
    private static final ResourceLocation PANEL_END_TEXTURE_HORIZONTAL = ResourceLocation.fromNamespaceAndPath("cobblemon-battle-extras", "textures/gui/party_info_slots2_end.png");
    /**
     * The type sheet is a single row of 36-pixel icons, 648 pixels wide, which gives 18 columns,
     * one for each entry of TYPE_ORDER. renderSmallTypeIcon reads column index * 36.
     */
    private static final ResourceLocation TYPE_SPRITE_SHEET = ResourceLocation.parse("cobblemon:textures/gui/types.png");
    private static final ResourceLocation FALLBACK_BALL_TEXTURE = ResourceLocation.fromNamespaceAndPath("cobblemon", "textures/gui/ball/poke_ball.png");
    /**
     * renderSmallTeraIcon appends the normalized tera type name and ".png" to this prefix to form
     * the icon's resource location.
     */
    private static final String MEGA_SHOWDOWN_TERA_ICON_BASE = "mega_showdown:textures/gui/summary/tera_types/";
    /**
     * Checked once at class load. When false, tera icons fall back to the plain type sprite.
     */
    private static final boolean MEGA_SHOWDOWN_LOADED = Services.PLATFORM.isModLoaded("mega_showdown");

    private static final int TERA_ICON_SIZE = 32;
    /**
     * A vertical strip is 26 wide. Its full texture is 139 tall for six slots, and shorter strips
     * crop it to slots * 23 + 1, so three slots give a 70-pixel strip.
     */
    private static final int STRIP_WIDTH = 26;
    private static final int STRIP_TEXTURE_HEIGHT = 139;
    /**
     * A horizontal strip with six slots uses the full 151-wide texture; fewer slots crop it to
     * slots * 25 + 1, so four slots give 101. Its height is always 24.
     */
    private static final int STRIP_HORIZONTAL_TEXTURE_WIDTH = 151;
    private static final int STRIP_HORIZONTAL_TEXTURE_HEIGHT = 24;
    private static final int STRIP_SLOTS = 6;
    private static final int SLOT_HEIGHT = 23;
    private static final int SLOT_HORIZONTAL_WIDTH = 25;
    /**
     * A one-pixel edge that the hover test leaves out of every slot and that is added once to the
     * size of a cropped strip.
     */
    private static final int SLOT_VISIBLE_BORDER = 1;
    /**
     * Offsets from a slot's top-left corner to the origin used for its ball, tera icon and
     * portrait, with separate values for each layout.
     */
    private static final int SLOT_CONTENT_X = 4;
    private static final int SLOT_CONTENT_Y = 2;
    private static final int SLOT_HORIZONTAL_CONTENT_X = 4;
    private static final int SLOT_HORIZONTAL_CONTENT_Y = 3;
    /**
     * The portrait is cut to a 20x20 box set one pixel up and left of the content origin. The
     * model is anchored at the box's centre column, 16 pixels above the box top, and drawn at
     * SLOT_MODEL_SCALE.
     */
    private static final int SLOT_MODEL_CLIP_SIZE = 20;
    private static final int SLOT_MODEL_CLIP_X_OFFSET = -1;
    private static final int SLOT_MODEL_CLIP_Y_OFFSET = -1;
    private static final int SLOT_MODEL_ANCHOR_Y_OFFSET = -16;
    private static final float SLOT_MODEL_SCALE = 3.7975F;
    /**
     * The ball icon is drawn 14x16 at +2,+2 from the content origin.
     */
    private static final int SLOT_BALL_X = 2;
    private static final int SLOT_BALL_Y = 2;
    private static final int SLOT_BALL_WIDTH = 14;
    private static final int SLOT_BALL_HEIGHT = 16;
    /**
     * The default strip position is lifted 24 pixels above the vertical centre of the screen
     * before it is clamped.
     */
    private static final int DEFAULT_STRIP_Y_SHIFT = -24;
    /**
     * Pulls a vertical-layout tooltip frame 26 pixels back over the strip, so the card overlaps
     * the slots instead of starting at the strip's edge.
     */
    private static final int TOOLTIP_OVERLAP = 26;
    /**
     * Sizes used when a tooltip texture cannot be read from resources; the real size of the PNG
     * replaces them once it loads.
     */
    private static final int TOOLTIP4_FALLBACK_WIDTH = 140;
    private static final int TOOLTIP4_FALLBACK_HEIGHT = 117;
    private static final int TOOLTIP5_FALLBACK_WIDTH = 140;
    private static final int TOOLTIP5_FALLBACK_HEIGHT = 117;
    private static final int TOOLTIP1_FALLBACK_WIDTH = 140;
    private static final int TOOLTIP1_FALLBACK_HEIGHT = 117;
    private static final int TOOLTIP8_FALLBACK_WIDTH = 140;
    private static final int TOOLTIP8_FALLBACK_HEIGHT = 117;
    private static final int TOOLTIP2_FALLBACK_WIDTH = 140;
    private static final int TOOLTIP2_FALLBACK_HEIGHT = 117;
    private static final int TOOLTIP3_FALLBACK_WIDTH = 140;
    private static final int TOOLTIP3_FALLBACK_HEIGHT = 117;
    private static final int TOOLTIP6_FALLBACK_WIDTH = 140;
    private static final int TOOLTIP6_FALLBACK_HEIGHT = 117;
    private static final int TOOLTIP7_FALLBACK_WIDTH = 140;
    private static final int TOOLTIP7_FALLBACK_HEIGHT = 117;
    /**
     * Fallback sizes for the end-cap textures that close off a strip showing fewer than six slots.
     */
    private static final int SLOTS_END_FALLBACK_WIDTH = 26;
    private static final int SLOTS_END_FALLBACK_HEIGHT = 7;
    private static final int SLOTS_END_HORIZONTAL_FALLBACK_WIDTH = 7;
    private static final int SLOTS_END_HORIZONTAL_FALLBACK_HEIGHT = 24;
    /**
     * The margin kept from the screen edges by the fit tests, the overflow sum and the final
     * clamp; at zero, frames may sit flush with the edge.
     */
    private static final int TOOLTIP_SCREEN_PADDING = 0;
    /**
     * The tooltip is translated this far along z and depth testing is switched off, so the card
     * draws over the rest of the battle GUI.
     */
    private static final int TOOLTIP_Z = 5000;
    /**
     * How long a tooltip takes to slide fully in or out; PanelAnimationState turns elapsed
     * milliseconds into a 0..1 progress with it.
     */
    private static final long SLIDE_DURATION_MS = 180L;
    private static final int TYPE_ICON_SIZE = 36;
    private static final int TYPE_SHEET_WIDTH = 648;
    /**
     * Weakness icons are 7 pixels with no gap, so the 18-type row is 126 pixels wide.
     */
    private static final int WEAKNESS_ICON_SIZE = 7;
    private static final int WEAKNESS_ICON_GAP = 0;
    /**
     * The order here is both the column order of the type sprite sheet and the left-to-right order
     * of the weakness strip.
     */
    private static final String[] TYPE_ORDER = new String[] {
            "normal", "fire", "water", "grass", "electric", "ice", "fighting", "poison", "ground",
            "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy"
    };

    /**
     * Colours used to tint revealed move names by move type. A move whose type is missing from
     * this map is drawn in 0xDDDDDD instead.
     */
    private static final Map<String, Integer> TYPE_COLORS = new HashMap<>();
    static
    {
        TYPE_COLORS.put("normal", 0xC6C6A7);
        TYPE_COLORS.put("fire", 0xF08030);
        TYPE_COLORS.put("water", 0x6890F0);
        TYPE_COLORS.put("electric", 0xF8D030);
        TYPE_COLORS.put("grass", 0x78C850);
        TYPE_COLORS.put("ice", 0x98D8D8);
        TYPE_COLORS.put("fighting", 0xC03028);
        TYPE_COLORS.put("poison", 0xA040A0);
        TYPE_COLORS.put("ground", 0xE0C068);
        TYPE_COLORS.put("flying", 0xA890F0);
        TYPE_COLORS.put("psychic", 0xF85888);
        TYPE_COLORS.put("bug", 0xA8B820);
        TYPE_COLORS.put("rock", 0xB8A038);
        TYPE_COLORS.put("ghost", 0x705898);
        TYPE_COLORS.put("dragon", 0x7038F8);
        TYPE_COLORS.put("dark", 0x705848);
        TYPE_COLORS.put("steel", 0xB8B8D0);
        TYPE_COLORS.put("fairy", 0xEE99AC);
    }

    /**
     * Animation state keyed by on-screen position (0..5), not by slot key, so a slot that moves to
     * a new position picks up that position's hover state.
     */
    private static final Map<Integer, PanelAnimationState> SLOT_STATES = new HashMap<>();
    /**
     * Portrait animation state keyed by on-screen position; getSlotPortraitState replaces an entry
     * when the Pokémon UUID at that position changes.
     */
    private static final Map<Integer, SlotPortraitState> SLOT_PORTRAIT_STATES = new HashMap<>();
    /**
     * Slot data by slot key. As a LinkedHashMap, its insertion order is the last fallback when
     * syncOpponentSlots builds the display order.
     */
    private static final Map<String, OpponentSlotData> OPPONENT_SLOTS = new LinkedHashMap<>();
    /**
     * The display order of slot keys, rebuilt at the end of every sync. render draws its first six
     * keys.
     */
    private static final List<String> SLOT_ORDER = new ArrayList<>();
    /**
     * Cached reflective handle for the portrait drawing function. The resolved flag lets a failed
     * lookup be cached as null instead of being repeated every frame.
     */
    private static Method drawPosablePortraitMethod;
    private static boolean drawPosablePortraitMethodResolved = false;
    /**
     * Compared by identity with the current battle so that a new battle object wipes every slot
     * and animation map.
     */
    private static Object trackedBattle = null;
    /**
     * Tooltip texture sizes, where -1 means not loaded yet. The getTooltipNDimensions methods fill
     * them on first use.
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
     * End-cap sizes, cached separately for the vertical and horizontal layouts.
     */
    private static int slotsEndWidth = -1;
    private static int slotsEndHeight = -1;
    private static int slotsEndHorizontalWidth = -1;
    private static int slotsEndHorizontalHeight = -1;
    /**
     * Drag state kept between frames. wasMousePressed detects the press edge, the offsets keep the
     * grab point under the cursor, and pendingLayoutSave defers writing the config until the
     * button is released.
     */
    private static boolean wasMousePressed = false;
    private static boolean isDragging = false;
    private static int dragOffsetX = 0;
    private static int dragOffsetY = 0;
    private static int dragDefaultStripX = 0;
    private static int dragDefaultStripY = 0;
    private static boolean pendingLayoutSave = false;

    private OpponentInfoSideRenderer()
    {
    }

    /**
     * Registers the render hook only when Cobblemon is loaded. On a battle screen it renders the
     * strip; on any other screen it clears all state, so the next battle starts empty.
     */
    public static void init()
    {
        if (!Services.PLATFORM.isModLoaded("cobblemon"))
        {
            return;
        }

        Services.EVENTS.registerScreenRender((screen, gui, mouseX, mouseY, tickDelta) ->
        {
            try
            {
                // isBattleGUI matches the screen by class name, so any screen class whose name
                // contains "BattleGUI" counts.
                if (isBattleGUI(screen))
                {
                    render(gui, mouseX, mouseY, tickDelta);
                }
                else
                {
                    clearAllState();
                }
            }
            catch (Throwable ignored)
            {
            }
        });
    }

    /**
     * Runs once per frame. It syncs the slot data, sizes and positions the strip, applies any
     * drag, and then draws in three passes: hover updates, slot contents, then tooltips, so the
     * cards end up above every slot.
     */
    private static void render(GuiGraphics gui, int mouseX, int mouseY, float tickDelta)
    {
        // Turning the feature off in the config drops all tracked slots, so turning it back on
        // rebuilds from scratch.
        if (!BattleExtrasConfig.isOpponentPartyInfoSlotsEnabled())
        {
            clearAllState();
            return;
        }

        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null)
        {
            clearAllState();
            return;
        }

        // Must run before the emptiness check, because the sync is what fills SLOT_ORDER.
        syncOpponentSlots(battle);
        // With nothing to show, the animation state is dropped and any drag is cancelled, so a
        // drag can't carry over into a strip that appears later.
        if (SLOT_ORDER.isEmpty())
        {
            SLOT_STATES.clear();
            resetInteractionState();
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();
        boolean horizontalLayout = BattleExtrasConfig.isOpponentPartyInfoSlotsHorizontalLayout();
        // At most six slots are shown even if more keys are tracked.
        int visibleSlots = Math.min(STRIP_SLOTS, SLOT_ORDER.size());

        // Six or more slots use the full texture size. Fewer slots are cropped along the layout's
        // long axis, for example two horizontal slots give 2 * 25 + 1 = 51.
        int stripWidth = horizontalLayout
                ? (visibleSlots >= STRIP_SLOTS ? STRIP_HORIZONTAL_TEXTURE_WIDTH : (visibleSlots * SLOT_HORIZONTAL_WIDTH) + SLOT_VISIBLE_BORDER)
                : STRIP_WIDTH;
        int stripHeight = horizontalLayout
                ? STRIP_HORIZONTAL_TEXTURE_HEIGHT
                : (visibleSlots >= STRIP_SLOTS ? STRIP_TEXTURE_HEIGHT : (visibleSlots * SLOT_HEIGHT) + SLOT_VISIBLE_BORDER);
        // The default X puts the strip flush against the right screen edge.
        int defaultStripX = screenWidth - stripWidth;
        // The default Y is kept at least 4 pixels from the top and bottom. The Math.max keeps the
        // upper bound no lower than 4 when the screen is too short. For example, height 240 and
        // strip 139 give (101 / 2) - 24 = 26, inside [4, 97].
        int defaultStripY = Mth.clamp(((screenHeight - stripHeight) / 2) + DEFAULT_STRIP_Y_SHIFT, 4, Math.max(4, screenHeight - stripHeight - 4));

        // The position before input is used to test whether a press lands on the strip.
        // handleInput may then write new config offsets.
        int stripX = resolveStripX(defaultStripX, screenWidth, stripWidth);
        int stripY = resolveStripY(defaultStripY, stripHeight, screenHeight);
        handleInput(mc, defaultStripX, defaultStripY, stripX, stripY, stripWidth, stripHeight, screenWidth, screenHeight);

        // The position is recomputed after input so that a drag moves the strip in the same frame
        // instead of one frame late.
        stripX = resolveStripX(defaultStripX, screenWidth, stripWidth);
        stripY = resolveStripY(defaultStripY, stripHeight, screenHeight);
        renderStripShell(gui, stripX, stripY, stripWidth, stripHeight, visibleSlots, horizontalLayout);

        // Only keys that still have slot data are kept, and only the first visibleSlots of them,
        // so the index i below matches an on-screen position.
        List<String> visibleKeys = SLOT_ORDER.stream()
                .filter(OPPONENT_SLOTS::containsKey)
                .limit(visibleSlots)
                .toList();

        // The first pass updates hover state for every position before anything is drawn, so the
        // tooltip pass reads this frame's hover.
        for (int i = 0; i < visibleKeys.size(); i++)
        {
            int slotLeft = horizontalLayout ? stripX + (i * SLOT_HORIZONTAL_WIDTH) : stripX;
            int slotRight = horizontalLayout ? slotLeft + SLOT_HORIZONTAL_WIDTH : stripX + STRIP_WIDTH;
            int slotTop = horizontalLayout ? stripY : stripY + (i * SLOT_HEIGHT);
            int slotBottom = horizontalLayout ? stripY + stripHeight : slotTop + SLOT_HEIGHT;
            // A pixel at each edge of a slot is left out of the hover test. The line between two
            // neighbouring slots therefore hovers neither of them.
            boolean hovered = mouseX >= slotLeft + SLOT_VISIBLE_BORDER && mouseX < slotRight - SLOT_VISIBLE_BORDER && mouseY >= slotTop + SLOT_VISIBLE_BORDER && mouseY < slotBottom - SLOT_VISIBLE_BORDER;
            PanelAnimationState state = SLOT_STATES.computeIfAbsent(i, key -> new PanelAnimationState());
            state.setHovered(hovered);
        }

        // The second pass draws the ball, tera icon and portrait at each slot's content origin.
        for (int i = 0; i < visibleKeys.size(); i++)
        {
            OpponentSlotData slotData = OPPONENT_SLOTS.get(visibleKeys.get(i));
            if (slotData == null)
            {
                continue;
            }

            int slotLeft = horizontalLayout ? stripX + (i * SLOT_HORIZONTAL_WIDTH) : stripX;
            int slotTop = horizontalLayout ? stripY : stripY + (i * SLOT_HEIGHT);

            renderSlotForeground(gui, slotData, slotLeft + (horizontalLayout ? SLOT_HORIZONTAL_CONTENT_X : SLOT_CONTENT_X), slotTop + (horizontalLayout ? SLOT_HORIZONTAL_CONTENT_Y : SLOT_CONTENT_Y), i, tickDelta);
        }

        // The third pass draws tooltips after all slots. Positions whose progress is above zero
        // are drawn, which includes cards still sliding out after the mouse has left.
        for (int i = 0; i < visibleKeys.size(); i++)
        {
            PanelAnimationState state = SLOT_STATES.get(i);
            if (state == null)
            {
                continue;
            }

            float progress = state.getSlideProgress();
            if (progress <= 0.0F)
            {
                continue;
            }

            OpponentSlotData slotData = OPPONENT_SLOTS.get(visibleKeys.get(i));
            if (slotData == null)
            {
                continue;
            }

            int slotLeft = horizontalLayout ? stripX + (i * SLOT_HORIZONTAL_WIDTH) : stripX;
            int slotTop = horizontalLayout ? stripY : stripY + (i * SLOT_HEIGHT);
            // A vertical layout anchors the card at the strip's right edge (stripX + 26); a
            // horizontal layout anchors it at the hovered slot's left edge.
            renderTooltip(gui, mc, slotData, horizontalLayout ? slotLeft : stripX + STRIP_WIDTH, slotTop, stripX, stripY, stripWidth, stripHeight, horizontalLayout, i, progress);
        }
    }

    /**
     * Rebuilds OPPONENT_SLOTS and SLOT_ORDER from scratch for this frame. First it creates team
     * slots for actors with team-ball data. Next it matches each active battler to a slot, using
     * team slots when any team data exists and species slots otherwise. It then marks species seen
     * by the message trackers, refreshes each slot's active, tera and type fields, and finally
     * orders the keys: active team slots, other actives, roster, previous order, then the rest.
     */
    private static void syncOpponentSlots(ClientBattle battle)
    {
        // A different battle object means a new battle, so every slot, the order, hover state and
        // portrait state are dropped.
        if (battle != trackedBattle)
        {
            trackedBattle = battle;
            OPPONENT_SLOTS.clear();
            SLOT_ORDER.clear();
            SLOT_STATES.clear();
            SLOT_PORTRAIT_STATES.clear();
        }

        RevealedBattleInfo.onBattleStart(battle);

        // Per-frame sets. activeNow holds the keys of slots on the field now. rosterOrderNow
        // records the order in which keys were met. activeMatchedKeys holds the keys already
        // claimed, so two actives of one species can't share a slot. activePriorityOrder holds the
        // keys of actives. teamDataActorUuids holds the actors that supplied team data.
        Set<String> activeNow = new HashSet<>();
        List<String> rosterOrderNow = new ArrayList<>();
        Set<String> activeMatchedKeys = new HashSet<>();
        List<String> activePriorityOrder = new ArrayList<>();
        Set<UUID> teamDataActorUuids = new HashSet<>();
        // Active flags are cleared up front; the final pass below sets them again from activeNow.
        for (OpponentSlotData slot : OPPONENT_SLOTS.values())
        {
            slot.active = false;
        }

        ClientBattleSide opponentSide = BattleSideHelper.getOpponentSide(battle);
        List<ActiveClientBattlePokemon> renderedActivePokemon = getRenderedOpponentActivePokemon(opponentSide);
        if (opponentSide != null)
        {
            for (ClientBattleActor actor : opponentSide.getActors())
            {
                if (actor == null)
                {
                    continue;
                }

                UUID actorUuid = actor.getUuid();
                // Wild actors never use team data, even if TeamBallClientData holds some under
                // their UUID.
                boolean isWildActor = ActorType.WILD.equals(actor.getType());
                boolean hasTeamData = !isWildActor
                        && actorUuid != null
                        && TeamBallClientData.hasData(actorUuid);
                List<Pokemon> actorParty = actor.getPokemon();

                if (hasTeamData)
                {
                    teamDataActorUuids.add(actorUuid);
                    // Once an actor has team data, its species-based slots are removed, so a
                    // Pokémon first shown as a species slot doesn't also appear as a team slot.
                    removeNonTeamSlotsForActor(actorUuid);

                    Map<Integer, String> teamBalls = TeamBallClientData.getTeamBalls(actorUuid);
                    // Slot indices are sorted so team slots are met in team order. Indices outside
                    // 0..5 are skipped because the strip has only six positions.
                    List<Integer> slotIndices = new ArrayList<>(teamBalls.keySet());
                    Collections.sort(slotIndices);
                    for (Integer slotIndexObj : slotIndices)
                    {
                        if (slotIndexObj == null)
                        {
                            continue;
                        }

                        int slotIndex = slotIndexObj;
                        if (slotIndex < 0 || slotIndex >= STRIP_SLOTS)
                        {
                            continue;
                        }

                        String slotKey = buildOpponentTeamSlotKey(actorUuid, slotIndex);
                        String teamSpecies = TeamBallClientData.getSpeciesName(actorUuid, slotIndex);
                        String normalizedSpecies = normalizePokemonName(teamSpecies);
                        // A slot is created once per key, and its normalizedName is fixed from the
                        // species at creation. Later frames only update the mutable fields.
                        OpponentSlotData slotData = OPPONENT_SLOTS.computeIfAbsent(slotKey, k -> new OpponentSlotData(normalizedSpecies));
                        slotData.captureFromTeamData(
                                actorUuid,
                                slotIndex,
                                teamSpecies,
                                TeamBallClientData.getSpeciesDisplayName(actorUuid, slotIndex),
                                resolveTeamBallTexture(TeamBallClientData.getBallName(actorUuid, slotIndex)),
                                TeamBallClientData.isRevealed(actorUuid, slotIndex)
                        );

                        // The roster Pokémon at the same party index is attached when the party
                        // list reaches that index; this is what allows a portrait for a team slot.
                        if (actorParty != null && slotIndex < actorParty.size())
                        {
                            slotData.captureFromRoster(actorParty.get(slotIndex), teamSpecies);
                        }

                        // New keys are appended to SLOT_ORDER, so a slot first seen now lands
                        // after the existing ones until the ordering at the end of this method
                        // moves it.
                        ensureSlotOrder(slotKey);
                        if (!rosterOrderNow.contains(slotKey))
                        {
                            rosterOrderNow.add(slotKey);
                        }
                    }

                }
            }
        }

        // When any actor has team data, every non-team slot is removed, including other actors'
        // slots. Team slots of actors that stopped supplying data are removed too.
        if (!teamDataActorUuids.isEmpty())
        {
            removeNonTeamSlotsWhenTeamDataPresent();
            removeTeamSlotsForMissingActors(teamDataActorUuids);
        }

        // The order in which the other renderer drew the opponent's team slots, turned into team
        // slot keys. Active battlers are matched against it by position.
        List<String> renderedOrderedTeamSlotKeys = teamDataActorUuids.isEmpty() ? List.of() : resolveRenderedOpponentTeamSlotKeys(battle, teamDataActorUuids);
        // The cursor is read before the species check, so an active battler that is skipped below
        // still uses up its position in the rendered list.
        int renderedActiveCursor = 0;
        for (ActiveClientBattlePokemon activePokemon : renderedActivePokemon)
        {
            if (activePokemon == null || activePokemon.getBattlePokemon() == null)
            {
                continue;
            }

            // Finds the actor whose team data should hold this active. If that actor has no team
            // data but others do, it tries the team-data actor whose party holds the battler, then
            // falls back to the first team-data actor.
            ClientBattleActor resolvedActor = resolveTeamDataActorForActive(opponentSide, activePokemon);
            if ((resolvedActor == null || resolvedActor.getUuid() == null || !teamDataActorUuids.contains(resolvedActor.getUuid())) && !teamDataActorUuids.isEmpty())
            {
                resolvedActor = resolveAnyTeamDataActorForActive(opponentSide, activePokemon, teamDataActorUuids);
            }

            UUID actorUuid = resolvedActor != null ? resolvedActor.getUuid() : null;
            boolean hasTeamData = resolvedActor != null
                    && !ActorType.WILD.equals(resolvedActor.getType())
                    && actorUuid != null
                    && teamDataActorUuids.contains(actorUuid);
            ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
            int renderedActiveIndex = renderedActiveCursor++;

            String speciesName = resolveBattleSpeciesName(battlePokemon);
            String normalizedKey = normalizePokemonName(speciesName);
            // Actives whose species can't be read get no slot this frame.
            if (normalizedKey == null || normalizedKey.isBlank())
            {
                continue;
            }

            String slotKey = null;
            // First choice is the team slot at the same position in the rendered order. Second
            // choice is the resolved actor's slot found by party UUID or by species and form.
            if (hasTeamData)
            {
                slotKey = resolveRenderedActiveSlotKey(renderedOrderedTeamSlotKeys, renderedActiveIndex, actorUuid, activeMatchedKeys);
                if (slotKey != null)
                {
                    OpponentSlotData renderedSlot = OPPONENT_SLOTS.get(slotKey);
                    if (renderedSlot != null && renderedSlot.actorUuid != null && renderedSlot.teamSlotIndex >= 0)
                    {
                        // Matching an active to a team slot marks that slot revealed in
                        // TeamBallClientData. Later syncs read the flag through
                        // captureFromTeamData, so the slot stays revealed after the battler leaves
                        // the field.
                        TeamBallClientData.markRevealed(renderedSlot.actorUuid, renderedSlot.teamSlotIndex);
                    }
                }
                else
                {
                    Integer resolvedSlotIndex = resolveActiveTeamSlotIndex(resolvedActor, actorUuid, battlePokemon, activeMatchedKeys);
                    if (resolvedSlotIndex != null)
                    {
                        slotKey = buildOpponentTeamSlotKey(actorUuid, resolvedSlotIndex);
                        TeamBallClientData.markRevealed(actorUuid, resolvedSlotIndex);
                    }
                }
            }

            // Third choice tries every team-data actor on the side in turn, in case the resolved
            // actor was the wrong one.
            if (slotKey == null && !teamDataActorUuids.isEmpty())
            {
                slotKey = resolveAnyTeamDataSlotKeyForActive(opponentSide, activePokemon, teamDataActorUuids, activeMatchedKeys);
            }

            // When any team data exists, an active that matches no team slot is left out rather
            // than given a species slot.
            if (slotKey == null && !teamDataActorUuids.isEmpty())
            {
                continue;
            }

            // Without team data, an active reuses an unclaimed species slot of the same actor and
            // species. This keeps its position stable across frames.
            if (slotKey == null)
            {
                slotKey = findUnmatchedFallbackSlotBySpecies(actorUuid, normalizedKey, activeMatchedKeys);
            }

            // With no slot to reuse, a new "actor:species:name" key is built. Two same-species
            // actives of one actor share this key, because it carries no index.
            if (slotKey == null)
            {
                slotKey = buildFallbackSpeciesSlotKey(actorUuid, normalizedKey);
            }

            // The key is claimed so that later actives in this loop can't match the same slot.
            activeMatchedKeys.add(slotKey);
            if (!activePriorityOrder.contains(slotKey))
            {
                activePriorityOrder.add(slotKey);
            }
            // A slot for this key may not exist yet, for example a new species slot, so it is
            // created here before captureFromActive marks it active and seen.
            OpponentSlotData slotData = OPPONENT_SLOTS.computeIfAbsent(slotKey, k -> new OpponentSlotData(normalizedKey));
            slotData.captureFromActive(battlePokemon, speciesName);
            activeNow.add(slotKey);
            ensureSlotOrder(slotKey);
            if (!rosterOrderNow.contains(slotKey))
            {
                rosterOrderNow.add(slotKey);
            }
        }

        // Species names reported as seen by either tracker are collected in normalized form. Any
        // slot with that normalizedName is marked seen, which reveals its identity even while it
        // is off the field.
        Set<String> revealedSpecies = new HashSet<>();
        for (String normalizedName : RevealedBattleInfo.getTrackedOpponentPokemonNames())
        {
            if (normalizedName != null && !normalizedName.isBlank())
            {
                revealedSpecies.add(normalizedName);
            }
        }

        for (String trackedName : BattleMessageSubscriber.getTrackedOpponentPokemon())
        {
            String normalizedName = normalizePokemonName(trackedName);
            if (normalizedName != null && !normalizedName.isBlank())
            {
                revealedSpecies.add(normalizedName);
            }
        }

        if (!revealedSpecies.isEmpty())
        {
            for (OpponentSlotData slotData : OPPONENT_SLOTS.values())
            {
                if (slotData != null && slotData.normalizedName != null && revealedSpecies.contains(slotData.normalizedName))
                {
                    slotData.seenInBattle = true;
                }
            }
        }

        // The final per-slot pass. An active slot takes its types from the battle data. An
        // inactive slot keeps the types it had before, unless it has terastallized to a type other
        // than stellar, in which case it shows that single type.
        for (Map.Entry<String, OpponentSlotData> entry : OPPONENT_SLOTS.entrySet())
        {
            String slotKey = entry.getKey();
            OpponentSlotData slotData = entry.getValue();
            slotData.active = activeNow.contains(slotKey);

            String teraType = resolveOpponentTeraType(slotData);
            slotData.teraTypeName = teraType;
            slotData.terastallized = teraType != null && !teraType.isBlank();

            if (slotData.active && slotData.battlePokemon != null)
            {
                slotData.displayTypes = resolveDisplayTypes(slotData.battlePokemon, slotData.speciesName, slotData.normalizedName);
            }
            else if (slotData.terastallized && slotData.teraTypeName != null && !slotData.teraTypeName.isBlank() && !slotData.teraTypeName.equalsIgnoreCase("stellar"))
            {
                slotData.displayTypes = List.of(normalizeTypeName(slotData.teraTypeName));
            }
        }

        // Keys removed earlier in this sync are dropped before the order is rebuilt.
        SLOT_ORDER.removeIf(key -> !OPPONENT_SLOTS.containsKey(key));
        List<String> orderedKeys = new ArrayList<>();
        // With team data, the active team slots come first, in the order the team renderer drew
        // them.
        if (!teamDataActorUuids.isEmpty())
        {
            for (String teamSlotKey : renderedOrderedTeamSlotKeys)
            {
                if (teamSlotKey != null
                        && OPPONENT_SLOTS.containsKey(teamSlotKey)
                        && activeNow.contains(teamSlotKey)
                        && !orderedKeys.contains(teamSlotKey))
                {
                    orderedKeys.add(teamSlotKey);
                }
            }
        }

        // The other actives are then sorted by the Y of their battle tile, top first. Keys without
        // a measured tile sort last, and List.sort is stable, so ties keep the order in which they
        // were matched.
        if (!activePriorityOrder.isEmpty())
        {
            activePriorityOrder.sort(Comparator.comparingInt(OpponentInfoSideRenderer::resolveActivePriorityTileY));
        }

        for (String key : activePriorityOrder)
        {
            if (OPPONENT_SLOTS.containsKey(key) && !orderedKeys.contains(key))
            {
                orderedKeys.add(key);
            }
        }

        // Next come the keys in the order met this frame, meaning team slots in team order and
        // then actives.
        if (!rosterOrderNow.isEmpty())
        {
            for (String key : rosterOrderNow)
            {
                if (OPPONENT_SLOTS.containsKey(key) && !orderedKeys.contains(key))
                {
                    orderedKeys.add(key);
                }
            }
        }
        else if (opponentSide != null)
        {
            for (ActiveClientBattlePokemon activePokemon : renderedActivePokemon)
            {
                if (activePokemon == null || activePokemon.getBattlePokemon() == null)
                {
                    continue;
                }

                String speciesName = resolveBattleSpeciesName(activePokemon.getBattlePokemon());
                String normalizedKey = normalizePokemonName(speciesName);
                UUID actorUuid = activePokemon.getActor() != null ? activePokemon.getActor().getUuid() : null;
                String slotKey = buildFallbackSpeciesSlotKey(actorUuid, normalizedKey);
                if (normalizedKey != null && !normalizedKey.isBlank() && OPPONENT_SLOTS.containsKey(slotKey) && !orderedKeys.contains(slotKey))
                {
                    orderedKeys.add(slotKey);
                }
            }
        }

        // Keys from the previous order follow, and then any remaining map keys in insertion order,
        // so every tracked slot appears in SLOT_ORDER.
        for (String key : SLOT_ORDER)
        {
            if (OPPONENT_SLOTS.containsKey(key) && !orderedKeys.contains(key))
            {
                orderedKeys.add(key);
            }
        }

        for (String key : OPPONENT_SLOTS.keySet())
        {
            if (!orderedKeys.contains(key))
            {
                orderedKeys.add(key);
            }
        }

        SLOT_ORDER.clear();
        SLOT_ORDER.addAll(orderedKeys);
    }

    /**
     * Turns a rendered key of the form "uuid|index" into a team slot key: "abc|2" becomes
     * "abc:team:2". lastIndexOf means only the last bar splits the key. A missing bar, a leading
     * bar, a trailing bar, a non-numeric index or a negative index all give null.
     */
    private static String convertRenderedSlotKeyToOpponentTeamSlotKey(String renderedSlotKey)
    {
        if (renderedSlotKey == null || renderedSlotKey.isBlank())
        {
            return null;
        }

        int divider = renderedSlotKey.lastIndexOf('|');
        if (divider <= 0 || divider >= renderedSlotKey.length() - 1)
        {
            return null;
        }

        String uuidPart = renderedSlotKey.substring(0, divider).trim();
        String slotPart = renderedSlotKey.substring(divider + 1).trim();
        if (uuidPart.isBlank() || slotPart.isBlank())
        {
            return null;
        }

        int slotIndex;
        try
        {
            slotIndex = Integer.parseInt(slotPart);
        }
        catch (NumberFormatException ignored)
        {
            return null;
        }

        if (slotIndex < 0)
        {
            return null;
        }

        return uuidPart + ":team:" + slotIndex;
    }

    /**
     * Prefers the list the team renderer recorded on its last draw, and asks it to compute one
     * only when that is empty. It keeps converted keys that name an existing team slot whose actor
     * is in validActorUuids, where a null or empty set accepts any actor, and drops duplicates.
     */
    private static List<String> resolveRenderedOpponentTeamSlotKeys(ClientBattle battle, Set<UUID> validActorUuids)
    {
        List<String> renderedKeys = PokemonCountRenderer.getLastOpponentRenderedSlotKeys();
        if (renderedKeys == null || renderedKeys.isEmpty())
        {
            renderedKeys = PokemonCountRenderer.getOpponentRenderedTeamSlotKeysForSidePanel(battle);
        }
        if (renderedKeys == null || renderedKeys.isEmpty())
        {
            return List.of();
        }

        List<String> converted = new ArrayList<>();
        for (String renderedKey : renderedKeys)
        {
            String teamSlotKey = convertRenderedSlotKeyToOpponentTeamSlotKey(renderedKey);
            if (teamSlotKey == null || converted.contains(teamSlotKey))
            {
                continue;
            }

            OpponentSlotData slotData = OPPONENT_SLOTS.get(teamSlotKey);
            if (slotData == null || slotData.actorUuid == null || slotData.teamSlotIndex < 0)
            {
                continue;
            }

            if (validActorUuids != null && !validActorUuids.isEmpty() && !validActorUuids.contains(slotData.actorUuid))
            {
                continue;
            }

            converted.add(teamSlotKey);
        }

        return converted;
    }

    /**
     * Returns the rendered key at this active's position, but only when it is not yet claimed,
     * names a team slot, and belongs to actorUuid when that is known. Any failed check gives null,
     * so the caller moves on to UUID and species matching.
     */
    private static String resolveRenderedActiveSlotKey(List<String> renderedOrderedTeamSlotKeys, int activeIndex, UUID actorUuid, Set<String> excludedSlotKeys)
    {
        if (renderedOrderedTeamSlotKeys == null || activeIndex < 0 || activeIndex >= renderedOrderedTeamSlotKeys.size())
        {
            return null;
        }

        String slotKey = renderedOrderedTeamSlotKeys.get(activeIndex);
        if (slotKey == null || excludedSlotKeys.contains(slotKey))
        {
            return null;
        }

        OpponentSlotData slotData = OPPONENT_SLOTS.get(slotKey);
        if (slotData == null || slotData.actorUuid == null || slotData.teamSlotIndex < 0)
        {
            return null;
        }

        if (actorUuid != null && !actorUuid.equals(slotData.actorUuid))
        {
            return null;
        }

        return slotKey;
    }

    /**
     * Sort key for actives: the on-screen Y of the slot's battle tile. Missing keys, slots,
     * battlers or UUIDs give Integer.MAX_VALUE, so those sort last.
     */
    private static int resolveActivePriorityTileY(String slotKey)
    {
        if (slotKey == null || slotKey.isBlank())
        {
            return Integer.MAX_VALUE;
        }

        OpponentSlotData slotData = OPPONENT_SLOTS.get(slotKey);
        if (slotData == null || slotData.battlePokemon == null || slotData.battlePokemon.getUuid() == null)
        {
            return Integer.MAX_VALUE;
        }

        return CustomBattleTileRenderer.getOpponentTileY(slotData.battlePokemon.getUuid());
    }

    /**
     * Lists the side's non-null actives in screen order. If any has a measured tile Y, all are
     * sorted by it, with unmeasured ones last. Otherwise the side's list order is reversed.
     */
    private static List<ActiveClientBattlePokemon> getRenderedOpponentActivePokemon(ClientBattleSide opponentSide)
    {
        List<ActiveClientBattlePokemon> rendered = new ArrayList<>();
        if (opponentSide == null)
        {
            return rendered;
        }

        for (ActiveClientBattlePokemon activePokemon : opponentSide.getActiveClientBattlePokemon())
        {
            if (activePokemon == null || activePokemon.getBattlePokemon() == null)
            {
                continue;
            }
            rendered.add(activePokemon);
        }

        boolean hasMeasuredTileY = rendered.stream().anyMatch(activePokemon ->
        {
            UUID battlePokemonUuid = activePokemon.getBattlePokemon().getUuid();
            if (battlePokemonUuid == null)
            {
                return false;
            }
            return CustomBattleTileRenderer.getOpponentTileY(battlePokemonUuid) != Integer.MAX_VALUE;
        });

        if (hasMeasuredTileY)
        {
            rendered.sort(Comparator.comparingInt(activePokemon ->
            {
                UUID battlePokemonUuid = activePokemon.getBattlePokemon().getUuid();
                if (battlePokemonUuid == null)
                {
                    return Integer.MAX_VALUE;
                }
                return CustomBattleTileRenderer.getOpponentTileY(battlePokemonUuid);
            }));
        }
        else
        {
            Collections.reverse(rendered);
        }

        return rendered;
    }

    /**
     * Appends a key only when it is absent, so SLOT_ORDER holds no duplicates and existing keys
     * keep their position.
     */
    private static void ensureSlotOrder(String slotKey)
    {
        if (!SLOT_ORDER.contains(slotKey))
        {
            SLOT_ORDER.add(slotKey);
        }
    }

    /**
     * Resetting trackedBattle as well as the maps means the next battle, even one reusing the same
     * object, is treated as new.
     */
    private static void clearAllState()
    {
        trackedBattle = null;
        OPPONENT_SLOTS.clear();
        SLOT_ORDER.clear();
        SLOT_STATES.clear();
        SLOT_PORTRAIT_STATES.clear();
        resetInteractionState();
    }

    /**
     * Draws the top-left stripWidth x stripHeight region of the strip texture, so a shorter strip
     * is a crop of the six-slot art. When fewer than six slots show, an end cap covers the cut
     * edge: in a vertical strip it is centred horizontally with its top 3 pixels above the strip
     * bottom, and in a horizontal strip its left edge is 3 pixels before the strip's right end,
     * centred vertically.
     */
    private static void renderStripShell(GuiGraphics gui, int stripX, int stripY, int stripWidth, int stripHeight, int visibleSlots, boolean horizontalLayout)
    {
        gui.blit(horizontalLayout ? PANEL_TEXTURE_HORIZONTAL : PANEL_TEXTURE, stripX, stripY, 0.0F, 0.0F, stripWidth, stripHeight, horizontalLayout ? STRIP_HORIZONTAL_TEXTURE_WIDTH : STRIP_WIDTH, horizontalLayout ? STRIP_HORIZONTAL_TEXTURE_HEIGHT : STRIP_TEXTURE_HEIGHT);

        if (visibleSlots < STRIP_SLOTS)
        {
            ResourceLocation panelEndTexture = getPanelEndTexture(horizontalLayout);
            // If neither end-cap texture exists, the cropped strip is left open.
            if (panelEndTexture == null)
            {
                return;
            }

            int[] endDimensions = getSlotsEndDimensions(horizontalLayout);
            int endWidth = endDimensions[0];
            int endHeight = endDimensions[1];
            int endX = horizontalLayout ? (stripX + stripWidth - (SLOT_VISIBLE_BORDER + 2)) : (stripX + Math.max(0, (stripWidth - endWidth) / 2));
            int endY = horizontalLayout ? (stripY + Math.max(0, (stripHeight - endHeight) / 2)) : (stripY + stripHeight - (SLOT_VISIBLE_BORDER + 2));
            gui.blit(panelEndTexture, endX, endY, 0.0F, 0.0F, endWidth, endHeight, endWidth, endHeight);
        }
    }

    /**
     * Dims the whole slot by state: full brightness when active, 0.72 off the field, and at most
     * 0.5 for a team slot marked fainted.
     */
    private static void renderSlotForeground(GuiGraphics gui, OpponentSlotData slotData, int slotX, int slotY, int slotIndex, float tickDelta)
    {
        float brightness = slotData.active ? 1.0F : 0.72F;
        if (slotData.actorUuid != null && slotData.teamSlotIndex >= 0 && TeamBallClientData.isFainted(slotData.actorUuid, slotData.teamSlotIndex))
        {
            brightness = Math.min(brightness, 0.5F);
        }

        gui.setColor(brightness, brightness, brightness, 1.0F);
        // Draws the 18x22 region at the top-left of an 18x44 ball texture, scaled into the 14x16
        // ball box. The colour is reset right after so the dimming doesn't leak into later draws.
        gui.blit(slotData.ballTexture != null ? slotData.ballTexture : FALLBACK_BALL_TEXTURE, slotX + SLOT_BALL_X, slotY + SLOT_BALL_Y, SLOT_BALL_WIDTH, SLOT_BALL_HEIGHT, 0.0F, 0.0F, 18, 22, 18, 44);
        gui.setColor(1.0F, 1.0F, 1.0F, 1.0F);

        if (slotData.terastallized)
        {
            // An 8-pixel tera icon sits at +9,+11 over the ball, slightly faded for an inactive
            // slot.
            renderSmallTeraIcon(gui, slotX + 9, slotY + 11, slotData.teraTypeName, slotData.active ? 1.0F : 0.85F, 8);
        }

        // The portrait is drawn last, over the ball and tera icon, and only for slots with a
        // roster Pokémon whose identity is revealed.
        if (slotData.shouldRenderPortrait() && slotData.rosterPokemon != null)
        {
            renderSlotPortrait(gui, slotData.rosterPokemon, slotIndex, slotX, slotY, tickDelta);
        }
    }

    /**
     * Draws the slot's model inside a 20x20 scissor box. The pose push and pop keep the
     * translation from reaching later draws, and the scissor is disabled afterwards so later GUI
     * drawing isn't clipped.
     */
    private static void renderSlotPortrait(GuiGraphics gui, Pokemon pokemon, int slotIndex, int x, int y, float tickDelta)
    {
        if (pokemon == null)
        {
            return;
        }

        FloatingState state = getSlotPortraitState(slotIndex, pokemon);
        // Aspects are refreshed every frame so the portrait follows form changes of the same
        // Pokémon.
        state.setCurrentAspects(pokemon.getAspects());

        int clipX = x + SLOT_MODEL_CLIP_X_OFFSET;
        int clipY = y + SLOT_MODEL_CLIP_Y_OFFSET;
        int clipSize = SLOT_MODEL_CLIP_SIZE;
        gui.enableScissor(clipX, clipY, clipX + clipSize, clipY + clipSize);
        gui.pose().pushPose();
        gui.pose().translate(clipX + (clipSize / 2.0D), clipY + SLOT_MODEL_ANCHOR_Y_OFFSET, 0.0D);
        invokeDrawPosablePortrait(gui, pokemon, state, tickDelta);
        gui.pose().popPose();
        gui.disableScissor();
    }

    /**
     * Calls the reflected portrait function with the 17 arguments its matched signature takes. The
     * context scale comes from the base scale of the form for the current aspects. Any failure is
     * swallowed, and the slot shows no portrait.
     */
    private static void invokeDrawPosablePortrait(GuiGraphics gui, Pokemon pokemon, FloatingState state, float tickDelta)
    {
        Method method = getDrawPosablePortraitMethod();
        if (method == null || pokemon == null || pokemon.getSpecies() == null)
        {
            return;
        }

        try
        {
            float contextScale = pokemon.getSpecies().getForm(state.getCurrentAspects()).getBaseScale();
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
        }
        catch (Throwable ignored)
        {
        }
    }

    /**
     * Finds the portrait function by reflection once per session. It must be named
     * drawPosablePortrait, take 17 parameters, take a ResourceLocation first and a boolean fifth,
     * and take something assignable to PosableState sixth. The resolved flag is set before the
     * search, so a failed lookup caches null.
     */
    private static Method getDrawPosablePortraitMethod()
    {
        if (drawPosablePortraitMethodResolved)
        {
            return drawPosablePortraitMethod;
        }

        drawPosablePortraitMethodResolved = true;
        try
        {
            Class<?> guiUtilsClass = Class.forName("com.cobblemon.mod.common.api.gui.GuiUtilsKt");
            for (Method method : guiUtilsClass.getMethods())
            {
                if (!method.getName().equals("drawPosablePortrait"))
                {
                    continue;
                }

                Class<?>[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length == 17
                        && parameterTypes[0] == ResourceLocation.class
                        && parameterTypes[4] == boolean.class
                        && PosableState.class.isAssignableFrom(parameterTypes[5]))
                {
                    drawPosablePortraitMethod = method;
                    break;
                }
            }
        }
        catch (Throwable ignored)
        {
        }

        return drawPosablePortraitMethod;
    }

    /**
     * Keeps one FloatingState per on-screen position. It is replaced when the Pokémon at that
     * position changes, so a new Pokémon doesn't inherit the previous one's animation.
     */
    private static FloatingState getSlotPortraitState(int slotIndex, Pokemon pokemon)
    {
        UUID pokemonUuid = pokemon.getUuid();
        SlotPortraitState portraitState = SLOT_PORTRAIT_STATES.get(slotIndex);
        if (portraitState == null || !portraitState.uuid.equals(pokemonUuid))
        {
            portraitState = new SlotPortraitState(pokemonUuid, new FloatingState());
            SLOT_PORTRAIT_STATES.put(slotIndex, portraitState);
        }
        return portraitState.state;
    }

    /**
     * Picks a tooltip variant and frame position that fit the screen, clamps the frame on screen,
     * draws the texture faded by eased progress, then lays out the name, types, ability, held
     * item, six stats, four moves and the weakness strip relative to the frame. Depth state is
     * turned off at the start and restored at the end.
     */
    private static void renderTooltip(GuiGraphics gui, Minecraft mc, OpponentSlotData slotData, int anchorX, int slotTop, int stripX, int stripY, int stripWidth, int stripHeight, boolean horizontalLayout, int slotIndex, float progress)
    {
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        gui.pose().pushPose();
        gui.pose().translate(0.0F, 0.0F, TOOLTIP_Z);

        float eased = easeOutCubic(progress);
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();
        int selectedVariant;
        int selectedFrameX;
        int selectedFrameY;

        if (!horizontalLayout)
        {
            // The right frame starts 26 pixels back over the strip. The left frame ends 26 pixels
            // into the strip, using variant 4's visible width of 174, so it sits at stripX - 148.
            int baseRightFrameX = anchorX - TOOLTIP_OVERLAP;
            int baseLeftFrameX = stripX - getVisibleWidthForVariant(4) + TOOLTIP_OVERLAP;
            int baseFrameY = slotTop;
            selectedVariant = 1;
            selectedFrameX = baseRightFrameX;
            selectedFrameY = baseFrameY;
            boolean hasFittingVariant = false;
            // Right-side variants are tried before left-side ones, and within each side in array
            // order. The first variant whose texture exists and whose frame fits wins.
            int[] rightVariants = new int[] {1, 8};
            int[] leftVariants = new int[] {4, 5};

            for (int variant : rightVariants)
            {
                if (hasOpponentTooltipVariant(variant))
                {
                    int candidateFrameX = baseRightFrameX + getOpponentVariantOffsetX(variant);
                    // Variants 5 and 8 open upward: getAnchoredFrameYForVariant lifts them so
                    // their bottom lines up with the slot. With a visible height of 117, the frame
                    // starts at slotTop - 93.
                    int candidateFrameY = getAnchoredFrameYForVariant(baseFrameY, variant) + getOpponentVariantOffsetY(variant);
                    if (fitsTooltipFrame(candidateFrameX, candidateFrameY, variant, screenWidth, screenHeight))
                    {
                        selectedVariant = variant;
                        selectedFrameX = candidateFrameX;
                        selectedFrameY = candidateFrameY;
                        hasFittingVariant = true;
                        break;
                    }
                }
            }

            if (!hasFittingVariant)
            {
                for (int variant : leftVariants)
                {
                    if (hasOpponentTooltipVariant(variant))
                    {
                        int candidateFrameX = baseLeftFrameX + getOpponentVariantOffsetX(variant);
                        int candidateFrameY = getAnchoredFrameYForVariant(baseFrameY, variant) + getOpponentVariantOffsetY(variant);
                        if (fitsTooltipFrame(candidateFrameX, candidateFrameY, variant, screenWidth, screenHeight))
                        {
                            selectedVariant = variant;
                            selectedFrameX = candidateFrameX;
                            selectedFrameY = candidateFrameY;
                            hasFittingVariant = true;
                            break;
                        }
                    }
                }
            }

            // If nothing fits, the first available variant is placed on its own side anyway, and
            // the clamp below pulls it back on screen.
            if (!hasFittingVariant)
            {
                selectedVariant = getFirstAvailableOpponentVariant();
                int fallbackBaseX = isRightSideVariant(selectedVariant) ? baseRightFrameX : baseLeftFrameX;
                selectedFrameX = fallbackBaseX + getOpponentVariantOffsetX(selectedVariant);
                selectedFrameY = getAnchoredFrameYForVariant(baseFrameY, selectedVariant) + getOpponentVariantOffsetY(selectedVariant);
            }
        }
        else
        {
            // Bottom frames start one pixel above the strip's bottom edge so they overlap its
            // border line. Top frames are measured up from the strip's top.
            int baseBottomFrameY = stripY + stripHeight - SLOT_VISIBLE_BORDER;
            int baseTopFrameY = stripY;
            int[] bottomVariants = new int[] {2, 3};
            int[] topVariants = new int[] {7, 6};
            selectedVariant = bottomVariants[0];
            selectedFrameX = stripX;
            selectedFrameY = baseBottomFrameY;
            boolean hasFittingVariant = false;
            boolean hasBottomVerticalRoom = false;

            for (int variant : bottomVariants)
            {
                if (hasOpponentTooltipVariant(variant))
                {
                    // Variants 3 and 6 are right-aligned to the slot, at anchor + 25 - 149 =
                    // anchor - 124; 2 and 7 start at the slot's left edge.
                    int candidateFrameX = getHorizontalFrameXForVariant(anchorX, variant) + getOpponentVariantOffsetX(variant);
                    int candidateFrameY = baseBottomFrameY + getOpponentVariantOffsetY(variant);
                    // Records whether any bottom variant has vertical room even if it doesn't fit
                    // sideways. In that case the top variants are not tried, and the fallback
                    // picks among the bottom variants.
                    if (fitsTooltipFrameVertically(candidateFrameY, variant, screenHeight))
                    {
                        hasBottomVerticalRoom = true;
                    }
                    if (fitsTooltipFrame(candidateFrameX, candidateFrameY, variant, screenWidth, screenHeight))
                    {
                        selectedVariant = variant;
                        selectedFrameX = candidateFrameX;
                        selectedFrameY = candidateFrameY;
                        hasFittingVariant = true;
                        break;
                    }
                }
            }

            if (!hasFittingVariant && !hasBottomVerticalRoom)
            {
                for (int variant : topVariants)
                {
                    if (hasOpponentTooltipVariant(variant))
                    {
                        int candidateFrameX = getHorizontalFrameXForVariant(anchorX, variant) + getOpponentVariantOffsetX(variant);
                        // A top frame is placed so that its bottom overlaps the strip's top by one
                        // pixel: with a visible height of 140 it starts at stripY - 139.
                        int candidateFrameY = getHorizontalTopFrameY(baseTopFrameY, variant) + getOpponentVariantOffsetY(variant);
                        if (fitsTooltipFrame(candidateFrameX, candidateFrameY, variant, screenWidth, screenHeight))
                        {
                            selectedVariant = variant;
                            selectedFrameX = candidateFrameX;
                            selectedFrameY = candidateFrameY;
                            hasFittingVariant = true;
                            break;
                        }
                    }
                }
            }

            if (!hasFittingVariant)
            {
                // With no full fit, each available variant of the chosen side is scored by how
                // many pixels it overflows past the four edges, and the lowest wins. For example,
                // 10 past the left plus 5 past the bottom scores 15. A score of zero stops the
                // search.
                int[] fallbackVariants = hasBottomVerticalRoom ? bottomVariants : topVariants;
                selectedVariant = -1;
                int bestOverflow = Integer.MAX_VALUE;
                int bestFrameX = selectedFrameX;
                int bestFrameY = selectedFrameY;
                for (int variant : fallbackVariants)
                {
                    if (hasOpponentTooltipVariant(variant))
                    {
                        int baseY = isHorizontalTopVariant(variant) ? getHorizontalTopFrameY(baseTopFrameY, variant) : baseBottomFrameY;
                        int candidateFrameX = getHorizontalFrameXForVariant(anchorX, variant) + getOpponentVariantOffsetX(variant);
                        int candidateFrameY = baseY + getOpponentVariantOffsetY(variant);
                        int overflow = getTooltipFrameOverflow(candidateFrameX, candidateFrameY, variant, screenWidth, screenHeight);
                        if (overflow < bestOverflow)
                        {
                            selectedVariant = variant;
                            bestOverflow = overflow;
                            bestFrameX = candidateFrameX;
                            bestFrameY = candidateFrameY;
                        }
                        if (overflow == 0)
                        {
                            break;
                        }
                    }
                }

                // If none of that side's textures exist, the first available horizontal variant is
                // used, which can end up being a vertical-layout variant.
                if (selectedVariant == -1)
                {
                    selectedVariant = getFirstAvailableHorizontalTooltipVariant();
                    int baseY = isHorizontalTopVariant(selectedVariant) ? getHorizontalTopFrameY(baseTopFrameY, selectedVariant) : baseBottomFrameY;
                    bestFrameX = getHorizontalFrameXForVariant(anchorX, selectedVariant) + getOpponentVariantOffsetX(selectedVariant);
                    bestFrameY = baseY + getOpponentVariantOffsetY(selectedVariant);
                }
                selectedFrameX = bestFrameX;
                selectedFrameY = bestFrameY;
            }
        }

        ResourceLocation tooltipTexture = getTooltipTextureByVariant(selectedVariant);
        int[] dimensions = getTooltipDimensionsByVariant(selectedVariant);
        int tooltipWidth = dimensions[0];
        int tooltipHeight = dimensions[1];
        // The visible bounds are {offsetX, offsetY, width, height} of the frame inside the
        // texture. The frame is clamped on screen and the texture is drawn at the frame minus the
        // offset, so the texture's margins may hang off the screen.
        int[] visibleBounds = getVisibleBoundsForVariant(selectedVariant);
        int visibleOffsetX = visibleBounds[0];
        int visibleOffsetY = visibleBounds[1];
        int visibleWidth = visibleBounds[2];
        int visibleHeight = visibleBounds[3];
        // With a GUI width of 427 and a visible width of 174, frameX is clamped to [0, 253].
        int frameX = Mth.clamp(selectedFrameX, 0, Math.max(0, screenWidth - visibleWidth - TOOLTIP_SCREEN_PADDING));
        int frameY = Mth.clamp(selectedFrameY, 0, Math.max(0, screenHeight - visibleHeight - TOOLTIP_SCREEN_PADDING));
        int tooltipX = frameX - visibleOffsetX;
        int tooltipY = frameY - visibleOffsetY;
        int contentX = frameX + getOpponentVariantTextOffsetX(selectedVariant);
        int contentY = frameY + getOpponentVariantTextOffsetY(selectedVariant);
        // Text alpha stays between 0.95 and 1, while the background texture fades with the eased
        // progress.
        float contentAlpha = Math.max(0.95F, eased);
        // Horizontal-layout variants move the PP column 23 pixels further right and widen the
        // move-name limit.
        boolean horizontalTooltipVariant = selectedVariant == 2 || selectedVariant == 3 || selectedVariant == 6 || selectedVariant == 7;

        gui.setColor(1.0F, 1.0F, 1.0F, eased);
        gui.blit(tooltipTexture, tooltipX, tooltipY, 0.0F, 0.0F, tooltipWidth, tooltipHeight, tooltipWidth, tooltipHeight);
        gui.setColor(1.0F, 1.0F, 1.0F, 1.0F);

        // All content widths are measured against the visible frame, not the full texture.
        int contentWidth = visibleWidth;
        TooltipContent tooltipContent = resolveTooltipContent(slotData);
        TooltipStatDisplay statDisplay = resolveTooltipStatDisplay(slotData);
        final float nameScale = 0.86F;
        final float abilityScale = 0.72F;
        final float heldItemScale = 0.58F;
        final float statScale = 0.58F;
        final float movesHeaderScale = 0.62F;
        final float moveNameScale = 0.56F;
        final float movePpScale = 0.48F;
        final int leftContentShiftX = 22;
        final int movesShiftX = 12;
        final int weaknessShiftX = 20;

        // The name is cut to 72 pixels at its drawn scale, and it reads "???" until the slot's
        // identity is revealed.
        String displayName = truncateText(mc.font, safeOpponentDisplayName(slotData), 72, nameScale);
        drawScaledText(gui, mc.font, displayName, contentX + 15 + leftContentShiftX, contentY + 19, withAlpha(0xE9E9E9, contentAlpha), nameScale, true);
        renderTooltipPokemonTypeIcons(gui, slotData.displayTypes, contentX + 44, contentY + 28, slotData.terastallized, slotData.teraTypeName, contentAlpha);

        // An unrevealed ability shows "???" in grey instead of the lighter colour used for a known
        // one.
        String ability = tooltipContent.abilityDisplay != null ? tooltipContent.abilityDisplay : "???";
        drawScaledText(gui, mc.font, truncateText(mc.font, ability, 76, abilityScale), contentX + 17 + leftContentShiftX, contentY + 37, withAlpha(tooltipContent.abilityDisplay != null ? 0xDADADA : 0x8E8E8E, contentAlpha), abilityScale, true);

        // A known item shows its name, a consumed item with no known name shows "Consumed", and
        // otherwise "???" in grey. Its width limit is at least 34: a 174-wide frame gives 50, and
        // a 149-wide frame gives 25, which is raised to 34.
        String heldItemText = tooltipContent.heldItemDisplay != null ? tooltipContent.heldItemDisplay : (tooltipContent.heldItemConsumed ? "Consumed" : "???");
        int heldItemMaxWidth = Math.max(34, contentWidth - 124);
        drawScaledText(gui, mc.font, truncateText(mc.font, heldItemText, heldItemMaxWidth, heldItemScale), contentX + 103, contentY + 20, withAlpha(tooltipContent.heldItemDisplay != null || tooltipContent.heldItemConsumed ? 0xDCDCDC : 0x8E8E8E, contentAlpha), heldItemScale, true);

        // Stat rows are 8 pixels apart, starting 49 below the content origin. The value column
        // starts 17 pixels after the widest scaled label, so every value lines up.
        final String[] statLabels = new String[] {"HP", "ATK", "DEF", "SP.ATK", "SP.DEF", "SPEED"};
        final String[] statValues = statDisplay.values();
        final int[] statColors = statDisplay.colors();
        final int statsLabelX = contentX + 14 + leftContentShiftX;
        final int statsStartY = contentY + 49;
        final int statsRowHeight = 8;
        int maxStatLabelWidth = 0;
        for (String label : statLabels)
        {
            maxStatLabelWidth = Math.max(maxStatLabelWidth, getScaledTextWidth(mc.font, label, statScale));
        }
        final int statsValueX = statsLabelX + maxStatLabelWidth + 17;
        for (int i = 0; i < statLabels.length; i++)
        {
            int rowY = statsStartY + (i * statsRowHeight);
            drawScaledText(gui, mc.font, statLabels[i], statsLabelX, rowY, withAlpha(0xC8C8C8, contentAlpha), statScale, true);
            drawScaledText(gui, mc.font, statValues[i], statsValueX, rowY, withAlpha(statColors[i], contentAlpha), statScale, true);
        }

        final int movesLeft = contentX + 91 + movesShiftX;
        final int movesRight = contentX + contentWidth - 9;
        final String movesHeader = "Moves";
        // "Moves" is centred between the move column's left and right edges and then nudged 3
        // pixels left. A header wider than the column starts at the left edge instead.
        final int headerX = movesLeft + Math.max(0, ((movesRight - movesLeft) - getScaledTextWidth(mc.font, movesHeader, movesHeaderScale)) / 2) - 3;
        drawScaledText(gui, mc.font, movesHeader, headerX, contentY + 33, withAlpha(0xE0E0E0, contentAlpha), movesHeaderScale, true);

        final int moveBaseY = contentY + 47;
        final int moveRowHeight = 12;
        final int[] moveRowXOffsets = new int[] {-3, -3, -3, -3};
        final int[] moveRowYOffsets = new int[] {-5, -2, 1, 4};
        final int[] ppRowXOffsets = new int[] {1, 1, 1, 1};
        final int[] ppRowYOffsets = new int[] {2, 2, 2, 2};
        // The PP column is placed by the scaled width of "??/??" so it ends 4 pixels before the
        // column's right edge.
        int maxPpWidth = getScaledTextWidth(mc.font, "??/??", movePpScale);
        int ppColumnX = movesRight - maxPpWidth - 4 + (horizontalTooltipVariant ? 23 : 0);
        // Four rows are always drawn. Revealed moves are tinted by type colour and get a PP
        // placeholder; rows past the revealed moves show a grey "???" with no PP.
        for (int i = 0; i < 4; i++)
        {
            int rowY = moveBaseY + (i * moveRowHeight) + moveRowYOffsets[i];
            int moveX = movesLeft + moveRowXOffsets[i];
            int ppX = ppColumnX + moveRowXOffsets[i] + ppRowXOffsets[i];
            String moveName = "???";
            int moveColor = 0x8E8E8E;

            if (i < tooltipContent.moves.size())
            {
                RevealedBattleInfo.PokemonRevealedInfo.MoveInfo move = tooltipContent.moves.get(i);
                if (move != null && move.displayName != null && !move.displayName.isBlank())
                {
                    moveName = move.displayName;
                }

                String moveType = move != null ? normalizeTypeName(move.type) : null;
                if (moveType != null)
                {
                    moveColor = TYPE_COLORS.getOrDefault(moveType, 0xDDDDDD);
                }
                else
                {
                    moveColor = 0xDDDDDD;
                }

                // A move name may run from its X to the PP column plus 10 pixels, or plus 34 for
                // horizontal variants, and never gets less than 24.
                int maxMoveWidth = Math.max(24, (ppX - moveX + (horizontalTooltipVariant ? 34 : 10)));
                String trimmedMoveName = truncateText(mc.font, moveName, maxMoveWidth, moveNameScale);
                drawScaledText(gui, mc.font, trimmedMoveName, moveX, rowY - 1, withAlpha(moveColor, contentAlpha), moveNameScale, true);
                drawScaledText(gui, mc.font, "??/??", ppX, rowY + 3 + ppRowYOffsets[i], withAlpha(0xFFFFFF, contentAlpha), movePpScale, true);
                continue;
            }

            drawScaledText(gui, mc.font, moveName, moveX, rowY - 1, withAlpha(moveColor, contentAlpha), moveNameScale, true);
        }

        // The weakness row sits 101 below the content origin and draws nothing when the slot has
        // no known types.
        renderWeaknessStrip(gui, mc.font, slotData.displayTypes, contentX + 16 + weaknessShiftX, contentY + 101, contentAlpha);
        // The pose is popped and depth state restored, so drawing after the tooltip runs with
        // normal depth testing again.
        gui.pose().popPose();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    /**
     * Looks up revealed info by normalized species name, so two slots of the same species show the
     * same ability, item and moves. With no info, every field shows as unknown.
     */
    private static TooltipContent resolveTooltipContent(OpponentSlotData slotData)
    {
        RevealedBattleInfo.PokemonRevealedInfo info = RevealedBattleInfo.getRevealedInfo(slotData.normalizedName);
        if (info == null)
        {
            return new TooltipContent(null, null, false, List.of());
        }

        // Blank ability and item strings become null so the tooltip shows its "???" placeholders.
        // The move list is copied into a new list.
        return new TooltipContent(normalizeBlank(info.getAbilityDisplay()), normalizeBlank(formatHeldItemDisplay(info.getHeldItemDisplay())), info.isHeldItemConsumed(), new ArrayList<>(info.getMoves()));
    }

    /**
     * Builds six value strings and colours in the order of the tooltip's stat labels. Everything
     * is "?" until a battle Pokémon is attached. HP shows "--" when the slot is off the field. The
     * other five stats come from BattleStatTabRenderer, tinted when their stage is not zero.
     */
    private static TooltipStatDisplay resolveTooltipStatDisplay(OpponentSlotData slotData)
    {
        String[] values = new String[] {"?", "?", "?", "?", "?", "?"};
        int[] colors = new int[] {0xF0F0F0, 0xF0F0F0, 0xF0F0F0, 0xF0F0F0, 0xF0F0F0, 0xF0F0F0};

        ClientBattlePokemon battlePokemon = slotData.battlePokemon;
        if (battlePokemon == null)
        {
            return new TooltipStatDisplay(values, colors);
        }

        values[0] = slotData.active ? resolveBattlePokemonHpText(battlePokemon) : "--";
        String[] statKeys = new String[] {"attack", "defence", "specialattack", "specialdefence", "speed"};
        for (int i = 0; i < statKeys.length; i++)
        {
            BattleStatTabRenderer.OpponentStatDisplaySnapshot snapshot = BattleStatTabRenderer.resolveOpponentStatDisplayForUi(
                    battlePokemon,
                    safeOpponentDisplayName(slotData),
                    slotData.speciesName,
                    statKeys[i]
            );
            if (snapshot == null)
            {
                continue;
            }

            values[i + 1] = snapshot.valueText();
            if (snapshot.stageValue() != 0)
            {
                // The alpha byte is masked off because withAlpha adds the tooltip's own alpha when
                // the text is drawn.
                colors[i + 1] = BattleStatTabRenderer.getStageColorForUi(snapshot.stageValue()) & 0xFFFFFF;
            }
        }

        return new TooltipStatDisplay(values, colors);
    }

    /**
     * With flat HP and a positive maximum, returns "current/max", such as "87/142". Otherwise the
     * HP value is read as a fraction and shown as a clamped percentage, so 0.437 gives "44%". Any
     * failure gives "?".
     */
    private static String resolveBattlePokemonHpText(ClientBattlePokemon battlePokemon)
    {
        if (battlePokemon == null)
        {
            return "?";
        }

        try
        {
            if (battlePokemon.isHpFlat() && battlePokemon.getMaxHp() > 0.0F)
            {
                int current = Math.max(0, Math.round(battlePokemon.getHpValue()));
                int max = Math.max(1, Math.round(battlePokemon.getMaxHp()));
                return current + "/" + max;
            }

            int percent = Mth.clamp(Math.round(battlePokemon.getHpValue() * 100.0F), 0, 100);
            return percent + "%";
        }
        catch (Throwable ignored)
        {
            return "?";
        }
    }

    /**
     * A tera type other than stellar overrides everything with that single type. Otherwise it uses
     * TypeIconRenderer's types, then the battle Pokémon's own getTypes found by reflection, and
     * finally dedupes to at most two names.
     */
    private static List<String> resolveDisplayTypes(ClientBattlePokemon battlePokemon, String speciesName, String normalizedName)
    {
        String teraType = resolveOpponentTeraType(normalizedName, speciesName);
        if (teraType != null && !teraType.isBlank() && !teraType.equalsIgnoreCase("stellar"))
        {
            return List.of(normalizeTypeName(teraType));
        }

        List<String> types = new ArrayList<>();
        if (battlePokemon == null)
        {
            return types;
        }

        String uuid = null;
        try
        {
            if (battlePokemon.getUuid() != null)
            {
                uuid = battlePokemon.getUuid().toString();
            }
        }
        catch (Throwable ignored)
        {
        }

        try
        {
            List<ElementalType> displayTypes = TypeIconRenderer.getDisplayTypes(battlePokemon, speciesName, "opponent", uuid);
            // A null from TypeIconRenderer returns an empty list at once and skips the reflective
            // fallback, while an empty list goes on to the fallback.
            if (displayTypes == null)
            {
                return List.of();
            }
            if (!displayTypes.isEmpty())
            {
                for (ElementalType type : displayTypes)
                {
                    if (type != null && type.getName() != null && !type.getName().isBlank())
                    {
                        types.add(normalizeTypeName(type.getName()));
                    }
                }
            }
        }
        catch (Throwable ignored)
        {
        }

        if (!types.isEmpty())
        {
            return dedupeTypes(types);
        }

        try
        {
            Object typeList = battlePokemon.getClass().getMethod("getTypes").invoke(battlePokemon);
            if (typeList instanceof Iterable<?> iterable)
            {
                for (Object entry : iterable)
                {
                    if (entry instanceof ElementalType type && type.getName() != null)
                    {
                        types.add(normalizeTypeName(type.getName()));
                    }
                }
            }
        }
        catch (Throwable ignored)
        {
        }

        return dedupeTypes(types);
    }

    /**
     * Keeps the first two distinct, non-blank names in input order and drops the rest.
     */
    private static List<String> dedupeTypes(List<String> raw)
    {
        List<String> result = new ArrayList<>();
        for (String type : raw)
        {
            if (type == null || type.isBlank() || result.contains(type))
            {
                continue;
            }
            result.add(type);
            if (result.size() >= 2)
            {
                break;
            }
        }
        return result;
    }

    private static String resolveOpponentTeraType(OpponentSlotData slotData)
    {
        return resolveOpponentTeraType(slotData.normalizedName, slotData.speciesName);
    }

    /**
     * Tries the opponent's tera type by normalized name, then by raw species name, then by species
     * name with no side given. The first non-blank result wins, and null means not terastallized.
     */
    private static String resolveOpponentTeraType(String normalizedName, String speciesName)
    {
        String teraType = BattleMessageSubscriber.getTeraType("opponent", normalizedName);
        if (teraType != null && !teraType.isBlank())
        {
            return teraType;
        }

        if (speciesName != null && !speciesName.isBlank())
        {
            teraType = BattleMessageSubscriber.getTeraType("opponent", speciesName);
            if (teraType != null && !teraType.isBlank())
            {
                return teraType;
            }

            teraType = BattleMessageSubscriber.getTeraType(speciesName);
            if (teraType != null && !teraType.isBlank())
            {
                return teraType;
            }
        }

        return null;
    }

    /**
     * Returns a non-blank species name, or null on a missing species, a blank name or any failure,
     * so callers only need a null check.
     */
    private static String resolveBattleSpeciesName(ClientBattlePokemon battlePokemon)
    {
        if (battlePokemon == null)
        {
            return null;
        }

        try
        {
            if (battlePokemon.getSpecies() == null)
            {
                return null;
            }
            String speciesName = battlePokemon.getSpecies().getName();
            if (speciesName == null || speciesName.isBlank())
            {
                return null;
            }
            return speciesName;
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }

    /**
     * Returns the battle Pokémon's display name as a plain string, or null when it is missing,
     * blank or throws.
     */
    private static String safeBattleDisplayName(ClientBattlePokemon battlePokemon)
    {
        if (battlePokemon == null)
        {
            return null;
        }

        try
        {
            if (battlePokemon.getDisplayName() == null)
            {
                return null;
            }
            String display = battlePokemon.getDisplayName().getString();
            if (display == null || display.isBlank())
            {
                return null;
            }
            return display;
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }

    /**
     * Finds the ball by reflection: getCaughtBall on the battle Pokémon, else on its getProperties
     * result, then that ball's getName. Any missing link or failure gives the default poké ball
     * texture.
     */
    private static ResourceLocation resolveOpponentBallTexture(ClientBattlePokemon battlePokemon)
    {
        if (battlePokemon == null)
        {
            return FALLBACK_BALL_TEXTURE;
        }

        try
        {
            Object caughtBall = invokeNoArg(battlePokemon, "getCaughtBall");
            if (caughtBall == null)
            {
                Object properties = invokeNoArg(battlePokemon, "getProperties");
                caughtBall = invokeNoArg(properties, "getCaughtBall");
            }

            Object nameObject = invokeNoArg(caughtBall, "getName");
            String rawBall = nameObject != null ? nameObject.toString() : null;
            return resolveBallTextureFromRaw(rawBall);
        }
        catch (Throwable ignored)
        {
            return FALLBACK_BALL_TEXTURE;
        }
    }

    /**
     * When the server config hides opponent ball types, every team ball is drawn as the standard
     * poké ball.
     */
    private static ResourceLocation resolveTeamBallTexture(String ballName)
    {
        if (ServerConfigHolder.hideOpponentPokeballTypes())
        {
            ballName = "poke_ball";
        }

        if (ballName == null || ballName.isBlank())
        {
            return FALLBACK_BALL_TEXTURE;
        }

        try
        {
            return resolveBallTextureFromRaw(ballName);
        }
        catch (Throwable ignored)
        {
            return FALLBACK_BALL_TEXTURE;
        }
    }

    /**
     * Maps a ball name to a GUI ball texture, keeping an explicit namespace.
     * "Cobblemon:Great_Ball" becomes cobblemon:textures/gui/ball/great_ball.png, and a bare
     * "ultra_ball" gets the cobblemon namespace.
     */
    private static ResourceLocation resolveBallTextureFromRaw(String rawBall)
    {
        if (rawBall == null || rawBall.isBlank())
        {
            return FALLBACK_BALL_TEXTURE;
        }

        String trimmed = rawBall.trim().toLowerCase(Locale.ROOT);
        String namespace = "cobblemon";
        String pathPart = trimmed;
        // If parsing fails, the whole string, colon included, stays as the path.
        // fromNamespaceAndPath then rejects the colon, and the catch returns the default texture.
        if (trimmed.contains(":"))
        {
            ResourceLocation parsed = ResourceLocation.tryParse(trimmed);
            if (parsed != null)
            {
                namespace = parsed.getNamespace();
                pathPart = parsed.getPath();
            }
        }

        String normalizedPath = normalizeBallTexturePath(pathPart);
        if (normalizedPath == null || normalizedPath.isBlank())
        {
            normalizedPath = "poke_ball";
        }

        try
        {
            return ResourceLocation.fromNamespaceAndPath(namespace, "textures/gui/ball/" + normalizedPath + ".png");
        }
        catch (Throwable ignored)
        {
            return FALLBACK_BALL_TEXTURE;
        }
    }

    /**
     * Lowercases, turns backslashes into slashes, keeps the last path segment and strips ".png",
     * so "textures/gui/ball/dive_ball.png" becomes "dive_ball". Null, blank or empty results
     * become "poke_ball".
     */
    private static String normalizeBallTexturePath(String value)
    {
        if (value == null || value.isBlank())
        {
            return "poke_ball";
        }

        String normalized = value.toLowerCase(Locale.ROOT).trim().replace('\\', '/');
        int slash = normalized.lastIndexOf('/');
        if (slash >= 0 && slash + 1 < normalized.length())
        {
            normalized = normalized.substring(slash + 1);
        }
        if (normalized.endsWith(".png"))
        {
            normalized = normalized.substring(0, normalized.length() - 4);
        }

        return normalized.isBlank() ? "poke_ball" : normalized;
    }

    /**
     * Team slot keys combine the actor UUID and team index, for example "uuid:team:2". This format
     * must match what convertRenderedSlotKeyToOpponentTeamSlotKey produces.
     */
    private static String buildOpponentTeamSlotKey(UUID actorUuid, int slotIndex)
    {
        return (actorUuid != null ? actorUuid.toString() : "no-actor") + ":team:" + slotIndex;
    }

    private static String buildFallbackPartySlotKey(UUID actorUuid, int slotIndex)
    {
        return (actorUuid != null ? actorUuid.toString() : "no-actor") + ":party:" + slotIndex;
    }

    /**
     * Species slot keys combine the actor UUID with the normalized species, using "unknown" for a
     * missing species and "no-actor" for a missing actor.
     */
    private static String buildFallbackSpeciesSlotKey(UUID actorUuid, String normalizedSpecies)
    {
        String safeSpecies = normalizedSpecies == null || normalizedSpecies.isBlank() ? "unknown" : normalizedSpecies;
        return (actorUuid != null ? actorUuid.toString() : "no-actor") + ":species:" + safeSpecies;
    }

    /**
     * Returns the first key in display order that is unclaimed, not a team slot, owned by the same
     * actor (a null actor matches only null), and of the same species. This lets an active reuse
     * its earlier species slot.
     */
    private static String findUnmatchedFallbackSlotBySpecies(UUID actorUuid, String normalizedSpecies, Set<String> excludedKeys)
    {
        if (normalizedSpecies == null || normalizedSpecies.isBlank())
        {
            return null;
        }

        for (String key : SLOT_ORDER)
        {
            if (excludedKeys.contains(key))
            {
                continue;
            }

            OpponentSlotData slotData = OPPONENT_SLOTS.get(key);
            if (slotData == null || !(slotData.actorUuid == null ? actorUuid == null : slotData.actorUuid.equals(actorUuid)) || slotData.teamSlotIndex >= 0)
            {
                continue;
            }

            if (normalizedSpecies.equals(slotData.normalizedName))
            {
                return key;
            }
        }

        return null;
    }

    /**
     * Keys are collected first and removed afterwards, because removing entries while iterating
     * the LinkedHashMap would throw ConcurrentModificationException.
     */
    private static void removeNonTeamSlotsForActor(UUID actorUuid)
    {
        if (actorUuid == null)
        {
            return;
        }

        List<String> removeKeys = new ArrayList<>();
        for (Map.Entry<String, OpponentSlotData> entry : OPPONENT_SLOTS.entrySet())
        {
            OpponentSlotData slotData = entry.getValue();
            if (slotData == null || !actorUuid.equals(slotData.actorUuid) || slotData.teamSlotIndex >= 0)
            {
                continue;
            }
            removeKeys.add(entry.getKey());
        }

        for (String key : removeKeys)
        {
            OPPONENT_SLOTS.remove(key);
            SLOT_ORDER.remove(key);
        }
    }

    /**
     * Removes every slot with no team index, whatever its actor. It runs once any actor has
     * supplied team data.
     */
    private static void removeNonTeamSlotsWhenTeamDataPresent()
    {
        List<String> removeKeys = new ArrayList<>();
        for (Map.Entry<String, OpponentSlotData> entry : OPPONENT_SLOTS.entrySet())
        {
            OpponentSlotData slotData = entry.getValue();
            if (slotData == null || slotData.teamSlotIndex >= 0)
            {
                continue;
            }
            removeKeys.add(entry.getKey());
        }

        for (String key : removeKeys)
        {
            OPPONENT_SLOTS.remove(key);
            SLOT_ORDER.remove(key);
        }
    }

    /**
     * Drops team slots whose actor supplied no team data this frame, such as an actor that has
     * left the battle.
     */
    private static void removeTeamSlotsForMissingActors(Set<UUID> currentActorUuids)
    {
        List<String> removeKeys = new ArrayList<>();
        for (Map.Entry<String, OpponentSlotData> entry : OPPONENT_SLOTS.entrySet())
        {
            OpponentSlotData slotData = entry.getValue();
            if (slotData == null || slotData.teamSlotIndex < 0 || slotData.actorUuid == null)
            {
                continue;
            }

            if (!currentActorUuids.contains(slotData.actorUuid))
            {
                removeKeys.add(entry.getKey());
            }
        }

        for (String key : removeKeys)
        {
            OPPONENT_SLOTS.remove(key);
            SLOT_ORDER.remove(key);
        }
    }

    /**
     * Prefers a team-data actor whose party holds the battler's UUID, and otherwise returns the
     * first team-data actor on the side. It returns null only when the inputs are missing or the
     * side lists no such actor.
     */
    private static ClientBattleActor resolveAnyTeamDataActorForActive(ClientBattleSide opponentSide, ActiveClientBattlePokemon activePokemon, Set<UUID> teamDataActorUuids)
    {
        if (opponentSide == null || activePokemon == null || activePokemon.getBattlePokemon() == null || teamDataActorUuids == null || teamDataActorUuids.isEmpty())
        {
            return null;
        }

        ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
        for (ClientBattleActor candidate : opponentSide.getActors())
        {
            if (candidate == null || candidate.getUuid() == null)
            {
                continue;
            }

            UUID candidateUuid = candidate.getUuid();
            if (!teamDataActorUuids.contains(candidateUuid))
            {
                continue;
            }

            if (actorOwnsBattlePokemon(candidate, battlePokemon))
            {
                return candidate;
            }
        }

        for (ClientBattleActor candidate : opponentSide.getActors())
        {
            if (candidate != null && candidate.getUuid() != null && teamDataActorUuids.contains(candidate.getUuid()))
            {
                return candidate;
            }
        }

        return null;
    }

    /**
     * Tries each team-data actor in side order and returns the first team slot matched by party
     * UUID or by species and form, marking that slot revealed. Claimed keys are skipped.
     */
    private static String resolveAnyTeamDataSlotKeyForActive(ClientBattleSide opponentSide, ActiveClientBattlePokemon activePokemon, Set<UUID> teamDataActorUuids, Set<String> excludedSlotKeys)
    {
        if (opponentSide == null || activePokemon == null || activePokemon.getBattlePokemon() == null || teamDataActorUuids == null || teamDataActorUuids.isEmpty())
        {
            return null;
        }

        ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
        for (ClientBattleActor candidate : opponentSide.getActors())
        {
            if (candidate == null || candidate.getUuid() == null)
            {
                continue;
            }

            UUID candidateUuid = candidate.getUuid();
            if (!teamDataActorUuids.contains(candidateUuid))
            {
                continue;
            }

            Integer slotIndex = resolveActiveTeamSlotIndex(candidate, candidateUuid, battlePokemon, excludedSlotKeys);
            if (slotIndex != null)
            {
                TeamBallClientData.markRevealed(candidateUuid, slotIndex);
                return buildOpponentTeamSlotKey(candidateUuid, slotIndex);
            }
        }

        return null;
    }

    /**
     * Scores each unclaimed team slot whose species equals the active's. When both forms are
     * known, a different form rules the slot out and a matching form adds 2. The best unrevealed
     * slot wins over the best slot overall, and ties keep the lower index. For example, a revealed
     * slot 1 with no form (score 1) loses to an unrevealed slot 3 with a matching form (score 3).
     */
    private static Integer findTeamSlotByActiveSpecies(UUID actorUuid, Object battlePokemon, Set<String> excludedSlotKeys)
    {
        if (actorUuid == null || battlePokemon == null)
        {
            return null;
        }

        String activeSpecies = extractNormalizedSpeciesId(battlePokemon);
        if (activeSpecies == null || activeSpecies.isBlank())
        {
            return null;
        }

        String activeForm = extractNormalizedFormId(battlePokemon);
        Integer bestUnrevealed = null;
        int bestUnrevealedScore = Integer.MIN_VALUE;
        Integer bestAny = null;
        int bestAnyScore = Integer.MIN_VALUE;
        for (int i = 0; i < STRIP_SLOTS; i++)
        {
            String slotKey = buildOpponentTeamSlotKey(actorUuid, i);
            if (excludedSlotKeys.contains(slotKey))
            {
                continue;
            }

            String slotSpecies = TeamBallClientData.getSpeciesName(actorUuid, i);
            if (slotSpecies == null || slotSpecies.isBlank())
            {
                continue;
            }
            if (!activeSpecies.equals(normalizePokemonName(slotSpecies)))
            {
                continue;
            }

            int score = 1;
            if (activeForm != null && !activeForm.isBlank())
            {
                String slotForm = normalizePokemonName(TeamBallClientData.getFormName(actorUuid, i));
                if (slotForm != null && !slotForm.isBlank())
                {
                    if (!activeForm.equals(slotForm))
                    {
                        continue;
                    }
                    score += 2;
                }
            }

            if (!TeamBallClientData.isRevealed(actorUuid, i) && score > bestUnrevealedScore)
            {
                bestUnrevealed = i;
                bestUnrevealedScore = score;
            }
            if (score > bestAnyScore)
            {
                bestAny = i;
                bestAnyScore = score;
            }
        }

        return bestUnrevealed != null ? bestUnrevealed : bestAny;
    }

    /**
     * Resolution order: the active's own actor if it has team data; else a team-data actor whose
     * party holds the battler; else a team-data actor with the same showdown id; else the side's
     * only team-data actor when there is exactly one; else the active's own actor.
     */
    private static ClientBattleActor resolveTeamDataActorForActive(ClientBattleSide opponentSide, ActiveClientBattlePokemon activePokemon)
    {
        if (activePokemon == null)
        {
            return null;
        }

        ClientBattleActor directActor = activePokemon.getActor();
        UUID directUuid = directActor != null ? directActor.getUuid() : null;
        if (directUuid != null && TeamBallClientData.hasData(directUuid))
        {
            return directActor;
        }

        ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
        if (opponentSide != null)
        {
            List<ClientBattleActor> candidates = opponentSide.getActors();
            if (candidates != null)
            {
                for (ClientBattleActor candidate : candidates)
                {
                    if (candidate == null)
                    {
                        continue;
                    }

                    UUID candidateUuid = candidate.getUuid();
                    if (candidateUuid != null
                            && TeamBallClientData.hasData(candidateUuid)
                            && actorOwnsBattlePokemon(candidate, battlePokemon))
                    {
                        return candidate;
                    }
                }

                if (directActor != null && directActor.getShowdownId() != null)
                {
                    for (ClientBattleActor candidate : candidates)
                    {
                        if (candidate == null)
                        {
                            continue;
                        }

                        UUID candidateUuid = candidate.getUuid();
                        if (candidateUuid != null
                                && TeamBallClientData.hasData(candidateUuid)
                                && directActor.getShowdownId().equals(candidate.getShowdownId()))
                        {
                            return candidate;
                        }
                    }
                }

                ClientBattleActor onlyTeamDataActor = null;
                for (ClientBattleActor candidate : candidates)
                {
                    if (candidate == null || candidate.getUuid() == null || !TeamBallClientData.hasData(candidate.getUuid()))
                    {
                        continue;
                    }
                    // A second team-data actor clears the candidate and stops the loop, so this
                    // step answers only when exactly one actor has data.
                    if (onlyTeamDataActor != null)
                    {
                        onlyTeamDataActor = null;
                        break;
                    }
                    onlyTeamDataActor = candidate;
                }
                if (onlyTeamDataActor != null)
                {
                    return onlyTeamDataActor;
                }
            }
        }

        return directActor;
    }

    /**
     * An actor owns a battler when any Pokémon in its party has the battler's UUID. Null inputs, a
     * null UUID or an empty party all give false.
     */
    private static boolean actorOwnsBattlePokemon(ClientBattleActor actor, ClientBattlePokemon battlePokemon)
    {
        if (actor == null || battlePokemon == null || battlePokemon.getUuid() == null)
        {
            return false;
        }

        List<Pokemon> party = actor.getPokemon();
        if (party == null || party.isEmpty())
        {
            return false;
        }

        UUID battleUuid = battlePokemon.getUuid();
        for (Pokemon partyPokemon : party)
        {
            if (partyPokemon != null && partyPokemon.getUuid() != null && battleUuid.equals(partyPokemon.getUuid()))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Matching by party UUID is exact, so it is tried first. Species and form matching runs only
     * when no unclaimed party position holds the battler.
     */
    private static Integer resolveActiveTeamSlotIndex(ClientBattleActor actor, UUID actorUuid, ClientBattlePokemon battlePokemon, Set<String> excludedSlotKeys)
    {
        Integer byUuid = findTeamSlotByActiveUuid(actor, actorUuid, battlePokemon, excludedSlotKeys);
        if (byUuid != null)
        {
            return byUuid;
        }

        return findTeamSlotByActiveSpecies(actorUuid, battlePokemon, excludedSlotKeys);
    }

    /**
     * Only the first min(6, party size) positions are checked, matching the strip's six team
     * slots. Positions whose key is already claimed are skipped.
     */
    private static Integer findTeamSlotByActiveUuid(ClientBattleActor actor, UUID actorUuid, ClientBattlePokemon battlePokemon, Set<String> excludedSlotKeys)
    {
        if (actorUuid == null || actor == null || battlePokemon == null || battlePokemon.getUuid() == null)
        {
            return null;
        }

        List<Pokemon> actorParty = actor.getPokemon();
        if (actorParty == null || actorParty.isEmpty())
        {
            return null;
        }

        UUID activePokemonUuid = battlePokemon.getUuid();
        int maxSlots = Math.min(STRIP_SLOTS, actorParty.size());
        for (int i = 0; i < maxSlots; i++)
        {
            String slotKey = buildOpponentTeamSlotKey(actorUuid, i);
            if (excludedSlotKeys.contains(slotKey))
            {
                continue;
            }

            Pokemon teamPokemon = actorParty.get(i);
            if (teamPokemon != null && teamPokemon.getUuid() != null && activePokemonUuid.equals(teamPokemon.getUuid()))
            {
                return i;
            }
        }

        return null;
    }

    /**
     * Reads the species reflectively and returns the first non-null normalized form of its
     * showdownId, then its getName, then its toString. Any failure gives null.
     */
    private static String extractNormalizedSpeciesId(Object battlePokemon)
    {
        if (battlePokemon == null)
        {
            return null;
        }

        try
        {
            Object speciesObj = invokeNoArg(battlePokemon, "getSpecies");
            if (speciesObj == null)
            {
                return null;
            }

            Object idObj = invokeNoArg(speciesObj, "showdownId");
            if (idObj != null)
            {
                String id = normalizePokemonName(idObj.toString());
                if (id != null)
                {
                    return id;
                }
            }

            Object nameObj = invokeNoArg(speciesObj, "getName");
            if (nameObj != null)
            {
                String id = normalizePokemonName(nameObj.toString());
                if (id != null)
                {
                    return id;
                }
            }

            return normalizePokemonName(speciesObj.toString());
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }

    /**
     * Same lookup as the species id, applied to the battler's form, so both sides of the
     * comparison in findTeamSlotByActiveSpecies are normalized the same way.
     */
    private static String extractNormalizedFormId(Object battlePokemon)
    {
        if (battlePokemon == null)
        {
            return null;
        }

        try
        {
            Object formObj = invokeNoArg(battlePokemon, "getForm");
            if (formObj == null)
            {
                return null;
            }

            Object idObj = invokeNoArg(formObj, "showdownId");
            if (idObj != null)
            {
                String id = normalizePokemonName(idObj.toString());
                if (id != null)
                {
                    return id;
                }
            }

            Object nameObj = invokeNoArg(formObj, "getName");
            if (nameObj != null)
            {
                String id = normalizePokemonName(nameObj.toString());
                if (id != null)
                {
                    return id;
                }
            }

            return normalizePokemonName(formObj.toString());
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }

    /**
     * Calls a public no-argument method by name. A null target, a missing method or any exception
     * gives null, which lets callers chain lookups without checks.
     */
    private static Object invokeNoArg(Object target, String methodName)
    {
        if (target == null)
        {
            return null;
        }
        try
        {
            Method method = target.getClass().getMethod(methodName);
            return method.invoke(target);
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }

    /**
     * Shows "???" until the slot is active, seen or has revealed info. After that it uses the
     * display name, then the species name as a title, then the normalized name as a title.
     */
    private static String safeOpponentDisplayName(OpponentSlotData slotData)
    {
        if (slotData == null)
        {
            return "???";
        }

        if (!slotData.isIdentityRevealed())
        {
            return "???";
        }

        if (slotData.displayName != null && !slotData.displayName.isBlank())
        {
            return slotData.displayName;
        }
        if (slotData.speciesName != null && !slotData.speciesName.isBlank())
        {
            return formatIdentifierToTitle(slotData.speciesName);
        }
        if (slotData.normalizedName != null && !slotData.normalizedName.isBlank())
        {
            return formatIdentifierToTitle(slotData.normalizedName);
        }

        return "???";
    }

    /**
     * Splits on underscores and hyphens and capitalises each part, so "mr_mime" becomes "Mr Mime".
     * If no part is left, as with "___", the input is returned unchanged.
     */
    private static String formatIdentifierToTitle(String id)
    {
        if (id == null || id.isBlank())
        {
            return "Unknown";
        }
        String[] parts = id.replace('-', '_').split("_");
        StringBuilder builder = new StringBuilder();
        for (String part : parts)
        {
            if (part == null || part.isBlank())
            {
                continue;
            }
            if (!builder.isEmpty())
            {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1)
            {
                builder.append(part.substring(1).toLowerCase(Locale.ROOT));
            }
        }
        return builder.isEmpty() ? id : builder.toString();
    }

    /**
     * Underscores become spaces. A result with a space is returned as it is, so "choice_scarf"
     * gives "choice scarf", while a single word is title-cased, so "leftovers" gives "Leftovers".
     */
    private static String formatHeldItemDisplay(String value)
    {
        if (value == null || value.isBlank())
        {
            return null;
        }

        String formatted = value.replace('_', ' ').trim();
        if (formatted.contains(" "))
        {
            return formatted;
        }

        return formatIdentifierToTitle(formatted);
    }

    /**
     * Draws one icon per attacking type in TYPE_ORDER against the slot's one or two types. Types
     * dealing double damage or more are drawn brighter with an "x2" or "x4" label 3 pixels above.
     * The rest are drawn dim and at 55% alpha.
     */
    private static void renderWeaknessStrip(GuiGraphics gui, Font font, List<String> defenderTypes, int x, int y, float alpha)
    {
        if (defenderTypes == null || defenderTypes.isEmpty())
        {
            return;
        }

        for (int i = 0; i < TYPE_ORDER.length; i++)
        {
            String attackType = TYPE_ORDER[i];
            float effectiveness = TypeChart.getEffectivenessAgainstTypes(
                    attackType,
                    defenderTypes.get(0),
                    defenderTypes.size() > 1 ? defenderTypes.get(1) : null
            );
            boolean weak = effectiveness >= 2.0F;
            int drawX = x + (i * (WEAKNESS_ICON_SIZE + WEAKNESS_ICON_GAP));
            float iconBrightness = weak ? (effectiveness >= 4.0F ? 1.25F : 1.08F) : 0.38F;
            float iconAlpha = alpha * (weak ? 1.0F : 0.55F);
            renderSmallTypeIcon(gui, drawX, y, attackType, iconAlpha, iconBrightness, WEAKNESS_ICON_SIZE);
            if (weak)
            {
                String multiplier = effectiveness >= 4.0F ? "x4" : "x2";
                int color = effectiveness >= 4.0F ? 0xFF7777 : 0xFFC266;
                drawScaledText(gui, font, multiplier, drawX + 1, y - 3, withAlpha(color, alpha), 0.40F, false);
            }
        }
    }

    /**
     * One icon is shifted 6 left and two icons 4 left, both one pixel up. A tera icon replaces
     * both type icons when it manages to draw.
     */
    private static void renderTooltipPokemonTypeIcons(GuiGraphics gui, List<String> types, int x, int y, boolean terastallized, String teraTypeName, float alpha)
    {
        if (types == null || types.isEmpty())
        {
            return;
        }

        int iconSize = 8;
        int iconGap = 1;
        int iconCount = Math.min(2, types.size());
        int renderX = x;
        int renderY = y;
        if (iconCount == 1)
        {
            renderX -= 6;
            renderY -= 1;
        }
        else
        {
            renderX -= 4;
            renderY -= 1;
        }
        if (terastallized && teraTypeName != null && !teraTypeName.isBlank())
        {
            String normalizedTeraType = normalizeTypeName(teraTypeName);
            if (renderSmallTeraIcon(gui, renderX, renderY, normalizedTeraType, alpha, iconSize))
            {
                return;
            }
        }

        for (int i = 0; i < iconCount; i++)
        {
            renderSmallTypeIcon(gui, renderX + (i * (iconSize + iconGap)), renderY, types.get(i), alpha, 1.0F, iconSize);
        }
    }

    /**
     * Reads the texture's real size on first call and caches it. A failed read caches the
     * fallback, so the file is not read again.
     */
    private static int[] getTooltip1Dimensions()
    {
        if (tooltip1Width < 0 || tooltip1Height < 0)
        {
            int[] dimensions = loadTextureDimensions(TOOLTIP_TEXTURE_1, TOOLTIP1_FALLBACK_WIDTH, TOOLTIP1_FALLBACK_HEIGHT);
            tooltip1Width = dimensions[0];
            tooltip1Height = dimensions[1];
        }
        return new int[] {tooltip1Width, tooltip1Height};
    }

    private static int[] getTooltip8Dimensions()
    {
        if (tooltip8Width < 0 || tooltip8Height < 0)
        {
            int[] dimensions = loadTextureDimensions(TOOLTIP_TEXTURE_8, TOOLTIP8_FALLBACK_WIDTH, TOOLTIP8_FALLBACK_HEIGHT);
            tooltip8Width = dimensions[0];
            tooltip8Height = dimensions[1];
        }
        return new int[] {tooltip8Width, tooltip8Height};
    }

    private static int[] getTooltip2Dimensions()
    {
        if (tooltip2Width < 0 || tooltip2Height < 0)
        {
            int[] dimensions = loadTextureDimensions(TOOLTIP_TEXTURE_2, TOOLTIP2_FALLBACK_WIDTH, TOOLTIP2_FALLBACK_HEIGHT);
            tooltip2Width = dimensions[0];
            tooltip2Height = dimensions[1];
        }
        return new int[] {tooltip2Width, tooltip2Height};
    }

    private static int[] getTooltip3Dimensions()
    {
        if (tooltip3Width < 0 || tooltip3Height < 0)
        {
            int[] dimensions = loadTextureDimensions(TOOLTIP_TEXTURE_3, TOOLTIP3_FALLBACK_WIDTH, TOOLTIP3_FALLBACK_HEIGHT);
            tooltip3Width = dimensions[0];
            tooltip3Height = dimensions[1];
        }
        return new int[] {tooltip3Width, tooltip3Height};
    }

    private static int[] getTooltip4Dimensions()
    {
        if (tooltip4Width < 0 || tooltip4Height < 0)
        {
            int[] dimensions = loadTextureDimensions(TOOLTIP_TEXTURE_4, TOOLTIP4_FALLBACK_WIDTH, TOOLTIP4_FALLBACK_HEIGHT);
            tooltip4Width = dimensions[0];
            tooltip4Height = dimensions[1];
        }
        return new int[] {tooltip4Width, tooltip4Height};
    }

    private static int[] getTooltip5Dimensions()
    {
        if (tooltip5Width < 0 || tooltip5Height < 0)
        {
            int[] dimensions = loadTextureDimensions(TOOLTIP_TEXTURE_5, TOOLTIP5_FALLBACK_WIDTH, TOOLTIP5_FALLBACK_HEIGHT);
            tooltip5Width = dimensions[0];
            tooltip5Height = dimensions[1];
        }
        return new int[] {tooltip5Width, tooltip5Height};
    }

    private static int[] getTooltip6Dimensions()
    {
        if (tooltip6Width < 0 || tooltip6Height < 0)
        {
            int[] dimensions = loadTextureDimensions(TOOLTIP_TEXTURE_6, TOOLTIP6_FALLBACK_WIDTH, TOOLTIP6_FALLBACK_HEIGHT);
            tooltip6Width = dimensions[0];
            tooltip6Height = dimensions[1];
        }
        return new int[] {tooltip6Width, tooltip6Height};
    }

    private static int[] getTooltip7Dimensions()
    {
        if (tooltip7Width < 0 || tooltip7Height < 0)
        {
            int[] dimensions = loadTextureDimensions(TOOLTIP_TEXTURE_7, TOOLTIP7_FALLBACK_WIDTH, TOOLTIP7_FALLBACK_HEIGHT);
            tooltip7Width = dimensions[0];
            tooltip7Height = dimensions[1];
        }
        return new int[] {tooltip7Width, tooltip7Height};
    }

    /**
     * Any unlisted variant, including the -1 used during horizontal fallback, gets variant 1's
     * size, matching getTooltipTextureByVariant's default.
     */
    private static int[] getTooltipDimensionsByVariant(int variant)
    {
        return switch (variant)
        {
            case 8 -> getTooltip8Dimensions();
            case 4 -> getTooltip4Dimensions();
            case 5 -> getTooltip5Dimensions();
            case 3 -> getTooltip3Dimensions();
            case 6 -> getTooltip6Dimensions();
            case 7 -> getTooltip7Dimensions();
            case 2 -> getTooltip2Dimensions();
            default -> getTooltip1Dimensions();
        };
    }

    private static ResourceLocation getTooltipTextureByVariant(int variant)
    {
        return switch (variant)
        {
            case 8 -> TOOLTIP_TEXTURE_8;
            case 4 -> TOOLTIP_TEXTURE_4;
            case 5 -> TOOLTIP_TEXTURE_5;
            case 3 -> TOOLTIP_TEXTURE_3;
            case 6 -> TOOLTIP_TEXTURE_6;
            case 7 -> TOOLTIP_TEXTURE_7;
            case 2 -> TOOLTIP_TEXTURE_2;
            default -> TOOLTIP_TEXTURE_1;
        };
    }

    /**
     * A variant counts as available only if its texture exists in the loaded resources; this is
     * checked on every call.
     */
    private static boolean hasOpponentTooltipVariant(int variant)
    {
        return hasTexture(getTooltipTextureByVariant(variant));
    }

    /**
     * Priority order is 1, 8, 4, 5, 3, 6, 7, 2. If none of these textures exist, it returns 4.
     */
    private static int getFirstAvailableOpponentVariant()
    {
        if (hasOpponentTooltipVariant(1))
        {
            return 1;
        }
        if (hasOpponentTooltipVariant(8))
        {
            return 8;
        }
        if (hasOpponentTooltipVariant(4))
        {
            return 4;
        }
        if (hasOpponentTooltipVariant(5))
        {
            return 5;
        }
        if (hasOpponentTooltipVariant(3))
        {
            return 3;
        }
        if (hasOpponentTooltipVariant(6))
        {
            return 6;
        }
        if (hasOpponentTooltipVariant(7))
        {
            return 7;
        }
        if (hasOpponentTooltipVariant(2))
        {
            return 2;
        }
        return 4;
    }

    /**
     * Horizontal-layout priority is 2, 3, 7, 6, then the general order.
     */
    private static int getFirstAvailableHorizontalTooltipVariant()
    {
        if (hasOpponentTooltipVariant(2))
        {
            return 2;
        }
        if (hasOpponentTooltipVariant(3))
        {
            return 3;
        }
        if (hasOpponentTooltipVariant(7))
        {
            return 7;
        }
        if (hasOpponentTooltipVariant(6))
        {
            return 6;
        }
        return getFirstAvailableOpponentVariant();
    }

    /**
     * Per-variant frame nudges from the config. Variant 5 adds its own offset to variant 4's,
     * variants 2 and 3 share one setting, and variant 1 is never moved.
     */
    private static int getOpponentVariantOffsetX(int variant)
    {
        return switch (variant)
        {
            case 1 -> 0;
            case 8 -> BattleExtrasConfig.getPartyInfoTooltipPlayer8OffsetX();
            case 4 -> BattleExtrasConfig.getPartyInfoTooltipOpponentOffsetX();
            case 5 -> BattleExtrasConfig.getPartyInfoTooltipOpponentOffsetX() + BattleExtrasConfig.getPartyInfoTooltipOpponent5OffsetX();
            case 6 -> BattleExtrasConfig.getPartyInfoTooltipPlayer6OffsetX();
            case 7 -> BattleExtrasConfig.getPartyInfoTooltipPlayer7OffsetX();
            case 2, 3 -> BattleExtrasConfig.getPartyInfoTooltipPlayer2OffsetX();
            default -> 0;
        };
    }

    private static int getOpponentVariantOffsetY(int variant)
    {
        return switch (variant)
        {
            case 1 -> 0;
            case 8 -> BattleExtrasConfig.getPartyInfoTooltipPlayer8OffsetY();
            case 4 -> BattleExtrasConfig.getPartyInfoTooltipOpponentOffsetY();
            case 5 -> BattleExtrasConfig.getPartyInfoTooltipOpponentOffsetY() + BattleExtrasConfig.getPartyInfoTooltipOpponent5OffsetY();
            case 6 -> BattleExtrasConfig.getPartyInfoTooltipPlayer6OffsetY();
            case 7 -> BattleExtrasConfig.getPartyInfoTooltipPlayer7OffsetY();
            case 2, 3 -> BattleExtrasConfig.getPartyInfoTooltipPlayer2OffsetY();
            default -> 0;
        };
    }

    /**
     * Text for variants 1 and 8 starts at the configured X; every other variant starts 25 pixels
     * further left.
     */
    private static int getOpponentVariantTextOffsetX(int variant)
    {
        return switch (variant)
        {
            case 1 -> BattleExtrasConfig.getPartyInfoTooltipOpponentTextOffsetX();
            case 8 -> BattleExtrasConfig.getPartyInfoTooltipOpponentTextOffsetX();
            default -> BattleExtrasConfig.getPartyInfoTooltipOpponentTextOffsetX() - 25;
        };
    }

    /**
     * Variants 2 and 3 move the text 23 pixels down from the configured Y.
     */
    private static int getOpponentVariantTextOffsetY(int variant)
    {
        return switch (variant)
        {
            case 2, 3 -> BattleExtrasConfig.getPartyInfoTooltipOpponentTextOffsetY() + 23;
            case 6, 7 -> BattleExtrasConfig.getPartyInfoTooltipOpponentTextOffsetY();
            default -> BattleExtrasConfig.getPartyInfoTooltipOpponentTextOffsetY();
        };
    }

    /**
     * Only variants 5 and 8 are moved: up by their visible height minus one slot height, less one
     * pixel, so their bottom edge meets the hovered slot's bottom.
     */
    private static int getAnchoredFrameYForVariant(int baseFrameY, int variant)
    {
        int[] visible = getVisibleBoundsForVariant(variant);
        int visibleHeight = visible[3];
        return switch (variant)
        {
            case 5, 8 -> baseFrameY - Math.max(0, visibleHeight - SLOT_HEIGHT) + 1;
            default -> baseFrameY;
        };
    }

    /**
     * Variants 3 and 6 end at the slot's right edge; the others start at its left edge.
     */
    private static int getHorizontalFrameXForVariant(int slotAnchorX, int variant)
    {
        int visibleWidth = getVisibleWidthForVariant(variant);
        return switch (variant)
        {
            case 3, 6 -> slotAnchorX + SLOT_HORIZONTAL_WIDTH - visibleWidth;
            default -> slotAnchorX;
        };
    }

    /**
     * Places a top frame so that frameY + visibleHeight = baseTopFrameY + 1, a one-pixel overlap
     * with the strip's top border.
     */
    private static int getHorizontalTopFrameY(int baseTopFrameY, int variant)
    {
        int visibleHeight = getVisibleBoundsForVariant(variant)[3];
        return baseTopFrameY - Math.max(0, visibleHeight - SLOT_VISIBLE_BORDER);
    }

    private static boolean isHorizontalTopVariant(int variant)
    {
        return variant == 6 || variant == 7;
    }

    /**
     * Used only by the vertical-layout fallback, to pick the right-side or left-side base X for
     * the chosen variant.
     */
    private static boolean isRightSideVariant(int variant)
    {
        return variant == 1 || variant == 8 || variant == 2 || variant == 3;
    }

    private static int getVisibleWidthForVariant(int variant)
    {
        return getVisibleBoundsForVariant(variant)[2];
    }

    /**
     * Each entry is {offsetX, offsetY, width, height} of the visible frame inside that variant's
     * texture. Unknown variants use the whole fallback size.
     */
    private static int[] getVisibleBoundsForVariant(int variant)
    {
        return switch (variant)
        {
            case 1, 8 -> new int[] {0, 23, 174, 117};
            case 2, 3 -> new int[] {25, 0, 149, 140};
            case 4, 5 -> new int[] {25, 23, 174, 117};
            case 6, 7 -> new int[] {25, 23, 149, 140};
            default -> new int[] {0, 0, 140, 117};
        };
    }

    /**
     * A frame fits when its visible rectangle is entirely on screen. Variant 6 must also keep the
     * full texture's right edge on screen, measured from the texture's left at frameX minus the
     * visible offset.
     */
    private static boolean fitsTooltipFrame(int frameX, int frameY, int variant, int screenWidth, int screenHeight)
    {
        int[] visible = getVisibleBoundsForVariant(variant);
        int visibleWidth = visible[2];
        int visibleHeight = visible[3];
        boolean fitsVisibleFrame = frameX >= 0
                && frameY >= 0
                && (frameX + visibleWidth) <= (screenWidth - TOOLTIP_SCREEN_PADDING)
                && (frameY + visibleHeight) <= (screenHeight - TOOLTIP_SCREEN_PADDING);
        if (!fitsVisibleFrame)
        {
            return false;
        }

        if (variant == 6)
        {
            int[] dims = getTooltipDimensionsByVariant(variant);
            int textureWidth = dims[0];
            int textureX = frameX - visible[0];
            return (textureX + textureWidth) <= (screenWidth - TOOLTIP_SCREEN_PADDING);
        }

        return true;
    }

    /**
     * Tests only the top and bottom. The horizontal fallback uses it to decide whether the bottom
     * side has room at all.
     */
    private static boolean fitsTooltipFrameVertically(int frameY, int variant, int screenHeight)
    {
        int visibleHeight = getVisibleBoundsForVariant(variant)[3];
        return frameY >= 0 && (frameY + visibleHeight) <= (screenHeight - TOOLTIP_SCREEN_PADDING);
    }

    /**
     * Sums the pixels the visible frame sticks out past each of the four edges; zero means it fits
     * completely.
     */
    private static int getTooltipFrameOverflow(int frameX, int frameY, int variant, int screenWidth, int screenHeight)
    {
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
     * Returns fixed fallback sizes when no end-cap texture exists. Otherwise it loads and caches
     * the size per orientation, even when the horizontal layout falls back to the vertical cap
     * texture.
     */
    private static int[] getSlotsEndDimensions(boolean horizontalLayout)
    {
        ResourceLocation panelEndTexture = getPanelEndTexture(horizontalLayout);
        if (panelEndTexture == null)
        {
            return horizontalLayout
                    ? new int[] {SLOTS_END_HORIZONTAL_FALLBACK_WIDTH, SLOTS_END_HORIZONTAL_FALLBACK_HEIGHT}
                    : new int[] {SLOTS_END_FALLBACK_WIDTH, SLOTS_END_FALLBACK_HEIGHT};
        }

        if ((!horizontalLayout && (slotsEndWidth < 0 || slotsEndHeight < 0))
                || (horizontalLayout && (slotsEndHorizontalWidth < 0 || slotsEndHorizontalHeight < 0)))
        {
            int[] dimensions = loadTextureDimensions(
                    panelEndTexture,
                    horizontalLayout ? SLOTS_END_HORIZONTAL_FALLBACK_WIDTH : SLOTS_END_FALLBACK_WIDTH,
                    horizontalLayout ? SLOTS_END_HORIZONTAL_FALLBACK_HEIGHT : SLOTS_END_FALLBACK_HEIGHT
            );
            if (horizontalLayout)
            {
                slotsEndHorizontalWidth = dimensions[0];
                slotsEndHorizontalHeight = dimensions[1];
            }
            else
            {
                slotsEndWidth = dimensions[0];
                slotsEndHeight = dimensions[1];
            }
        }

        return horizontalLayout
                ? new int[] {slotsEndHorizontalWidth, slotsEndHorizontalHeight}
                : new int[] {slotsEndWidth, slotsEndHeight};
    }

    /**
     * A horizontal layout uses its own end cap if present and otherwise the vertical one. null
     * means no cap exists.
     */
    private static ResourceLocation getPanelEndTexture(boolean horizontalLayout)
    {
        if (horizontalLayout && hasTexture(PANEL_END_TEXTURE_HORIZONTAL))
        {
            return PANEL_END_TEXTURE_HORIZONTAL;
        }

        if (hasTexture(PANEL_END_TEXTURE))
        {
            return PANEL_END_TEXTURE;
        }

        return null;
    }

    /**
     * Asks the resource manager on every call, so adding or removing a resource pack changes the
     * answer without a restart.
     */
    private static boolean hasTexture(ResourceLocation texture)
    {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || texture == null)
        {
            return false;
        }

        try
        {
            return mc.getResourceManager().getResource(texture).isPresent();
        }
        catch (Throwable ignored)
        {
            return false;
        }
    }

    /**
     * Opens the PNG only to read its width and height. The try-with-resources closes both the
     * stream and the decoded image. A missing resource or any read error returns the fallback
     * size.
     */
    private static int[] loadTextureDimensions(ResourceLocation texture, int fallbackWidth, int fallbackHeight)
    {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null)
        {
            return new int[] {fallbackWidth, fallbackHeight};
        }

        try
        {
            Resource resource = mc.getResourceManager().getResource(texture).orElse(null);
            if (resource == null)
            {
                return new int[] {fallbackWidth, fallbackHeight};
            }

            try (InputStream inputStream = resource.open(); NativeImage image = NativeImage.read(inputStream))
            {
                return new int[] {image.getWidth(), image.getHeight()};
            }
        }
        catch (Throwable ignored)
        {
            return new int[] {fallbackWidth, fallbackHeight};
        }
    }

    /**
     * Adds the configured offset to the default X and clamps it, so the strip stays fully on
     * screen after a window resize.
     */
    private static int resolveStripX(int defaultStripX, int screenWidth, int stripWidth)
    {
        int maxStripX = Math.max(0, screenWidth - stripWidth);
        return Mth.clamp(defaultStripX + BattleExtrasConfig.getOpponentInfoPanelOffsetX(), 0, maxStripX);
    }

    /**
     * Same as the X case, but keeps a 4-pixel margin from the top and bottom.
     */
    private static int resolveStripY(int defaultStripY, int stripHeight, int screenHeight)
    {
        return Mth.clamp(defaultStripY + BattleExtrasConfig.getOpponentInfoPanelOffsetY(), 4, Math.max(4, screenHeight - stripHeight - 4));
    }

    /**
     * Polls the left mouse button through GLFW rather than screen events. A press that starts over
     * the strip begins a drag. While held, the new position is stored as a transient config offset
     * from the default position captured at the press. The config is saved once on release.
     */
    private static void handleInput(Minecraft mc, int defaultStripX, int defaultStripY, int stripX, int stripY, int stripWidth, int stripHeight, int screenWidth, int screenHeight)
    {
        boolean mouseGrabbed = mc.mouseHandler.isMouseGrabbed();
        long windowHandle = mc.getWindow().getWindow();
        // Converts raw window pixels to GUI-scaled coordinates, for example 800 of 1600 window
        // pixels at a GUI width of 427 gives 213.
        int mouseX = (int) (mc.mouseHandler.xpos() * mc.getWindow().getGuiScaledWidth() / mc.getWindow().getScreenWidth());
        int mouseY = (int) (mc.mouseHandler.ypos() * mc.getWindow().getGuiScaledHeight() / mc.getWindow().getScreenHeight());
        // A grabbed mouse counts as released, so a drag can't start or continue while the cursor
        // is captured.
        boolean isMouseDown = !mouseGrabbed && GLFW.glfwGetMouseButton(windowHandle, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        // Unlike the slot hover test, this one includes the strip's edges.
        boolean hovered = mouseX >= stripX && mouseX <= stripX + stripWidth && mouseY >= stripY && mouseY <= stripY + stripHeight;

        if (isMouseDown)
        {
            // A drag starts only on the frame the button goes down over the strip. Holding the
            // button and sliding onto the strip does not start one.
            if (!wasMousePressed && hovered)
            {
                isDragging = true;
                dragOffsetX = mouseX - stripX;
                dragOffsetY = mouseY - stripY;
                dragDefaultStripX = defaultStripX;
                dragDefaultStripY = defaultStripY;
            }
            else if (isDragging)
            {
                int maxStripX = Math.max(0, screenWidth - stripWidth);
                int maxStripY = Math.max(4, screenHeight - stripHeight - 4);
                int newStripX = Mth.clamp(mouseX - dragOffsetX, 0, maxStripX);
                int newStripY = Mth.clamp(mouseY - dragOffsetY, 4, maxStripY);
                // Offsets are stored relative to the default position from the start of the drag,
                // so resolveStripX and resolveStripY rebuild the same position next frame.
                BattleExtrasConfig.setOpponentInfoPanelOffsetsTransient(newStripX - dragDefaultStripX, newStripY - dragDefaultStripY);
                pendingLayoutSave = true;
            }
        }
        else
        {
            // The config is written only on the release that ends an actual move, so a plain click
            // saves nothing.
            if (wasMousePressed && pendingLayoutSave)
            {
                BattleExtrasConfig.saveOpponentInfoPanelLayout();
                pendingLayoutSave = false;
            }
            isDragging = false;
        }

        wasMousePressed = isMouseDown;
    }

    /**
     * Cancels any drag. An unsaved move is dropped from the pending flag without being written.
     */
    private static void resetInteractionState()
    {
        wasMousePressed = false;
        isDragging = false;
        pendingLayoutSave = false;
    }

    private static boolean isBattleGUI(Screen screen)
    {
        return screen != null && screen.getClass().getName().contains("BattleGUI");
    }

    /**
     * Draws the 36x36 sheet cell for the type, scaled to size. Brightness goes through the colour
     * multiplier, which can exceed 1 and is clamped only below 0. Unknown types draw nothing.
     */
    private static void renderSmallTypeIcon(GuiGraphics gui, int x, int y, String typeName, float alpha, float brightness, int size)
    {
        int typeIndex = getTypeIndex(typeName);
        if (typeIndex < 0)
        {
            return;
        }

        float clampedBrightness = Math.max(0.0F, brightness);
        gui.setColor(clampedBrightness, clampedBrightness, clampedBrightness, alpha);
        gui.blit(TYPE_SPRITE_SHEET, x, y, size, size, typeIndex * TYPE_ICON_SIZE, 0.0F, TYPE_ICON_SIZE, TYPE_ICON_SIZE, TYPE_SHEET_WIDTH, TYPE_ICON_SIZE);
        gui.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Returns whether an icon was drawn. Without the tera icon mod loaded, or if building the icon
     * fails, it draws the plain type sprite, which returns false for names outside TYPE_ORDER.
     */
    private static boolean renderSmallTeraIcon(GuiGraphics gui, int x, int y, String teraTypeName, float alpha, int size)
    {
        if (teraTypeName == null || teraTypeName.isBlank())
        {
            return false;
        }

        String normalizedType = normalizeTypeName(teraTypeName);
        if (!MEGA_SHOWDOWN_LOADED)
        {
            return renderSmallTypeIconSafe(gui, x, y, normalizedType, alpha, 1.0F, size);
        }

        try
        {
            ResourceLocation teraIcon = ResourceLocation.parse(MEGA_SHOWDOWN_TERA_ICON_BASE + normalizedType + ".png");
            gui.setColor(1.0F, 1.0F, 1.0F, alpha);
            gui.blit(teraIcon, x, y, size, size, 0.0F, 0.0F, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE);
            gui.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            return true;
        }
        catch (Throwable ignored)
        {
            return renderSmallTypeIconSafe(gui, x, y, normalizedType, alpha, 1.0F, size);
        }
    }

    /**
     * Draws only names found in TYPE_ORDER and reports whether it did, so callers can fall back
     * when nothing is drawn.
     */
    private static boolean renderSmallTypeIconSafe(GuiGraphics gui, int x, int y, String typeName, float alpha, float brightness, int size)
    {
        int typeIndex = getTypeIndex(typeName);
        if (typeIndex < 0)
        {
            return false;
        }

        renderSmallTypeIcon(gui, x, y, typeName, alpha, brightness, size);
        return true;
    }

    /**
     * Case-insensitive linear search; returns -1 for null, blank or unknown names.
     */
    private static int getTypeIndex(String type)
    {
        if (type == null || type.isBlank())
        {
            return -1;
        }
        String normalized = type.toLowerCase(Locale.ROOT);
        for (int i = 0; i < TYPE_ORDER.length; i++)
        {
            if (TYPE_ORDER[i].equals(normalized))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Lowercases and removes " type", underscores, hyphens and spaces, so "Fire Type" becomes
     * "fire". A result with nothing left is null.
     */
    private static String normalizeTypeName(String value)
    {
        if (value == null)
        {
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
     * Lowercases and keeps only a-z and 0-9, so "Mr. Mime" and "mr_mime" both become "mrmime".
     * This is the form used to key slots and revealed info. A result with nothing left is null.
     */
    private static String normalizePokemonName(String value)
    {
        if (value == null)
        {
            return null;
        }
        String normalized = value.toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9]", "")
                .trim();
        return normalized.isBlank() ? null : normalized;
    }

    private static String normalizeBlank(String value)
    {
        return value != null && !value.isBlank() ? value : null;
    }

    /**
     * Removes one character at a time until the text plus "..." fits maxWidth after scaling. If
     * even a single character is too wide, the result is just "...".
     */
    private static String truncateText(Font font, String text, int maxWidth, float scale)
    {
        if (text == null || text.isBlank())
        {
            return "";
        }
        if (font.width(text) * scale <= maxWidth)
        {
            return text;
        }

        String truncated = text;
        while (!truncated.isEmpty() && font.width(truncated + "...") * scale > maxWidth)
        {
            truncated = truncated.substring(0, truncated.length() - 1);
        }
        return truncated + "...";
    }

    /**
     * Moves to x,y, then scales, so the text shrinks while its top-left corner stays at x,y. The
     * pose push and pop keep the scale from reaching later draws.
     */
    private static void drawScaledText(GuiGraphics gui, Font font, String text, int x, int y, int color, float scale, boolean shadow)
    {
        if (text == null || text.isBlank())
        {
            return;
        }

        gui.pose().pushPose();
        gui.pose().translate(x, y, 0.0F);
        gui.pose().scale(scale, scale, 1.0F);
        gui.drawString(font, text, 0, 0, color, shadow);
        gui.pose().popPose();
    }

    /**
     * Scaled width is rounded to whole pixels, so values used for layout can differ by one pixel
     * from the drawn width.
     */
    private static int getScaledTextWidth(Font font, String text, float scale)
    {
        return Math.round(font.width(text) * scale);
    }

    /**
     * Puts the alpha in the top byte: 0.95 gives 242, so 0xE9E9E9 becomes 0xF2E9E9E9.
     */
    private static int withAlpha(int rgb, float alpha)
    {
        int a = Mth.clamp(Math.round(alpha * 255.0F), 0, 255);
        return (a << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * Eases progress so the card moves fast at first and settles: 0.5 gives 1 - 0.5^3 = 0.875.
     */
    private static float easeOutCubic(float value)
    {
        float clamped = Mth.clamp(value, 0.0F, 1.0F);
        float inverse = 1.0F - clamped;
        return 1.0F - (inverse * inverse * inverse);
    }

    /**
     * Pairs a portrait animation state with the UUID of the Pokémon it was made for, so a position
     * can tell when its Pokémon changed.
     */
    private static final class SlotPortraitState
    {
        private final UUID uuid;
        private final FloatingState state;

        private SlotPortraitState(UUID uuid, FloatingState state)
        {
            this.uuid = uuid;
            this.state = state;
        }
    }

    /**
     * Mutable data for one slot key. The capture methods update it on every sync, and the render
     * methods read it. normalizedName is fixed at creation. teamSlotIndex stays -1 for species
     * slots, and code throughout treats -1 as "not a team slot".
     */
    private static final class OpponentSlotData
    {
        private static final OpponentSlotData EMPTY = new OpponentSlotData("unknown");
        private final String normalizedName;
        private UUID actorUuid;
        private int teamSlotIndex = -1;
        private String displayName;
        private String speciesName;
        private ClientBattlePokemon battlePokemon;
        private Pokemon rosterPokemon;
        private ResourceLocation ballTexture;
        private List<String> displayTypes = List.of();
        private boolean active = false;
        private boolean seenInBattle = false;
        private boolean terastallized = false;
        private String teraTypeName;

        private OpponentSlotData(String normalizedName)
        {
            this.normalizedName = normalizedName;
            this.speciesName = null;
            this.displayName = null;
            this.ballTexture = FALLBACK_BALL_TEXTURE;
        }

        /**
         * Sets actor and team index unconditionally. Name, species and ball are overwritten only
         * by non-blank or non-null values. revealed can set seenInBattle but never clears it.
         */
        private void captureFromTeamData(UUID actorUuid, int teamSlotIndex, String speciesName, String displayName, ResourceLocation ballTexture, boolean revealed)
        {
            this.actorUuid = actorUuid;
            this.teamSlotIndex = teamSlotIndex;
            if (speciesName != null && !speciesName.isBlank())
            {
                this.speciesName = speciesName;
            }
            if (displayName != null && !displayName.isBlank())
            {
                this.displayName = displayName;
            }
            if (ballTexture != null)
            {
                this.ballTexture = ballTexture;
            }
            if (revealed)
            {
                this.seenInBattle = true;
            }
        }

        /**
         * Prefers the team data's species name, and otherwise takes the roster Pokémon's species
         * name when one is readable.
         */
        private void captureFromRoster(Pokemon pokemon, String speciesName)
        {
            this.rosterPokemon = pokemon;
            if (speciesName != null && !speciesName.isBlank())
            {
                this.speciesName = speciesName;
            }
            else if (pokemon != null && pokemon.getSpecies() != null && pokemon.getSpecies().getName() != null)
            {
                this.speciesName = pokemon.getSpecies().getName();
            }
        }

        /**
         * Marks the slot active and seen, and attaches the live battle Pokémon used for HP, stats
         * and types. The ball is read from the battler only for species slots, so a team slot
         * keeps its team-data ball, including the hidden-ball override.
         */
        private void captureFromActive(ClientBattlePokemon battlePokemon, String speciesName)
        {
            this.active = true;
            this.seenInBattle = true;
            this.battlePokemon = battlePokemon;
            if (this.teamSlotIndex < 0)
            {
                this.ballTexture = resolveOpponentBallTexture(battlePokemon);
            }
            if (speciesName != null && !speciesName.isBlank())
            {
                this.speciesName = speciesName;
            }
            String resolvedDisplayName = safeBattleDisplayName(battlePokemon);
            if (resolvedDisplayName != null && !resolvedDisplayName.isBlank())
            {
                this.displayName = resolvedDisplayName;
            }
            else if (this.speciesName != null && !this.speciesName.isBlank())
            {
                this.displayName = formatIdentifierToTitle(this.speciesName);
            }
        }

        /**
         * Identity counts as revealed when the slot is on the field, has been seen, or has any
         * revealed info stored under its species.
         */
        private boolean isIdentityRevealed()
        {
            return active || seenInBattle || hasAnyRevealedInfo();
        }

        private boolean shouldRenderPortrait()
        {
            return rosterPokemon != null && isIdentityRevealed();
        }

        private boolean hasAnyRevealedInfo()
        {
            return RevealedBattleInfo.hasRevealedInfo(normalizedName);
        }
    }

    /**
     * The revealed ability, held item, consumed flag and moves for one tooltip. A null move list
     * becomes an empty one.
     */
    private static final class TooltipContent
    {
        private final String abilityDisplay;
        private final String heldItemDisplay;
        private final boolean heldItemConsumed;
        private final List<RevealedBattleInfo.PokemonRevealedInfo.MoveInfo> moves;

        private TooltipContent(String abilityDisplay, String heldItemDisplay, boolean heldItemConsumed, List<RevealedBattleInfo.PokemonRevealedInfo.MoveInfo> moves)
        {
            this.abilityDisplay = abilityDisplay;
            this.heldItemDisplay = heldItemDisplay;
            this.heldItemConsumed = heldItemConsumed;
            this.moves = moves != null ? moves : List.of();
        }
    }

    /**
     * Six values and six colours whose indices match the tooltip's stat labels, HP first.
     */
    private static final class TooltipStatDisplay
    {
        private final String[] values;
        private final int[] colors;

        private TooltipStatDisplay(String[] values, int[] colors)
        {
            this.values = values;
            this.colors = colors;
        }

        private String[] values()
        {
            return values;
        }

        private int[] colors()
        {
            return colors;
        }
    }

    /**
     * Derives slide progress from timestamps instead of stepping it each frame. Hovering ramps
     * from 0 to 1 over 180 ms, so 90 ms in gives 0.5. Leaving counts down from 1 however far the
     * slide-in had got. Zero timestamps mean no hover has happened yet.
     */
    private static final class PanelAnimationState
    {
        private boolean hovered = false;
        private long hoverStartTime = 0L;
        private long hoverEndTime = 0L;

        private float getSlideProgress()
        {
            long now = System.currentTimeMillis();
            if (hovered)
            {
                if (hoverStartTime == 0L)
                {
                    return 0.0F;
                }
                float progress = (float) (now - hoverStartTime) / SLIDE_DURATION_MS;
                return Math.min(1.0F, progress);
            }

            if (hoverEndTime == 0L)
            {
                return 0.0F;
            }
            float progress = 1.0F - ((float) (now - hoverEndTime) / SLIDE_DURATION_MS);
            return Math.max(0.0F, progress);
        }

        /**
         * Timestamps are taken only when the hover state changes, so calling this every frame with
         * the same value leaves the animation running.
         */
        private void setHovered(boolean hovered)
        {
            if (hovered && !this.hovered)
            {
                hoverStartTime = System.currentTimeMillis();
            }
            else if (!hovered && this.hovered)
            {
                hoverEndTime = System.currentTimeMillis();
            }
            this.hovered = hovered;
        }
    }
}
