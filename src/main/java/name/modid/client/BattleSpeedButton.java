/*
 * Draws a speed toggle button during Cobblemon battles and cycles the configured animation speed
 * when it is left-clicked. init hooks render into the HUD pass. Each frame, render checks that the
 * feature is on and a battle screen is open, then works out the button position into the static
 * buttonX/buttonY and updates isHovered. It then polls the mouse through handleInput and draws
 * either the classic or the custom variant, plus a hover popup. The popup methods read
 * buttonX/buttonY, so they depend on render having set them earlier in the same frame. cycleSpeed,
 * getSpeedText and getSpeedColor all split speeds at the same 1.5/2.5/3.5 boundaries.
 */
package name.modid.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStream;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.sounds.SoundEvents;

import org.lwjgl.glfw.GLFW;

/**
 * Battle Speed Button - renders a toggle button during Cobblemon battles
 * that cycles through animation speeds: 1x -> 2x -> 3x -> 4x -> 1x
 */
public class BattleSpeedButton {
    
    // ══════════════════════════════════════════════════════════════════════════
    // CONSTANTS
    // ══════════════════════════════════════════════════════════════════════════
    
    private static final int CUSTOM_BUTTON_WIDTH = 36;
    private static final int CUSTOM_BUTTON_HEIGHT = 16;
    private static final int CLASSIC_BUTTON_WIDTH = 26;
    private static final int CLASSIC_BUTTON_HEIGHT = 14;
    /**
     * Pixel nudges added after the label is centered arithmetically: the X offset only in the
     * custom button, the Y offset in both variants.
     */
    private static final int TEXT_CENTER_X_VISUAL_OFFSET = 3;
    private static final int TEXT_CENTER_Y_VISUAL_OFFSET = 1;
    /**
     * Added on top of the left and right padding when sizing the custom tooltip, so the box is 8
     * pixels wider than its widest line plus padding.
     */
    private static final int TOOLTIP_EXTRA_WIDTH = 8;

    /**
     * The sheet is 26x28 and holds two 26x14 frames stacked vertically; renderClassicButton picks
     * the lower frame when hovered.
     */
    private static final ResourceLocation CLASSIC_BUTTON_TEXTURE = ResourceLocation.parse(
            "cobblemon:textures/gui/summary/summary_party_swap.png");
    private static final ResourceLocation CLASSIC_POPUP_TEXTURE = ResourceLocation.parse(
            "cobblemon-battle-extras:textures/gui/battle_speed_control.png");
    private static final int CLASSIC_TEXTURE_WIDTH = 26;
    private static final int CLASSIC_TEXTURE_HEIGHT = 28;
    private static final int CLASSIC_TEXTURE_HALF_HEIGHT = CLASSIC_TEXTURE_HEIGHT / 2;
    /**
     * Size used for the classic popup when its texture cannot be read; the popup is then drawn at
     * this size.
     */
    private static final int CLASSIC_POPUP_FALLBACK_WIDTH = 120;
    private static final int CLASSIC_POPUP_FALLBACK_HEIGHT = 36;
    /**
     * -1 means not loaded yet; getClassicPopupDimensions fills both fields on first use, and they
     * are never reset afterwards.
     */
    private static int classicPopupWidth = -1;
    private static int classicPopupHeight = -1;

    /**
     * Layout of the battle option buttons that this button is placed against; render uses them to
     * find the Fight button row.
     */
    private static final int OPTION_ROOT_X = 32;
    private static final int OPTION_VERTICAL_OFFSET = 19;
    private static final int OPTION_BUTTON_WIDTH = 71;
    private static final int OPTION_BUTTON_HEIGHT = 23;
    private static final int OPTION_VERTICAL_SPACING = 4;
    
    // ══════════════════════════════════════════════════════════════════════════
    // STATE
    // ══════════════════════════════════════════════════════════════════════════
    
    // Position (fixed based on custom Fight button)
    private static int buttonX = 0;
    /**
     * Rewritten by render every frame before anything reads them; the tooltip placement uses them
     * as the anchor.
     */
    private static int buttonY = 0;
    
    // Interaction state
    private static boolean isHovered = false;
    /**
     * Left-button state from the previous frame, used so that only a fresh press counts as a click
     * and a held button does not.
     */
    private static boolean wasMouseDown = false;
    
    // ══════════════════════════════════════════════════════════════════════════
    // THEME COLORS
    // ══════════════════════════════════════════════════════════════════════════
    
    // Nested theme palette lives in BattleUiThemePalette.
    private record ThemeColors(
        int bgTop, int bgBottom, 
        int borderOuter, int borderInner, int highlight,
        int titleText, int separator, int labelText
    ) {}

    /**
     * Drawn one pixel down and right of the shape it shadows, so the shadow shows along the lower
     * and right edges.
     */
    private static final int DROP_SHADOW = 0x66000000;
    
    // ══════════════════════════════════════════════════════════════════════════
    // INITIALIZATION
    // ══════════════════════════════════════════════════════════════════════════
    
    public static void init() {
        // Anything thrown while rendering is caught here, so a failing frame does not break the
        // HUD pass. State written before the failure, such as hover or the previous mouse state,
        // stays as it was.
        Services.EVENTS.registerHudRender((graphics, tickDelta) -> {
            try {
                render(graphics);
            } catch (Throwable t) {
                // Silently ignore render errors
            }
        });
        
        CobblemonBattleInfoClient.debug("Battle speed button renderer initialized");
    }
    
    // ══════════════════════════════════════════════════════════════════════════
    // MAIN RENDER
    // ══════════════════════════════════════════════════════════════════════════
    
    private static void render(GuiGraphics graphics) {
        // Check if feature is enabled
        if (!BattleExtrasConfig.isBattleSpeedButtonEnabled()) {
            // Only this early exit clears the interaction state; the other early returns below
            // leave the previous values untouched.
            isHovered = false;
            wasMouseDown = false;
            return;
        }
        
        // Check if we're in a battle
        if (CobblemonClient.INSTANCE.getBattle() == null) {
            return;
        }
        
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null) {
            return;
        }
        
        // Only show during battle GUI
        if (mc.screen == null || !mc.screen.getClass().getName().contains("BattleGUI")) {
            return;
        }
        
        // Get screen dimensions
        int screenHeight = mc.getWindow().getGuiScaledHeight();
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        
        // Get mouse position (scale to GUI coordinates)
        double mouseXd = mc.mouseHandler.xpos() * screenWidth / mc.getWindow().getScreenWidth();
        double mouseYd = mc.mouseHandler.ypos() * screenHeight / mc.getWindow().getScreenHeight();
        int mouseX = (int) mouseXd;
        int mouseY = (int) mouseYd;
        
        int buttonWidth = getButtonWidth();
        int buttonHeight = getButtonHeight();

        // Position above the Fight button area.
        int fightButtonY = screenHeight - OPTION_VERTICAL_OFFSET - 2 * (OPTION_BUTTON_HEIGHT + OPTION_VERTICAL_SPACING);
        // Right edge sits 6 pixels left of the option column; for the classic width of 26 this is
        // 32 - 26 - 6 = 0.
        buttonX = OPTION_ROOT_X - buttonWidth - 6;
        // Keep custom variant fixed; classic variant nudged up by 2px.
        buttonY = fightButtonY - buttonHeight - 20;
        if (BattleExtrasConfig.isClassicBattleSpeedButtonEnabled()) {
            buttonY -= 2;
        }
        
        // Check if hovered
        isHovered = mouseX >= buttonX && mouseX <= buttonX + buttonWidth 
                && mouseY >= buttonY && mouseY <= buttonY + buttonHeight;
        
        // Handle input
        handleInput(mc, mouseX, mouseY);
        
        // Get battle opacity for consistent transparency
        float opacity = BattleOpacityHelper.getBattleOpacity();
        
        // Render the button with theme colors
        ThemeColors colors = getThemeColors(isHovered);
        float speed = BattleExtrasConfig.getBattleAnimationSpeed();
        String speedText = getSpeedText(speed);
        
        Font font = mc.font;
        
        // Draw speed indicator
        int textColor = getSpeedColor(speed);

        if (BattleExtrasConfig.isClassicBattleSpeedButtonEnabled()) {
            renderClassicButton(graphics, font, speedText, textColor, opacity, buttonWidth, buttonHeight);
        } else {
            renderCustomButton(graphics, font, speedText, textColor, opacity, colors, buttonWidth, buttonHeight);
        }
        
        // Draw tooltip when hovered (respects popup toggle)
        if (isHovered && BattleExtrasConfig.isBattleSpeedPopupEnabled()) {
            renderTooltip(graphics, font, mouseX, mouseY);
        }
    }
    
    // ══════════════════════════════════════════════════════════════════════════
    // RENDERING
    // ══════════════════════════════════════════════════════════════════════════
    
    /**
     * Renders a tooltip with current speed control information.
     * Uses themed colors and respects the battle opacity setting.
     */
    private static void renderTooltip(GuiGraphics graphics, Font font, int mouseX, int mouseY) {
        float clientSpeed = BattleExtrasConfig.getBattleAnimationSpeed();
        // The popup shows the client animation speed next to the server's turn speed multiplier,
        // each labelled and colored through the same speed buckets.
        float serverSpeed = ServerConfigHolder.getBattleSpeedMultiplier();
        float opacity = BattleOpacityHelper.getBattleOpacity();
        ThemeColors colors = getThemeColors(true);
        
        Component title = Component.translatable("tooltip.cobblemon-battle-extras.battle_speed.title");
        Component row1Label = Component.translatable("tooltip.cobblemon-battle-extras.battle_speed.client_animation");
        String row1Value = getSpeedText(clientSpeed);
        Component row2Label = Component.translatable("tooltip.cobblemon-battle-extras.battle_speed.server_turn_speed");
        String row2Value = getSpeedText(serverSpeed);
        
        // The classic popup reuses the prepared labels and values but uses its own texture-based
        // layout and skips the themed box below.
        if (BattleExtrasConfig.isClassicBattleSpeedPopupEnabled()) {
            renderClassicTooltip(graphics, font, title, row1Label, row1Value, row2Label, row2Value, clientSpeed, serverSpeed);
            return;
        }
        
        int padding = 6;
        int valueGap = 12;
        
        int labelWidth = Math.max(font.width(row1Label), font.width(row2Label));
        int valueWidth = Math.max(font.width(row1Value), font.width(row2Value));
        int contentWidth = labelWidth + valueGap + valueWidth;
        // For example, labels 60 wide, values 12 wide and a title 50 wide give content 60 + 12 +
        // 12 = 84, so the width is 84 + 12 + 8 = 104.
        int tooltipWidth = Math.max(font.width(title), contentWidth) + padding * 2 + TOOLTIP_EXTRA_WIDTH;
        // Fixed height that fits the title at +4, the separator at +13 and the two rows at +17 and
        // +28.
        int tooltipHeight = 38;
        
        int buttonWidth = getButtonWidth();
        int buttonHeight = getButtonHeight();
        // Centered horizontally over the button and placed 4 pixels above it before being clamped
        // to the screen.
        int tooltipX = buttonX + (buttonWidth - tooltipWidth) / 2;
        int tooltipY = buttonY - tooltipHeight - 4;
        
        if (tooltipX < 4) tooltipX = 4;
        if (tooltipX + tooltipWidth > graphics.guiWidth() - 4) {
            tooltipX = graphics.guiWidth() - tooltipWidth - 4;
        }
        // When there is no room above, the popup flips below the button. The next check then pulls
        // it back up if it would pass the bottom margin.
        if (tooltipY < 4) tooltipY = buttonY + buttonHeight + 4;
        if (tooltipY + tooltipHeight > graphics.guiHeight() - 4) {
            tooltipY = graphics.guiHeight() - tooltipHeight - 4;
        }
        
        int shadow = BattleOpacityHelper.applyOpacity(DROP_SHADOW, opacity);
        graphics.fill(tooltipX + 1, tooltipY + 1, tooltipX + tooltipWidth + 1, tooltipY + tooltipHeight + 1, shadow);
        
        int bgTop = BattleOpacityHelper.applyOpacity(colors.bgTop(), opacity);
        int bgBottom = BattleOpacityHelper.applyOpacity(colors.bgBottom(), opacity);
        int borderOuter = BattleOpacityHelper.applyOpacity(colors.borderOuter(), opacity);
        int borderInner = BattleOpacityHelper.applyOpacity(colors.borderInner(), opacity);
        int highlight = BattleOpacityHelper.applyOpacity(colors.highlight(), opacity);
        
        // Drawn in layers: background gradient first, then the outer border, the inner border and
        // the highlight strip over it, so later fills cover earlier ones.
        graphics.fillGradient(tooltipX, tooltipY, tooltipX + tooltipWidth, tooltipY + tooltipHeight, bgTop, bgBottom);
        
        graphics.fill(tooltipX, tooltipY, tooltipX + tooltipWidth, tooltipY + 1, borderOuter);
        graphics.fill(tooltipX, tooltipY + tooltipHeight - 1, tooltipX + tooltipWidth, tooltipY + tooltipHeight, borderOuter);
        graphics.fill(tooltipX, tooltipY, tooltipX + 1, tooltipY + tooltipHeight, borderOuter);
        graphics.fill(tooltipX + tooltipWidth - 1, tooltipY, tooltipX + tooltipWidth, tooltipY + tooltipHeight, borderOuter);
        
        // One-pixel inner border under the top edge, then an accent line one pixel lower and inset
        // by two, which matches the custom button's top edge.
        graphics.fill(tooltipX + 1, tooltipY + 1, tooltipX + tooltipWidth - 1, tooltipY + 2, borderInner);
        graphics.fill(tooltipX + 2, tooltipY + 2, tooltipX + tooltipWidth - 2, tooltipY + 3, highlight);
        
        int titleY = tooltipY + 4;
        int separatorY = tooltipY + 13;
        int row1Y = tooltipY + 17;
        int row2Y = tooltipY + 28;
        
        int labelX = tooltipX + padding;
        // Both values start at the same X, which is computed from the widest value, so they line
        // up in one column flush with the right padding.
        int valueX = tooltipX + tooltipWidth - padding - valueWidth;
        
        graphics.drawCenteredString(font, title, tooltipX + tooltipWidth / 2, titleY, 
            BattleOpacityHelper.applyOpacity(colors.titleText(), opacity));
        
        graphics.fill(tooltipX + 4, separatorY, tooltipX + tooltipWidth - 4, separatorY + 1, 
            BattleOpacityHelper.applyOpacity(colors.separator(), opacity));
        
        graphics.drawString(font, row1Label, labelX, row1Y, BattleOpacityHelper.applyOpacity(colors.labelText(), opacity), false);
        // Each value is colored by its own speed bucket, so the client and server rows can differ
        // in color.
        graphics.drawString(font, row1Value, valueX, row1Y, BattleOpacityHelper.applyOpacity(BattleSpeedButton.getSpeedColor(clientSpeed), opacity), false);
        
        graphics.drawString(font, row2Label, labelX, row2Y, BattleOpacityHelper.applyOpacity(colors.labelText(), opacity), false);
        graphics.drawString(font, row2Value, valueX, row2Y, BattleOpacityHelper.applyOpacity(BattleSpeedButton.getSpeedColor(serverSpeed), opacity), false);
    }
    
    private static void renderClassicTooltip(GuiGraphics graphics, Font font, Component title, Component row1Label, String row1Value,
            Component row2Label, String row2Value, float clientSpeed, float serverSpeed) {
        float opacity = BattleOpacityHelper.getBattleOpacity();
        // Size comes from the popup texture itself, so replacing the image resizes the popup
        // without changing code.
        int[] popupDimensions = getClassicPopupDimensions();
        int tooltipWidth = popupDimensions[0];
        int tooltipHeight = popupDimensions[1];

        // Uses the same placement rules as the themed tooltip: centered above, flipped below if
        // too high, clamped to a 4-pixel margin.
        int tooltipX = buttonX + (getButtonWidth() - tooltipWidth) / 2;
        int tooltipY = buttonY - tooltipHeight - 4;

        if (tooltipX < 4) tooltipX = 4;
        if (tooltipX + tooltipWidth > graphics.guiWidth() - 4) {
            tooltipX = graphics.guiWidth() - tooltipWidth - 4;
        }
        if (tooltipY < 4) tooltipY = buttonY + getButtonHeight() + 4;
        if (tooltipY + tooltipHeight > graphics.guiHeight() - 4) {
            tooltipY = graphics.guiHeight() - tooltipHeight - 4;
        }

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Opacity reaches the textured quad through the shader color's alpha and is reset right
        // after the blit so that later draws are not faded by it.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);
        // UV starts at the origin and the drawn size equals the texture size, so the whole image
        // is drawn once at one pixel per texel.
        graphics.blit(
            CLASSIC_POPUP_TEXTURE,
            tooltipX,
            tooltipY,
            0.0f,
            0.0f,
            tooltipWidth,
            tooltipHeight,
            tooltipWidth,
            tooltipHeight
        );
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        // The classic popup uses fixed white and grey text instead of the theme palette; only the
        // speed values keep their bucket colors.
        int titleColor = BattleOpacityHelper.applyOpacity(0xFFFFFFFF, opacity);
        int labelColor = BattleOpacityHelper.applyOpacity(0xFFD4D4D4, opacity);
        int clientColor = BattleOpacityHelper.applyOpacity(getSpeedColor(clientSpeed), opacity);
        int serverColor = BattleOpacityHelper.applyOpacity(getSpeedColor(serverSpeed), opacity);

        int titleX = tooltipX + (tooltipWidth - font.width(title)) / 2;
        int titleY = tooltipY + 6;
        int labelX = tooltipX + 7;
        int row1Y = tooltipY + 18;
        int row2Y = tooltipY + 29;
        // Each value is right-aligned on its own 9 pixels inside the right edge, unlike the themed
        // tooltip, which shares a column start.
        int row1ValueX = tooltipX + tooltipWidth - 9 - font.width(row1Value);
        int row2ValueX = tooltipX + tooltipWidth - 9 - font.width(row2Value);

        graphics.drawString(font, title, titleX, titleY, titleColor, true);
        graphics.drawString(font, row1Label, labelX, row1Y, labelColor, true);
        graphics.drawString(font, row1Value, row1ValueX, row1Y, clientColor, true);
        graphics.drawString(font, row2Label, labelX, row2Y, labelColor, true);
        graphics.drawString(font, row2Value, row2ValueX, row2Y, serverColor, true);
    }

    /**
     * Loads once and caches the result. A failed load also caches the fallback 120x36, which is
     * non-negative, so the texture is never retried.
     */
    private static int[] getClassicPopupDimensions() {
        if (classicPopupWidth < 0 || classicPopupHeight < 0) {
            int[] dimensions = loadTextureDimensions(
                CLASSIC_POPUP_TEXTURE,
                CLASSIC_POPUP_FALLBACK_WIDTH,
                CLASSIC_POPUP_FALLBACK_HEIGHT
            );
            classicPopupWidth = dimensions[0];
            classicPopupHeight = dimensions[1];
        }
        // Returns a new array each call, so callers can change it without touching the cache.
        return new int[]{classicPopupWidth, classicPopupHeight};
    }

    /**
     * Finds the real pixel size by decoding the whole image. The stream and image are closed by
     * try-with-resources, and any failure, including a missing resource, yields the fallback size.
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

            try (InputStream inputStream = resource.open(); NativeImage image = NativeImage.read(inputStream)) {
                return new int[]{image.getWidth(), image.getHeight()};
            }
        } catch (Throwable ignored) {
            return new int[]{fallbackWidth, fallbackHeight};
        }
    }

    private static void renderClassicButton(
        GuiGraphics graphics,
        Font font,
        String speedText,
        int textColor,
        float opacity,
        int buttonWidth,
        int buttonHeight
    ) {
        // Draw the Cobblemon swap button texture.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);
        // The V offset picks the frame: 0 shows the top frame and 14 shows the hovered lower
        // frame. A 26x14 region is copied from the 26x28 sheet.
        graphics.blit(
            CLASSIC_BUTTON_TEXTURE,
            buttonX,
            buttonY,
            0.0f,
            isHovered ? CLASSIC_TEXTURE_HALF_HEIGHT : 0.0f,
            buttonWidth,
            buttonHeight,
            CLASSIC_TEXTURE_WIDTH,
            CLASSIC_TEXTURE_HEIGHT
        );
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        // Draw centered text with a drop shadow.
        int appliedTextColor = BattleOpacityHelper.applyOpacity(textColor, opacity);
        int textX = buttonX + (buttonWidth - font.width(speedText)) / 2;
        // With the vanilla 9-pixel line height and the classic height of 14, this gives buttonY +
        // 2 + 1 = buttonY + 3.
        int textY = buttonY + (buttonHeight - font.lineHeight) / 2 + TEXT_CENTER_Y_VISUAL_OFFSET;
        // The shadow copy is drawn first, one pixel down and right, so the real text is painted on
        // top of it.
        graphics.drawString(font, speedText, textX + 1, textY + 1, DROP_SHADOW, false);
        graphics.drawString(font, speedText, textX, textY, appliedTextColor, false);
    }

    private static void renderCustomButton(
            GuiGraphics graphics,
            Font font,
            String speedText,
            int textColor,
            float opacity,
            ThemeColors colors,
            int buttonWidth,
            int buttonHeight) {
        // Drop shadow
        int shadow = BattleOpacityHelper.applyOpacity(DROP_SHADOW, opacity);
        // The shadow is filled before the background, so only its offset strip stays visible past
        // the button's lower right edge.
        graphics.fill(buttonX + 1, buttonY + 1, buttonX + buttonWidth + 1, buttonY + buttonHeight + 1, shadow);

        // Background gradient
        int bgTop = BattleOpacityHelper.applyOpacity(colors.bgTop(), opacity);
        int bgBottom = BattleOpacityHelper.applyOpacity(colors.bgBottom(), opacity);
        graphics.fillGradient(buttonX, buttonY, buttonX + buttonWidth, buttonY + buttonHeight, bgTop, bgBottom);

        // Border
        int borderOuter = BattleOpacityHelper.applyOpacity(colors.borderOuter(), opacity);
        int borderInner = BattleOpacityHelper.applyOpacity(colors.borderInner(), opacity);
        // Four one-pixel outer edges: top, bottom, left and right, followed by a one-pixel inner
        // line under the top edge.
        graphics.fill(buttonX, buttonY, buttonX + buttonWidth, buttonY + 1, borderOuter);
        graphics.fill(buttonX, buttonY + buttonHeight - 1, buttonX + buttonWidth, buttonY + buttonHeight, borderOuter);
        graphics.fill(buttonX, buttonY, buttonX + 1, buttonY + buttonHeight, borderOuter);
        graphics.fill(buttonX + buttonWidth - 1, buttonY, buttonX + buttonWidth, buttonY + buttonHeight, borderOuter);
        graphics.fill(buttonX + 1, buttonY + 1, buttonX + buttonWidth - 1, buttonY + 2, borderInner);

        // Highlight line at top
        int highlight = BattleOpacityHelper.applyOpacity(colors.highlight(), opacity);
        graphics.fill(buttonX + 2, buttonY + 2, buttonX + buttonWidth - 2, buttonY + 3, highlight);

        int innerLeft = buttonX + 1;
        int innerWidth = buttonWidth - 2;
        // Centered inside the 34-pixel interior and then moved 3 pixels right. For example, a
        // 12-wide label starts at buttonX + 1 + 11 + 3 = buttonX + 15.
        int textX = innerLeft + (innerWidth - font.width(speedText)) / 2 + TEXT_CENTER_X_VISUAL_OFFSET;
        // With the 16-pixel custom height and a 9-pixel line height, this gives buttonY + 3 + 1 =
        // buttonY + 4.
        int textY = buttonY + (buttonHeight - font.lineHeight) / 2 + TEXT_CENTER_Y_VISUAL_OFFSET;
        int appliedTextColor = BattleOpacityHelper.applyOpacity(textColor, opacity);
        graphics.drawString(font, speedText, textX, textY, appliedTextColor, false);
    }

    private static void handleInput(Minecraft mc, int mouseX, int mouseY) {
        // Reads the left button straight from GLFW instead of through screen events, which is why
        // press edges have to be tracked by hand.
        long windowHandle = mc.getWindow().getWindow();
        boolean isMouseDown = GLFW.glfwGetMouseButton(windowHandle, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        
        // Check for click
        if (isMouseDown && !wasMouseDown && isHovered) {
            onClick();
        }
        
        // Updated every frame, hovered or not, so that the press edge stays accurate.
        wasMouseDown = isMouseDown;
    }
    
    private static void onClick() {
        // The speed changes first, so the debug line below logs the new value.
        cycleSpeed();
        
        // Play click sound
        Minecraft.getInstance().getSoundManager().play(
            SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f)
        );
        
        CobblemonBattleInfoClient.debug("Battle speed changed to {}x", 
            BattleExtrasConfig.getBattleAnimationSpeed());
    }
    
    private static void cycleSpeed() {
        float currentSpeed = BattleExtrasConfig.getBattleAnimationSpeed();
        float newSpeed;
        
        // Steps through the same buckets as getSpeedText. For example, 2.0 becomes 3.0 and 4.0
        // wraps to 1.0. Any value below 1.5, such as 0.5, jumps to 2.0, and anything of 3.5 or
        // more wraps to 1.0.
        if (currentSpeed < 1.5f) {
            newSpeed = 2.0f;
        } else if (currentSpeed < 2.5f) {
            newSpeed = 3.0f;
        } else if (currentSpeed < 3.5f) {
            newSpeed = 4.0f;
        } else {
            newSpeed = 1.0f;
        }
        
        // Writes the config field directly and saves it at once, so the new speed is persisted on
        // every click.
        BattleExtrasConfig.get().battleAnimationSpeed = newSpeed;
        BattleExtrasConfig.save();
    }
    
    // ══════════════════════════════════════════════════════════════════════════
    // HELPERS
    // ══════════════════════════════════════════════════════════════════════════
    
    private static String getSpeedText(float speed) {
        // Values between steps are labelled by bucket, so 1.7 shows as 2x and 10.0 shows as 4x.
        if (speed < 1.5f) return "1x";
        if (speed < 2.5f) return "2x";
        if (speed < 3.5f) return "3x";
        return "4x";
    }
    
    private static int getSpeedColor(float speed) {
        // The 1x bucket follows the active theme's header text color, while the faster buckets use
        // fixed colors.
        if (speed < 1.5f) return BattleUiThemePalette.getActiveBattleLogTheme().headerText(); // 1x - theme header text color
        if (speed < 2.5f) return 0xFF55FF55; // 2x - soft green
        if (speed < 3.5f) return 0xFFFFFF55; // 3x - soft yellow
        return 0xFFFF5555; // 4x - soft red
    }
    
    // ══════════════════════════════════════════════════════════════════════════
    // THEME HELPERS
    // ══════════════════════════════════════════════════════════════════════════

    private static int getButtonWidth() {
        // The classic variant matches the texture frame size of 26x14; the custom one is 36x16.
        return BattleExtrasConfig.isClassicBattleSpeedButtonEnabled() ? CLASSIC_BUTTON_WIDTH : CUSTOM_BUTTON_WIDTH;
    }

    private static int getButtonHeight() {
        return BattleExtrasConfig.isClassicBattleSpeedButtonEnabled() ? CLASSIC_BUTTON_HEIGHT : CUSTOM_BUTTON_HEIGHT;
    }

    private static ThemeColors getThemeColors(boolean hovered) {
        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();
        // Hover moves the top color toward the panel gradient (0.42 against 0.32) and moves the
        // bottom color toward the header background. It also raises background alpha from 0xD8 to
        // 0xEE.
        int bgTop = withAlpha(mixColors(theme.headerBgLight(), theme.panelBgGradient(), hovered ? 0.42f : 0.32f), hovered ? 0xEE : 0xD8);
        int bgBottom = withAlpha(mixColors(theme.headerBg(), theme.panelBgBottom(), hovered ? 0.52f : 0.62f), hovered ? 0xEE : 0xD8);
        int borderOuter = withAlpha(hovered ? theme.borderHighlight() : theme.borderColor(), hovered ? 0xE6 : 0xCC);
        int borderInner = withAlpha(mixColors(theme.borderColor(), theme.headerAccent(), 0.35f), hovered ? 0xA4 : 0x88);
        int highlight = withAlpha(theme.headerAccent(), hovered ? 0x84 : 0x5E);
        int separator = withAlpha(theme.borderColor(), 0x7C);
        int labelText = withAlpha(theme.dimText(), 0xFF);

        // Title text keeps the theme color with its own alpha, while every other field has its
        // alpha replaced above.
        return new ThemeColors(
            bgTop,
            bgBottom,
            borderOuter,
            borderInner,
            highlight,
            theme.headerText(),
            separator,
            labelText
        );
    }

    private static int mixColors(int colorA, int colorB, float ratio) {
        // Linear blend per channel, alpha included; ratio 0 returns colorA, 1 returns colorB, and
        // anything outside that range is clamped. For example, channels 0x00 and 0xFF at 0.32 give
        // (int) 81.6 = 81.
        float clampedRatio = Math.max(0f, Math.min(1f, ratio));
        float inverse = 1f - clampedRatio;
        int a = (int) (((colorA >>> 24) & 0xFF) * inverse + ((colorB >>> 24) & 0xFF) * clampedRatio);
        int r = (int) (((colorA >>> 16) & 0xFF) * inverse + ((colorB >>> 16) & 0xFF) * clampedRatio);
        int g = (int) (((colorA >>> 8) & 0xFF) * inverse + ((colorB >>> 8) & 0xFF) * clampedRatio);
        int b = (int) ((colorA & 0xFF) * inverse + (colorB & 0xFF) * clampedRatio);
        return ((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }

    private static int withAlpha(int rgbOrArgb, int alpha) {
        // Replaces only the top byte and keeps the low 24 color bits. For example, 0x123456 with
        // alpha 0xD8 becomes 0xD8123456.
        return ((alpha & 0xFF) << 24) | (rgbOrArgb & 0x00FFFFFF);
    }
}
