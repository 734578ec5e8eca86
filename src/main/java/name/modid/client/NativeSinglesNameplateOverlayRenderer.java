/*
 * Draws extra pieces on top of Cobblemon's built-in battle nameplate tiles: an optional backdrop
 * texture, a Mega badge beside the portrait, and, on full-size tiles, a bottom row of type icons
 * and a status pill. render is the entry point; it stops when tiles are hidden, custom top tiles
 * are in use, or battle opacity is near zero, then either computes the full-size layout from rank
 * and screen width or uses the compact placement from CustomBattleTileRenderer. renderSpeedRange
 * separately passes the same tile context to BattleTileSpeedRangeRenderer. All actual drawing of
 * icons, pills and badges is delegated to CustomBattleTileRenderer; this class works out positions
 * and what to draw.
 */
package name.modid.client;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.pokemon.status.PersistentStatus;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public final class NativeSinglesNameplateOverlayRenderer {
    private static final ResourceLocation PLAYER_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "cobblemon-battle-extras",
            "textures/gui/top_tile_singles_left.png");

    private static final ResourceLocation OPPONENT_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "cobblemon-battle-extras",
            "textures/gui/top_tile_singles_right.png");

    private static final ResourceLocation PLAYER_MULTI_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "cobblemon-battle-extras",
            "textures/gui/top_tile_multi_left.png");

    private static final ResourceLocation PLAYER_MULTI_SECONDARY_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "cobblemon-battle-extras",
            "textures/gui/top_tile_multi_left2.png");

    private static final ResourceLocation OPPONENT_MULTI_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "cobblemon-battle-extras",
            "textures/gui/top_tile_multi_right.png");

    private static final ResourceLocation OPPONENT_MULTI_SECONDARY_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "cobblemon-battle-extras",
            "textures/gui/top_tile_multi_right2.png");

    /**
     * The full backdrop is 13 px taller than the 40 px native tile; with OVERLAY_Y_OFFSET of -13
     * its bottom edge lands on the tile's bottom edge (nativeTileY - 13 + 53 = nativeTileY + 40).
     */
    private static final int TEXTURE_WIDTH = 140;
    private static final int TEXTURE_HEIGHT = 53;
    private static final int COMPACT_TEXTURE_WIDTH = 128;
    private static final int COMPACT_TEXTURE_HEIGHT = 41;

    /**
     * Native full tiles sit 12 px from the screen edge and stack every 40 px from y 10, so rank 1
     * starts at y 50.
     */
    private static final int HORIZONTAL_INSET = 12;
    private static final int VERTICAL_INSET = 10;
    private static final int VERTICAL_SPACING = 40;
    private static final int TILE_WIDTH = 140;
    private static final int TILE_HEIGHT = 40;
    private static final int COMPACT_TILE_WIDTH = 128;
    private static final int OVERLAY_Y_OFFSET = -13;
    // Compact slots cascade upward by a fixed step per slot.
    private static final int PLAYER_COMPACT_SECONDARY_OVERLAY_Y_OFFSET = -4;
    /**
     * Each compact rank shifts its overlay 4 px further up: rank 1 by 4, rank 2 by 8, rank 0 by
     * none.
     */
    private static final int PLAYER_COMPACT_TERTIARY_OVERLAY_Y_OFFSET = -8;
    private static final int OPPONENT_COMPACT_SECONDARY_OVERLAY_Y_OFFSET = -4;
    private static final int OPPONENT_COMPACT_TERTIARY_OVERLAY_Y_OFFSET = -8;
    // Tile sub-element nudges for the full tile layout.
    private static final int PLAYER_TYPE_ICON_X_OFFSET = 2;
    /**
     * Combined with the ±2 in renderBottomRow these cancel out, so type icons start exactly at
     * iconStartX on both sides.
     */
    private static final int OPPONENT_TYPE_ICON_X_OFFSET = -2;
    private static final int TYPE_ICON_Y_OFFSET = 2;
    private static final int PLAYER_STATUS_X_OFFSET = 0;
    private static final int OPPONENT_STATUS_X_OFFSET = 0;
    private static final int STATUS_PILL_Y_OFFSET = 2;
    // Mega icon nudges on top of the native portrait position.
    private static final int SINGLES_MEGA_ICON_Y_OFFSET = 35;
    /**
     * Applied only to full-size tiles, moving the badge down below the 28 px portrait and slightly
     * sideways per side.
     */
    private static final int PLAYER_SINGLES_MEGA_ICON_X_OFFSET = -1;
    private static final int OPPONENT_SINGLES_MEGA_ICON_X_OFFSET = 3;

    /**
     * The same scale is used to measure and to draw the status pill, so the fit check in
     * renderBottomRow matches what is drawn.
     */
    private static final float TEXT_SCALE = 0.85f;

    private NativeSinglesNameplateOverlayRenderer() {
    }

    /**
     * rank is the tile's stacking slot on its side and left selects player versus opponent; the
     * attachments setting gates only the backdrop texture, while the Mega badge and bottom row are
     * drawn regardless.
     */
    public static void render(GuiGraphics gui,
                              ActiveClientBattlePokemon activeBattlePokemon,
                              boolean left,
                              int rank,
                              boolean isCompact) {
        if (BattleExtrasConfig.isHideBattleTilesEnabled()) {
            return;
        }

        if (BattleExtrasConfig.useCustomTopBattleTiles()) {
            return;
        }

        boolean renderAttachments = BattleExtrasConfig.isClassicTopTileAttachmentsEnabled();

        float opacity = BattleOpacityHelper.getBattleOpacity();
        // Near-zero opacity skips all drawing instead of issuing invisible draws.
        if (opacity <= 0.01f) {
            return;
        }

        if (isCompact) {
            renderCompactOverlay(gui, activeBattlePokemon, left, rank, opacity, renderAttachments);
            return;
        }

        int screenWidth = gui.guiWidth();
        // Example with a GUI width of 427: an opponent tile starts at 427 - 12 - 140 = 275.
        int x = left ? HORIZONTAL_INSET : screenWidth - HORIZONTAL_INSET - TILE_WIDTH;
        int nativeTileY = VERTICAL_INSET + rank * VERTICAL_SPACING;
        // nativeTileY stays the reference for the bottom row, while y is the raised origin of the
        // taller backdrop.
        int y = nativeTileY + OVERLAY_Y_OFFSET;

        ResourceLocation texture = left ? PLAYER_TEXTURE : OPPONENT_TEXTURE;

        int portraitSize = 28;
        int portraitInset = 5;
        // The 28 px portrait sits 5 px from the tile's outer edge, e.g. x + 107 on the opponent
        // side; portraitY is taken relative to the raised backdrop, not the native tile.
        int portraitX = left ? x + portraitInset : x + TEXTURE_WIDTH - portraitInset - portraitSize;
        int portraitY = y + 7;

        if (renderAttachments) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // Opacity is applied through the shader alpha, so blending must be on for the backdrop
            // to fade.
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);

            gui.blit(
                    texture,
                    x,
                    y,
                    0.0f,
                    0.0f,
                    TEXTURE_WIDTH,
            TEXTURE_HEIGHT,
                    TEXTURE_WIDTH,
                    TEXTURE_HEIGHT
            );

            // Restores full white so later draws in the same frame are not tinted by the battle
            // opacity.
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        }

        renderMegaBadgeIfNeeded(gui, activeBattlePokemon, left, rank, false, portraitX, portraitY, portraitSize, opacity);
        // Bottom-row positions are computed from the native tile origin rather than the overlay
        // origin.
        renderBottomRow(gui, activeBattlePokemon, left, x, nativeTileY, opacity);

    }

    /**
     * Unlike render, the caller supplies the opacity, and the screen width comes from the window's
     * scaled width instead of the GuiGraphics.
     */
    public static void renderSpeedRange(GuiGraphics gui,
                                        ActiveClientBattlePokemon activeBattlePokemon,
                                        boolean left,
                                        int rank,
                                        boolean isCompact,
                                        float opacity) {
        if (activeBattlePokemon == null) {
            return;
        }

        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        ClientBattlePokemon battlePokemon = activeBattlePokemon.getBattlePokemon();
        Minecraft mc = Minecraft.getInstance();

        if (battle == null || battlePokemon == null || mc == null || opacity <= 0.01f) {
            return;
        }

        BattleTileSpeedRangeRenderer.renderNativeTile(
                gui,
                mc,
                battle,
                activeBattlePokemon,
                battlePokemon,
                rank,
                left,
                mc.getWindow().getGuiScaledWidth(),
                opacity,
                isCompact
        );
    }

    /**
     * Compact tiles get only the backdrop and Mega badge; no bottom row is drawn for them.
     */
    private static void renderCompactOverlay(GuiGraphics gui,
                                             ActiveClientBattlePokemon activeBattlePokemon,
                                             boolean left,
                                             int rank,
                                             float opacity,
                                             boolean renderAttachments) {
        if (activeBattlePokemon == null) {
            return;
        }

        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        Minecraft mc = Minecraft.getInstance();
        if (battle == null || mc == null) {
            return;
        }

        // Reuses the custom renderer's placement math with its final flag set, so the overlay
        // follows the native compact tile; a null placement means there is no tile to decorate.
        CustomBattleTileRenderer.TilePlacement placement = CustomBattleTileRenderer.calculateTilePlacement(
                mc, battle, activeBattlePokemon, left, rank, true);

        if (placement == null) {
            return;
        }

        int compactIndex = resolveCompactVisibleIndex(rank);
        int x = Math.round(placement.x());
        // Example: left side, rank 2 gives y = placement.y - 13 - 8.
        int y = placement.y() + OVERLAY_Y_OFFSET + resolveCompactOverlayYOffset(left, compactIndex);

        int portraitSize = 19;
        int portraitInset = 4;
        // Compact portraits are 19 px with a 4 px inset, so the opponent-side portrait starts at x
        // + 105.
        int portraitX = left ? x + portraitInset : x + COMPACT_TEXTURE_WIDTH - portraitInset - portraitSize;
        int portraitY = y + 5;

        ResourceLocation texture = resolveCompactTexture(left, compactIndex);

        if (renderAttachments) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);

            gui.blit(
                    texture,
                    x,
                    y,
                    0.0f,
                    0.0f,
                    COMPACT_TEXTURE_WIDTH,
            COMPACT_TEXTURE_HEIGHT,
                    COMPACT_TEXTURE_WIDTH,
                    COMPACT_TEXTURE_HEIGHT
            );

            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        }

        renderMegaBadgeIfNeeded(gui, activeBattlePokemon, left, rank, true, portraitX, portraitY, portraitSize, opacity);
    }

    /**
     * Slot 0 uses the primary multi texture; slots 1 and 2 share the secondary one.
     */
    private static ResourceLocation resolveCompactTexture(boolean left, int compactIndex) {
        if (compactIndex <= 0) {
            return left ? PLAYER_MULTI_TEXTURE : OPPONENT_MULTI_TEXTURE;
        }

        return left ? PLAYER_MULTI_SECONDARY_TEXTURE : OPPONENT_MULTI_SECONDARY_TEXTURE;
    }

    private static int resolveCompactOverlayYOffset(boolean left, int compactIndex) {
        if (left) {
            return switch (compactIndex) {
                case 1 -> PLAYER_COMPACT_SECONDARY_OVERLAY_Y_OFFSET;
                case 2 -> PLAYER_COMPACT_TERTIARY_OVERLAY_Y_OFFSET;
                default -> 0;
            };
        }

        return switch (compactIndex) {
            case 1 -> OPPONENT_COMPACT_SECONDARY_OVERLAY_Y_OFFSET;
            case 2 -> OPPONENT_COMPACT_TERTIARY_OVERLAY_Y_OFFSET;
            default -> 0;
        };
    }

    /**
     * Clamps rank into 0..2, e.g. rank 5 maps to 2 and -1 to 0, so the texture and offset lookups
     * stay within the slots they know.
     */
    private static int resolveCompactVisibleIndex(int rank) {
        return Math.max(0, Math.min(rank, 2));
    }

    /**
     * Lays out type icons and a status pill along the lower 14 px of a full-size tile, between the
     * portrait and the tile's far edge, with 6 px margins.
     */
    private static void renderBottomRow(GuiGraphics gui,
                                        ActiveClientBattlePokemon activeBattlePokemon,
                                        boolean left,
                                        int tileX,
                                        int tileY,
                                        float opacity) {
        if (activeBattlePokemon == null) {
            return;
        }

        ClientBattlePokemon battlePokemon = activeBattlePokemon.getBattlePokemon();
        if (battlePokemon == null) {
            return;
        }

        Font font = Minecraft.getInstance().font;

        int portraitSize = 28;
        int portraitInset = 5;
        int portraitX = left ? tileX + portraitInset : tileX + TILE_WIDTH - portraitInset - portraitSize;

        // Example with a player tile at x 12: portrait at 17, content runs from 51 to 146.
        int contentX = left ? portraitX + portraitSize + 6 : tileX + 6;
        int contentRight = left ? tileX + TILE_WIDTH - 6 : portraitX - 6;

        int bottomRowY = tileY + TILE_HEIGHT - 14;

        String side = left ? "player" : "opponent";
        String speciesName = battlePokemon.getSpecies().getName();
        // A null UUID is passed on as null to the type lookup.
        String pokemonUuid = battlePokemon.getUuid() != null ? battlePokemon.getUuid().toString() : null;

        List<ElementalType> types = TypeIconRenderer.getDisplayTypes(battlePokemon, speciesName, side, pokemonUuid);
        String teraTypeName = BattleMessageSubscriber.getTeraType(side, speciesName);
        // Width 0 when type icons are disabled, which also skips drawing them and collapses the
        // gap before the status.
        int typeWidth = BattleExtrasConfig.isTypeIconsEnabled()
                ? CustomBattleTileRenderer.getNativeTileTypeIconRowWidth(types, teraTypeName)
                : 0;

        String statusText = null;
        PersistentStatus status = battlePokemon.getStatus();
        if (status != null) {
            statusText = status.getShowdownName();
        }
        // When the battle status is empty on the player side, the local party tracker's status is
        // used instead; opponents have no fallback.
        if ((statusText == null || statusText.isBlank()) && left) {
            statusText = LocalBattlePartyTracker.getEffectivePlayerStatusId(activeBattlePokemon, battlePokemon);
        }

        int statusWidth = CustomBattleTileRenderer.getNativeStatusPillWidth(font, statusText, TEXT_SCALE);
        // The gap only affects the player side, where the status follows the icons.
        int gap = statusText != null && !statusText.isBlank() ? (left ? 1 : 3) : 3;
        int iconStartX;
        int statusX;
        if (left) {
            iconStartX = contentX;
            statusX = iconStartX + typeWidth + (typeWidth > 0 ? gap : 0);
        } else {
            // The opponent row is right-aligned: icons end at contentRight and the status sits to
            // their left with 4 px space, clamped so it never starts before contentX. Example:
            // contentX 281, contentRight 376, typeWidth 30, statusWidth 20 gives statusX max(281,
            // 348 - 24) = 324.
            iconStartX = contentRight - typeWidth;
            int renderedTypeStartX = iconStartX + 2;
            int minimumStatusX = contentX;
            int preferredStatusX = renderedTypeStartX - (statusWidth > 0 ? statusWidth + 4 : 0);
            statusX = Math.max(minimumStatusX, preferredStatusX);
        }

        if (typeWidth > 0) {
            CustomBattleTileRenderer.renderNativeTileTypeIcons(
                    gui,
                    types,
                    left ? iconStartX - 2 + PLAYER_TYPE_ICON_X_OFFSET : iconStartX + 2 + OPPONENT_TYPE_ICON_X_OFFSET,
                    bottomRowY + TYPE_ICON_Y_OFFSET,
                    opacity,
                    teraTypeName
            );
        }

        int bottomRowLimit = contentRight;
        statusX += left ? PLAYER_STATUS_X_OFFSET : OPPONENT_STATUS_X_OFFSET;
        int statusY = bottomRowY + 1 + STATUS_PILL_Y_OFFSET;

        // The pill is skipped, not clipped, when it would cross either content edge.
        if (statusText != null && !statusText.isBlank()
                && statusX >= contentX
                && statusX + statusWidth <= bottomRowLimit) {
            CustomBattleTileRenderer.renderNativeStatusPill(gui, font, statusText, statusX, statusY, opacity, TEXT_SCALE);
        }
    }

    /**
     * Draws the badge only for Pokémon the tile logic judges Mega-evolved, shifting it from the
     * portrait position by layout.
     */
    private static void renderMegaBadgeIfNeeded(GuiGraphics gui,
                                                ActiveClientBattlePokemon activeBattlePokemon,
                                                boolean left,
                                                int rank,
                                                boolean isCompact,
                                                int portraitX,
                                                int portraitY,
                                                int portraitSize,
                                                float opacity) {
        if (activeBattlePokemon == null) {
            return;
        }

        ClientBattlePokemon battlePokemon = activeBattlePokemon.getBattlePokemon();
        if (battlePokemon == null) {
            return;
        }

        String side = left ? "player" : "opponent";
        String speciesName = battlePokemon.getSpecies().getName();
        String displayName = battlePokemon.getDisplayName().getString();
        if (!CustomBattleTileRenderer.isMegaEvolvedForTile(battlePokemon, side, speciesName, displayName)) {
            return;
        }

        int adjustedPortraitX = portraitX;
        int adjustedPortraitY = portraitY;

        if (!isCompact) {
            adjustedPortraitX += left ? PLAYER_SINGLES_MEGA_ICON_X_OFFSET : OPPONENT_SINGLES_MEGA_ICON_X_OFFSET;
            adjustedPortraitY += SINGLES_MEGA_ICON_Y_OFFSET;
        } else if (isCompact && (rank == 0 || rank == 1)) {
            adjustedPortraitX += left ? -2 : 2;
            adjustedPortraitY += 29;
        } else if (isCompact && rank == 2) {
            adjustedPortraitX += left ? -2 : 2;
            adjustedPortraitY += 29;
        }

        CustomBattleTileRenderer.renderMegaPortraitBadge(gui, adjustedPortraitX, adjustedPortraitY, portraitSize, left, opacity);
    }
}
