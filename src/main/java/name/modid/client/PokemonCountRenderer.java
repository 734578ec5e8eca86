/*
 * Draws a fixed row of six party balls above each battle tile in the Cobblemon client battle
 * screen. Fainted and empty slots are dimmed, the active Pokémon's ball is marked, and hovering a
 * revealed opponent ball shows a species tooltip. drawPokemonCount is the entry point: it places
 * the row relative to the tile, gets slot data through a short-lived cache, records the opponent's
 * rendered slot keys for other UI code, then draws each ball from a Cobblemon ball texture or as
 * theme-tinted pixel art. Slot data comes from TeamBallClientData when it holds data for an actor;
 * otherwise the actor's Pokémon list is read by reflection, with ball types for the local party
 * taken from a throttled UUID-to-ball map. All caches are static fields shared across calls.
 */
package name.modid.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.mojang.blaze3d.platform.NativeImage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import name.modid.client.net.TeamBallClientData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class PokemonCountRenderer {

    private static final int BALL_SIZE = 8;
    private static final int BALL_MARGIN = 2;
    private static final int COMPACT_BALL_SIZE = 6;
    private static final int COMPACT_BALL_MARGIN = 1;

    /**
     * Width and height in GUI pixels of each drawn ball; the row is six of these with zero
     * spacing, so 48 pixels wide. renderBallIcon also compares against it to pick the 8x8
     * pixel-art path.
     */
    private static final int BALL_DISPLAY_SIZE = 8;
    private static final int BALL_DISPLAY_SPACING = 0;
    /**
     * Dimensions of a Cobblemon ball GUI texture as used by renderBallTextureIcon: the sheet is 18
     * wide and 44 tall, holding two frames stacked 22 pixels apart.
     */
    private static final int BALL_TEXTURE_SOURCE_WIDTH = 18;
    private static final int BALL_TEXTURE_SOURCE_HEIGHT = 44;
    /**
     * Each frame is sampled from 2 pixels below its top for 18 rows, so an 18x18 square is scaled
     * down to BALL_DISPLAY_SIZE.
     */
    private static final int BALL_TEXTURE_FRAME_HEIGHT = 22;
    private static final int BALL_TEXTURE_FRAME_CROP_Y = 2;
    private static final int BALL_TEXTURE_FRAME_CROP_HEIGHT = 18;
    /**
     * How long, in milliseconds, a computed slot list is reused by getRenderedBallSlots before it
     * is rebuilt.
     */
    private static final long RENDERED_SLOT_CACHE_TTL_MS = 400L;
    
    // 球種ごとのテクスチャキャッシュ
    private static final Map<String, ResourceLocation> BALL_TEXTURES = new HashMap<>();
    // UUID -> 球種キャッシュ（ローカル用）
    private static final Map<UUID, String> LOCAL_BALL_CACHE = new HashMap<>();
    /**
     * Timestamp of the last refresh attempt of LOCAL_BALL_CACHE; compared with
     * LOCAL_CACHE_UPDATE_INTERVAL_MS so the party is read at most once every two seconds.
     */
    private static long lastLocalCacheUpdate = 0;
    private static final long LOCAL_CACHE_UPDATE_INTERVAL_MS = 2000; // 2秒ごとに更新
    // リフレクションキャッシュ（性能改善）
    private static final Map<String, Method> METHOD_CACHE = new HashMap<>();
    /**
     * Lookups that failed are remembered so a missing method is not searched for again on every
     * frame; the class caches below work the same way.
     */
    private static final Set<String> METHOD_CACHE_MISS = new HashSet<>();
    private static final Map<String, Class<?>> CLASS_CACHE = new HashMap<>();
    private static final Set<String> CLASS_CACHE_MISS = new HashSet<>();
    /**
     * Slot lists keyed by buildRenderedSlotCacheKey, each with an expiry time; the whole map is
     * cleared once it holds more than 24 entries.
     */
    private static final Map<String, CachedRenderedSlots> RENDERED_SLOT_CACHE = new HashMap<>();
    /**
     * Replaced with a new immutable list on each opponent-side draw instead of being mutated, and
     * volatile so a reader on another thread sees the latest complete list.
     */
    private static volatile List<String> LAST_OPPONENT_RENDERED_SLOT_KEYS = List.of();

    /**
     * Generated 8x8 ball textures: cache key to registered texture id, and id to the
     * DynamicTexture so clearGeneratedBallTextures can release and close each one.
     */
    private static final Map<String, ResourceLocation> GENERATED_BALL_TEXTURES = new HashMap<>();
    private static final Map<ResourceLocation, DynamicTexture> GENERATED_BALL_DYNAMIC_TEXTURES = new HashMap<>();
    /**
     * Theme fingerprint the generated textures were built for; when buildBallThemeKey returns
     * something else, every generated texture is discarded and rebuilt on demand.
     */
    private static String generatedBallThemeKey = "";

    /**
     * Tile geometry in GUI pixels: tiles sit HORIZONTAL_INSET from the screen edge, and the
     * nameplate begins after the portrait diameter plus the info offset. The COMPACT values apply
     * when the caller draws a compact layout.
     */
    private static final float HORIZONTAL_INSET = 20f;
    private static final float PORTRAIT_DIAMETER = 68f;
    private static final float COMPACT_PORTRAIT_DIAMETER = 55f;
    private static final float INFO_OFFSET_X = 10f;
    private static final float COMPACT_INFO_OFFSET_X = 8f;
    private static final float TILE_WIDTH = 246f;
    private static final float COMPACT_TILE_WIDTH = 200f;

    /**
     * Extra horizontal nudges for the ball row in compact layouts: the player row moves right by
     * an amount chosen by Pokémon per side, the opponent row moves left.
     */
    private static final float COMPACT_PLAYER_BALL_X_SHIFT = 28f;
    private static final float DOUBLE_PLAYER_BALL_X_SHIFT = 22f;
    private static final float TRIPLE_PLAYER_BALL_X_SHIFT = 26f;
    private static final float COMPACT_OPPONENT_BALL_X_SHIFT = 8f;
    private static final float TRIPLE_OPPONENT_BALL_X_SHIFT = 12f;

    /**
     * ローカルプレイヤーのポケモンから球種をキャッシュ
     */
    private static void updateLocalBallCache() {
        long now = System.currentTimeMillis();
        // Throttle: with a 2000 ms interval, a call at 10 000 ms after one at 9 000 ms returns at
        // once, so getBallTextureByUuid can call this on every cache miss without rereading the
        // party each frame.
        if (now - lastLocalCacheUpdate < LOCAL_CACHE_UPDATE_INTERVAL_MS) return;
        // The timestamp is set before any lookup, so a failed or partial read still waits the full
        // interval before the next try.
        lastLocalCacheUpdate = now;
        
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return;
            
            // Cobblemon's common classes are reached here only by reflection; if the class or any
            // accessor is missing or returns null, the method stops and leaves the existing
            // entries in place.
            Class<?> cobblemonClass = findClassCached("com.cobblemon.mod.common.Cobblemon");
            if (cobblemonClass == null) return;
            
            Object cobblemon = invokeStaticNoArg(cobblemonClass, "getINSTANCE");
            if (cobblemon == null) return;
            
            Object storage = invokeNoArg(cobblemon, "getStorage");
            if (storage == null) return;
            
            // getParty is looked up with Player as the declared parameter type, because
            // findMethodCached matches exact parameter types and the runtime class of mc.player
            // may be a subclass.
            Object party = invokeOneArg(storage, "getParty", Player.class, mc.player);
            if (party == null) return;
            
            Object iter = invokeNoArg(party, "iterator");
            // The party is walked through its iterator method rather than a cast to Iterable, so
            // only the returned object needs to be a java.util.Iterator.
            if (!(iter instanceof Iterator<?>)) return;
            Iterator<?> it = (Iterator<?>) iter;
            
            while (it.hasNext()) {
                Object pokemon = it.next();
                if (pokemon == null) continue;
                
                Object uuidObj = invokeNoArg(pokemon, "getUuid");
                // Entries without a UUID or with no caught ball are skipped and keep whatever
                // value an earlier refresh stored.
                if (!(uuidObj instanceof UUID)) continue;
                UUID uuid = (UUID) uuidObj;
                
                Object caughtBall = invokeNoArg(pokemon, "getCaughtBall");
                if (caughtBall == null) continue;
                
                // Pokeball オブジェクトから球種を取得
                String ballName = "poke_ball";
                // The ball name is the path part of the ball's name identifier; if that chain
                // throws, the ball's toString is lowercased with spaces turned into underscores
                // instead, and if a step returns null the poke_ball default stands.
                try {
                    Object nameObj = invokeNoArg(caughtBall, "getName");
                    if (nameObj != null) {
                        Object pathObj = invokeNoArg(nameObj, "getPath");
                        if (pathObj != null) {
                            ballName = pathObj.toString();
                        }
                    }
                } catch (Exception e) {
                    ballName = caughtBall.toString().toLowerCase().replace(" ", "_");
                }
                
                // Entries are added or overwritten here and removed nowhere in this class, so a
                // UUID seen once keeps its last recorded ball.
                LOCAL_BALL_CACHE.put(uuid, ballName);
            }
        } catch (Exception e) {
            // Cobblemon が利用不可能な場合は何もしない
        }
    }
    
    /**
     * ポケモン UUID に対応する球種テクスチャを取得
     */
    private static net.minecraft.resources.ResourceLocation getBallTextureByUuid(Object pokemon) {
        // Any failure along the way, including a missing getUuid method or a UUID not in the cache
        // after a refresh, yields the poke_ball texture.
        if (pokemon == null) return getDefaultBallTexture();
        
        try {
            // UUID を取得
            Object uuidObj = invokeNoArg(pokemon, "getUuid");
            if (!(uuidObj instanceof UUID)) return getDefaultBallTexture();
            UUID uuid = (UUID) uuidObj;
            
            // キャッシュから球種を取得
            String ballName = LOCAL_BALL_CACHE.get(uuid);
            // Fast path: a UUID already in the cache resolves without any reflection beyond
            // getUuid.
            if (ballName != null) {
                return getBallTextureByName(ballName);
            }

            // ローカルキャッシュが未初期化時はここで補正更新（なるべく重くならないように内部で制御）
            updateLocalBallCache();
            // On a miss the cache is refreshed, but that refresh is throttled; a UUID that never
            // appears in the local party always ends at the default texture.
            ballName = LOCAL_BALL_CACHE.get(uuid);
            if (ballName != null) {
                return getBallTextureByName(ballName);
            }
        } catch (Exception e) {
            // 失敗時はデフォルトを返す
        }
        
        return getDefaultBallTexture();
    }
    
    /**
     * Resolves a ball name to its texture under the cobblemon namespace after normalizing it, e.g.
     * "cobblemon:great_ball" becomes textures/gui/ball/great_ball.png. Ids are cached per
     * normalized name, and a name with no matching texture file still gets an id.
     */
    private static net.minecraft.resources.ResourceLocation getBallTextureByName(String ballName) {
        String simpleName = normalizeBallName(ballName);
        if (!BALL_TEXTURES.containsKey(simpleName)) {
            net.minecraft.resources.ResourceLocation tex = ResourceLocation.fromNamespaceAndPath("cobblemon", "textures/gui/ball/" + simpleName + ".png");
            BALL_TEXTURES.put(simpleName, tex);
        }
        return BALL_TEXTURES.get(simpleName);
    }
    
    /**
     * Shares BALL_TEXTURES with getBallTextureByName under the "poke_ball" key, so both return the
     * same cached id for the default ball.
     */
    private static net.minecraft.resources.ResourceLocation getDefaultBallTexture() {
        String defaultBall = "poke_ball";
        if (!BALL_TEXTURES.containsKey(defaultBall)) {
            BALL_TEXTURES.put(defaultBall, ResourceLocation.fromNamespaceAndPath("cobblemon", "textures/gui/ball/poke_ball.png"));
        }
        return BALL_TEXTURES.get(defaultBall);
    }

    /**
     * HP表示の上部にミニマルなアイコンを表示
     *
     * @param context             描画コンテキスト
     * @param activeBattlePokemon 表示対象の出場中ポケモン
     * @param left                レイアウトの左/右側を示すフラグ
     * @param isCompact           コンパクトなダブル/トリプル出場時はtrue
     */
    public static void drawPokemonCount(GuiGraphics context, ActiveClientBattlePokemon activeBattlePokemon, boolean left, boolean isCompact) {
        // Nothing is drawn when the count feature is off or battle tiles are hidden; the custom-UI
        // flag is read once so all six balls use the same renderer.
        if (!BattleExtrasConfig.isPokemonCountEnabled()) return;
        if (BattleExtrasConfig.isHideBattleTilesEnabled()) return;
        final boolean useCustomBallUi = BattleExtrasConfig.useCustomPokemonCountUi();
        
        // A tile without battle data, or a frame with no client battle, draws nothing.
        ClientBattlePokemon battlePokemon = activeBattlePokemon.getBattlePokemon();
        if (battlePokemon == null) return;
        
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) return;
        ClientBattleActor actor = activeBattlePokemon.getActor();

        // 野生戦では相手側の赤玉UIを表示しない
        try {
            // Wild encounters are detected by the actor's runtime class name containing "Wild"; an
            // exception in that check is swallowed and drawing continues.
            String actorClassName = actor.getClass().getSimpleName();
            if (actorClassName.contains("Wild")) return;
        } catch (Exception e) {
            // 判定に失敗した場合は通常レイアウトとして処理を継続
        }

        Minecraft mc = Minecraft.getInstance();

        // Compact values shrink the portrait and tile, which moves the nameplate and therefore the
        // ball row.
        float portraitDiameter = isCompact ? COMPACT_PORTRAIT_DIAMETER : PORTRAIT_DIAMETER;
        float infoOffsetX = isCompact ? COMPACT_INFO_OFFSET_X : INFO_OFFSET_X;
        float tileWidth = isCompact ? COMPACT_TILE_WIDTH : TILE_WIDTH;
        // Global battle UI opacity, multiplied into every ball's alpha below.
        final float opacity = BattleOpacityHelper.getBattleOpacity();
        final java.util.UUID actorUuid = actor.getUuid();

        // On the opponent side with server team data, the shown Pokémon's slot is found by UUID
        // or, failing that, by species, and marked revealed so later frames can offer its hover
        // tooltip. Slot lists cached by getRenderedBallSlots may carry the old revealed flag for
        // up to 400 ms.
        if (!left && TeamBallClientData.hasData(actorUuid)) {
            Integer revealedSlot = findTeamSlotIndex(actor, battlePokemon);
            if (revealedSlot == null) {
                revealedSlot = findTeamSlotByActiveSpecies(actorUuid, battlePokemon);
            }
            if (revealedSlot != null) {
                TeamBallClientData.markRevealed(actorUuid, revealedSlot);
            }
        }

        // Screen width in GUI-scaled units, the same units as the tile constants.
        int screenWidth = mc.getWindow().getGuiScaledWidth();

        // Calculate X position for tile origin
        float tileX;
        // Player tiles (left) are anchored to the left edge and opponent tiles to the right edge,
        // each HORIZONTAL_INSET away from it.
        if (left) {
            tileX = HORIZONTAL_INSET;
        } else {
            tileX = screenWidth - HORIZONTAL_INSET - tileWidth;
        }

        float nameplateStartX = tileX + portraitDiameter + infoOffsetX;
        float nameplateWidth = tileWidth - portraitDiameter - infoOffsetX;

        // 6個分のボール幅をネームプレート中央に合わせて描画開始位置を求める。
        int totalBallWidth = 6 * (BALL_DISPLAY_SIZE + BALL_DISPLAY_SPACING) - BALL_DISPLAY_SPACING;
        // Centres the 48-pixel row inside the nameplate. Full size on the left: tile at 20,
        // nameplate from 20 + 68 + 10 = 98 and 246 - 78 = 168 wide, so x = 98 + (168 - 48) / 2 =
        // 158, then the left shift below gives 100.
        float x = nameplateStartX + ((nameplateWidth - totalBallWidth) / 2f);

        // Shift cluster left, further for the player side
        x -= left ? 58.0f : 21.0f;

        // Compact example for a double battle on the player side: nameplate from 83, width 137, x
        // = 83 + 44.5 - 58 + 22 = 91.5, which Math.round turns into 92.
        if (isCompact) {
            // Player (bottom): shift right, Opponent (top): shift left
            int pokemonPerSide = battle.getBattleFormat().getBattleType().getPokemonPerSide();
            // Two per side uses the double shift, three the triple shift, and any other count the
            // generic compact shift; the opponent only distinguishes three from the rest.
            float playerShift = switch (pokemonPerSide) {
                case 2 -> DOUBLE_PLAYER_BALL_X_SHIFT;
                case 3 -> TRIPLE_PLAYER_BALL_X_SHIFT;
                default -> COMPACT_PLAYER_BALL_X_SHIFT;
            };
            float opponentShift = pokemonPerSide == 3 ? TRIPLE_OPPONENT_BALL_X_SHIFT : COMPACT_OPPONENT_BALL_X_SHIFT;
            x += left ? playerShift : -opponentShift;
        }
        
        // The row is drawn at y = 3 in the current pose's coordinates; nothing here depends on the
        // tile's vertical position.
        int y = 3;

        // Fractional positions are rounded once, so every ball lands on whole pixels at 8-pixel
        // steps from this point.
        int drawStartX = Math.round(x);

        // マウス座標をスケール済みUIの座標系に変換
        int mouseX = (int) (mc.mouseHandler.xpos() * mc.getWindow().getGuiScaledWidth() / mc.getWindow().getScreenWidth());
        // The mouse handler reports window pixels; scaling by GUI size over window size converts
        // them, e.g. x 960 in a 1920-wide window with a 480-wide GUI becomes 240.
        int mouseY = (int) (mc.mouseHandler.ypos() * mc.getWindow().getGuiScaledHeight() / mc.getWindow().getScreenHeight());
        String hoveredSpecies = null;
        // The active theme is looked up once per call and shared by the ball art and the tooltip.
        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();

        // --- 6個固定でボール描画ループ ---
        List<RenderedBallSlot> renderedSlots = getRenderedBallSlots(battle, actor, left, isCompact);
        // Only opponent-side draws publish their keys, as "actorUuid|slotIndex" strings in display
        // order; slots with no actor UUID or a negative index are left out.
        if (!left) {
            List<String> renderedKeys = new ArrayList<>();
            for (RenderedBallSlot slot : renderedSlots) {
                if (slot == null || slot.actorUuid() == null || slot.slotIndex() < 0) continue;
                renderedKeys.add(buildRenderedSlotActiveKey(slot.actorUuid(), slot.slotIndex()));
            }
            LAST_OPPONENT_RENDERED_SLOT_KEYS = List.copyOf(renderedKeys);
        }
        // Active keys are computed on every call from live battle data, not from the slot cache,
        // so the highlight follows switches at once.
        Set<String> activeSlotKeys = resolveActiveTeamSlotKeys(battle, actor, left, isCompact);
        // Running x offset within the row, advanced by one ball width per slot.
        int pos = 0;
        for (int i = 0; i < 6; i++) {
            String ballName = "poke_ball";
            float colorShift = 0.0f;
            // Fewer than six slots leaves the rest null, and those positions draw as an empty
            // poke_ball with colorShift 0.
            RenderedBallSlot slot = i < renderedSlots.size() ? renderedSlots.get(i) : null;
            if (slot != null) {
                ballName = slot.ballName();
                colorShift = slot.colorShift();
            }
            // A ball is highlighted only when its actor and slot match an active Pokémon and the
            // slot is alive; fainted slots (0.5) and empty ones (0.0) never highlight.
            boolean activeBall = slot != null
                && activeSlotKeys.contains(buildRenderedSlotActiveKey(slot.actorUuid(), slot.slotIndex()))
                && slot.colorShift() > 0.5f;
            // colorShift encodes slot state: 1.0 alive, 0.5 fainted, 0.0 empty. With opacity 1.0
            // an empty slot gets alpha 0.88 and a fainted one 0.5; the renderers darken them
            // further from the same value.
            float finalAlpha = opacity;
            // 空欄スロットは暗く半透明に、ひんしスロットは半透明にする。
            if (colorShift == 0.0f) {
                finalAlpha = 0.88f * opacity;
            } else if (colorShift == 0.5f) {
                finalAlpha = 0.5f * opacity;
            }
            // Spacing is zero, so ball i starts at drawStartX + 8 * i.
            int drawX = drawStartX + pos;
            // 各ボールごとにブレンドを有効化する
            com.mojang.blaze3d.systems.RenderSystem.enableBlend();
            // Blending is switched on before each ball because renderBallTextureIcon sets its own
            // blend function and shader colour every time it draws.
            renderBallIcon(context, drawX, y, BALL_DISPLAY_SIZE, ballName, activeBall, colorShift, finalAlpha, theme, useCustomBallUi);
            // Tooltips are offered only for opponent balls whose slot is marked revealed and has a
            // non-blank species display name.
            if (!left && slot != null && slot.revealed()) {
                String speciesName = slot.hoverSpecies();
                if (speciesName != null && !speciesName.isBlank()) {
                    int ballLeft = drawX;
                    int ballTop = y;
                    int ballRight = ballLeft + BALL_DISPLAY_SIZE;
                    int ballBottom = ballTop + BALL_DISPLAY_SIZE;
                    // The hit test is inclusive on both edges, so it covers 9x9 pixels; where two
                    // balls share an edge column the later ball wins because the loop keeps
                    // overwriting hoveredSpecies.
                    if (mouseX >= ballLeft && mouseX <= ballRight && mouseY >= ballTop && mouseY <= ballBottom) {
                        hoveredSpecies = speciesName;
                    }
                }
            }
            // Advances by the ball size alone; BALL_DISPLAY_SPACING is not added here.
            pos += BALL_DISPLAY_SIZE;
        }

        // ブレンド状態をクリア（他の描画に影響しないように）
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        // Restores a white, opaque shader colour and turns blending off so later GUI draws are not
        // tinted by the last ball.
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();

        // The tooltip is drawn after the whole row so it lies on top of every ball.
        if (hoveredSpecies != null) {
            renderCompactBallTooltip(context, mc, hoveredSpecies, mouseX, mouseY, theme);
        }
    }

    /**
     * Returns the slot list for one side from RENDERED_SLOT_CACHE while the entry is unexpired,
     * otherwise rebuilds it with collectRenderedBallSlots and stores an immutable copy for 400 ms.
     * A rebuild returns the freshly built list while a hit returns the stored copy, so callers
     * should only read the result.
     */
    private static List<RenderedBallSlot> getRenderedBallSlots(
        ClientBattle battle,
        ClientBattleActor actor,
        boolean left,
        boolean isCompact
    ) {
        long now = System.currentTimeMillis();
        String cacheKey = buildRenderedSlotCacheKey(battle, actor, left, isCompact);
        CachedRenderedSlots cached = RENDERED_SLOT_CACHE.get(cacheKey);
        // An entry stays valid through its expiry millisecond, since the test is expiresAt >= now.
        if (cached != null && cached.expiresAt >= now) {
            return cached.slots();
        }

        List<RenderedBallSlot> slots = collectRenderedBallSlots(battle, actor, left, isCompact);

        // Simple size bound: instead of evicting single entries, the whole map is emptied once it
        // exceeds 24 keys, and the current entry is then added to the empty map.
        if (RENDERED_SLOT_CACHE.size() > 24) {
            RENDERED_SLOT_CACHE.clear();
        }
        RENDERED_SLOT_CACHE.put(cacheKey, new CachedRenderedSlots(now + RENDERED_SLOT_CACHE_TTL_MS, List.copyOf(slots)));
        return slots;
    }

    /**
     * Snapshot of the opponent slot keys from the latest opponent-side drawPokemonCount call that
     * reached the ball loop; empty before any such call.
     */
    public static List<String> getLastOpponentRenderedSlotKeys() {
        return LAST_OPPONENT_RENDERED_SLOT_KEYS;
    }

    /**
     * Builds the same "actorUuid|slotIndex" keys as the opponent row for a side panel, without
     * needing a draw call. The reference actor owns the opponent tile with the smallest Y from
     * CustomBattleTileRenderer, falling back to the first usable active Pokémon's actor and then
     * the side's first actor. It calls collectRenderedBallSlots directly, bypassing the 400 ms
     * cache.
     */
    public static List<String> getOpponentRenderedTeamSlotKeysForSidePanel(ClientBattle battle) {
        if (battle == null) return List.of();

        ClientBattleSide opponentSide = BattleSideHelper.getOpponentSide(battle);
        if (opponentSide == null) return List.of();

        ClientBattleActor referenceActor = null;
        int bestTopY = Integer.MAX_VALUE;
        // Active entries missing an actor or battle data are skipped and cannot become the
        // reference.
        for (ActiveClientBattlePokemon activePokemon : opponentSide.getActiveClientBattlePokemon()) {
            if (activePokemon == null || activePokemon.getActor() == null || activePokemon.getBattlePokemon() == null) {
                continue;
            }

            UUID battlePokemonUuid = activePokemon.getBattlePokemon().getUuid();
            int tileY = CustomBattleTileRenderer.getOpponentTileY(battlePokemonUuid);
            // Strictly smaller Y wins, so when two tiles share a Y the first one in the list keeps
            // the reference.
            if (tileY < bestTopY) {
                bestTopY = tileY;
                referenceActor = activePokemon.getActor();
            }

            // Covers the case where no tile Y beats Integer.MAX_VALUE, so the first usable active
            // Pokémon still supplies an actor.
            if (referenceActor == null) {
                referenceActor = activePokemon.getActor();
            }
        }

        // With no usable active Pokémon at all, the side's first listed actor is used.
        if (referenceActor == null && !opponentSide.getActors().isEmpty()) {
            referenceActor = opponentSide.getActors().get(0);
        }
        if (referenceActor == null) return List.of();

        // Compact here is derived from the battle type having more than one actor per side; in
        // drawPokemonCount the caller supplies the flag instead.
        boolean compact = battle.getBattleFormat() != null
            && battle.getBattleFormat().getBattleType() != null
            && battle.getBattleFormat().getBattleType().getActorsPerSide() > 1;
        // The side flag is false because these keys describe the opponent row, so hidden ball
        // types and, when compact, the active-first ordering apply as they do when drawing it.
        List<RenderedBallSlot> renderedSlots = collectRenderedBallSlots(battle, referenceActor, false, compact);
        if (renderedSlots.isEmpty()) return List.of();

        List<String> keys = new ArrayList<>();
        for (RenderedBallSlot slot : renderedSlots) {
            if (slot == null || slot.actorUuid() == null || slot.slotIndex() < 0) continue;
            keys.add(buildRenderedSlotActiveKey(slot.actorUuid(), slot.slotIndex()));
        }
        return keys;
    }

    /**
     * Cache key parts: side, actor UUID, compact flag, number of actors on the actor's side and
     * the hide-ball-types server setting, e.g. "opponent|<uuid>|compact|2|true". Changing that
     * setting or the actor count forces a rebuild before the 400 ms expiry.
     */
    private static String buildRenderedSlotCacheKey(ClientBattle battle, ClientBattleActor actor, boolean left, boolean isCompact) {
        java.util.UUID actorUuid = actor != null ? actor.getUuid() : null;
        int actorCount = 0;
        if (battle != null) {
            ClientBattleSide side = findActorSide(battle, actor);
            if (side != null) {
                // actorCount stays 0 when the actor cannot be found on either side.
                actorCount = side.getActors().size();
            }
        }
        return (left ? "player" : "opponent")
            + "|"
            + String.valueOf(actorUuid != null ? actorUuid : "no-actor")
            + "|"
            + (isCompact ? "compact" : "single")
            + "|"
            + actorCount
            + "|"
            + ServerConfigHolder.hideOpponentPokeballTypes();
    }

    /**
     * Gathers up to six slots from one actor, or from every actor on the side in compact
     * multi-actor battles, in actor order. Each actor fills slots until the total reaches six, so
     * when the first actor already supplies six, later actors add none. Compact opponent rows are
     * then reordered so active Pokémon come first.
     */
    private static List<RenderedBallSlot> collectRenderedBallSlots(ClientBattle battle, ClientBattleActor actor, boolean left, boolean isCompact) {
        List<ClientBattleActor> renderedActors = resolveRenderedActors(battle, actor, left, isCompact);
        List<RenderedBallSlot> renderedSlots = new ArrayList<>();
        for (ClientBattleActor sideActor : renderedActors) {
            appendActorBallSlots(renderedSlots, sideActor, left);
            // The break stops later actors from being visited once six slots exist;
            // appendActorBallSlots also checks the limit itself.
            if (renderedSlots.size() >= 6) break;
        }

        // Reordering happens only for compact opponent rows with at least one slot.
        if (!left && isCompact && !renderedSlots.isEmpty()) {
            renderedSlots = prioritizeOpponentActiveSlots(renderedSlots, battle, actor, renderedActors);
        }
        return renderedSlots;
    }

    /**
     * Returns a new list with the slots of currently active Pokémon first, in the order found,
     * then every other slot in its original order; a slot whose key repeats an earlier one is
     * dropped. Example: slots A|0 to A|5 with A|3 active become A|3, A|0, A|1, A|2, A|4, A|5. When
     * no active slot resolves, the input list is returned unchanged.
     */
    private static List<RenderedBallSlot> prioritizeOpponentActiveSlots(
        List<RenderedBallSlot> renderedSlots,
        ClientBattle battle,
        ClientBattleActor actor,
        List<ClientBattleActor> renderedActors
    ) {
        if (renderedSlots == null || renderedSlots.isEmpty()) {
            return renderedSlots;
        }

        // Order comes from the actor's side when it is found, else from the battle's opponent
        // side, and only without either from each rendered actor's own active Pokémon.
        List<ActiveClientBattlePokemon> orderedActivePokemon = new ArrayList<>();
        ClientBattleSide actorSide = findActorSide(battle, actor);
        if (actorSide == null && battle != null) {
            actorSide = BattleSideHelper.getOpponentSide(battle);
        }
        if (actorSide != null) {
            // The side's active entries are taken in reverse list order, so the last active
            // Pokémon on the side leads the row; actives listed as A|1 then B|2 produce a row
            // starting B|2, A|1.
            List<ActiveClientBattlePokemon> sideActivePokemon = new ArrayList<>();
            for (ActiveClientBattlePokemon activePokemon : actorSide.getActiveClientBattlePokemon()) {
                if (activePokemon == null || activePokemon.getBattlePokemon() == null) continue;
                sideActivePokemon.add(activePokemon);
            }

            // 相手サイド側の現在出場ポケモンを配列末尾から走査する。
            for (int i = sideActivePokemon.size() - 1; i >= 0; i--) {
                orderedActivePokemon.add(sideActivePokemon.get(i));
            }
        } else {
            for (ClientBattleActor sideActor : renderedActors) {
                if (sideActor == null) continue;
                for (ActiveClientBattlePokemon activePokemon : sideActor.getActivePokemon()) {
                    if (activePokemon == null || activePokemon.getBattlePokemon() == null) continue;
                    orderedActivePokemon.add(activePokemon);
                }
            }
        }

        // Each active Pokémon is mapped to a team slot through its own actor, first by UUID and
        // then, with server data, by species; ones that resolve to no slot are skipped and
        // repeated keys are kept once.
        List<String> activeKeysInOrder = new ArrayList<>();
        Set<String> seenActiveKeys = new HashSet<>();
        for (ActiveClientBattlePokemon activePokemon : orderedActivePokemon) {
            if (activePokemon == null || activePokemon.getBattlePokemon() == null) continue;

            ClientBattleActor activeActor = activePokemon.getActor();
            if (activeActor == null) continue;

            UUID actorUuid = activeActor.getUuid();
            Integer activeSlotIndex = resolveActiveTeamSlotIndex(activeActor, actorUuid, activePokemon.getBattlePokemon());
            if (activeSlotIndex == null) continue;

            String activeKey = buildRenderedSlotActiveKey(actorUuid, activeSlotIndex);
            if (seenActiveKeys.add(activeKey)) {
                activeKeysInOrder.add(activeKey);
            }
        }

        // If no active slot resolved, the list is kept as it is rather than rebuilt.
        if (activeKeysInOrder.isEmpty()) {
            return renderedSlots;
        }

        // Lookup from key to slot; if two slots share a key, the later one is the one an active
        // key picks.
        Map<String, RenderedBallSlot> slotByKey = new HashMap<>();
        for (RenderedBallSlot slot : renderedSlots) {
            if (slot == null) continue;
            slotByKey.put(buildRenderedSlotActiveKey(slot.actorUuid(), slot.slotIndex()), slot);
        }

        // consumed ensures a slot placed in the active group is not added again in the remainder
        // pass.
        List<RenderedBallSlot> reordered = new ArrayList<>();
        Set<String> consumed = new HashSet<>();
        for (String activeKey : activeKeysInOrder) {
            RenderedBallSlot slot = slotByKey.get(activeKey);
            if (slot != null && consumed.add(activeKey)) {
                reordered.add(slot);
            }
        }

        for (RenderedBallSlot slot : renderedSlots) {
            if (slot == null) continue;
            String key = buildRenderedSlotActiveKey(slot.actorUuid(), slot.slotIndex());
            if (consumed.add(key)) {
                reordered.add(slot);
            }
        }

        return reordered;
    }

    /**
     * Collects "actorUuid|slotIndex" keys for every active Pokémon of the actors this row shows,
     * using the same slot resolution as the reordering step; drawPokemonCount compares these with
     * each slot to choose the highlighted balls.
     */
    private static Set<String> resolveActiveTeamSlotKeys(
        ClientBattle battle,
        ClientBattleActor actor,
        boolean left,
        boolean isCompact
    ) {
        Set<String> activeKeys = new HashSet<>();
        for (ClientBattleActor sideActor : resolveRenderedActors(battle, actor, left, isCompact)) {
            if (sideActor == null) continue;
            UUID actorUuid = sideActor.getUuid();
            for (ActiveClientBattlePokemon activePokemon : sideActor.getActivePokemon()) {
                if (activePokemon == null) continue;
                Integer activeSlotIndex = resolveActiveTeamSlotIndex(sideActor, actorUuid, activePokemon.getBattlePokemon());
                if (activeSlotIndex != null) {
                    activeKeys.add(buildRenderedSlotActiveKey(actorUuid, activeSlotIndex));
                }
            }
        }
        return activeKeys;
    }

    /**
     * Builds the key shared by slot lists, active sets and the published opponent keys; a null
     * UUID becomes "no-actor", e.g. "no-actor|2".
     */
    private static String buildRenderedSlotActiveKey(UUID actorUuid, int slotIndex) {
        return (actorUuid != null ? actorUuid.toString() : "no-actor") + "|" + slotIndex;
    }

    /**
     * Only compact rows in a battle that BattleSideHelper reports as multi-actor show a whole
     * side; otherwise the row is just the given actor. If the actor's own side cannot be found,
     * the player or opponent side is used depending on left, and an empty side falls back to the
     * actor alone.
     */
    private static List<ClientBattleActor> resolveRenderedActors(
        ClientBattle battle,
        ClientBattleActor actor,
        boolean left,
        boolean isCompact
    ) {
        if (isCompact && BattleSideHelper.isMultiActorBattle(battle)) {
            ClientBattleSide actorSide = findActorSide(battle, actor);
            if (actorSide == null) {
                actorSide = left ? BattleSideHelper.getPlayerSide(battle) : BattleSideHelper.getOpponentSide(battle);
            }
            if (actorSide != null && !actorSide.getActors().isEmpty()) {
                return new ArrayList<>(actorSide.getActors());
            }
            return List.of(actor);
        }
        return List.of(actor);
    }

    /**
     * Finds which of the battle's two sides holds the actor, checking side 1 first; null when
     * neither matches or either argument is null.
     */
    private static ClientBattleSide findActorSide(ClientBattle battle, ClientBattleActor actor) {
        if (battle == null || actor == null) return null;
        if (sideContainsActor(battle.getSide1(), actor)) return battle.getSide1();
        if (sideContainsActor(battle.getSide2(), actor)) return battle.getSide2();
        return null;
    }

    /**
     * An actor matches by identity, by equal UUID or by equal non-null getShowdownId value, so a
     * different object for the same participant is still found.
     */
    private static boolean sideContainsActor(ClientBattleSide side, ClientBattleActor targetActor) {
        if (side == null || targetActor == null) return false;
        for (ClientBattleActor sideActor : side.getActors()) {
            if (sideActor == targetActor) return true;
            if (sideActor != null && sideActor.getUuid().equals(targetActor.getUuid())) return true;
            if (sideActor != null
                && sideActor.getShowdownId() != null
                && sideActor.getShowdownId().equals(targetActor.getShowdownId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends one actor's slots until the list holds six. With TeamBallClientData for the actor,
     * slots come from it by index 0 to 5, skipping indexes it lacks, with species and revealed
     * flags; otherwise the actor's Pokémon list is read by reflection and each slot has no hover
     * species and is unrevealed.
     */
    private static void appendActorBallSlots(List<RenderedBallSlot> renderedSlots, ClientBattleActor actor, boolean left) {
        if (actor == null || renderedSlots.size() >= 6) return;

        java.util.UUID actorUuid = actor.getUuid();
        // The server-data path returns afterwards, so reflection is used only for actors without
        // that data.
        if (TeamBallClientData.hasData(actorUuid)) {
            Map<Integer, String> teamBalls = TeamBallClientData.getTeamBalls(actorUuid);
            for (int i = 0; i < 6 && renderedSlots.size() < 6; i++) {
                if (!teamBalls.containsKey(i)) continue;
                String ballName = TeamBallClientData.getBallName(actorUuid, i);
                // When the server hides opponent ball types, every opponent ball is drawn as a
                // poke_ball while faint state and revealed flags are kept.
                if (!left && ServerConfigHolder.hideOpponentPokeballTypes()) {
                    ballName = "poke_ball";
                }
                // Fainted slots get colorShift 0.5 and others 1.0; the 0.0 empty state arises only
                // for positions beyond the slot list.
                renderedSlots.add(new RenderedBallSlot(
                    actorUuid,
                    i,
                    ballName,
                    TeamBallClientData.isFainted(actorUuid, i) ? 0.5f : 1.0f,
                    TeamBallClientData.getSpeciesDisplayName(actorUuid, i),
                    TeamBallClientData.isRevealed(actorUuid, i)
                ));
            }
            return;
        }

        // Reflection path for actors without server team data; any failure drops this actor's
        // remaining balls.
        try {
            Object pokemonList = invokeNoArg(actor, "getPokemon");
            if (!(pokemonList instanceof Iterable)) return;

            // idx counts positions in the actor's list, null entries included, so slot indexes
            // line up with findTeamSlotIndex, which counts the same way.
            int idx = 0;
            for (Object pokemon : (Iterable<?>) pokemonList) {
                if (renderedSlots.size() >= 6) return;
                if (pokemon == null) {
                    idx++;
                    continue;
                }

                float colorShift = 1.0f;
                try {
                    Object health = invokeNoArg(pokemon, "getCurrentHealth");
                    // A Pokémon counts as fainted when getCurrentHealth returns a Number of 0 or
                    // less; a missing method or a non-number leaves it alive.
                    if (health instanceof Number && ((Number) health).intValue() <= 0) {
                        colorShift = 0.5f;
                    }
                } catch (Exception e) {
                    // HP取得失敗時はフルHP扱いにする。
                }

                String ballName = "poke_ball";
                // The ball name is recovered from the texture id's path:
                // "textures/gui/ball/great_ball.png" gives "great_ball". For a UUID the local
                // cache does not know, this yields "poke_ball" from the default texture.
                ResourceLocation localTexture = getBallTextureByUuid(pokemon);
                if (localTexture != null) {
                    String path = localTexture.getPath();
                    if (path.contains("/")) {
                        ballName = path.substring(path.lastIndexOf('/') + 1).replace(".png", "");
                    }
                }
                if (!left && ServerConfigHolder.hideOpponentPokeballTypes()) {
                    ballName = "poke_ball";
                }
                renderedSlots.add(new RenderedBallSlot(actorUuid, idx, ballName, colorShift, null, false));
                idx++;
            }
        } catch (Exception e) {
            // 動的ポケモンリスト取得失敗時はこのActorの残りのボール表示を省略する。
        }
    }

    /**
     * Draws the species name in a themed box placed 8 pixels right of and 12 below the cursor,
     * clamped to stay at least 4 pixels inside the screen.
     */
    private static void renderCompactBallTooltip(GuiGraphics context, Minecraft mc, String text, int mouseX, int mouseY, BattleUiThemePalette.Theme theme) {
        int textWidth = mc.font.width(text);
        int paddingX = 6;
        int paddingY = 4;
        int boxWidth = textWidth + paddingX * 2;
        int boxHeight = mc.font.lineHeight + paddingY * 2;

        // ツールチップ位置を画面内に収める
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();
        int x = mouseX + 8;
        int y = mouseY + 12;
        // Right and bottom edges are clamped before left and top, so on a screen narrower than the
        // box the left margin wins. Example: on a 480-wide screen with a 52-wide box and mouse x
        // 470, x = 478 is pulled back to 480 - 52 - 4 = 424.
        if (x + boxWidth > screenWidth - 4) x = screenWidth - boxWidth - 4;
        if (x < 4) x = 4;
        if (y + boxHeight > screenHeight - 4) y = screenHeight - boxHeight - 4;
        if (y < 4) y = 4;

        // Tooltip colours are derived from the theme by blending toward fixed colours and scaling
        // alpha, so they follow theme changes without extra state.
        int tooltipBorder = withScaledAlpha(theme.borderColor(), 0.92f);
        int tooltipBorderHighlight = withScaledAlpha(blend(theme.borderHighlight(), 0xFFFFFFFF, 0.14f), 0.88f);
        int tooltipTop = withScaledAlpha(blend(theme.panelBgGradient(), theme.headerBg(), 0.22f), 0.96f);
        int tooltipBottom = withScaledAlpha(blend(theme.panelBgBottom(), 0xFF06080C, 0.20f), 0.96f);
        int tooltipSheen = withScaledAlpha(blend(theme.headerAccent(), 0xFFFFFFFF, 0.32f), 0.32f);
        int tooltipShadow = withScaledAlpha(blend(theme.panelBgBottom(), 0xFF000000, 0.34f), 0.72f);
        int tooltipText = withScaledAlpha(theme.headerText(), 1.0f);

        // Translating far along z layers the tooltip above GUI elements drawn at lower depth; the
        // pose is pushed and popped so the translation does not leak into later draws.
        context.pose().pushPose();
        context.pose().translate(0.0f, 0.0f, 5000.0f);
        fillTooltipShell(context, x, y, boxWidth, boxHeight, tooltipBorder, tooltipBorderHighlight, tooltipTop, tooltipBottom, tooltipSheen, tooltipShadow);
        context.drawString(mc.font, Component.literal(text), x + paddingX, y + paddingY, tooltipText, false);
        context.pose().popPose();
    }

    /**
     * Paints the tooltip box from the outside in: a one-pixel border that leaves out the corner
     * pixels, a highlight layer, the gradient body inset by two, then a sheen line near the top
     * and a shadow line near the bottom.
     */
    private static void fillTooltipShell(GuiGraphics context, int x, int y, int width, int height, int border, int borderHighlight, int top, int bottom, int sheen, int shadow) {
        context.fill(x + 1, y, x + width - 1, y + 1, border);
        context.fill(x, y + 1, x + 1, y + height - 1, border);
        context.fill(x + width - 1, y + 1, x + width, y + height - 1, border);
        context.fill(x + 1, y + height - 1, x + width - 1, y + height, border);
        context.fill(x + 1, y + 1, x + width - 1, y + height - 1, borderHighlight);
        context.fillGradient(x + 2, y + 2, x + width - 2, y + height - 2, top, bottom);
        context.fill(x + 3, y + 2, x + width - 3, y + 3, sheen);
        context.fill(x + 3, y + height - 3, x + width - 3, y + height - 2, shadow);
        context.fill(x, y, x + 1, y + 1, 0x00000000);
        context.fill(x + width - 1, y, x + width, y + 1, 0x00000000);
        context.fill(x, y + height - 1, x + 1, y + height, 0x00000000);
        context.fill(x + width - 1, y + height - 1, x + width, y + height, 0x00000000);
    }

    /**
     * Picks the renderer: the Cobblemon texture when the custom UI is off, the 8x8 pixel-art path
     * when size equals BALL_DISPLAY_SIZE, and otherwise a 16x16 pixel design scaled to size.
     */
    private static void renderBallIcon(GuiGraphics context, int x, int y, int size, String ballName, boolean activeBall, float colorShift, float alpha, BattleUiThemePalette.Theme theme, boolean useCustomBallUi) {
        if (!useCustomBallUi) {
            renderBallTextureIcon(context, x, y, size, ballName, activeBall, colorShift, alpha);
            return;
        }

        // With drawPokemonCount's BALL_DISPLAY_SIZE, the custom UI draws through
        // renderTinyBallIcon.
        if (size == BALL_DISPLAY_SIZE) {
            renderTinyBallIcon(context, x, y, size, ballName, colorShift, alpha, theme);
            return;
        }

        // The design is laid out on a 16-pixel grid and scaled; for size 12, renderScale is 0.75.
        final int baseSize = 16;
        float renderScale = size / (float) baseSize;
        String normalizedBall = normalizeBallName(ballName);
        BallRenderStyle baseStyle = BallRenderStyle.forBall(normalizedBall);
        // Beast-named balls keep their base colours; every other style is nudged toward the theme.
        BallRenderStyle style = normalizedBall.contains("beast") ? baseStyle : tintBallStyleForTheme(baseStyle, theme);

        // Dimming factor for applyBallState: 0.18 for empty, 0.56 for fainted, 1.0 for alive,
        // matched exactly on the colorShift values.
        float stateDim = colorShift == 0.0f ? 0.18f : (colorShift == 0.5f ? 0.56f : 1.0f);

        // Every colour passes through applyBallState, which darkens toward a near-black by
        // stateDim and then scales alpha by the caller's alpha.
        int borderLight = applyBallState(blend(theme.borderHighlight(), 0xFFFFFFFF, 0.14f), stateDim, alpha);
        int borderDark = applyBallState(blend(theme.borderColor(), 0xFF05070B, 0.35f), stateDim, alpha);
        int topBase = applyBallState(style.topBase(), stateDim, alpha);
        int topShade = applyBallState(style.topShade(), stateDim, alpha);
        int topHighlight = applyBallState(style.topHighlight(), stateDim, alpha);
        int bottomBase = applyBallState(blend(0xFFF2F3F6, theme.headerText(), 0.06f), stateDim, alpha);
        int bottomShade = applyBallState(blend(0xFFC8CCD6, theme.panelBgGradient(), 0.12f), stateDim, alpha);
        int seam = applyBallState(0xFF121419, stateDim, alpha);
        int buttonOuter = applyBallState(0xFFC8CED8, stateDim, alpha);
        int buttonInner = applyBallState(0xFFF7FAFF, stateDim, alpha);
        int buttonShadow = applyBallState(0xFF7A818D, stateDim, alpha);
        int patternPrimary = applyBallState(style.patternPrimary(), stateDim, alpha);
        int patternSecondary = applyBallState(style.patternSecondary(), stateDim, alpha);
        int seamGlow = applyBallState(blend(theme.borderHighlight(), 0xFFFFFFFF, 0.24f), stateDim, alpha * 0.72f);

        // The pose is moved to the ball's corner and scaled, so all later fills use 0 to 16 local
        // coordinates.
        context.pose().pushPose();
        context.pose().translate(x, y, 0.0f);
        context.pose().scale(renderScale, renderScale, 1.0f);

        // Per-row horizontal extents of the round outline on the 16-pixel grid; row 0 spans 5 to
        // 11 and rows 6 to 10 span the full 0 to 16.
        int[] leftEdges = new int[] {5, 4, 3, 2, 1, 1, 0, 0, 0, 0, 0, 1, 1, 2, 3, 4};
        int[] rightEdges = new int[] {11, 12, 13, 14, 15, 15, 16, 16, 16, 16, 16, 15, 15, 14, 13, 12};

        for (int row = 0; row < 16 && row < leftEdges.length; row++) {
            int left = leftEdges[row];
            int right = rightEdges[row];

            int fillColor;
            // Rows 0 to 7 form the coloured top half, row 8 the seam, rows 9 to 15 the lighter
            // bottom half.
            if (row <= 2) {
                fillColor = topHighlight;
            } else if (row <= 6) {
                fillColor = topBase;
            } else if (row == 7) {
                fillColor = topShade;
            } else if (row == 8) {
                fillColor = seam;
            } else if (row <= 12) {
                fillColor = bottomBase;
            } else {
                fillColor = bottomShade;
            }

            // The first and last rows are drawn entirely in the light border; other rows get a
            // one-pixel edge on each side, light through row 7 and dark from row 8 down, with
            // their inner span in the row colour.
            if (row == 0 || row == 15) {
                context.fill(left, row, right, row + 1, borderLight);
            } else {
                if (row <= 7) {
                    context.fill(left, row, left + 1, row + 1, borderLight);
                    context.fill(right - 1, row, right, row + 1, borderLight);
                } else {
                    context.fill(left, row, left + 1, row + 1, borderDark);
                    context.fill(right - 1, row, right, row + 1, borderDark);
                }

                // Rows narrower than three pixels have no interior to fill.
                if (right - left > 2) {
                    context.fill(left + 1, row, right - 1, row + 1, fillColor);
                }
            }
        }

        // Highlight strokes near the top give the ball a shine, then a glow line lies along the
        // seam row.
        context.fill(5, 2, 11, 3, applyBallState(0x3AFFFFFF, stateDim, alpha));
        context.fill(6, 1, 10, 2, applyBallState(0x58FFFFFF, stateDim, alpha));
        context.fill(7, 3, 9, 4, applyBallState(0x24FFFFFF, stateDim, alpha));
        context.fill(2, 8, 14, 9, seamGlow);

        // The pattern is drawn at local 0,0 because the pose translation already places it on the
        // ball.
        renderBallPattern(context, 0, 0, normalizedBall, patternPrimary, patternSecondary, stateDim, alpha);

        // The button is drawn last so it covers the seam and any pattern pixels beneath it.
        int buttonLeft = 6;
        int buttonTop = 7;
        context.fill(buttonLeft - 1, buttonTop - 1, buttonLeft + 3, buttonTop + 3, buttonShadow);
        context.fill(buttonLeft, buttonTop, buttonLeft + 2, buttonTop + 2, buttonOuter);
        context.fill(buttonLeft + 1, buttonTop + 1, buttonLeft + 2, buttonTop + 2, buttonInner);
        context.fill(buttonLeft - 2, buttonTop, buttonLeft - 1, buttonTop + 1, applyBallState(0x40FFFFFF, stateDim, alpha));
        context.fill(buttonLeft + 3, buttonTop, buttonLeft + 4, buttonTop + 1, applyBallState(0x40FFFFFF, stateDim, alpha));

        context.pose().popPose();
    }

    /**
     * Draws one frame of the Cobblemon ball texture scaled to size: the top frame normally, the
     * frame 22 pixels lower when the ball is active, each cropped to an 18x18 square starting 2
     * pixels into the frame. Example: an active ball samples V 24 to 42 of the 44-pixel sheet.
     */
    private static void renderBallTextureIcon(GuiGraphics context, int x, int y, int size, String ballName, boolean activeBall, float colorShift, float alpha) {
        ResourceLocation texture = getBallTextureByName(ballName);
        // Empty slots are drawn at 16% brightness and fainted ones at 50% through the shader
        // colour, while alpha carries the opacity from drawPokemonCount.
        float tint = colorShift == 0.0f ? 0.16f : (colorShift == 0.5f ? 0.50f : 1.0f);
        int textureV = (activeBall ? BALL_TEXTURE_FRAME_HEIGHT : 0) + BALL_TEXTURE_FRAME_CROP_Y;
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
        // The shader colour tints the blit and is reset to white right after it, so only this ball
        // is affected.
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(tint, tint, tint, alpha);
        context.blit(
                texture,
                x,
                y,
                size,
                size,
                0.0f,
                textureV,
                BALL_TEXTURE_SOURCE_WIDTH,
                BALL_TEXTURE_FRAME_CROP_HEIGHT,
                BALL_TEXTURE_SOURCE_WIDTH,
                BALL_TEXTURE_SOURCE_HEIGHT
        );
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * Returns a registered 8x8 texture for a ball, state and theme, building and uploading it on
     * the first request. The texture id is the hex hash of the cache key under the
     * cobblemon-battle-extras namespace, while the cache map is keyed by the full string.
     */
    private static ResourceLocation getGeneratedBallTexture(String ballName, float colorShift, BattleUiThemePalette.Theme theme) {
        String themeKey = buildBallThemeKey(theme);
        // A theme change frees every generated texture before new ones are built, so textures for
        // an old theme are not kept registered.
        if (!themeKey.equals(generatedBallThemeKey)) {
            clearGeneratedBallTextures();
            generatedBallThemeKey = themeKey;
        }

        // State key mirrors the dimming levels: "empty" for 0.0, "fainted" for 0.5, "alive" for
        // anything else.
        String stateKey = colorShift == 0.0f ? "empty" : (colorShift == 0.5f ? "fainted" : "alive");
        String normalizedBall = normalizeBallName(ballName);
        String cacheKey = themeKey + "|" + stateKey + "|" + normalizedBall;
        ResourceLocation cached = GENERATED_BALL_TEXTURES.get(cacheKey);
        if (cached != null) return cached;

        ResourceLocation textureId = ResourceLocation.fromNamespaceAndPath(
            "cobblemon-battle-extras",
            "generated/team_ball/" + Integer.toHexString(cacheKey.hashCode())
        );
        DynamicTexture texture = new DynamicTexture(createTinyBallImage(normalizedBall, colorShift, theme));
        // Filtering is turned off so the tiny image stays sharp when scaled rather than being
        // smoothed.
        texture.setFilter(false, false);
        // The texture is registered with Minecraft's texture manager under the new id and recorded
        // in both maps so it can be released later.
        Minecraft.getInstance().getTextureManager().register(textureId, texture);
        GENERATED_BALL_TEXTURES.put(cacheKey, textureId);
        GENERATED_BALL_DYNAMIC_TEXTURES.put(textureId, texture);
        return textureId;
    }

    /**
     * Releases each texture from Minecraft's texture manager and closes it, then empties both maps
     * together so no cached id points at a closed texture.
     */
    private static void clearGeneratedBallTextures() {
        Minecraft mc = Minecraft.getInstance();
        for (Map.Entry<ResourceLocation, DynamicTexture> entry : GENERATED_BALL_DYNAMIC_TEXTURES.entrySet()) {
            mc.getTextureManager().release(entry.getKey());
            entry.getValue().close();
        }
        GENERATED_BALL_DYNAMIC_TEXTURES.clear();
        GENERATED_BALL_TEXTURES.clear();
    }

    /**
     * Fingerprint of the theme colours used by the generated art, joined as hex strings; two
     * themes with equal values in these seven fields share generated textures.
     */
    private static String buildBallThemeKey(BattleUiThemePalette.Theme theme) {
        return Integer.toHexString(theme.borderColor())
            + "|" + Integer.toHexString(theme.borderHighlight())
            + "|" + Integer.toHexString(theme.headerBgLight())
            + "|" + Integer.toHexString(theme.headerBg())
            + "|" + Integer.toHexString(theme.headerAccent())
            + "|" + Integer.toHexString(theme.headerText())
            + "|" + Integer.toHexString(theme.panelBgGradient());
    }

    /**
     * Paints the same 8x8 design as renderTinyBallIcon into a NativeImage at full alpha, for use
     * as a texture, leaving opacity to whoever draws it. It tints every style with the theme,
     * beast balls included, and adds a seam glow and button shadow that the direct drawing omits.
     */
    private static NativeImage createTinyBallImage(String ballName, float colorShift, BattleUiThemePalette.Theme theme) {
        NativeImage image = new NativeImage(BALL_DISPLAY_SIZE, BALL_DISPLAY_SIZE, true);
        BallRenderStyle baseStyle = BallRenderStyle.forBall(ballName);
        BallRenderStyle style = tintBallStyleForTheme(baseStyle, theme);
        float stateDim = colorShift == 0.0f ? 0.18f : (colorShift == 0.5f ? 0.56f : 1.0f);

        int borderLight = applyBallState(blend(theme.borderHighlight(), 0xFFFFFFFF, 0.14f), stateDim, 1.0f);
        int borderDark = applyBallState(blend(theme.borderColor(), 0xFF05070B, 0.35f), stateDim, 1.0f);
        int topBase = applyBallState(style.topBase(), stateDim, 1.0f);
        int topShade = applyBallState(style.topShade(), stateDim, 1.0f);
        int topHighlight = applyBallState(style.topHighlight(), stateDim, 1.0f);
        int bottomBase = applyBallState(blend(0xFFF2F3F6, theme.headerText(), 0.06f), stateDim, 1.0f);
        int bottomShade = applyBallState(blend(0xFFC8CCD6, theme.panelBgGradient(), 0.12f), stateDim, 1.0f);
        int seam = applyBallState(0xFF121419, stateDim, 1.0f);
        int buttonOuter = applyBallState(0xFFD0D6E0, stateDim, 1.0f);
        int buttonInner = applyBallState(0xFFFFFFFF, stateDim, 1.0f);
        int buttonShadow = applyBallState(0xFF7A818D, stateDim, 1.0f);
        int patternPrimary = applyBallState(style.patternPrimary(), stateDim, 1.0f);
        int patternSecondary = applyBallState(style.patternSecondary(), stateDim, 1.0f);
        int seamGlow = applyBallState(blend(theme.borderHighlight(), 0xFFFFFFFF, 0.24f), stateDim, 0.72f);

        // Row extents of the 8x8 outline: row 0 spans 2 to 6, rows 2 to 5 span the full 0 to 8.
        int[] leftEdges = new int[] {2, 1, 0, 0, 0, 0, 1, 1};
        int[] rightEdges = new int[] {6, 7, 8, 8, 8, 8, 7, 7};

        for (int row = 0; row < 8; row++) {
            int left = leftEdges[row];
            int right = rightEdges[row];

            int fillColor;
            if (row == 0) {
                fillColor = topHighlight;
            } else if (row <= 2) {
                fillColor = topBase;
            } else if (row == 3) {
                fillColor = topShade;
            } else if (row == 4) {
                fillColor = seam;
            } else if (row <= 6) {
                fillColor = bottomBase;
            } else {
                fillColor = bottomShade;
            }

            // Row 0 is the solid light top edge; nothing else is painted on it in the loop.
            if (row == 0) {
                fillImageRect(image, left, row, right, row + 1, borderLight);
                continue;
            }

            // Edges are light through row 3 and dark from the seam row 4 down.
            int edgeColor = row <= 3 ? borderLight : borderDark;
            fillImageRect(image, left, row, left + 1, row + 1, edgeColor);
            fillImageRect(image, right - 1, row, right, row + 1, edgeColor);
            if (right - left > 2) {
                fillImageRect(image, left + 1, row, right - 1, row + 1, fillColor);
            }
        }

        // Shine strokes on rows 1 and 2, then the seam glow across row 4.
        fillImageRect(image, 2, 1, 6, 2, applyBallState(0x44FFFFFF, stateDim, 1.0f));
        fillImageRect(image, 3, 2, 5, 3, applyBallState(0x28FFFFFF, stateDim, 1.0f));
        fillImageRect(image, 1, 4, 7, 5, seamGlow);

        // Pattern pixels go on after the shine and before the button, so the button stays visible
        // over them.
        renderTinyBallPattern(image, ballName, patternPrimary, patternSecondary);

        // A 4x4 shadow square sits under the 2x2 button, with a one-pixel inner highlight and lit
        // and shaded pixels at its sides.
        fillImageRect(image, 2, 3, 6, 7, buttonShadow);
        fillImageRect(image, 3, 4, 5, 6, buttonOuter);
        fillImageRect(image, 4, 4, 5, 5, buttonInner);
        fillImageRect(image, 2, 4, 3, 5, applyBallState(0x35FFFFFF, stateDim, 1.0f));
        fillImageRect(image, 5, 4, 6, 5, applyBallState(0x1F000000, stateDim, 1.0f));

        return image;
    }

    /**
     * Skips fully transparent colours and empty or inverted rectangles, then fills by width and
     * height; fillImageRect(image, 2, 1, 6, 2, c) paints 4x1 pixels starting at (2, 1).
     */
    private static void fillImageRect(NativeImage image, int left, int top, int right, int bottom, int color) {
        if (((color >>> 24) & 0xFF) == 0 || right <= left || bottom <= top) {
            return;
        }
        image.fillRect(left, top, right - left, bottom - top, color);
    }

    /**
     * Draws the 8x8 ball straight into the GUI at x, y with per-call alpha, without building a
     * texture; this is the path drawPokemonCount reaches when the custom UI is on.
     */
    private static void renderTinyBallIcon(GuiGraphics context, int x, int y, int size, String ballName, float colorShift, float alpha, BattleUiThemePalette.Theme theme) {
        String normalizedBall = normalizeBallName(ballName);
        BallRenderStyle baseStyle = BallRenderStyle.forBall(normalizedBall);
        // As in renderBallIcon, beast-named balls skip the theme tint.
        BallRenderStyle style = normalizedBall.contains("beast") ? baseStyle : tintBallStyleForTheme(baseStyle, theme);
        float stateDim = colorShift == 0.0f ? 0.18f : (colorShift == 0.5f ? 0.56f : 1.0f);

        int borderLight = applyBallState(blend(theme.borderHighlight(), 0xFFFFFFFF, 0.14f), stateDim, alpha);
        int borderDark = applyBallState(blend(theme.borderColor(), 0xFF05070B, 0.35f), stateDim, alpha);
        int topBase = applyBallState(style.topBase(), stateDim, alpha);
        int topShade = applyBallState(style.topShade(), stateDim, alpha);
        int topHighlight = applyBallState(style.topHighlight(), stateDim, alpha);
        int bottomBase = applyBallState(blend(0xFFF2F3F6, theme.headerText(), 0.06f), stateDim, alpha);
        int bottomShade = applyBallState(blend(0xFFC8CCD6, theme.panelBgGradient(), 0.12f), stateDim, alpha);
        int seam = applyBallState(0xFF121419, stateDim, alpha);
        int buttonOuter = applyBallState(0xFFD0D6E0, stateDim, alpha);
        int buttonInner = applyBallState(0xFFFFFFFF, stateDim, alpha);
        int patternPrimary = applyBallState(style.patternPrimary(), stateDim, alpha);
        int patternSecondary = applyBallState(style.patternSecondary(), stateDim, alpha);

        // Same outline extents as createTinyBallImage, offset by x and y here.
        int[] leftEdges = new int[] {2, 1, 0, 0, 0, 0, 1, 1};
        int[] rightEdges = new int[] {6, 7, 8, 8, 8, 8, 7, 7};

        for (int row = 0; row < 8; row++) {
            int left = leftEdges[row];
            int right = rightEdges[row];

            int fillColor;
            if (row == 0) {
                fillColor = topHighlight;
            } else if (row <= 2) {
                fillColor = topBase;
            } else if (row == 3) {
                fillColor = topShade;
            } else if (row == 4) {
                fillColor = seam;
            } else if (row <= 6) {
                fillColor = bottomBase;
            } else {
                fillColor = bottomShade;
            }

            if (row == 0) {
                context.fill(x + left, y + row, x + right, y + row + 1, borderLight);
            } else {
                int edgeColor = row <= 3 ? borderLight : borderDark;
                context.fill(x + left, y + row, x + left + 1, y + row + 1, edgeColor);
                context.fill(x + right - 1, y + row, x + right, y + row + 1, edgeColor);
                if (right - left > 2) {
                    context.fill(x + left + 1, y + row, x + right - 1, y + row + 1, fillColor);
                }
            }
        }

        context.fill(x + 2, y + 1, x + 6, y + 2, applyBallState(0x44FFFFFF, stateDim, alpha));
        context.fill(x + 3, y + 2, x + 5, y + 3, applyBallState(0x28FFFFFF, stateDim, alpha));

        // Patterns sit over rows 1 to 3, after the shine strokes and before the button.
        renderTinyBallPattern(context, x, y, normalizedBall, patternPrimary, patternSecondary);

        // The button is a 2x2 block at (3, 4) with a brighter top-right pixel, a light pixel to
        // its left and a dark pixel to its right.
        context.fill(x + 3, y + 4, x + 5, y + 6, buttonOuter);
        context.fill(x + 4, y + 4, x + 5, y + 5, buttonInner);
        context.fill(x + 2, y + 4, x + 3, y + 5, applyBallState(0x35FFFFFF, stateDim, alpha));
        context.fill(x + 5, y + 4, x + 6, y + 5, applyBallState(0x1F000000, stateDim, alpha));
    }

    /**
     * Paints the per-ball accent onto the image. Names are tested with contains in a fixed order
     * and the first match wins, so "ancient_great_ball" gets the great pattern.
     */
    private static void renderTinyBallPattern(NativeImage image, String ballName, int primary, int secondary) {
        // Any name containing "poke_ball" returns here with no pattern, before the other checks.
        if (ballName.contains("poke_ball")) {
            return;
        }

        // Great and master share one pattern on this small grid, and heal with love, quick with
        // level and other pairs share branches; the colours from BallRenderStyle are what tell
        // them apart.
        if (ballName.contains("great")) {
            fillImageRect(image, 1, 1, 3, 3, primary);
            fillImageRect(image, 5, 1, 7, 3, primary);
            fillImageRect(image, 3, 1, 5, 2, secondary);
        } else if (ballName.contains("ultra")) {
            fillImageRect(image, 1, 1, 3, 4, primary);
            fillImageRect(image, 5, 1, 7, 4, primary);
            fillImageRect(image, 3, 1, 5, 3, secondary);
        } else if (ballName.contains("master")) {
            fillImageRect(image, 1, 1, 3, 3, primary);
            fillImageRect(image, 5, 1, 7, 3, primary);
            fillImageRect(image, 3, 1, 5, 2, secondary);
        } else if (ballName.contains("luxury")) {
            fillImageRect(image, 2, 1, 6, 2, primary);
            fillImageRect(image, 3, 2, 5, 4, primary);
            fillImageRect(image, 2, 3, 3, 4, secondary);
            fillImageRect(image, 5, 3, 6, 4, secondary);
        } else if (ballName.contains("premier")) {
            fillImageRect(image, 2, 1, 6, 2, primary);
            fillImageRect(image, 3, 2, 5, 3, primary);
        } else if (ballName.contains("heal") || ballName.contains("love")) {
            fillImageRect(image, 2, 1, 3, 3, primary);
            fillImageRect(image, 5, 1, 6, 3, primary);
            fillImageRect(image, 3, 2, 5, 3, secondary);
        } else if (ballName.contains("dream")) {
            fillImageRect(image, 2, 1, 6, 2, primary);
            fillImageRect(image, 3, 2, 5, 3, secondary);
            fillImageRect(image, 2, 2, 3, 4, secondary);
            fillImageRect(image, 5, 2, 6, 4, secondary);
        } else if (ballName.contains("quick") || ballName.contains("level")) {
            fillImageRect(image, 1, 1, 3, 3, primary);
            fillImageRect(image, 5, 1, 7, 3, primary);
            fillImageRect(image, 3, 2, 5, 3, secondary);
        } else if (ballName.contains("timer") || ballName.contains("repeat")) {
            fillImageRect(image, 1, 1, 7, 2, primary);
            fillImageRect(image, 3, 2, 5, 4, secondary);
        } else if (ballName.contains("dive") || ballName.contains("lure")) {
            fillImageRect(image, 1, 1, 7, 2, primary);
            fillImageRect(image, 2, 2, 6, 3, secondary);
        } else if (ballName.contains("friend") || ballName.contains("cherish")) {
            fillImageRect(image, 1, 1, 7, 2, primary);
            fillImageRect(image, 3, 2, 5, 3, secondary);
        } else if (ballName.contains("beast")) {
            fillImageRect(image, 2, 1, 3, 3, secondary);
            fillImageRect(image, 5, 1, 6, 3, secondary);
            fillImageRect(image, 3, 1, 5, 2, primary);
            fillImageRect(image, 3, 2, 5, 3, primary);
            fillImageRect(image, 3, 3, 5, 4, secondary);
        } else if (ballName.contains("moon") || ballName.contains("net") || ballName.contains("dusk")
            || ballName.contains("ancient") || ballName.contains("heavy") || ballName.contains("sport")
            || ballName.contains("nest") || ballName.contains("safari") || ballName.contains("park") || ballName.contains("fast")) {
            fillImageRect(image, 1, 1, 7, 2, primary);
            fillImageRect(image, 3, 2, 5, 4, secondary);
        } else {
            fillImageRect(image, 1, 1, 7, 2, primary);
            fillImageRect(image, 3, 2, 5, 3, secondary);
        }
    }

    /**
     * GUI counterpart of the NativeImage version, with the same branches and rectangles offset by
     * x and y.
     */
    private static void renderTinyBallPattern(GuiGraphics context, int x, int y, String ballName, int primary, int secondary) {
        if (ballName.contains("poke_ball")) {
            return;
        }

        if (ballName.contains("great")) {
            context.fill(x + 1, y + 1, x + 3, y + 3, primary);
            context.fill(x + 5, y + 1, x + 7, y + 3, primary);
            context.fill(x + 3, y + 1, x + 5, y + 2, secondary);
        } else if (ballName.contains("ultra")) {
            context.fill(x + 1, y + 1, x + 3, y + 4, primary);
            context.fill(x + 5, y + 1, x + 7, y + 4, primary);
            context.fill(x + 3, y + 1, x + 5, y + 3, secondary);
        } else if (ballName.contains("master")) {
            context.fill(x + 1, y + 1, x + 3, y + 3, primary);
            context.fill(x + 5, y + 1, x + 7, y + 3, primary);
            context.fill(x + 3, y + 1, x + 5, y + 2, secondary);
        } else if (ballName.contains("luxury")) {
            context.fill(x + 2, y + 1, x + 6, y + 2, primary);
            context.fill(x + 3, y + 2, x + 5, y + 4, primary);
            context.fill(x + 2, y + 3, x + 3, y + 4, secondary);
            context.fill(x + 5, y + 3, x + 6, y + 4, secondary);
        } else if (ballName.contains("premier")) {
            context.fill(x + 2, y + 1, x + 6, y + 2, primary);
            context.fill(x + 3, y + 2, x + 5, y + 3, primary);
        } else if (ballName.contains("heal") || ballName.contains("love")) {
            context.fill(x + 2, y + 1, x + 3, y + 3, primary);
            context.fill(x + 5, y + 1, x + 6, y + 3, primary);
            context.fill(x + 3, y + 2, x + 5, y + 3, secondary);
        } else if (ballName.contains("dream")) {
            context.fill(x + 2, y + 1, x + 6, y + 2, primary);
            context.fill(x + 3, y + 2, x + 5, y + 3, secondary);
            context.fill(x + 2, y + 2, x + 3, y + 4, secondary);
            context.fill(x + 5, y + 2, x + 6, y + 4, secondary);
        } else if (ballName.contains("quick") || ballName.contains("level")) {
            context.fill(x + 1, y + 1, x + 3, y + 3, primary);
            context.fill(x + 5, y + 1, x + 7, y + 3, primary);
            context.fill(x + 3, y + 2, x + 5, y + 3, secondary);
        } else if (ballName.contains("timer") || ballName.contains("repeat")) {
            context.fill(x + 1, y + 1, x + 7, y + 2, primary);
            context.fill(x + 3, y + 2, x + 5, y + 4, secondary);
        } else if (ballName.contains("dive") || ballName.contains("lure")) {
            context.fill(x + 1, y + 1, x + 7, y + 2, primary);
            context.fill(x + 2, y + 2, x + 6, y + 3, secondary);
        } else if (ballName.contains("friend") || ballName.contains("cherish")) {
            context.fill(x + 1, y + 1, x + 7, y + 2, primary);
            context.fill(x + 3, y + 2, x + 5, y + 3, secondary);
        } else if (ballName.contains("beast")) {
            context.fill(x + 2, y + 1, x + 3, y + 3, secondary);
            context.fill(x + 5, y + 1, x + 6, y + 3, secondary);
            context.fill(x + 3, y + 1, x + 5, y + 2, primary);
            context.fill(x + 3, y + 2, x + 5, y + 3, primary);
            context.fill(x + 3, y + 3, x + 5, y + 4, secondary);
        } else if (ballName.contains("moon") || ballName.contains("net") || ballName.contains("dusk")
            || ballName.contains("ancient") || ballName.contains("heavy") || ballName.contains("sport")
            || ballName.contains("nest") || ballName.contains("safari") || ballName.contains("park") || ballName.contains("fast")) {
            context.fill(x + 1, y + 1, x + 7, y + 2, primary);
            context.fill(x + 3, y + 2, x + 5, y + 4, secondary);
        } else {
            context.fill(x + 1, y + 1, x + 7, y + 2, primary);
            context.fill(x + 3, y + 2, x + 5, y + 3, secondary);
        }
    }

    /**
     * Accent shapes on the 16-pixel grid for the scaled renderer; it separates more ball kinds
     * than the 8x8 versions, uses the same first-match order, and takes stateDim and alpha for the
     * few fixed colours it applies itself.
     */
    private static void renderBallPattern(GuiGraphics context, int x, int y, String ballName, int primary, int secondary, float stateDim, float alpha) {
        if (ballName.contains("poke_ball")) {
            return;
        }

        if (ballName.contains("great")) {
            fillLocal(context, x, y, 2, 3, 5, 7, primary);
            fillLocal(context, x, y, 11, 3, 14, 7, primary);
            fillLocal(context, x, y, 6, 4, 10, 6, secondary);
        } else if (ballName.contains("ultra")) {
            fillLocal(context, x, y, 2, 2, 4, 8, primary);
            fillLocal(context, x, y, 12, 2, 14, 8, primary);
            fillLocal(context, x, y, 4, 3, 12, 5, primary);
            fillLocal(context, x, y, 7, 5, 9, 7, secondary);
        } else if (ballName.contains("master")) {
            fillLocal(context, x, y, 3, 2, 6, 6, primary);
            fillLocal(context, x, y, 10, 2, 13, 6, primary);
            fillLocal(context, x, y, 6, 3, 10, 5, secondary);
            fillLocal(context, x, y, 7, 2, 9, 3, secondary);
        } else if (ballName.contains("luxury")) {
            fillLocal(context, x, y, 4, 2, 12, 3, primary);
            fillLocal(context, x, y, 7, 2, 9, 8, primary);
            fillLocal(context, x, y, 5, 4, 7, 6, secondary);
            fillLocal(context, x, y, 9, 4, 11, 6, secondary);
        } else if (ballName.contains("premier")) {
            fillLocal(context, x, y, 4, 2, 12, 4, primary);
            fillLocal(context, x, y, 7, 4, 9, 6, primary);
        } else if (ballName.contains("heal")) {
            fillLocal(context, x, y, 4, 2, 6, 4, primary);
            fillLocal(context, x, y, 10, 2, 12, 4, primary);
            fillLocal(context, x, y, 6, 3, 10, 5, secondary);
            fillLocal(context, x, y, 7, 2, 9, 3, secondary);
        } else if (ballName.contains("love")) {
            fillLocal(context, x, y, 5, 2, 7, 4, primary);
            fillLocal(context, x, y, 9, 2, 11, 4, primary);
            fillLocal(context, x, y, 6, 4, 10, 6, secondary);
        } else if (ballName.contains("dream")) {
            fillLocal(context, x, y, 4, 2, 12, 4, primary);
            fillLocal(context, x, y, 6, 4, 10, 6, secondary);
            fillLocal(context, x, y, 5, 3, 6, 5, secondary);
            fillLocal(context, x, y, 10, 3, 11, 5, secondary);
        } else if (ballName.contains("dive")) {
            fillLocal(context, x, y, 3, 2, 13, 4, primary);
            fillLocal(context, x, y, 5, 4, 11, 5, secondary);
            fillLocal(context, x, y, 6, 5, 10, 6, secondary);
        } else if (ballName.contains("quick")) {
            fillLocal(context, x, y, 2, 2, 6, 4, primary);
            fillLocal(context, x, y, 10, 2, 14, 4, primary);
            fillLocal(context, x, y, 6, 3, 10, 5, secondary);
            fillLocal(context, x, y, 5, 5, 11, 6, secondary);
        } else if (ballName.contains("timer")) {
            fillLocal(context, x, y, 3, 2, 13, 3, primary);
            fillLocal(context, x, y, 6, 2, 10, 6, secondary);
            fillLocal(context, x, y, 7, 3, 9, 5, primary);
        } else if (ballName.contains("repeat")) {
            fillLocal(context, x, y, 3, 2, 13, 4, primary);
            fillLocal(context, x, y, 4, 4, 12, 5, secondary);
            fillLocal(context, x, y, 6, 5, 10, 6, secondary);
        } else if (ballName.contains("level")) {
            fillLocal(context, x, y, 2, 2, 6, 4, primary);
            fillLocal(context, x, y, 10, 2, 14, 4, primary);
            fillLocal(context, x, y, 6, 2, 10, 6, secondary);
        } else if (ballName.contains("fast")) {
            fillLocal(context, x, y, 3, 2, 13, 4, primary);
            fillLocal(context, x, y, 6, 4, 10, 5, secondary);
            fillLocal(context, x, y, 4, 5, 6, 6, secondary);
            fillLocal(context, x, y, 10, 5, 12, 6, secondary);
        } else if (ballName.contains("friend")) {
            fillLocal(context, x, y, 3, 2, 13, 4, primary);
            fillLocal(context, x, y, 7, 3, 9, 5, secondary);
        } else if (ballName.contains("moon")) {
            fillLocal(context, x, y, 3, 2, 13, 4, primary);
            fillLocal(context, x, y, 5, 3, 7, 6, secondary);
            fillLocal(context, x, y, 6, 3, 8, 6, applyBallState(0x00000000, stateDim, alpha));
        } else if (ballName.contains("net")) {
            fillLocal(context, x, y, 3, 2, 13, 4, primary);
            fillLocal(context, x, y, 4, 2, 5, 7, secondary);
            fillLocal(context, x, y, 7, 2, 8, 7, secondary);
            fillLocal(context, x, y, 10, 2, 11, 7, secondary);
        } else if (ballName.contains("dusk")) {
            fillLocal(context, x, y, 3, 2, 13, 4, primary);
            fillLocal(context, x, y, 4, 4, 7, 7, secondary);
            fillLocal(context, x, y, 9, 4, 12, 7, secondary);
        } else if (ballName.contains("lure")) {
            fillLocal(context, x, y, 3, 2, 13, 4, primary);
            fillLocal(context, x, y, 5, 4, 11, 5, secondary);
            fillLocal(context, x, y, 7, 2, 9, 7, secondary);
        } else if (ballName.contains("beast")) {
            fillLocal(context, x, y, 3, 2, 5, 6, secondary);
            fillLocal(context, x, y, 11, 2, 13, 6, secondary);
            fillLocal(context, x, y, 5, 2, 11, 4, primary);
            fillLocal(context, x, y, 6, 4, 10, 5, secondary);
            fillLocal(context, x, y, 7, 5, 9, 6, primary);
            // The two dark pixel columns use a fixed colour passed through the same dimming as the
            // rest of the ball.
            fillLocal(context, x, y, 5, 4, 6, 6, applyBallState(0xFF0E1218, stateDim, alpha));
            fillLocal(context, x, y, 10, 4, 11, 6, applyBallState(0xFF0E1218, stateDim, alpha));
        } else if (ballName.contains("cherish")) {
            fillLocal(context, x, y, 3, 2, 13, 4, primary);
            fillLocal(context, x, y, 6, 4, 10, 5, secondary);
        } else if (ballName.contains("nest") || ballName.contains("safari") || ballName.contains("park")) {
            fillLocal(context, x, y, 3, 2, 13, 4, primary);
            fillLocal(context, x, y, 4, 4, 6, 6, secondary);
            fillLocal(context, x, y, 10, 4, 12, 6, secondary);
        } else if (ballName.contains("sport")) {
            fillLocal(context, x, y, 3, 2, 13, 4, primary);
            fillLocal(context, x, y, 5, 4, 11, 5, secondary);
        } else if (ballName.contains("heavy")) {
            fillLocal(context, x, y, 3, 2, 13, 4, primary);
            fillLocal(context, x, y, 5, 4, 11, 6, secondary);
        } else if (ballName.contains("ancient")) {
            fillLocal(context, x, y, 3, 2, 13, 4, primary);
            fillLocal(context, x, y, 6, 3, 10, 5, secondary);
            fillLocal(context, x, y, 7, 2, 9, 7, secondary);
        } else {
            fillLocal(context, x, y, 3, 2, 13, 4, primary);
            fillLocal(context, x, y, 6, 4, 10, 5, secondary);
        }
    }

    /**
     * Draws a rectangle given in local coordinates relative to x, y, skipping it when the colour's
     * alpha byte is zero.
     */
    private static void fillLocal(GuiGraphics context, int x, int y, int left, int top, int right, int bottom, int color) {
        if (((color >>> 24) & 0xFF) == 0) return;
        context.fill(x + left, y + top, x + right, y + bottom, color);
    }

    /**
     * Moves a colour away from a near-black base by stateDim and then scales its alpha. With
     * stateDim 1.0 the colour is unchanged before the alpha step; with 0.18 only 18% of each
     * channel's distance from the dark base remains.
     */
    private static int applyBallState(int color, float stateDim, float alpha) {
        int shaded = blend(0xFF0A0C10, color, stateDim);
        return withScaledAlpha(shaded, alpha);
    }

    /**
     * Linear blend of each ARGB channel from colorA at t = 0 to colorB at t = 1, with t clamped to
     * that range and each channel rounded. Example: blend(0xFF000000, 0xFFFFFFFF, 0.5) gives 127.5
     * per colour channel, rounded to 128, so 0xFF808080.
     */
    private static int blend(int colorA, int colorB, float t) {
        float clamped = Math.max(0.0f, Math.min(1.0f, t));
        int aA = (colorA >>> 24) & 0xFF;
        int rA = (colorA >>> 16) & 0xFF;
        int gA = (colorA >>> 8) & 0xFF;
        int bA = colorA & 0xFF;

        int aB = (colorB >>> 24) & 0xFF;
        int rB = (colorB >>> 16) & 0xFF;
        int gB = (colorB >>> 8) & 0xFF;
        int bB = colorB & 0xFF;

        int a = Math.round(aA + (aB - aA) * clamped);
        int r = Math.round(rA + (rB - rA) * clamped);
        int g = Math.round(gA + (gB - gA) * clamped);
        int b = Math.round(bA + (bB - bA) * clamped);

        // Each channel stays within 0 to 255 after clamping, so shifting them back together cannot
        // spill into a neighbour.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Multiplies only the alpha byte by the clamped scale and keeps RGB; alpha 0xFF at 0.5 becomes
     * round(127.5) = 128.
     */
    private static int withScaledAlpha(int color, float alphaScale) {
        float clamped = Math.max(0.0f, Math.min(1.0f, alphaScale));
        int alpha = Math.round(((color >>> 24) & 0xFF) * clamped);
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Pulls each style colour a small fraction toward a related theme colour: 10% for the top
     * base, 12% shade, 14% highlight, 8% and 5% for the two pattern colours.
     */
    private static BallRenderStyle tintBallStyleForTheme(BallRenderStyle style, BattleUiThemePalette.Theme theme) {
        return new BallRenderStyle(
            blend(style.topBase(), theme.headerBgLight(), 0.10f),
            blend(style.topShade(), theme.headerBg(), 0.12f),
            blend(style.topHighlight(), theme.borderHighlight(), 0.14f),
            blend(style.patternPrimary(), theme.headerAccent(), 0.08f),
            blend(style.patternSecondary(), theme.headerText(), 0.05f)
        );
    }

    /**
     * Five colours for one ball kind: the top half's base, shade and highlight rows and the
     * pattern's two colours.
     */
    private record BallRenderStyle(int topBase, int topShade, int topHighlight, int patternPrimary, int patternSecondary) {
        /**
         * Maps a ball name to colours by substring, first match wins, in an order that differs
         * from the pattern methods; names matching none, poke_ball among them, get the last style,
         * whose pattern colours have zero alpha.
         */
        private static BallRenderStyle forBall(String ballName) {
            if (ballName.contains("ultra")) return new BallRenderStyle(0xFF1A1C21, 0xFF0D0F13, 0xFF434852, 0xFFE2B442, 0xFFF4DC82);
            if (ballName.contains("great")) return new BallRenderStyle(0xFF3667D1, 0xFF274A99, 0xFF6E95F0, 0xFFE35F5C, 0xFFF5EDF0);
            if (ballName.contains("master")) return new BallRenderStyle(0xFF7B5ACD, 0xFF5E42A7, 0xFFB191F0, 0xFFE06AD6, 0xFFF7E9FD);
            if (ballName.contains("luxury")) return new BallRenderStyle(0xFF14161A, 0xFF08090D, 0xFF464A54, 0xFFD4A94A, 0xFFF8E29B);
            if (ballName.contains("premier")) return new BallRenderStyle(0xFFF3F4F6, 0xFFD7DAE0, 0xFFFFFFFF, 0xFFD85E67, 0xFFF6F6F8);
            if (ballName.contains("heal")) return new BallRenderStyle(0xFFE09ACC, 0xFFBF72A9, 0xFFF5CAE4, 0xFFF6F3F7, 0xFFFFFFFF);
            if (ballName.contains("love")) return new BallRenderStyle(0xFFE9A7C9, 0xFFC976A7, 0xFFF7D1E5, 0xFFE57AB0, 0xFFFFFFFF);
            if (ballName.contains("dream")) return new BallRenderStyle(0xFFDAA0DF, 0xFFAB6AB6, 0xFFF0D0F5, 0xFFF7E3FB, 0xFF8A68BF);
            if (ballName.contains("dive")) return new BallRenderStyle(0xFF2F82C8, 0xFF205A95, 0xFF7BC2F4, 0xFFD9F2FF, 0xFF76D7F4);
            if (ballName.contains("quick")) return new BallRenderStyle(0xFF3475D7, 0xFF23509A, 0xFF75A7F6, 0xFFF4D054, 0xFFF8ED9D);
            if (ballName.contains("timer")) return new BallRenderStyle(0xFFF0F2F5, 0xFFD5DAE2, 0xFFFFFFFF, 0xFFD65B57, 0xFF1D2026);
            if (ballName.contains("repeat")) return new BallRenderStyle(0xFFE2B047, 0xFFC17E31, 0xFFF5D985, 0xFFD75A4F, 0xFFF6E6AF);
            if (ballName.contains("level")) return new BallRenderStyle(0xFFE1B65A, 0xFFB98834, 0xFFF4D98F, 0xFF25282E, 0xFFD95F55);
            if (ballName.contains("fast")) return new BallRenderStyle(0xFFF0C25B, 0xFFC68C31, 0xFFF7DEA1, 0xFFDD5C4F, 0xFFF2E0A6);
            if (ballName.contains("friend")) return new BallRenderStyle(0xFF58A54C, 0xFF3D7A34, 0xFF96D48C, 0xFFD84D52, 0xFFF4F7F0);
            if (ballName.contains("moon")) return new BallRenderStyle(0xFF475C96, 0xFF2F3E6C, 0xFF8BA0DC, 0xFFE6C96A, 0xFFCBD5FF);
            if (ballName.contains("net")) return new BallRenderStyle(0xFF4B98AB, 0xFF2E6B79, 0xFF8ED6E6, 0xFF243545, 0xFFD8F0F6);
            if (ballName.contains("dusk")) return new BallRenderStyle(0xFF5E7641, 0xFF43562D, 0xFF93B36D, 0xFF1A1E1A, 0xFFC9E09D);
            if (ballName.contains("lure")) return new BallRenderStyle(0xFF4D8DD6, 0xFF2F5C9B, 0xFF8CC1F6, 0xFFD63E4A, 0xFFF0F7FF);
            if (ballName.contains("beast")) return new BallRenderStyle(0xFF1E2733, 0xFF0E141C, 0xFF5B6C82, 0xFFF3D34A, 0xFF4BA8FF);
            if (ballName.contains("cherish")) return new BallRenderStyle(0xFFC53C4A, 0xFF8B2631, 0xFFEA7F8A, 0xFFF1D06C, 0xFFFFFFFF);
            if (ballName.contains("nest")) return new BallRenderStyle(0xFF8AAE56, 0xFF68823D, 0xFFC8E09B, 0xFFE7BF67, 0xFFF2F0D0);
            if (ballName.contains("safari") || ballName.contains("park")) return new BallRenderStyle(0xFF7F8D45, 0xFF5B6330, 0xFFB9C97A, 0xFFD7C06A, 0xFFF3EBCB);
            if (ballName.contains("sport")) return new BallRenderStyle(0xFFB76440, 0xFF8B482E, 0xFFE29D77, 0xFFF3E8D3, 0xFFD55A4C);
            if (ballName.contains("heavy")) return new BallRenderStyle(0xFF737A86, 0xFF505761, 0xFFA7AFBB, 0xFF1D1F25, 0xFFE6ECF5);
            if (ballName.contains("ancient")) return new BallRenderStyle(0xFF8F7451, 0xFF665136, 0xFFC4A47C, 0xFFE6D1A4, 0xFF5A4735);
            return new BallRenderStyle(0xFFD65158, 0xFF9F323A, 0xFFF0959A, 0x00000000, 0x00000000);
        }
    }

    /**
     * Reduces a name or texture path to a bare lowercase ball id: null or blank gives "poke_ball";
     * otherwise the text after the last slash, then after the last colon, is kept and a ".png"
     * suffix removed. Example: "cobblemon:textures/gui/ball/Great_Ball.png" becomes "great_ball".
     */
    private static String normalizeBallName(String ballName) {
        if (ballName == null || ballName.isBlank()) {
            return "poke_ball";
        }

        String normalized = ballName.toLowerCase();
        // A trailing slash or colon is left in place, since the cut is made only when characters
        // follow it.
        int slash = normalized.lastIndexOf('/');
        if (slash >= 0 && slash + 1 < normalized.length()) {
            normalized = normalized.substring(slash + 1);
        }

        int namespace = normalized.lastIndexOf(':');
        if (namespace >= 0 && namespace + 1 < normalized.length()) {
            normalized = normalized.substring(namespace + 1);
        }

        if (normalized.endsWith(".png")) {
            normalized = normalized.substring(0, normalized.length() - 4);
        }

        return normalized;
    }

    /**
     * Finds the position of battlePokemon in the actor's reflected Pokémon list by UUID, counting
     * null entries as positions; null when any step fails or no UUID matches.
     */
    private static Integer findTeamSlotIndex(Object actor, Object battlePokemon) {
        if (actor == null || battlePokemon == null) return null;

        java.util.UUID targetUuid = getPokemonUuid(battlePokemon);
        if (targetUuid == null) return null;

        try {
            Object pokemonList = invokeNoArg(actor, "getPokemon");
            if (!(pokemonList instanceof Iterable<?>)) return null;

            int idx = 0;
            for (Object pokemon : (Iterable<?>) pokemonList) {
                if (pokemon != null) {
                    java.util.UUID pokemonUuid = getPokemonUuid(pokemon);
                    if (targetUuid.equals(pokemonUuid)) {
                        return idx;
                    }
                }
                idx++;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Slot lookup by UUID first, then by species when server team data exists for the actor; null
     * if both fail.
     */
    private static Integer resolveActiveTeamSlotIndex(ClientBattleActor actor, java.util.UUID actorUuid, Object battlePokemon) {
        Integer activeSlotIndex = findTeamSlotIndex(actor, battlePokemon);
        if (activeSlotIndex == null && actorUuid != null && TeamBallClientData.hasData(actorUuid)) {
            activeSlotIndex = findTeamSlotByActiveSpecies(actorUuid, battlePokemon);
        }
        return activeSlotIndex;
    }

    /**
     * Picks the server team slot whose species matches the active Pokémon, preferring slots not
     * yet revealed. Score 1 means species only, 3 means the forms matched too, and a form mismatch
     * excludes the slot. Example: two "pikachu" slots 1 and 4 without form data, slot 1 revealed,
     * gives 4; with both unrevealed the lower index wins because only a higher score replaces the
     * best.
     */
    private static Integer findTeamSlotByActiveSpecies(java.util.UUID actorUuid, Object battlePokemon) {
        String activeSpecies = extractNormalizedSpeciesId(battlePokemon);
        if (activeSpecies == null || activeSpecies.isBlank()) return null;

        String activeForm = extractNormalizedFormId(battlePokemon);
        Integer bestUnrevealed = null;
        int bestUnrevealedScore = Integer.MIN_VALUE;
        Integer bestAny = null;
        int bestAnyScore = Integer.MIN_VALUE;

        for (int i = 0; i < 6; i++) {
            String slotSpecies = TeamBallClientData.getSpeciesName(actorUuid, i);
            if (slotSpecies == null || slotSpecies.isBlank()) continue;
            // Both sides are normalized the same way before comparing, so "cobblemon:Mr. Mime" and
            // "mrmime" are equal.
            if (!activeSpecies.equals(extractNormalizedSpeciesId(slotSpecies))) continue;

            int score = 1;
            // Forms are compared only when both the active Pokémon and the slot have one;
            // otherwise the slot scores 1.
            if (activeForm != null && !activeForm.isBlank()) {
                String slotForm = extractNormalizedSpeciesId(TeamBallClientData.getFormName(actorUuid, i));
                if (slotForm != null && !slotForm.isBlank()) {
                    if (!activeForm.equals(slotForm)) {
                        continue;
                    }
                    score += 2;
                }
            }

            if (!TeamBallClientData.isRevealed(actorUuid, i) && score > bestUnrevealedScore) {
                bestUnrevealed = i;
                bestUnrevealedScore = score;
            }
            if (score > bestAnyScore) {
                bestAny = i;
                bestAnyScore = score;
            }
        }

        // A revealed slot is returned only when no unrevealed slot matched.
        return bestUnrevealed != null ? bestUnrevealed : bestAny;
    }

    /**
     * Reads getSpecies by reflection and normalizes it, trying the species' showdownId, then
     * getName, then toString; a failure or null at one step falls through to the next.
     */
    private static String extractNormalizedSpeciesId(Object battlePokemon) {
        if (battlePokemon == null) return null;

        try {
            Object speciesObj = invokeNoArg(battlePokemon, "getSpecies");
            if (speciesObj == null) return null;

            try {
                Object idObj = invokeNoArg(speciesObj, "showdownId");
                if (idObj != null) {
                    return extractNormalizedSpeciesId(idObj.toString());
                }
            } catch (Exception ignored) {
            }

            try {
                Object nameObj = invokeNoArg(speciesObj, "getName");
                if (nameObj != null) {
                    return extractNormalizedSpeciesId(nameObj.toString());
                }
            } catch (Exception ignored) {
            }

            // Falls back to toString so an id is produced whenever the species object exists and
            // its text normalizes to something non-blank.
            return extractNormalizedSpeciesId(speciesObj.toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same fallback chain for the form, normalized with the species rules so it can be compared
     * with the server form name.
     */
    private static String extractNormalizedFormId(Object battlePokemon) {
        if (battlePokemon == null) return null;

        try {
            Object formObj = invokeNoArg(battlePokemon, "getForm");
            if (formObj == null) return null;

            try {
                Object idObj = invokeNoArg(formObj, "showdownId");
                if (idObj != null) {
                    return extractNormalizedSpeciesId(idObj.toString());
                }
            } catch (Exception ignored) {
            }

            try {
                Object nameObj = invokeNoArg(formObj, "getName");
                if (nameObj != null) {
                    return extractNormalizedSpeciesId(nameObj.toString());
                }
            } catch (Exception ignored) {
            }

            return extractNormalizedSpeciesId(formObj.toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Trims and lowercases, drops everything up to the first colon and then up to the last slash,
     * and removes every character outside a-z and 0-9; blank results become null. Example: "
     * cobblemon:Mr. Mime " gives "mrmime".
     */
    private static String extractNormalizedSpeciesId(String rawSpecies) {
        if (rawSpecies == null) return null;

        String cleaned = rawSpecies.trim().toLowerCase();
        if (cleaned.isBlank()) return null;

        // The first colon is used here, unlike normalizeBallName, which cuts at the last.
        int colon = cleaned.indexOf(':');
        if (colon >= 0 && colon + 1 < cleaned.length()) {
            cleaned = cleaned.substring(colon + 1);
        }

        int slash = cleaned.lastIndexOf('/');
        if (slash >= 0 && slash + 1 < cleaned.length()) {
            cleaned = cleaned.substring(slash + 1);
        }

        cleaned = cleaned.replaceAll("[^a-z0-9]", "");
        return cleaned.isBlank() ? null : cleaned;
    }

    /**
     * Reflective getUuid; anything other than a UUID, including a missing method, gives null.
     */
    private static java.util.UUID getPokemonUuid(Object pokemon) {
        if (pokemon == null) return null;
        try {
            Object uuidObj = invokeNoArg(pokemon, "getUuid");
            if (!(uuidObj instanceof java.util.UUID)) return null;
            return (java.util.UUID) uuidObj;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Class lookup with positive and negative caches; a class not found once is not looked up
     * again, since this class never clears CLASS_CACHE_MISS.
     */
    private static Class<?> findClassCached(String className) {
        Class<?> cached = CLASS_CACHE.get(className);
        if (cached != null) return cached;
        if (CLASS_CACHE_MISS.contains(className)) return null;

        try {
            Class<?> clazz = Class.forName(className);
            CLASS_CACHE.put(className, clazz);
            return clazz;
        } catch (ClassNotFoundException e) {
            CLASS_CACHE_MISS.add(className);
            return null;
        }
    }

    /**
     * Cached public-method lookup via Class.getMethod, which also finds inherited public methods
     * but requires exact parameter types; failures are remembered in METHOD_CACHE_MISS.
     */
    private static Method findMethodCached(Class<?> owner, String methodName, Class<?>... parameterTypes) {
        if (owner == null) return null;
        String key = buildMethodKey(owner, methodName, parameterTypes);
        Method cached = METHOD_CACHE.get(key);
        if (cached != null) return cached;
        if (METHOD_CACHE_MISS.contains(key)) return null;

        try {
            // Only NoSuchMethodException is caught here; any other error from getMethod reaches
            // the caller.
            Method method = owner.getMethod(methodName, parameterTypes);
            METHOD_CACHE.put(key, method);
            return method;
        } catch (NoSuchMethodException e) {
            METHOD_CACHE_MISS.add(key);
            return null;
        }
    }

    /**
     * Key of the form owner#name(type,type), e.g. "java.util.ArrayList#iterator()", so overloads
     * and same-named methods on different classes get separate entries.
     */
    private static String buildMethodKey(Class<?> owner, String methodName, Class<?>... parameterTypes) {
        StringBuilder key = new StringBuilder(owner.getName()).append('#').append(methodName).append('(');
        for (int i = 0; i < parameterTypes.length; i++) {
            if (i > 0) key.append(',');
            key.append(parameterTypes[i].getName());
        }
        return key.append(')').toString();
    }

    /**
     * Calls a public no-argument method looked up on the target's runtime class, so the cache
     * holds one entry per concrete class. A null target gives null, a missing method throws
     * NoSuchMethodException, and exceptions from the method itself arrive wrapped by
     * Method.invoke.
     */
    private static Object invokeNoArg(Object target, String methodName) throws ReflectiveOperationException {
        if (target == null) return null;
        Method method = findMethodCached(target.getClass(), methodName);
        if (method == null) {
            throw new NoSuchMethodException(target.getClass().getName() + "#" + methodName + "()");
        }
        return method.invoke(target);
    }

    /**
     * Static variant: the method is found on the given class and invoked with a null receiver.
     */
    private static Object invokeStaticNoArg(Class<?> owner, String methodName) throws ReflectiveOperationException {
        if (owner == null) return null;
        Method method = findMethodCached(owner, methodName);
        if (method == null) {
            throw new NoSuchMethodException(owner.getName() + "#" + methodName + "()");
        }
        return method.invoke(null);
    }

    /**
     * One-argument variant; the method is found by the declared parameterType, not the argument's
     * class, and a null target gives null.
     */
    private static Object invokeOneArg(Object target, String methodName, Class<?> parameterType, Object argument) throws ReflectiveOperationException {
        if (target == null) return null;
        Method method = findMethodCached(target.getClass(), methodName, parameterType);
        if (method == null) {
            throw new NoSuchMethodException(target.getClass().getName() + "#" + methodName + "(" + parameterType.getName() + ")");
        }
        return method.invoke(target, argument);
    }

    /**
     * One ball position: owning actor, slot index in that actor's team, ball name, state as
     * colorShift (1.0 alive, 0.5 fainted), species shown on hover, and whether the slot has been
     * revealed.
     */
    private record RenderedBallSlot(
        java.util.UUID actorUuid,
        int slotIndex,
        String ballName,
        float colorShift,
        String hoverSpecies,
        boolean revealed
    ) {
    }

    /**
     * Slot list together with the millisecond time up to which getRenderedBallSlots may reuse it.
     */
    private record CachedRenderedSlots(long expiresAt, List<RenderedBallSlot> slots) {
    }
}
