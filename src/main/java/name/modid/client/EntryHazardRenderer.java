/*
 * Draws entry-hazard icons for both battle sides on the HUD, with a tooltip on hover for each
 * icon. A HUD callback registered in init reads per-side hazard counts from
 * BattleMessageSubscriber and picks an anchor for each side from the battle format and the
 * custom-tile settings. It then hands each side to renderHazards. The player column hangs from a
 * left anchor, and the opponent column from a right anchor measured off the screen width. Hazards
 * stack in a fixed order, one 18-pixel row each, and multi-layer hazards repeat their icon along
 * the row. Optional icons use whichever candidate texture exists in the loaded resources.
 */
package name.modid.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Map;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class EntryHazardRenderer {
    
    private static final ResourceLocation TEXTURE_STEALTH_ROCK = ResourceLocation.parse("cobblemon-battle-extras:textures/gui/stealth_rock.png");
    private static final ResourceLocation TEXTURE_SPIKES = ResourceLocation.parse("cobblemon-battle-extras:textures/gui/spikes.png");

    private static final ResourceLocation TEXTURE_TOXIC_SPIKES = ResourceLocation.parse("cobblemon-battle-extras:textures/gui/toxic_spikes.png");
    private static final ResourceLocation TEXTURE_STICKY_WEB = ResourceLocation.parse("cobblemon-battle-extras:textures/gui/sticky_web.png");
    private static final ResourceLocation TEXTURE_STICKY_WEB_LEGACY = ResourceLocation.parse("cobblemon-battle-extras:textures/gui/stickyweb.png");
    private static final ResourceLocation TEXTURE_CURSE = ResourceLocation.parse("cobblemon-battle-extras:textures/gui/curse.png");
    private static final ResourceLocation TEXTURE_CURSE_ALT = ResourceLocation.parse("cobblemon-battle-extras:textures/gui/curse_icon.png");
    private static final ResourceLocation TEXTURE_CURSE_ALT2 = ResourceLocation.parse("cobblemon-battle-extras:textures/gui/cursed.png");
    /**
     * Icons are drawn at ICON_SIZE but sampled from a full ICON_TEXTURE_SIZE square source, so the
     * art is scaled down by four.
     */
    private static final int ICON_SIZE = 16;
    private static final int ICON_TEXTURE_SIZE = 64;
    /**
     * Each hazard row advances by ICON_SIZE + ICON_SPACING = 18 pixels, and so does each icon
     * within a row.
     */
    private static final int ICON_SPACING = 2;
    
    
    /**
     * These are the singles anchors. The opponent x is the screen width minus the pad, and its
     * icons extend leftward from there.
     */
    private static final int PLAYER_X_SINGLE = 70;
    private static final int PLAYER_Y_SINGLE = 45;
    private static final int OPPONENT_X_RIGHT_PAD_SINGLE = 70;
    private static final int OPPONENT_Y_SINGLE = 45;
    /**
     * In singles, custom tiles push both columns down by this amount, so 45 becomes 53.
     */
    private static final int CUSTOM_TILE_SINGLE_Y_OFFSET = 8;
    
    
    private static final int PLAYER_X_DOUBLE = 6;
    private static final int PLAYER_Y_DOUBLE = 78;
    private static final int OPPONENT_X_RIGHT_PAD_DOUBLE = 6;
    private static final int OPPONENT_Y_DOUBLE = 78;
    
    
    private static final int PLAYER_X_TRIPLE = 6;
    private static final int PLAYER_Y_TRIPLE = 114;
    private static final int OPPONENT_X_RIGHT_PAD_TRIPLE = 6;
    private static final int OPPONENT_Y_TRIPLE = 114;
    /**
     * These apply only with custom tiles in doubles or triples. The strip offset is added below
     * the tiles when edge stat tabs are on, followed by the per-format pad.
     */
    private static final int CUSTOM_TILE_COMPACT_STAGE_STRIP_OFFSET = 18;
    private static final int CUSTOM_TILE_DOUBLE_HAZARD_PAD = 10;
    private static final int CUSTOM_TILE_TRIPLE_HAZARD_PAD = 6;

    public static void init() {
        // Exceptions are caught inside the callback, so a failure while drawing hazards does not
        // propagate out of the HUD render event.
        Services.EVENTS.registerHudRender((gui, tickDelta) -> {
            try { render(gui); } catch (Throwable ignored) {}
        });

        CobblemonBattleInfoClient.debug("EntryHazardRenderer initialized");
    }
    
    private static void render(GuiGraphics gui) {
        // Returns early when the feature is off or no battle is active, so nothing is drawn
        // outside battles.
        if (!BattleExtrasConfig.isEntryHazardsEnabled()) return;
        
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) return;
        
        
        int pokemonPerSide = battle.getBattleFormat().getBattleType().getPokemonPerSide();
        // Any format with more than one Pokémon per side counts as compact.
        boolean isCompact = pokemonPerSide > 1;

        net.minecraft.client.Minecraft mc = Minecraft.getInstance();
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        // When tooltips cannot be shown, both mouse coordinates are NaN, and any numeric
        // comparison with NaN is false in Java.
        double mouseX = BattleHudTooltipHelper.canRenderTooltips(mc) ? BattleHudTooltipHelper.getMouseGuiX(mc) : Double.NaN;
        double mouseY = BattleHudTooltipHelper.canRenderTooltips(mc) ? BattleHudTooltipHelper.getMouseGuiY(mc) : Double.NaN;
        float opacity = BattleOpacityHelper.getBattleOpacity();
        

        

        Map<String, Integer> playerHazards = BattleMessageSubscriber.getHazardsForSide("player");
        Map<String, Integer> opponentHazards = BattleMessageSubscriber.getHazardsForSide("opponent");
        int playerX;
        // Formats other than 2 or 3 per side fall back to the singles anchors. The same rule
        // applies to each of the switches below.
        switch (pokemonPerSide) {
            case 2 -> playerX = PLAYER_X_DOUBLE;
            case 3 -> playerX = PLAYER_X_TRIPLE;
            default -> playerX = PLAYER_X_SINGLE;
        }
        int playerY;
        switch (pokemonPerSide) {
            case 2 -> playerY = PLAYER_Y_DOUBLE;
            case 3 -> playerY = PLAYER_Y_TRIPLE;
            default -> playerY = PLAYER_Y_SINGLE;
        }

        // With custom tiles, singles only shift down by the fixed offset. Multi-Pokémon formats
        // instead replace y entirely with a value measured from the drawn tiles.
        if (pokemonPerSide == 1 && BattleExtrasConfig.useCustomTopBattleTiles()) {
            playerY += CUSTOM_TILE_SINGLE_Y_OFFSET;
        } else if (pokemonPerSide > 1 && BattleExtrasConfig.useCustomTopBattleTiles()) {
            playerY = resolveCompactCustomTileHazardY(mc, battle, true, pokemonPerSide);
        }
        renderHazards(gui, mc, playerHazards, playerX, playerY, false, opacity, isCompact, mouseX, mouseY);
        

        int opponentXPad;
        switch (pokemonPerSide) {
            case 2 -> opponentXPad = OPPONENT_X_RIGHT_PAD_DOUBLE;
            case 3 -> opponentXPad = OPPONENT_X_RIGHT_PAD_TRIPLE;
            default -> opponentXPad = OPPONENT_X_RIGHT_PAD_SINGLE;
        }
        int opponentY;
        switch (pokemonPerSide) {
            case 2 -> opponentY = OPPONENT_Y_DOUBLE;
            case 3 -> opponentY = OPPONENT_Y_TRIPLE;
            default -> opponentY = OPPONENT_Y_SINGLE;
        }

        if (pokemonPerSide == 1 && BattleExtrasConfig.useCustomTopBattleTiles()) {
            opponentY += CUSTOM_TILE_SINGLE_Y_OFFSET;
        } else if (pokemonPerSide > 1 && BattleExtrasConfig.useCustomTopBattleTiles()) {
            opponentY = resolveCompactCustomTileHazardY(mc, battle, false, pokemonPerSide);
        }
        // The opponent anchor is the right edge of its column, and renderHazards draws leftward
        // from it because alignRight is true.
        int opponentX = screenWidth - opponentXPad;
        renderHazards(gui, mc, opponentHazards, opponentX, opponentY, true, opacity, isCompact, mouseX, mouseY);
    }

    /**
     * Finds the y just below the side's lowest custom tile. It starts from the format's base y, so
     * the result is never above that base, then takes the maximum bottom edge over the tile
     * placements. Doubles example: base 78 and a lowest tile at y 60 with height 40 give 100. Edge
     * stat tabs add 18 for 118, and the doubles pad of 10 makes hazards start at 128.
     */
    private static int resolveCompactCustomTileHazardY(net.minecraft.client.Minecraft mc, ClientBattle battle, boolean playerSide, int pokemonPerSide) {
        ClientBattleSide side = playerSide ? BattleSideHelper.getPlayerSide(battle) : BattleSideHelper.getOpponentSide(battle);
        // Without a side, the base y is returned as is, with no tab offset or pad.
        if (side == null) {
            int baseY;
            switch (pokemonPerSide) {
                case 2 -> baseY = playerSide ? PLAYER_Y_DOUBLE : OPPONENT_Y_DOUBLE;
                case 3 -> baseY = playerSide ? PLAYER_Y_TRIPLE : OPPONENT_Y_TRIPLE;
                default -> baseY = playerSide ? PLAYER_Y_SINGLE : OPPONENT_Y_SINGLE;
            }
            return baseY;
        }

        // rank counts only active slots that hold a Pokémon, so empty slots leave no gaps in the
        // tile order passed to calculateTilePlacement.
        int rank = 0;
        int bottomY;
        switch (pokemonPerSide) {
            case 2 -> bottomY = playerSide ? PLAYER_Y_DOUBLE : OPPONENT_Y_DOUBLE;
            case 3 -> bottomY = playerSide ? PLAYER_Y_TRIPLE : OPPONENT_Y_TRIPLE;
            default -> bottomY = playerSide ? PLAYER_Y_SINGLE : OPPONENT_Y_SINGLE;
        }
        for (ClientBattleActor actor : side.getActors()) {
            for (ActiveClientBattlePokemon activePokemon : actor.getActivePokemon()) {
                if (activePokemon.getBattlePokemon() == null) continue;
                CustomBattleTileRenderer.TilePlacement placement = CustomBattleTileRenderer.calculateTilePlacement(mc, battle, activePokemon, playerSide, rank, true);
                bottomY = Math.max(bottomY, placement.y() + placement.height());
                rank++;
            }
        }

        if (BattleExtrasConfig.useEdgeStatTabs()) {
            bottomY += CUSTOM_TILE_COMPACT_STAGE_STRIP_OFFSET;
        }

        // Any format other than doubles gets the triples pad.
        return bottomY + (pokemonPerSide == 2 ? CUSTOM_TILE_DOUBLE_HAZARD_PAD : CUSTOM_TILE_TRIPLE_HAZARD_PAD);
    }
    
    /**
     * Draws one side's column. Rows run top to bottom as Stealth Rock, Spikes, Toxic Spikes,
     * Sticky Web and Curse. Only hazards that are present take a row, so the column closes up. A
     * null or empty map draws nothing. alignRight makes x the right edge of each row instead of
     * its left edge.
     */
    private static void renderHazards(GuiGraphics gui, net.minecraft.client.Minecraft mc, Map<String, Integer> hazards, int x, int y, boolean alignRight, float opacity, boolean isCompact, double mouseX, double mouseY) {
        if (hazards == null || hazards.isEmpty()) {
            return;
        }

        int offsetY = 0;

        // These textures are resolved on every call by checking the resource manager. When no
        // candidate exists, that hazard's row is skipped, whereas Stealth Rock and both kinds of
        // spikes use a single path and are drawn whenever present.
        ResourceLocation stickyWebTexture = resolveFirstExistingTexture(mc, TEXTURE_STICKY_WEB, TEXTURE_STICKY_WEB_LEGACY);
        ResourceLocation curseTexture = resolveFirstExistingTexture(mc, TEXTURE_CURSE, TEXTURE_CURSE_ALT, TEXTURE_CURSE_ALT2);
        

        Integer stealthRock = hazards.get("Stealth Rock");
        // A count of zero or below is treated as absent, and the same rule holds for every hazard
        // below.
        if (stealthRock != null && stealthRock > 0) {
            int drawX = alignRight ? x - ICON_SIZE : x;
            renderIconWithTooltip(gui, TEXTURE_STEALTH_ROCK, drawX, y + offsetY, opacity, mouseX, mouseY, Component.literal("Stealth Rock"));
            offsetY += ICON_SIZE + ICON_SPACING;
        }
        

        Integer spikes = hazards.get("Spikes");
        if (spikes != null && spikes > 0) {
            // At most three spike icons are drawn, but the tooltip reports the full count.
            // Example, right-aligned at x 400 with 3 layers: width = 3 * 16 + 2 * 2 = 52, so the
            // icons sit at 348, 366 and 384.
            int iconCount = Math.min(spikes, 3); 
            int totalWidth = iconCount * ICON_SIZE + (iconCount - 1) * ICON_SPACING;
            int startX = alignRight ? x - totalWidth : x;
            for (int i = 0; i < iconCount; i++) {
                int iconX = startX + i * (ICON_SIZE + ICON_SPACING);
                renderIconWithTooltip(gui, TEXTURE_SPIKES, iconX, y + offsetY, opacity, mouseX, mouseY, Component.literal(formatLayerTooltip("Spikes", spikes)));
            }
            offsetY += ICON_SIZE + ICON_SPACING;
        }
        

        Integer toxicSpikes = hazards.get("Toxic Spikes");
        if (toxicSpikes != null && toxicSpikes > 0) {
            // Toxic Spikes show at most two icons in their row.
            int iconCount = Math.min(toxicSpikes, 2); 
            int totalWidth = iconCount * ICON_SIZE + (iconCount - 1) * ICON_SPACING;
            int startX = alignRight ? x - totalWidth : x;
            for (int i = 0; i < iconCount; i++) {
                int iconX = startX + i * (ICON_SIZE + ICON_SPACING);
                renderIconWithTooltip(gui, TEXTURE_TOXIC_SPIKES, iconX, y + offsetY, opacity, mouseX, mouseY, Component.literal(formatLayerTooltip("Toxic Spikes", toxicSpikes)));
            }
            offsetY += ICON_SIZE + ICON_SPACING;
        }
        

        Integer stickyWeb = hazards.get("Sticky Web");
        if (stickyWeb != null && stickyWeb > 0 && stickyWebTexture != null) {
            int drawX = alignRight ? x - ICON_SIZE : x;
            renderIconWithTooltip(gui, stickyWebTexture, drawX, y + offsetY, opacity, mouseX, mouseY, Component.literal("Sticky Web"));
            offsetY += ICON_SIZE + ICON_SPACING;
        }
        

        Integer curse = hazards.get("Curse");
        if (curse != null && curse > 0 && curseTexture != null) {
            int drawX = alignRight ? x - ICON_SIZE : x;
            renderIconWithTooltip(gui, curseTexture, drawX, y + offsetY, opacity, mouseX, mouseY, Component.literal("Curse"));
            offsetY += ICON_SIZE + ICON_SPACING;
        }
    }

    /**
     * The floor of 1 keeps the label from ever reading x0 or a negative count.
     */
    private static String formatLayerTooltip(String label, int layers) {
        return label + " x" + Math.max(1, layers);
    }

    private static void renderIconWithTooltip(GuiGraphics gui, ResourceLocation texture, int x, int y, float opacity, double mouseX, double mouseY, Component tooltip) {
        renderIcon(gui, texture, x, y, opacity);
        // Hover is tested against each icon's own 16-pixel box, so every icon in a spike row shows
        // the same tooltip when it is under the mouse.
        if (BattleHudTooltipHelper.isHovered(mouseX, mouseY, x, y, ICON_SIZE, ICON_SIZE)) {
            BattleHudTooltipHelper.renderCompactThemedTooltip(gui, tooltip, mouseX, mouseY);
        }
    }
    
    private static void renderIcon(GuiGraphics gui, ResourceLocation texture, int x, int y, float opacity) {
        // Falls back to the missing-texture object when the location has no registered texture.
        // Linear (blur) filtering without mipmaps is then set for the downscaled draw.
        AbstractTexture abstractTexture = net.minecraft.client.Minecraft.getInstance().getTextureManager().getTexture(texture, net.minecraft.client.renderer.texture.MissingTextureAtlasSprite.getTexture());
        abstractTexture.setFilter(true, false);
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Opacity is applied through the shader color's alpha, which needs blending enabled to
        // take effect.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);
        // Draws the whole 64x64 source region into a 16x16 box at (x, y).
        gui.blit(texture, x, y, ICON_SIZE, ICON_SIZE, 0.0f, 0.0f, ICON_TEXTURE_SIZE, ICON_TEXTURE_SIZE, ICON_TEXTURE_SIZE, ICON_TEXTURE_SIZE);
        // Resetting the shader color to opaque white keeps the tint from leaking into later draws.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * Returns the first candidate that the resource manager reports as present, skipping nulls, or
     * null when none exists.
     */
    private static ResourceLocation resolveFirstExistingTexture(net.minecraft.client.Minecraft mc, ResourceLocation... candidates) {
        for (ResourceLocation candidate : candidates) {
            if (candidate == null) continue;
            if (mc.getResourceManager().getResource(candidate).isPresent()) {
                return candidate;
            }
        }
        return null;
    }
}
