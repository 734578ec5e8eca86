/*
 * Draws custom tooltip boxes on a GUI: a general multi-line box with a gradient border, a one-line
 * centred chip, and two styles of move tooltip. The icon style sorts each line into a kind
 * (separator, stat, effectiveness, description or plain), caches that result with the measured
 * size, and then draws layered strips, a frame and the text under a scale read from
 * BattleExtrasConfig. The classic style parses the same lines into named fields, caches them per
 * list, and writes each value at fixed coordinates over two textures, the lower one tinted by the
 * move's type colour. Both move styles place the box by the same anchor rules and keep it inside
 * the screen margins. Colours are ARGB ints throughout, combined by the shared mix, tint and alpha
 * helpers.
 */
package name.modid.client;

import com.cobblemon.mod.common.api.moves.categories.DamageCategory;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;

/**
 * Everything here is static, including the two caches, so each move style keeps the result for one
 * line list at a time. Every render method turns blending on before drawing and off at the end.
 */
public class CustomTooltipRenderer {

    // Default tooltip colors
    private static final int DEFAULT_BACKGROUND = 0xE0101828;
    private static final int DEFAULT_BORDER_START = 0xFF5050FF;
    private static final int DEFAULT_BORDER_END = 0xFF8040C0;

    /**
     * ARGB colours for the icon-style move tooltip. The top byte is alpha, so values such as
     * MOVE_BODY_VEIL are translucent washes over the background. The strip, row, chip and veil
     * colours are passed through applyTypeTint before use, which keeps this alpha and only shifts
     * the RGB toward the move type's colour.
     */
    private static final int MOVE_TITLE_SHADOW = 0xCC10182A;
    private static final int MOVE_TITLE_TEXT = 0xFFF2F6FF;
    private static final int MOVE_ROW_SHADOW = 0xB010182A;
    private static final int MOVE_TYPE_TEXT = 0xFFC5D2E8;
    private static final int MOVE_TYPE_SEPARATOR = 0xFF7F90A8;
    private static final int MOVE_BODY_VEIL = 0x4E10182A;
    private static final int MOVE_BODY_VEIL_STRONG = 0x6410182A;
    private static final int MOVE_TEXT_HIGHLIGHT = 0xFFE4EBF9;
    private static final int MOVE_TEXT_NEUTRAL = 0xFFD2DBEC;
    private static final int MOVE_FRAME_INNER = 0x66D6E0EF;
    private static final int MOVE_FRAME_CORNER = 0xB8F0F5FF;
    private static final int MOVE_HEADER_STRIP = 0x5A24344A;
    private static final int MOVE_TYPE_STRIP = 0x4A233145;
    private static final int MOVE_LOWER_STRIP = 0x48213042;
    private static final int MOVE_HEADER_GLOW = 0x96CFDDF1;
    private static final int MOVE_HEADER_GLOW_SOFT = 0x5DABC2DE;
    private static final int MOVE_STAT_ROW_A = 0x2A1A2A3F;
    private static final int MOVE_STAT_ROW_B = 0x351D2F45;
    private static final int MOVE_STAT_EDGE = 0x94D7E4F8;
    private static final int MOVE_EFFECT_CHIP = 0x3B293D5A;
    private static final int MOVE_EFFECT_EDGE = 0x88DCE8F9;
    private static final int MOVE_DESC_ROW = 0x211A273C;
    private static final int MOVE_DESC_TEXT = 0xFFE8EEFC;
    /**
     * Extra pixels added above an effectiveness line that directly follows a separator.
     * ensureIconTooltipLayoutCache adds the same amount to the height for each such pair, so the
     * measured height and the drawn layout stay equal.
     */
    private static final int MOVE_EFFECTIVENESS_TOP_GAP = 1;
    /**
     * Indent for effectiveness text only. Its background chip still starts at the normal text x
     * minus 2.
     */
    private static final int MOVE_EFFECTIVENESS_TEXT_INSET = 2;
    /**
     * Upper limit on the number of flat colour steps used to fake a horizontal alpha fade. Short
     * lines use fewer steps, one per pixel.
     */
    private static final int MOVE_SEPARATOR_FADE_SEGMENTS = 5;
    /**
     * Applied in two places: when measuring a priority line's width and when drawing it. Changing
     * it in only one place would let priority text run past the right edge.
     */
    private static final int MOVE_PRIORITY_TEXT_X_OFFSET = 2;

    /**
     * Depth offsets. drawRoundedTooltipBox and the plain text push content forward by 400 in z.
     * Move tooltips first translate to 8000 and then add the 400, so they draw in front of the
     * plain tooltips.
     */
    private static final int DEFAULT_TOOLTIP_Z = 400;
    private static final int MOVE_TOOLTIP_BASE_Z = 8000;

    /**
     * Number of pixels trimmed from each corner when the background and border are drawn, which
     * gives the stepped, rounded look.
     */
    private static final int CORNER_RADIUS = 3;
    /**
     * Minimum gap, in GUI-scaled pixels, that most placement clamps keep between a tooltip and the
     * screen edge.
     */
    private static final int TOOLTIP_MARGIN = 4;
    private static final int SEPARATOR_COLOR = 0x60FFFFFF;
    private static final int SEPARATOR_ACCENT = 0x40FFFFFF;

    /**
     * Layout cache for renderMoveTooltipWithIcons. It holds the list reference, the unscaled size,
     * and per-line text, kind and override colour, all indexed by line. The three arrays start
     * empty and are only ever replaced together at the end of ensureIconTooltipLayoutCache, so
     * their lengths always match.
     */
    private static List<Component> cachedIconTooltipLinesRef = null;
    private static int cachedIconTooltipUnscaledWidth = 0;
    private static int cachedIconTooltipUnscaledHeight = 0;
    private static String[] cachedIconTooltipLineStrings = new String[0];
    private static byte[] cachedIconTooltipLineKinds = new byte[0];
    private static int[] cachedIconTooltipOverrideColors = new int[0];

    /**
     * Line kinds stored in cachedIconTooltipLineKinds. MOVE_LINE_EFFECTIVENESS, the fifth kind, is
     * declared below with the value 4.
     */
    private static final byte MOVE_LINE_EMPTY = 0;
    private static final byte MOVE_LINE_DEFAULT = 1;
    private static final byte MOVE_LINE_DESCRIPTION = 2;
    private static final byte MOVE_LINE_STAT = 3;

    /**
     * Description lines are drawn and measured at 90% size.
     */
    private static final float DESC_SCALE = 0.90f;
    /**
     * The per-line advance for description rows, used both by the layout height formula and by the
     * draw loop.
     */
    private static final int DESC_LINE_HEIGHT = 9; // 10 * DESC_SCALE, rounded down

    private static final byte MOVE_LINE_EFFECTIVENESS = 4;

    /**
     * Leading characters that mark stat lines. getLeadingMoveSymbol compares against them, and
     * stripLeadingSymbols and cleanStatText remove them before values are shown. The star is
     * shared by the crit line and the effect line, which are told apart by colour.
     */
    private static final char MOVE_SYMBOL_POWER = '\u2694';
    private static final char MOVE_SYMBOL_ACCURACY = '\u25CE';
    private static final char MOVE_SYMBOL_STAR = '\u2605';
    private static final char MOVE_SYMBOL_PP = '\u2726';
    private static final char MOVE_SYMBOL_PP_ALT = '\u2666';
    private static final char MOVE_SYMBOL_PRIORITY = '\u26A1';

    private static final int VANILLA_DESC_WRAP_WIDTH = 110;
    /**
     * Cache for the classic style, keyed only by list identity. Unlike the icon cache, a new list
     * with the same text is parsed again.
     */
    private static List<Component> cachedVanillaTooltipLinesRef = null;
    private static VanillaTooltipData cachedVanillaTooltipData = null;

    /**
     * Parsed form of a move tooltip's lines for the classic layout. Each stat field stays an empty
     * string when no matching line was found, and the normalize helpers later replace that with a
     * fallback.
     */
    private static final class VanillaTooltipData {
        private final String moveName;
        private final String power;
        private final String accuracy;
        private final String priority;
        private final String crit;
        private final String pp;
        private final String effect;
        private final String effectiveness;
        /**
         * One entry per effectiveness line, in input order. Only the first three are drawn.
         */
        private final List<ClassicFooterLine> footerLines;
        /**
         * Description text already word-wrapped to VANILLA_DESC_WRAP_WIDTH_COMPACT font pixels.
         */
        private final List<String> descriptionLines;

        private VanillaTooltipData(String moveName, String power, String accuracy, String priority, String crit,
                                   String pp, String effect, String effectiveness, List<ClassicFooterLine> footerLines,
                                   List<String> descriptionLines) {
            this.moveName = moveName;
            this.power = power;
            this.accuracy = accuracy;
            this.priority = priority;
            this.crit = crit;
            this.pp = pp;
            this.effect = effect;
            this.effectiveness = effectiveness;
            this.footerLines = footerLines;
            this.descriptionLines = descriptionLines;
        }
    }

    /**
     * One effectiveness footer row for the classic style. The prefix is the label sibling ending
     * in a colon, drawn in prefixColor. The body is the rest of the text, later split on '|' into
     * coloured segments.
     */
    private static final class ClassicFooterLine {
        private final String prefix;
        private final int prefixColor;
        private final String body;

        private ClassicFooterLine(String prefix, int prefixColor, String body) {
            this.prefix = prefix;
            this.prefixColor = prefixColor;
            this.body = body;
        }
    }

    /**
     * Generic tooltip. Its size comes from the widest line plus 6 px of padding on each side, and
     * 10 px per line plus 12. A 2 px gap is added after the first line when there is more than one
     * line. For example, three lines whose widest is 80 px give a 92 by 44 box.
     */
    public static void renderTooltip(GuiGraphics graphics, List<Component> lines, int mouseX, int mouseY, int borderColor) {
        if (lines.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        int maxWidth = 0;
        for (Component line : lines) {
            int width = font.width(line);
            if (width > maxWidth) maxWidth = width;
        }
        int tooltipWidth = maxWidth + 12;
        int tooltipHeight = lines.size() * 10 + 12;
        if (lines.size() > 1) tooltipHeight += 2;
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();
        // The box opens 12 px right of the cursor and 12 px above it. If it would cross the right
        // edge it flips to the cursor's left. The bottom is pulled up to the screen edge, and the
        // top is held at TOOLTIP_MARGIN, which wins when the box is taller than the screen.
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + tooltipWidth > screenWidth) x = mouseX - tooltipWidth - TOOLTIP_MARGIN;
        if (y + tooltipHeight > screenHeight) y = screenHeight - tooltipHeight;
        if (y < TOOLTIP_MARGIN) y = TOOLTIP_MARGIN;
        // Blending must be on for the translucent 0xE0 background and the border gradients to mix
        // with what is behind them.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        int borderStart = borderColor;
        // The border runs from the given colour to a 60% darker copy of it. The same pairing is
        // used by every box in this class.
        int borderEnd = darkenColor(borderColor, 0.6f);
        drawRoundedTooltipBox(graphics, x, y, tooltipWidth, tooltipHeight, DEFAULT_BACKGROUND, borderStart, borderEnd);
        graphics.pose().pushPose();
        // Text is drawn at the same z offset that drawRoundedTooltipBox uses for the box, inside
        // its own push and pop so the translation doesn't leak to the caller.
        graphics.pose().translate(0.0f, 0.0f, DEFAULT_TOOLTIP_Z);
        int textY = y + 6;
        for (int i = 0; i < lines.size(); i++) {
            Component line = lines.get(i);
            graphics.drawString(font, line, x + 6, textY, 0xFFFFFFFF, true);
            textY += 10;
            // Matches the extra 2 px added to tooltipHeight for multi-line tooltips.
            if (i == 0 && lines.size() > 1) textY += 2;
        }
        graphics.pose().popPose();
        RenderSystem.disableBlend();
    }

    /**
     * Forces full opacity onto a packed RGB type colour. For example, 0x6890F0 becomes the border
     * colour 0xFF6890F0.
     */
    public static void renderMoveTooltip(GuiGraphics graphics, List<Component> lines, int mouseX, int mouseY, int typeHue) {
        int borderColor = 0xFF000000 | (typeHue & 0xFFFFFF);
        renderTooltip(graphics, lines, mouseX, mouseY, borderColor);
    }

    /**
     * Single-line chip with the text centred. Null or whitespace-only text draws nothing. The box
     * is always 14 px tall and at least 34 px wide, otherwise the text width plus 10.
     */
    public static void renderCompactCenteredTooltip(GuiGraphics graphics, Component line, int mouseX, int mouseY, int borderColor) {
        if (line == null || line.getString().isBlank()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        int textWidth = font.width(line);
        int tooltipWidth = Math.max(34, textWidth + 10);
        int tooltipHeight = 14;
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();
        int x = mouseX + 10;
        int y = mouseY - 12;

        // Unlike renderTooltip, every side is clamped with the margin. It flips left of the cursor
        // first, then the left, bottom and top clamps apply in that order, so the top margin wins
        // on a very short screen.
        if (x + tooltipWidth > screenWidth - TOOLTIP_MARGIN) {
            x = mouseX - tooltipWidth - TOOLTIP_MARGIN;
        }
        if (x < TOOLTIP_MARGIN) {
            x = TOOLTIP_MARGIN;
        }
        if (y + tooltipHeight > screenHeight - TOOLTIP_MARGIN) {
            y = screenHeight - tooltipHeight - TOOLTIP_MARGIN;
        }
        if (y < TOOLTIP_MARGIN) {
            y = TOOLTIP_MARGIN;
        }

        int borderStart = borderColor;
        int borderEnd = darkenColor(borderColor, 0.6f);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        drawRoundedTooltipBox(
            graphics,
            x,
            y,
            tooltipWidth,
            tooltipHeight,
            setColorAlpha(DEFAULT_BACKGROUND, 235),
            borderStart,
            borderEnd
        );

        graphics.pose().pushPose();
        graphics.pose().translate(0.0f, 0.0f, DEFAULT_TOOLTIP_Z);
        // Centres the text. For example, a 34 px box holding 20 px of text starts the text 7 px
        // in.
        int textX = x + ((tooltipWidth - textWidth) / 2);
        int textY = y + 3;
        graphics.drawString(font, line, textX, textY, 0xFFFFFFFF, true);
        graphics.pose().popPose();
        RenderSystem.disableBlend();
    }

    /**
     * Mouse-following variant. The -1 anchor selects getMouseFollowTooltipPosition.
     */
    public static void renderMoveTooltipWithIcons(GuiGraphics graphics, List<Component> lines,
                                                   int mouseX, int mouseY, int typeHue,
                                                   ElementalType type, DamageCategory category) {
        renderMoveTooltipWithIcons(graphics, lines, mouseX, mouseY, typeHue, type, category, -1);
    }

    public static void renderMoveTooltipWithIcons(GuiGraphics graphics, List<Component> lines,
                                                   int mouseX, int mouseY, int typeHue,
                                                   ElementalType type, DamageCategory category,
                                                   int anchorBottomY) {
        if (lines.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        // Must run before the cached fields are read. The loop below indexes the cached arrays by
        // line index and relies on them matching this list.
        ensureIconTooltipLayoutCache(lines, font);
        final float tooltipScale = BattleExtrasConfig.getMoveTooltipScale();
        final int unscaledWidth = cachedIconTooltipUnscaledWidth;
        final int unscaledHeight = cachedIconTooltipUnscaledHeight;
        // Truncated to whole pixels. A 120 by 90 layout at scale 0.8 occupies 96 by 72 on screen,
        // which is what the clamps below measure against.
        final int tooltipWidth = (int)(unscaledWidth * tooltipScale);
        final int tooltipHeight = (int)(unscaledHeight * tooltipScale);
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();
        int x;
        int y;
        // Anchored placement puts the tooltip's bottom edge on anchorBottomY and its left edge on
        // mouseX. It is then pushed in from the right edge with the margin, then the left, then
        // the top. The bottom is not clamped.
        if (anchorBottomY >= 0) {
            x = mouseX;
            y = anchorBottomY - tooltipHeight;
            if (x + tooltipWidth > screenWidth) x = screenWidth - tooltipWidth - TOOLTIP_MARGIN;
            if (x < TOOLTIP_MARGIN) x = TOOLTIP_MARGIN;
            if (y < TOOLTIP_MARGIN) y = TOOLTIP_MARGIN;
        } else {
            int[] pos = getMouseFollowTooltipPosition(mouseX, mouseY, tooltipWidth, tooltipHeight, screenWidth, screenHeight);
            x = pos[0];
            y = pos[1];
        }
        int borderColor = 0xFF000000 | (typeHue & 0xFFFFFF);
        int borderStart = borderColor;
        int borderEnd = darkenColor(borderColor, 0.6f);
        // Each layer blends its RGB toward the type colour by its own strength, from 10% for the
        // body veil to 34% for the header strip, and keeps its alpha. This tints the tooltip while
        // the layering stays readable.
        final int tooltipBackground = applyTypeTint(DEFAULT_BACKGROUND, typeHue, 0.24f);
        final int bodyVeil = applyTypeTint(MOVE_BODY_VEIL, typeHue, 0.10f);
        final int bodyVeilStrong = applyTypeTint(MOVE_BODY_VEIL_STRONG, typeHue, 0.14f);
        final int headerStrip = applyTypeTint(MOVE_HEADER_STRIP, typeHue, 0.34f);
        final int typeStrip = applyTypeTint(MOVE_TYPE_STRIP, typeHue, 0.30f);
        final int lowerStrip = applyTypeTint(MOVE_LOWER_STRIP, typeHue, 0.28f);
        final int statRowA = applyTypeTint(MOVE_STAT_ROW_A, typeHue, 0.18f);
        final int statRowB = applyTypeTint(MOVE_STAT_ROW_B, typeHue, 0.22f);
        final int effectChip = applyTypeTint(MOVE_EFFECT_CHIP, typeHue, 0.20f);
        final int descRow = applyTypeTint(MOVE_DESC_ROW, typeHue, 0.14f);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.pose().pushPose();
        // Translation comes before scaling, so every coordinate that follows is in unscaled
        // tooltip space with the top-left at 0,0 and is scaled about that corner.
        graphics.pose().translate(x, y, MOVE_TOOLTIP_BASE_Z);
        graphics.pose().scale(tooltipScale, tooltipScale, 1f);
        drawRoundedTooltipBox(graphics, 0, 0, unscaledWidth, unscaledHeight, tooltipBackground, borderStart, borderEnd);
        // After the box (which pops its own z offset) this adds the same 400, so the strips and
        // text draw at the box's depth rather than behind it.
        graphics.pose().translate(0.0f, 0.0f, DEFAULT_TOOLTIP_Z);
        // Faint border-coloured wash over the top 17 rows. It is cut short on tooltips under 20 px
        // tall and skipped when no row would remain.
        final int topWashEnd = Math.min(unscaledHeight - 2, 18);
        if (topWashEnd > 1) {
            graphics.fill(1, 1, unscaledWidth - 1, topWashEnd, setColorAlpha(borderStart, 0x22));
        }
        // Matching wash over the bottom 16 rows in the darker border colour, starting no higher
        // than row 1.
        final int bottomWashStart = Math.max(1, unscaledHeight - 17);
        if (bottomWashStart < unscaledHeight - 1) {
            graphics.fill(1, bottomWashStart, unscaledWidth - 1, unscaledHeight - 1, setColorAlpha(borderEnd, 0x18));
        }
        // Fixed bands behind the title row (3 to 15) and the type row (15 to 25). The title is
        // drawn at y 6, and the type row lands at y 20 because of the 10 px advance plus the 4 px
        // after the title separator.
        graphics.fill(3, 3, unscaledWidth - 3, 15, headerStrip);
        graphics.fill(3, 15, unscaledWidth - 3, 25, typeStrip);
        // The lower band covers the last 38 px above the 5 px bottom inset, but never starts above
        // y 25, so on short tooltips it begins right under the type band.
        graphics.fill(3, Math.max(25, unscaledHeight - 38), unscaledWidth - 3, unscaledHeight - 5, lowerStrip);
        // Two glow lines under the top frame at y 4 and 5, and a softer one at y 24 along the
        // bottom of the type band. All fade out at both ends.
        drawHorizontalLineWithFade(graphics, 5, unscaledWidth - 5, 4, MOVE_HEADER_GLOW, true, true);
        drawHorizontalLineWithFade(graphics, 5, unscaledWidth - 5, 5, MOVE_HEADER_GLOW_SOFT, true, true);
        drawHorizontalLineWithFade(graphics, 6, unscaledWidth - 6, 24, setColorAlpha(MOVE_HEADER_GLOW_SOFT, 0x78), true, true);
        // One-pixel inner frame inset 2 px from the border. Top and left use the full frame alpha,
        // and bottom and right drop to alpha 0x78.
        graphics.fill(2, 2, unscaledWidth - 2, 3, MOVE_FRAME_INNER);
        graphics.fill(2, unscaledHeight - 3, unscaledWidth - 2, unscaledHeight - 2, setColorAlpha(MOVE_FRAME_INNER, 0x78));
        graphics.fill(2, 2, 3, unscaledHeight - 2, MOVE_FRAME_INNER);
        graphics.fill(unscaledWidth - 3, 2, unscaledWidth - 2, unscaledHeight - 2, setColorAlpha(MOVE_FRAME_INNER, 0x78));
        // Five-pixel L-shaped accents on the inner frame's corners. The lower two use alpha 170
        // instead of the constant's own alpha.
        final int cornerLen = 5;
        graphics.fill(2, 2, 2 + cornerLen, 3, MOVE_FRAME_CORNER);
        graphics.fill(2, 2, 3, 2 + cornerLen, MOVE_FRAME_CORNER);
        graphics.fill(unscaledWidth - 2 - cornerLen, 2, unscaledWidth - 2, 3, MOVE_FRAME_CORNER);
        graphics.fill(unscaledWidth - 3, 2, unscaledWidth - 2, 2 + cornerLen, MOVE_FRAME_CORNER);
        graphics.fill(2, unscaledHeight - 3, 2 + cornerLen, unscaledHeight - 2, setColorAlpha(MOVE_FRAME_CORNER, 170));
        graphics.fill(2, unscaledHeight - 2 - cornerLen, 3, unscaledHeight - 2, setColorAlpha(MOVE_FRAME_CORNER, 170));
        graphics.fill(unscaledWidth - 2 - cornerLen, unscaledHeight - 3, unscaledWidth - 2, unscaledHeight - 2, setColorAlpha(MOVE_FRAME_CORNER, 170));
        graphics.fill(unscaledWidth - 3, unscaledHeight - 2 - cornerLen, unscaledWidth - 2, unscaledHeight - 2, setColorAlpha(MOVE_FRAME_CORNER, 170));
        // The body veil starts just below the type band and stops 5 px above the bottom. The
        // stronger veil covers only the last 42 px of that area, where the stat rows usually sit.
        // Both are skipped when the tooltip is too short to have a body.
        final int bodyTop = 26;
        final int bodyBottom = unscaledHeight - 5;
        if (bodyBottom > bodyTop) {
            graphics.fill(3, bodyTop, unscaledWidth - 3, bodyBottom, bodyVeil);
            final int statsVeilTop = Math.max(bodyTop, bodyBottom - 42);
            graphics.fill(4, statsVeilTop, unscaledWidth - 4, bodyBottom, bodyVeilStrong);
        }
        // Text starts at 6,6. contentWidth leaves 6 px of padding on each side, which is how far
        // the row backgrounds extend.
        int textY = 6;
        final int textX = 6;
        final int contentWidth = unscaledWidth - 12;
        int statRowIndex = 0;
        // Set only by separator lines. An effectiveness line right after one gets
        // MOVE_EFFECTIVENESS_TOP_GAP of extra space.
        boolean previousWasSeparator = false;
        String typeName = null;
        String categoryName = null;
        int typeTextWidth = 0;
        int separatorWidth = 0;
        if (type != null && category != null) {
            typeName = type.getDisplayName().getString();
            categoryName = category.getDisplayName().getString();
            typeTextWidth = font.width(typeName);
            separatorWidth = font.width(" | ");
        }
        for (int i = 0; i < lines.size(); i++) {
            final Component line = lines.get(i);
            final String lineStr = cachedIconTooltipLineStrings[i];
            final byte lineKind = cachedIconTooltipLineKinds[i];
            final int forcedColor = cachedIconTooltipOverrideColors[i];
            // An empty line becomes a separator ornament and advances 12 px. The layout pass
            // counts it as a normal 10 px line plus 2 px per separator, so the two agree.
            if (lineStr.isEmpty()) {
                drawFancySeparator(graphics, textX, textY + 3, contentWidth, borderStart);
                textY += 12;
                previousWasSeparator = true;
                continue;
            }
            if (lineKind == MOVE_LINE_EFFECTIVENESS && previousWasSeparator) {
                textY += MOVE_EFFECTIVENESS_TOP_GAP;
            }
            previousWasSeparator = false;
            if (i == 1 && type != null && category != null) {
                renderTypeIcon(graphics, textX, textY, type);
                final int typeIconWidth = 9;
                graphics.drawString(font, typeName, textX + typeIconWidth + 3, textY, MOVE_ROW_SHADOW, true);
                graphics.drawString(font, typeName, textX + typeIconWidth + 2, textY, MOVE_TYPE_TEXT, true);
                final String separator = " | ";
                final int separatorX = textX + typeIconWidth + 2 + typeTextWidth;
                graphics.drawString(font, separator, separatorX + 1, textY, MOVE_ROW_SHADOW, true);
                graphics.drawString(font, separator, separatorX, textY, MOVE_TYPE_SEPARATOR, true);
                final int categoryIconX = textX + typeIconWidth + 2 + typeTextWidth + separatorWidth;
                renderCategoryIcon(graphics, categoryIconX, textY, category);
                final int categoryIconWidth = 12;
                graphics.drawString(font, categoryName, categoryIconX + categoryIconWidth + 3, textY, MOVE_ROW_SHADOW, true);
                graphics.drawString(font, categoryName, categoryIconX + categoryIconWidth + 2, textY, MOVE_TYPE_TEXT, true);
            } else {
                // Effectiveness text is indented, and priority stat text gets a further offset.
                // Both are included in the widths measured by the layout pass.
                int lineTextX = (lineKind == MOVE_LINE_EFFECTIVENESS) ? textX + MOVE_EFFECTIVENESS_TEXT_INSET : textX;
                if (isPriorityStatLine(lineStr)) {
                    lineTextX += MOVE_PRIORITY_TEXT_X_OFFSET;
                }
                // Stat rows alternate between two tinted fills by a counter that only stat lines
                // advance. The stripe pattern therefore continues across separators and other
                // lines in between. Each row gets a 1 px accent on its left edge.
                if (lineKind == MOVE_LINE_STAT) {
                    int rowTop = textY - 1;
                    int rowBottom = textY + 9;
                    int rowColor = ((statRowIndex & 1) == 0) ? statRowA : statRowB;
                    graphics.fill(textX - 2, rowTop, textX + contentWidth + 2, rowBottom, rowColor);
                    graphics.fill(textX - 2, rowTop, textX - 1, rowBottom, setColorAlpha(MOVE_STAT_EDGE, 126));
                    statRowIndex++;
                } else if (lineKind == MOVE_LINE_EFFECTIVENESS) {
                    int rowTop = textY - 1;
                    int rowBottom = textY + 10;
                    graphics.fill(textX - 2, rowTop, textX + contentWidth + 2, rowBottom, effectChip);
                    graphics.fill(textX - 2, rowTop, textX, rowBottom, setColorAlpha(MOVE_EFFECT_EDGE, 128));
                } else if (lineKind == MOVE_LINE_DESCRIPTION) {
                    graphics.fill(textX - 1, textY - 1, textX + contentWidth + 1, textY + 8, descRow);
                }
                // The title draws its own shadow without the font shadow, then the text with the
                // font shadow, giving a heavier outline than the other rows.
                if (i == 0) {
                    graphics.drawString(font, lineStr, lineTextX + 1, textY, MOVE_TITLE_SHADOW, false);
                    graphics.drawString(font, lineStr, lineTextX, textY, MOVE_TITLE_TEXT, true);
                } else {
                    // An override colour draws the plain string, so any colours in the component's
                    // style are replaced. Only crit stat lines receive an override.
                    if (forcedColor != -1) {
                        graphics.drawString(font, lineStr, lineTextX + 1, textY, MOVE_ROW_SHADOW, true);
                        graphics.drawString(font, lineStr, lineTextX, textY, forcedColor, true);
                    } else if (lineKind == MOVE_LINE_DESCRIPTION) {
                        graphics.pose().pushPose();
                        graphics.pose().translate(lineTextX, textY, 0);
                        graphics.pose().scale(DESC_SCALE, DESC_SCALE, 1f);
                        graphics.drawString(font, lineStr, 1, 1, MOVE_ROW_SHADOW, true);
                        graphics.drawString(font, lineStr, 0, 0, MOVE_DESC_TEXT, true);
                        graphics.pose().popPose();
                    }
                    // All remaining lines are drawn from the Component itself, so colours set in
                    // its style are kept and white is only the base colour.
                    if (i != 0 && forcedColor == -1 && lineKind != MOVE_LINE_DESCRIPTION) {
                        graphics.drawString(font, line, lineTextX, textY, 0xFFFFFFFF, true);
                    }
                }
            }
            // Description lines advance 9 px and all others 10 px, the same values the height
            // formula uses.
            textY += (lineKind == MOVE_LINE_DESCRIPTION) ? DESC_LINE_HEIGHT : 10;
            if (i == 0 && lines.size() > 1) {
                drawSubtleSeparator(graphics, textX, textY, contentWidth, borderStart);
                textY += 4;
            }
        }
        graphics.pose().popPose();
        RenderSystem.disableBlend();
    }

    /**
     * Returns -1 when there is no override, which means opaque white can never be used as an
     * override colour. Only crit stat lines map to the neutral text colour.
     */
    private static int getMoveLineOverrideColor(Component line, String lineText, byte lineKind, String lower) {
        if (lineKind == MOVE_LINE_STAT && isCritStatLine(line, lineText, lower)) {
            return MOVE_TEXT_NEUTRAL;
        }
        return -1;
    }

    /**
     * Checks run in a fixed order: empty, then stat, then effectiveness, then position. For
     * example, "Effect: 30% chance" is a stat line because the stat test runs first. "Super
     * effective ×2" at any index is an effectiveness line. Any other text at index 2 or later is a
     * description, and indexes 0 and 1 stay default.
     */
    private static byte classifyMoveLine(String lineText, String lower, int index) {
        if (lineText == null || lineText.isEmpty()) {
            return MOVE_LINE_EMPTY;
        }
        if (isMoveStatLine(lineText, lower)) {
            return MOVE_LINE_STAT;
        }
        if (isMoveEffectivenessLine(lower)) {
            return MOVE_LINE_EFFECTIVENESS;
        }
        if (index >= 2) {
            return MOVE_LINE_DESCRIPTION;
        }
        return MOVE_LINE_DEFAULT;
    }

    /**
     * A line is a stat line when its first visible character is one of the stat symbols, or when
     * its lowercased text contains one of the stat labels anywhere in it.
     */
    private static boolean isMoveStatLine(String lineText, String lower) {
        if (isMoveStatSymbol(getLeadingMoveSymbol(lineText))) {
            return true;
        }
        return lower.contains("power:") || lower.contains("accuracy:") || lower.contains("priority:") || lower.contains("crit chance") || lower.contains("pp:") || lower.contains("effect:");
    }

    /**
     * True for a leading priority symbol or a "priority:" label, ignoring case. The caller doesn't
     * pass in a lowercased copy, so it lowercases the text again here.
     */
    private static boolean isPriorityStatLine(String lineText) {
        if (lineText == null || lineText.isEmpty()) {
            return false;
        }
        if (getLeadingMoveSymbol(lineText) == MOVE_SYMBOL_PRIORITY) {
            return true;
        }
        return lineText.toLowerCase(java.util.Locale.ROOT).contains("priority:");
    }

    /**
     * Expects already-lowercased text. It matches a multiplier token, a line starting with
     * "effective", or any of the listed phrases anywhere in the text, so wording before or after
     * the phrase still counts.
     */
    private static boolean isMoveEffectivenessLine(String lower) {
        return containsEffectivenessMultiplier(lower)
            || lower.startsWith("effective")
            || lower.startsWith("not very effective")
            || lower.startsWith("super effective")
            || lower.startsWith("extremely effective")
            || lower.startsWith("has no effect")
            || lower.startsWith("no effect")
            || lower.startsWith("immune")
            || lower.contains("not very effective")
            || lower.contains("super effective")
            || lower.contains("extremely effective")
            || lower.contains("has no effect")
            || lower.contains("no effect")
            || lower.contains("immune");
    }

    /**
     * Accepts both the multiplication sign and a plain letter x before each factor. Any single
     * match returns true, so the order of the checks doesn't change the result.
     */
    private static boolean containsEffectivenessMultiplier(String lower) {
        return lower.contains("\u00D70.25")
            || lower.contains("x0.25")
            || lower.contains("\u00D70.5")
            || lower.contains("x0.5")
            || lower.contains("\u00D70")
            || lower.contains("x0")
            || lower.contains("\u00D71")
            || lower.contains("x1")
            || lower.contains("\u00D72")
            || lower.contains("x2")
            || lower.contains("\u00D74")
            || lower.contains("x4");
    }

    private static boolean isMoveStatSymbol(char symbol) {
        return symbol == MOVE_SYMBOL_POWER
            || symbol == MOVE_SYMBOL_ACCURACY
            || symbol == MOVE_SYMBOL_PRIORITY
            || symbol == MOVE_SYMBOL_STAR
            || symbol == MOVE_SYMBOL_PP
            || symbol == MOVE_SYMBOL_PP_ALT;
    }

    /**
     * Skips whitespace and bullet characters and returns the first other character, or the char 0
     * when the text is null, empty or has nothing else. The 0 matches none of the symbol
     * constants. For example, two spaces and a bullet followed by MOVE_SYMBOL_POWER return
     * MOVE_SYMBOL_POWER.
     */
    private static char getLeadingMoveSymbol(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (Character.isWhitespace(ch) || ch == '\u2022') {
                continue;
            }
            return ch;
        }
        return 0;
    }

    /**
     * Crit and effect lines share the star symbol. A star line counts as crit unless its root
     * style colour is exactly light purple. Without the star, only a "crit chance" label matches.
     */
    private static boolean isCritStatLine(Component line, String lineText, String lower) {
        if (getLeadingMoveSymbol(lineText) == MOVE_SYMBOL_STAR) {
            return !hasExactColor(line, ChatFormatting.LIGHT_PURPLE);
        }
        return lower.contains("crit chance");
    }

    /**
     * The reverse test: a light-purple line, or one labelled "effect:", is the effect stat.
     */
    private static boolean isEffectStatLine(Component line, String lower) {
        return hasExactColor(line, ChatFormatting.LIGHT_PURPLE) || lower.contains("effect:");
    }

    /**
     * Compares only the component's own style colour, not its siblings. ChatFormatting entries
     * that are formats rather than colours return a null colour, and so never match.
     */
    private static boolean hasExactColor(Component line, ChatFormatting color) {
        Integer expected = color.getColor();
        if (expected == null || line == null) {
            return false;
        }
        TextColor styleColor = line.getStyle().getColor();
        return styleColor != null && styleColor.getValue() == expected.intValue();
    }

    /**
     * The fast path returns when the same list object is passed again with matching array lengths.
     * A different list whose strings are equal to the cached ones only takes over the reference.
     * Style-only changes with identical text therefore keep the earlier kinds, override colours
     * and size.
     */
    private static void ensureIconTooltipLayoutCache(List<Component> lines, Font font) {
        if (cachedIconTooltipLinesRef == lines
            && cachedIconTooltipLineStrings.length == lines.size()
            && cachedIconTooltipLineKinds.length == lines.size()
            && cachedIconTooltipOverrideColors.length == lines.size()) {
            return;
        }
        if (isIconTooltipContentUnchanged(lines)) {
            cachedIconTooltipLinesRef = lines;
            return;
        }
        int maxWidth = 0;
        int separatorCount = 0;
        int effectivenessGapCount = 0;
        int descLineCount = 0;
        String[] lineStrings = new String[lines.size()];
        byte[] lineKinds = new byte[lines.size()];
        int[] overrideColors = new int[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            Component line = lines.get(i);
            String lineStr = line.getString();
            String lower = lineStr.toLowerCase(java.util.Locale.ROOT);
            lineStrings[i] = lineStr;
            byte lineKind = classifyMoveLine(lineStr, lower, i);
            lineKinds[i] = lineKind;
            overrideColors[i] = getMoveLineOverrideColor(line, lineStr, lineKind, lower);
            int width;
            // Description widths are scaled by 0.9 and truncated, so a 100 px line counts as 90.
            // Other lines use the full width.
            if (lineKind == MOVE_LINE_DESCRIPTION) {
                width = (int)(font.width(line) * DESC_SCALE);
                descLineCount++;
            } else {
                width = font.width(line);
                if (isPriorityStatLine(lineStr)) {
                    width += MOVE_PRIORITY_TEXT_X_OFFSET;
                }
                if (i == 1) {
                    width += 22;
                }
            }
            if (width > maxWidth) maxWidth = width;
            if (lineStr.isEmpty()) separatorCount++;
            // Counts the same pairs the draw loop spaces out: an effectiveness line whose previous
            // line was a separator.
            if (i > 0 && lineKind == MOVE_LINE_EFFECTIVENESS && lineKinds[i - 1] == MOVE_LINE_EMPTY) {
                effectivenessGapCount++;
            }
        }
        int nonDescLineCount = lines.size() - descLineCount;
        // Width is the widest line plus 16. Height is 10 per normal line, 9 per description line,
        // 14 of padding, 2 more when there are several lines, 2 per separator and the
        // effectiveness gaps. For example, a title, a type row, a blank, two stat lines and one
        // description line give 50 + 9 + 14 + 2 + 2 = 77 by the formula.
        int unscaledWidth = maxWidth + 16;
        int unscaledHeight = (nonDescLineCount * 10) + (descLineCount * DESC_LINE_HEIGHT) + 14;
        if (lines.size() > 1) unscaledHeight += 2;
        unscaledHeight += separatorCount * 2;
        unscaledHeight += effectivenessGapCount * MOVE_EFFECTIVENESS_TOP_GAP;
        // All six cache fields are set together at the end, so an exception during the loop leaves
        // the previous layout untouched.
        cachedIconTooltipLinesRef = lines;
        cachedIconTooltipUnscaledWidth = unscaledWidth;
        cachedIconTooltipUnscaledHeight = unscaledHeight;
        cachedIconTooltipLineStrings = lineStrings;
        cachedIconTooltipLineKinds = lineKinds;
        cachedIconTooltipOverrideColors = overrideColors;
    }

    /**
     * Equal text only. Styles, kinds and colours are not compared, and a length mismatch on any of
     * the three arrays counts as changed.
     */
    private static boolean isIconTooltipContentUnchanged(List<Component> lines) {
        if (cachedIconTooltipLineStrings.length != lines.size()
            || cachedIconTooltipLineKinds.length != lines.size()
            || cachedIconTooltipOverrideColors.length != lines.size()) {
            return false;
        }
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).getString();
            if (!line.equals(cachedIconTooltipLineStrings[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Two rules fading toward a 1 px dot at the centre, with a 10 px gap around it, and 4 px kept
     * clear at each end. For x 6 and width 100 the centre is 56, the left rule spans 10 to 51 and
     * the right rule spans 61 to 102. A half is skipped when the width leaves it no room.
     */
    private static void drawFancySeparator(GuiGraphics graphics, int x, int y, int width, int accentColor) {
        int centerX = x + (width / 2);
        int lineColor = mixColors(accentColor, 0xFFFFFFFF, 0.34f);
        int leftStart = x + 4;
        int leftEnd = centerX - 5;
        int rightStart = centerX + 5;
        int rightEnd = x + width - 4;
        if (leftEnd > leftStart) {
            drawHorizontalLineWithFade(graphics, leftStart, leftEnd, y + 1, lineColor, true, false);
        }
        if (rightEnd > rightStart) {
            drawHorizontalLineWithFade(graphics, rightStart, rightEnd, y + 1, lineColor, false, true);
        }
        int dotColor = mixColors(accentColor, 0xFFFFFFFF, 0.46f);
        graphics.fill(centerX, y + 1, centerX + 1, y + 2, dotColor);
    }

    /**
     * Mixing toward fully transparent white lowers the alpha as well as lightening the colour. An
     * opaque accent ends at alpha 204 (255 times 0.8).
     */
    private static void drawSubtleSeparator(GuiGraphics graphics, int x, int y, int width, int accentColor) {
        int lineColor = mixColors(accentColor, 0x00FFFFFF, 0.20f);
        drawHorizontalLineWithFade(graphics, x, x + width, y, lineColor, true, true);
    }


    /**
     * One-pixel horizontal rule with optional alpha fades at either end. The fade length is a
     * third of the line, clamped to between 2 and 10 px: a 30 px line fades 10 px per end, and a
     * 12 px line fades 4. The right fade never starts before the left fade ends, so short lines
     * don't draw overlapping pixels. Lines with zero length or zero alpha draw nothing.
     */
    private static void drawHorizontalLineWithFade(GuiGraphics graphics, int startX, int endX, int y, int color, boolean fadeLeft, boolean fadeRight) {
        int length = endX - startX;
        if (length <= 0) {
            return;
        }
        int alpha = (color >>> 24) & 0xFF;
        if (alpha <= 0) {
            return;
        }
        int opaqueColor = setColorAlpha(color, alpha);
        int transparentColor = setColorAlpha(color, 0);
        int fadeWidth = Math.min(10, Math.max(2, length / 3));
        int solidStart = startX;
        int solidEnd = endX;
        if (fadeLeft) {
            int fadeEnd = Math.min(endX, startX + fadeWidth);
            drawHorizontalAlphaGradient(graphics, startX, fadeEnd, y, transparentColor, opaqueColor);
            solidStart = fadeEnd;
        }
        if (fadeRight) {
            int fadeStart = Math.max(solidStart, endX - fadeWidth);
            drawHorizontalAlphaGradient(graphics, fadeStart, endX, y, opaqueColor, transparentColor);
            solidEnd = fadeStart;
        }
        if (solidEnd > solidStart) {
            graphics.fill(solidStart, y, solidEnd, y + 1, opaqueColor);
        }
    }

    /**
     * Approximates a gradient with at most five flat segments. Each segment's colour is sampled at
     * its midpoint. A 10 px run gets five 2 px steps at 10%, 30%, 50%, 70% and 90%, and a 3 px run
     * gets three 1 px steps.
     */
    private static void drawHorizontalAlphaGradient(GuiGraphics graphics, int startX, int endX, int y, int startColor, int endColor) {
        int width = endX - startX;
        if (width <= 0) {
            return;
        }
        int segments = Math.min(MOVE_SEPARATOR_FADE_SEGMENTS, width);
        for (int i = 0; i < segments; i++) {
            int segStart = startX + (width * i) / segments;
            int segEnd = startX + (width * (i + 1)) / segments;
            if (segEnd <= segStart) {
                continue;
            }
            float t = (i + 0.5f) / segments;
            int segColor = mixColors(startColor, endColor, t);
            graphics.fill(segStart, y, segEnd, y + 1, segColor);
        }
    }

    /**
     * Replaces the alpha byte and keeps the RGB. Only the low 8 bits of alpha are used.
     */
    private static int setColorAlpha(int color, int alpha) {
        return ((alpha & 0xFF) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * The small type sheet is one row of 18 frames, each 18 px square. The type's multiplier
     * selects the column, and the frame is drawn at 9 by 9.
     */
    private static void renderTypeIcon(GuiGraphics graphics, int x, int y, ElementalType type) {
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath("cobblemon", "textures/gui/types_small.png");
        final int ICON_SIZE = 18;
        final int TOTAL_TYPES = 18;
        final int RENDER_SIZE = 9;
        int u = type.getTextureXMultiplier() * ICON_SIZE;
        graphics.blit(texture, x, y, RENDER_SIZE, RENDER_SIZE, u, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE * TOTAL_TYPES, ICON_SIZE);
    }

    /**
     * The category sheet stacks 3 frames of 24 by 16 vertically, so the multiplier is used as a
     * row (v) offset even though its name says X. It is drawn at 12 by 8.
     */
    private static void renderCategoryIcon(GuiGraphics graphics, int x, int y, DamageCategory category) {
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath("cobblemon", "textures/gui/categories.png");
        final int WIDTH = 24;
        final int HEIGHT = 16;
        final int TOTAL_CATEGORIES = 3;
        final int RENDER_WIDTH = 12;
        final int RENDER_HEIGHT = 8;
        int v = category.getTextureXMultiplier() * HEIGHT;
        graphics.blit(texture, x, y, RENDER_WIDTH, RENDER_HEIGHT, 0, v, WIDTH, HEIGHT, WIDTH, HEIGHT * TOTAL_CATEGORIES);
    }

    /**
     * Rounded box built from flat fills. The background covers the centre and four side bands
     * inset 1 px, plus one pixel inside each corner, so only the outer corner pixels stay empty.
     * The border strips leave CORNER_RADIUS pixels free at each end for the corner steps. Corner
     * colours are borderStart top-left, borderEnd bottom-right, and the midpoint of the two at the
     * other corners. The side strips use fillGradient, so the left edge runs from start to end
     * downward and the right edge the other way.
     */
    private static void drawRoundedTooltipBox(GuiGraphics graphics, int x, int y, int width, int height, int backgroundColor, int borderStart, int borderEnd) {
        graphics.pose().pushPose();
        graphics.pose().translate(0.0f, 0.0f, DEFAULT_TOOLTIP_Z);
        final int r = CORNER_RADIUS;
        graphics.fill(x + r, y + r, x + width - r, y + height - r, backgroundColor);
        graphics.fill(x + r, y + 1, x + width - r, y + r, backgroundColor);
        graphics.fill(x + r, y + height - r, x + width - r, y + height - 1, backgroundColor);
        graphics.fill(x + 1, y + r, x + r, y + height - r, backgroundColor);
        graphics.fill(x + width - r, y + r, x + width - 1, y + height - r, backgroundColor);
        graphics.fill(x + 2, y + 2, x + r, y + r, backgroundColor);
        graphics.fill(x + width - r, y + 2, x + width - 2, y + r, backgroundColor);
        graphics.fill(x + 2, y + height - r, x + r, y + height - 2, backgroundColor);
        graphics.fill(x + width - r, y + height - r, x + width - 2, y + height - 2, backgroundColor);
        graphics.fillGradient(x + r, y, x + width - r, y + 1, borderStart, borderEnd);
        graphics.fillGradient(x + r, y + height - 1, x + width - r, y + height, borderEnd, borderStart);
        graphics.fillGradient(x, y + r, x + 1, y + height - r, borderStart, borderEnd);
        graphics.fillGradient(x + width - 1, y + r, x + width, y + height - r, borderEnd, borderStart);
        graphics.fill(x + 1, y + 2, x + 2, y + r, borderStart);
        graphics.fill(x + 2, y + 1, x + r, y + 2, borderStart);
        int topRightColor = mixColors(borderStart, borderEnd, 0.5f);
        graphics.fill(x + width - 2, y + 2, x + width - 1, y + r, topRightColor);
        graphics.fill(x + width - r, y + 1, x + width - 2, y + 2, topRightColor);
        int bottomLeftColor = mixColors(borderStart, borderEnd, 0.5f);
        graphics.fill(x + 1, y + height - r, x + 2, y + height - 2, bottomLeftColor);
        graphics.fill(x + 2, y + height - 2, x + r, y + height - 1, bottomLeftColor);
        graphics.fill(x + width - 2, y + height - r, x + width - 1, y + height - 2, borderEnd);
        graphics.fill(x + width - r, y + height - 2, x + width - 2, y + height - 1, borderEnd);
        graphics.pose().popPose();
    }

    /**
     * Multiplies each RGB channel by the factor and truncates, keeping alpha. For example,
     * 0xFF6890F0 at 0.6 becomes 0xFF3E5690.
     */
    private static int darkenColor(int color, float factor) {
        int a = (color >> 24) & 0xFF;
        int r = (int)(((color >> 16) & 0xFF) * factor);
        int g = (int)(((color >> 8) & 0xFF) * factor);
        int b = (int)((color & 0xFF) * factor);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Blends only the RGB toward the tint colour, then puts back the base alpha. For example,
     * 0x5A24344A tinted toward pure red at 0.34 gives 0x5A6E2230.
     */
    private static int applyTypeTint(int baseColor, int tintColor, float strength) {
        int alpha = (baseColor >> 24) & 0xFF;
        int tinted = mixColors((baseColor & 0x00FFFFFF) | 0xFF000000, (tintColor & 0x00FFFFFF) | 0xFF000000, strength);
        return (alpha << 24) | (tinted & 0x00FFFFFF);
    }

    /**
     * Linear blend of all four channels, including alpha, with each result truncated to an int. A
     * ratio of 0 returns color1's channels and a ratio of 1 returns color2's.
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
        int a = (int)(a1 * (1 - ratio) + a2 * ratio);
        int r = (int)(r1 * (1 - ratio) + r2 * ratio);
        int g = (int)(g1 * (1 - ratio) + g2 * ratio);
        int b = (int)(b1 * (1 - ratio) + b2 * ratio);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    // vanilla
    private static final ResourceLocation VANILLA_TOOLTIP_TEXTURE = ResourceLocation.fromNamespaceAndPath("cobblemon-battle-extras", "textures/gui/move_tooltip.png");
    /**
     * The background texture is drawn tinted by the type colour, and the main texture is then
     * drawn untinted on top of it. Both are sampled as a single 193 by 141 image.
     */
    private static final ResourceLocation VANILLA_TOOLTIP_BACKGROUND_TEXTURE = ResourceLocation.fromNamespaceAndPath("cobblemon-battle-extras", "textures/gui/move_tooltip_background.png");
    /**
     * Fixed panel size in unscaled pixels. Every VANILLA_ coordinate below is measured inside this
     * panel, before the configured scale is applied.
     */
    private static final int VANILLA_TOOLTIP_WIDTH = 193;
    private static final int VANILLA_TOOLTIP_HEIGHT = 141;
    private static final int VANILLA_PADDING_X = 4;
    private static final int VANILLA_PADDING_Y = 4;
    private static final float VANILLA_TEXT_SCALE = 1.0f;
    private static final int VANILLA_LINE_HEIGHT = 11;
    private static final int VANILLA_STAT_TEXT_X = 20;
    private static final int VANILLA_DESC_X = 106;
    private static final int VANILLA_DESC_Y = 7;
    private static final int VANILLA_DESC_WRAP_WIDTH_COMPACT = 104;
    private static final int VANILLA_DESC_MAX_LINES = 7;
    private static final float VANILLA_STAT_SCALE = 0.72f;
    private static final float VANILLA_DESC_SCALE = 0.78f;
    /**
     * The five stat rows are 16 px apart, and the three effect rows below them are 11 px apart.
     */
    private static final int VANILLA_STAT_ROW_1_Y = 9;
    private static final int VANILLA_STAT_ROW_2_Y = 25;
    private static final int VANILLA_STAT_ROW_3_Y = 41;
    private static final int VANILLA_STAT_ROW_4_Y = 57;
    private static final int VANILLA_STAT_ROW_5_Y = 73;
    private static final int VANILLA_EFFECT_ROW_X = 12;
    private static final int VANILLA_EFFECT_ROW_1_Y = 87;
    private static final int VANILLA_EFFECT_ROW_2_Y = 98;
    private static final int VANILLA_EFFECT_ROW_3_Y = 109;
    private static final int VANILLA_EFFECT_ROW_WIDTH = 178;
    private static final float VANILLA_EFFECT_ROW_SCALE = 0.54f;
    private static final int VANILLA_STAT_LABEL_X = 24;
    /**
     * Right edges that values are aligned against, one per stat row. Priority and crit sit a pixel
     * or two off the others.
     */
    private static final int VANILLA_STAT_VALUE_RIGHT_X_POWER = 95;
    private static final int VANILLA_STAT_VALUE_RIGHT_X_ACCURACY = 95;
    private static final int VANILLA_STAT_VALUE_RIGHT_X_PRIORITY = 93;
    private static final int VANILLA_STAT_VALUE_RIGHT_X_EFFECT = 95;
    private static final int VANILLA_STAT_VALUE_RIGHT_X_CRIT = 96;
    private static final int VANILLA_TEXT_COLOR = 0xFFFFFFFF;
    private static final int VANILLA_STAB_TEXT_COLOR = 0xFF71FF63;
    private static final int VANILLA_VALUE_SHADOW_COLOR = 0xB0202020;
    private static final float VANILLA_STAT_VALUE_SCALE = 0.72f;
    private static final float VANILLA_CRIT_VALUE_SCALE = 0.64f;
    private static final float VANILLA_MOVE_NAME_SCALE = 0.92f;
    private static final float VANILLA_PP_SCALE = 0.92f;
    /**
     * Used by getVanillaTooltipTileAnchorPosition to pull the panel 6 px left of the tile and let
     * it overlap the tile's bottom by 14 px, both scaled with the tooltip.
     */
    private static final int VANILLA_TILE_ANCHOR_X_OFFSET = -6;
    private static final int VANILLA_TILE_BOTTOM_OVERLAP = 14;
    /**
     * Translucent black boxes drawn over the texture behind the values and the effectiveness rows.
     */
    private static final int CLASSIC_VALUE_CONTRAST_FILL = 0x30000000;
    private static final int CLASSIC_EFFECT_ROW_CONTRAST_FILL = 0x38000000;

    /**
     * Without an anchor or tile bounds, placement follows the mouse.
     */
    public static void renderVanillaStyleMoveTooltip(GuiGraphics graphics, List<Component> lines, int mouseX, int mouseY, int typeHue, ElementalType type, DamageCategory category) {
        renderVanillaStyleMoveTooltip(graphics, lines, mouseX, mouseY, typeHue, type, category, -1, null);
    }

    public static void renderVanillaStyleMoveTooltip(GuiGraphics graphics, List<Component> lines, int mouseX, int mouseY, int typeHue, ElementalType type, DamageCategory category, int anchorBottomY) {
        renderVanillaStyleMoveTooltip(graphics, lines, mouseX, mouseY, typeHue, type, category, anchorBottomY, null);
    }

    /**
     * Classic-style move tooltip. Placement uses the tile bounds when there are at least four of
     * them, else the anchor, else the mouse. Then the configured offsets are added and all four
     * sides are clamped again. Inside the scaled panel it draws the textures, the contrast boxes,
     * five stat rows, the wrapped description, up to three effectiveness rows and, for tiles only,
     * an overlay with the move's name and PP.
     */
    public static void renderVanillaStyleMoveTooltip(GuiGraphics graphics, List<Component> lines, int mouseX, int mouseY, int typeHue, ElementalType type, DamageCategory category, int anchorBottomY, int[] tileBounds) {
        if (lines.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        final float tooltipScale = BattleExtrasConfig.getMoveTooltipScale();
        final int tooltipWidth = (int)(VANILLA_TOOLTIP_WIDTH * tooltipScale);
        final int tooltipHeight = (int)(VANILLA_TOOLTIP_HEIGHT * tooltipScale);
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();
        int x;
        int y;
        // From tileBounds, only index 0 (left), index 1 (top) and index 3 (height) are read.
        if (tileBounds != null && tileBounds.length >= 4) {
            int[] pos = getVanillaTooltipTileAnchorPosition(tileBounds, tooltipWidth, tooltipHeight, screenWidth, screenHeight);
            x = pos[0];
            y = pos[1];
        } else if (anchorBottomY >= 0) {
            x = mouseX;
            y = anchorBottomY - tooltipHeight;
            if (x + tooltipWidth > screenWidth) x = screenWidth - tooltipWidth - TOOLTIP_MARGIN;
            if (x < TOOLTIP_MARGIN) x = TOOLTIP_MARGIN;
            if (y < TOOLTIP_MARGIN) y = TOOLTIP_MARGIN;
        } else {
            int[] pos = getMouseFollowTooltipPosition(mouseX, mouseY, tooltipWidth, tooltipHeight, screenWidth, screenHeight);
            x = pos[0];
            y = pos[1];
        }
        // The offsets are added after anchoring, so the clamps that follow can undo an offset that
        // would push the panel off screen.
        x += BattleExtrasConfig.getMoveTooltipOffsetX();
        y += BattleExtrasConfig.getMoveTooltipOffsetY();
        if (x + tooltipWidth > screenWidth - TOOLTIP_MARGIN) x = screenWidth - tooltipWidth - TOOLTIP_MARGIN;
        if (x < TOOLTIP_MARGIN) x = TOOLTIP_MARGIN;
        if (y < TOOLTIP_MARGIN) y = TOOLTIP_MARGIN;
        if (y + tooltipHeight > screenHeight - TOOLTIP_MARGIN) y = screenHeight - tooltipHeight - TOOLTIP_MARGIN;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, MOVE_TOOLTIP_BASE_Z);
        graphics.pose().scale(tooltipScale, tooltipScale, 1f);
        // Order matters: the tinted background first, then the untinted main texture on top, then
        // the contrast boxes, so the text that follows sits above all three.
        blitTintedVanillaTooltipLayer(graphics, VANILLA_TOOLTIP_BACKGROUND_TEXTURE, 0, 0, VANILLA_TOOLTIP_WIDTH, VANILLA_TOOLTIP_HEIGHT, typeHue);
        graphics.blit(VANILLA_TOOLTIP_TEXTURE, 0, 0, 0, 0, VANILLA_TOOLTIP_WIDTH, VANILLA_TOOLTIP_HEIGHT, VANILLA_TOOLTIP_WIDTH, VANILLA_TOOLTIP_HEIGHT);
        renderClassicContrastOverlays(graphics);
        VanillaTooltipData parsed = getVanillaTooltipData(lines, font);
        // Missing values show "-", except priority, which shows "0". Effect goes through a second
        // pass that keeps only the chance part.
        String powerValue = normalizeClassicDisplayedStatValue(parsed.power, "-");
        String accuracyValue = normalizeClassicDisplayedStatValue(parsed.accuracy, "-");
        String priorityValue = normalizeClassicDisplayedStatValue(parsed.priority, "0");
        String effectValue = normalizeClassicEffectValue(normalizeClassicDisplayedStatValue(parsed.effect, "-"));
        String critValue = normalizeClassicDisplayedStatValue(parsed.crit, "-");
        String ppValue = normalizeClassicPpValue(parsed.pp);
        // Power is drawn green when its raw text contains an arrow. The arrow itself has already
        // been cut by normalization, so only the adjusted value appears.
        renderClassicPowerRow(graphics, font, "Power", powerValue, VANILLA_STAT_ROW_1_Y, isClassicAdjustedValue(parsed.power), VANILLA_STAT_VALUE_RIGHT_X_POWER, VANILLA_STAT_VALUE_SCALE);
        renderClassicStatRow(graphics, font, "Accuracy", accuracyValue, VANILLA_STAT_ROW_2_Y, VANILLA_TEXT_COLOR, getClassicAccuracyValueColor(accuracyValue), VANILLA_STAT_VALUE_RIGHT_X_ACCURACY, VANILLA_STAT_VALUE_SCALE);
        renderClassicStatRow(graphics, font, "Priority", priorityValue, VANILLA_STAT_ROW_3_Y, VANILLA_TEXT_COLOR, getClassicPriorityValueColor(priorityValue), VANILLA_STAT_VALUE_RIGHT_X_PRIORITY, VANILLA_STAT_VALUE_SCALE);
        renderClassicStatRow(graphics, font, "Effect", effectValue, VANILLA_STAT_ROW_4_Y, VANILLA_TEXT_COLOR, VANILLA_TEXT_COLOR, VANILLA_STAT_VALUE_RIGHT_X_EFFECT, VANILLA_STAT_VALUE_SCALE);
        renderClassicStatRow(graphics, font, "Crit Chance", critValue, VANILLA_STAT_ROW_5_Y, VANILLA_TEXT_COLOR, getClassicCritValueColor(critValue), VANILLA_STAT_VALUE_RIGHT_X_CRIT, VANILLA_CRIT_VALUE_SCALE);
        // Description lines step 10 px in panel space but are drawn at 0.78 size. The 104 px wrap
        // width therefore occupies about 81 px on screen inside the panel.
        List<String> descriptionLines = trimWrappedLinesForVanillaPanel(parsed.descriptionLines, font);
        int descY = VANILLA_DESC_Y;
        for (String descLine : descriptionLines) {
            drawScaledText(graphics, font, descLine, VANILLA_DESC_X, descY, VANILLA_TEXT_COLOR, VANILLA_DESC_SCALE);
            descY += 10;
        }
        // Footer rows appear only when at least one effectiveness line was parsed.
        if (parsed.footerLines != null && !parsed.footerLines.isEmpty()) {
            renderClassicEffectivenessRows(graphics, font, parsed.footerLines);
        }
        // The tile overlay needs the panel's final screen position and scale to map the tile's
        // screen coordinates back into panel space.
        if (tileBounds != null && tileBounds.length >= 4) {
            renderClassicMoveTileForegroundOverlay(graphics, font, parsed.moveName, ppValue, type, category, x, y, tooltipScale, tileBounds);
        }
        graphics.pose().popPose();
        RenderSystem.disableBlend();
    }

    private static void drawScaledVanillaText(GuiGraphics graphics, Font font, String text, int x, int y, int color) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0.0f);
        graphics.pose().scale(VANILLA_TEXT_SCALE, VANILLA_TEXT_SCALE, 1.0f);
        graphics.drawString(font, text, 0, 0, color, true);
        graphics.pose().popPose();
    }

    /**
     * The shader colour multiplies the texture by the type colour's RGB. It is reset to white
     * straight after the blit so later draws are untinted.
     */
    private static void blitTintedVanillaTooltipLayer(GuiGraphics graphics, ResourceLocation texture, int x, int y, int width, int height, int typeHue) {
        float red = ((typeHue >> 16) & 0xFF) / 255.0f;
        float green = ((typeHue >> 8) & 0xFF) / 255.0f;
        float blue = (typeHue & 0xFF) / 255.0f;
        RenderSystem.setShaderColor(red, green, blue, 1.0f);
        graphics.blit(texture, x, y, 0, 0, width, height, width, height);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * Draws without the font shadow unless the eight-argument overload asks for it.
     */
    private static void drawScaledText(GuiGraphics graphics, Font font, String text, int x, int y, int color, float scale) {
        drawScaledTextInternal(graphics, font, text, x, y, color, scale, false);
    }

    private static void drawScaledText(GuiGraphics graphics, Font font, String text, int x, int y, int color, float scale, boolean shadow) {
        drawScaledTextInternal(graphics, font, text, x, y, color, scale, shadow);
    }

    /**
     * Scaling happens about the text's own origin, so x and y stay in the caller's unscaled units.
     */
    private static void drawScaledTextInternal(GuiGraphics graphics, Font font, String text, int x, int y, int color, float scale, boolean shadow) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0.0f);
        graphics.pose().scale(scale, scale, 1.0f);
        graphics.drawString(font, text, 0, 0, color, shadow);
        graphics.pose().popPose();
    }

    /**
     * Draws its own shadow 1 px down and right inside the scaled space, so the shadow offset
     * shrinks with the scale. The font shadow is turned off for both passes.
     */
    private static void drawScaledTextWithCustomShadow(GuiGraphics graphics, Font font, String text, int x, int y, int color, float scale, int shadowColor) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0.0f);
        graphics.pose().scale(scale, scale, 1.0f);
        graphics.drawString(font, text, 1, 1, shadowColor, false);
        graphics.drawString(font, text, 0, 0, color, false);
        graphics.pose().popPose();
    }

    /**
     * The scaled width is rounded before subtracting. For example, a 30 px string at 0.72 counts
     * as 22 px, so with rightX 95 it starts at 73.
     */
    private static void drawScaledTextRightAligned(GuiGraphics graphics, Font font, String text, int rightX, int y, int color, float scale) {
        int scaledWidth = Math.round(font.width(text) * scale);
        drawScaledText(graphics, font, text, rightX - scaledWidth, y, color, scale);
    }

    private static void drawScaledTextRightAlignedWithCustomShadow(GuiGraphics graphics, Font font, String text, int rightX, int y, int color, float scale, int shadowColor) {
        int scaledWidth = Math.round(font.width(text) * scale);
        drawScaledTextWithCustomShadow(graphics, font, text, rightX - scaledWidth, y, color, scale, shadowColor);
    }

    /**
     * Labels sit at a shared left x and scale. Values are right-aligned to a per-row edge and get
     * the darker custom shadow.
     */
    private static void renderClassicStatRow(GuiGraphics graphics, Font font, String label, String value, int y, int labelColor, int valueColor, int valueRightX, float valueScale) {
        drawScaledText(graphics, font, label, VANILLA_STAT_LABEL_X, y, labelColor, VANILLA_STAT_SCALE);
        drawScaledTextRightAlignedWithCustomShadow(graphics, font, value, valueRightX, y, valueColor, valueScale, VANILLA_VALUE_SHADOW_COLOR);
    }

    /**
     * The value is normalized again here, which leaves already-normalized text unchanged. Green
     * means the power was adjusted and white means the base value.
     */
    private static void renderClassicPowerRow(GuiGraphics graphics, Font font, String label, String value, int y, boolean adjusted, int valueRightX, float valueScale) {
        drawScaledText(graphics, font, label, VANILLA_STAT_LABEL_X, y, VANILLA_TEXT_COLOR, VANILLA_STAT_SCALE);
        drawScaledTextRightAlignedWithCustomShadow(graphics, font, normalizeClassicDisplayedStatValue(value, "-"), valueRightX, y, adjusted ? VANILLA_STAB_TEXT_COLOR : VANILLA_TEXT_COLOR, valueScale, VANILLA_VALUE_SHADOW_COLOR);
    }

    /**
     * Strips '%' and parses the rest as a number. Above 100 is green, below 90 red, 90 to 95
     * yellow, and anything else, including text that doesn't parse such as "-", is white. For
     * example, "85%" is red, "95" yellow and "100" white.
     */
    private static int getClassicAccuracyValueColor(String accuracyValue) {
        if (accuracyValue == null || accuracyValue.isBlank()) {
            return VANILLA_TEXT_COLOR;
        }

        String normalized = accuracyValue.trim().replace("%", "");
        try {
            double accuracy = Double.parseDouble(normalized);
            if (accuracy > 100.0) {
                return 0xFF71FF63;
            }
            if (accuracy < 90.0) {
                return 0xFFFF5555;
            }
            if (accuracy <= 95.0) {
                return 0xFFF8D030;
            }
            return VANILLA_TEXT_COLOR;
        } catch (NumberFormatException ignored) {
            return VANILLA_TEXT_COLOR;
        }
    }

    /**
     * Integer.parseInt accepts a leading '+', so "+1" is green, "-1" red and "0" white. Text that
     * doesn't parse stays white.
     */
    private static int getClassicPriorityValueColor(String priorityValue) {
        if (priorityValue == null || priorityValue.isBlank() || "-".equals(priorityValue.trim())) {
            return VANILLA_TEXT_COLOR;
        }

        try {
            int priority = Integer.parseInt(priorityValue.trim());
            if (priority > 0) {
                return 0xFF71FF63;
            }
            if (priority < 0) {
                return 0xFFFF5555;
            }
            return VANILLA_TEXT_COLOR;
        } catch (NumberFormatException ignored) {
            return VANILLA_TEXT_COLOR;
        }
    }

    /**
     * A value of 100 (within 0.0001) is gold, above 4.17 green and below 4.17 red. Exactly 4.17
     * stays white. For example, "12.5%" is green.
     */
    private static int getClassicCritValueColor(String critValue) {
        if (critValue == null || critValue.isBlank() || "-".equals(critValue.trim())) {
            return VANILLA_TEXT_COLOR;
        }

        String normalized = critValue.trim().replace("%", "");
        try {
            double critChance = Double.parseDouble(normalized);
            if (Math.abs(critChance - 100.0) < 0.0001) {
                return 0xFFFFCC33;
            }
            if (critChance > 4.17) {
                return 0xFF71FF63;
            }
            if (critChance < 4.17) {
                return 0xFFFF5555;
            }
            return VANILLA_TEXT_COLOR;
        } catch (NumberFormatException ignored) {
            return VANILLA_TEXT_COLOR;
        }
    }

    /**
     * Returns the cached result when the same list object is passed again. Otherwise the first
     * non-blank line becomes the move name. After that, effectiveness lines become footer rows,
     * lines containing '|' are dropped, and stat lines are assigned by symbol first and then by
     * label. Everything else joins the description with single spaces. A later line of the same
     * stat overwrites an earlier one.
     */
    private static VanillaTooltipData getVanillaTooltipData(List<Component> lines, Font font) {
        if (cachedVanillaTooltipLinesRef == lines
            && cachedVanillaTooltipData != null
            && cachedVanillaTooltipData.descriptionLines != null) {
            return cachedVanillaTooltipData;
        }

        String moveName = "";
        String description = "";
        String power = "";
        String accuracy = "";
        String priority = "";
        String crit = "";
        String pp = "";
        String effect = "";
        String effectiveness = "";
        List<ClassicFooterLine> footerLines = new ArrayList<>();

        for (Component line : lines) {
            String text = line.getString();
            if (text == null) {
                continue;
            }

            String trimmedText = text.trim();
            if (trimmedText.isEmpty()) {
                continue;
            }

            String lowerText = trimmedText.toLowerCase(java.util.Locale.ROOT);
            if (moveName.isEmpty()) {
                moveName = trimmedText;
                continue;
            }

            // Effectiveness is checked before the '|' filter, because footer bodies are themselves
            // split on '|' into segments and would otherwise be thrown away.
            if (isMoveEffectivenessLine(lowerText)) {
                effectiveness = stripLeadingSymbols(trimmedText);
                footerLines.add(createClassicFooterLine(line, effectiveness));
                continue;
            }

            if (trimmedText.contains("|")) {
                continue;
            }

            if (isMoveStatLine(trimmedText, lowerText)) {
                String cleaned = stripLeadingSymbols(trimmedText);
                char symbol = getLeadingMoveSymbol(trimmedText);
                if (symbol == MOVE_SYMBOL_POWER) {
                    power = cleaned;
                    continue;
                }
                if (symbol == MOVE_SYMBOL_ACCURACY) {
                    accuracy = cleaned;
                    continue;
                }
                if (symbol == MOVE_SYMBOL_PRIORITY) {
                    priority = cleaned;
                    continue;
                }
                // Any stat line containing '/' is taken as PP unless it already matched the power,
                // accuracy or priority symbol. For example, "10/15" is PP even without a PP
                // symbol.
                if (symbol == MOVE_SYMBOL_PP || symbol == MOVE_SYMBOL_PP_ALT || cleaned.contains("/")) {
                    pp = cleaned;
                    continue;
                }
                // The first star line that is neither light purple nor labelled "effect:" becomes
                // crit. Later unlabelled star lines are treated as effect.
                if (symbol == MOVE_SYMBOL_STAR) {
                    if (isEffectStatLine(line, lowerText)) {
                        effect = cleaned;
                    } else if (crit.isEmpty()) {
                        crit = cleaned;
                    } else {
                        effect = cleaned;
                    }
                    continue;
                }
                // Label matching for lines without a leading symbol. The crit test here only needs
                // "crit", which is looser than the "crit chance" that classified the line.
                if (lowerText.contains("power:")) {
                    power = cleaned;
                    continue;
                }
                if (lowerText.contains("accuracy:")) {
                    accuracy = cleaned;
                    continue;
                }
                if (lowerText.contains("priority:")) {
                    priority = cleaned;
                    continue;
                }
                if (lowerText.contains("crit")) {
                    crit = cleaned;
                    continue;
                }
                if (lowerText.contains("pp:")) {
                    pp = cleaned;
                    continue;
                }
                if (lowerText.contains("effect:")) {
                    effect = cleaned;
                    continue;
                }
            }

            if (description.isEmpty()) {
                description = trimmedText;
            } else {
                description = description + " " + trimmedText;
            }
        }

        // Removes any stat symbols still inside the values and trims them. Empty fields stay
        // empty.
        power = cleanStatText(power);
        accuracy = cleanStatText(accuracy);
        priority = cleanStatText(priority);
        crit = cleanStatText(crit);
        pp = cleanStatText(pp);
        effect = cleanStatText(effect);

        // The wrapped description is built once here and kept in the cached data, so later frames
        // don't call Font.width again.
        List<String> descriptionLines = wrapTextForVanilla(description, font, VANILLA_DESC_WRAP_WIDTH_COMPACT);
        VanillaTooltipData data = new VanillaTooltipData(moveName, power, accuracy, priority, crit, pp, effect, effectiveness, footerLines, descriptionLines);
        cachedVanillaTooltipLinesRef = lines;
        cachedVanillaTooltipData = data;
        return data;
    }

    /**
     * Each value box spans x 75 to 97 and sits 4 px above its stat row. For example, row 1 at y 9
     * gets the box from 5 to 17.
     */
    private static void renderClassicContrastOverlays(GuiGraphics graphics) {
        // Darken the stat value column.
        renderClassicContrastBox(graphics, 75, 5, 97, 17, CLASSIC_VALUE_CONTRAST_FILL);
        renderClassicContrastBox(graphics, 75, 21, 97, 33, CLASSIC_VALUE_CONTRAST_FILL);
        renderClassicContrastBox(graphics, 75, 37, 97, 49, CLASSIC_VALUE_CONTRAST_FILL);
        renderClassicContrastBox(graphics, 75, 53, 97, 65, CLASSIC_VALUE_CONTRAST_FILL);
        renderClassicContrastBox(graphics, 75, 69, 97, 81, CLASSIC_VALUE_CONTRAST_FILL);
        // Darken the effectiveness rows.
        renderClassicContrastBox(graphics, 10, 84, 170, 93, CLASSIC_EFFECT_ROW_CONTRAST_FILL);
        renderClassicContrastBox(graphics, 10, 95, 170, 104, CLASSIC_EFFECT_ROW_CONTRAST_FILL);
        renderClassicContrastBox(graphics, 10, 106, 170, 115, CLASSIC_EFFECT_ROW_CONTRAST_FILL);
    }

    private static void renderClassicContrastBox(GuiGraphics graphics, int left, int top, int right, int bottom, int color) {
        graphics.fill(left, top, right, bottom, color);
    }

    /**
     * Drops every stat symbol and bullet wherever it appears, then trims. A builder is only
     * created at the first removed character, so text with none is simply trimmed. Null and empty
     * input are returned as they are.
     */
    private static String cleanStatText(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }

        StringBuilder cleaned = null;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            boolean remove = ch == MOVE_SYMBOL_POWER
                || ch == MOVE_SYMBOL_ACCURACY
                || ch == MOVE_SYMBOL_STAR
                || ch == MOVE_SYMBOL_PP_ALT
                || ch == '\u2022'
                || ch == MOVE_SYMBOL_PP
                || ch == MOVE_SYMBOL_PRIORITY;
            if (remove) {
                if (cleaned == null) {
                    cleaned = new StringBuilder(text.length());
                    cleaned.append(text, 0, i);
                }
            } else if (cleaned != null) {
                cleaned.append(ch);
            }
        }
        String result = cleaned == null ? text : cleaned.toString();
        return result.trim();
    }

    /**
     * Removes only leading spaces, bullets and stat symbols, not tabs or other whitespace, then
     * trims. Null and empty input give "".
     */
    private static String stripLeadingSymbols(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        int index = 0;
        while (index < text.length()) {
            char ch = text.charAt(index);
            if (ch == ' ' || ch == '\u2022' || ch == MOVE_SYMBOL_POWER || ch == MOVE_SYMBOL_ACCURACY || ch == MOVE_SYMBOL_PRIORITY || ch == MOVE_SYMBOL_STAR || ch == MOVE_SYMBOL_PP_ALT || ch == MOVE_SYMBOL_PP) {
                index++;
            } else {
                break;
            }
        }
        return text.substring(index).trim();
    }

    /**
     * Greedy word wrap on single spaces, measured in unscaled font pixels. A word wider than
     * maxWidth is kept whole on its own line.
     */
    private static List<String> wrapTextForVanilla(String text, Font font, int maxWidth) {
        List<String> lines = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return lines;
        }
        String[] words = text.split(" ");
        StringBuilder currentLine = new StringBuilder();
        for (String word : words) {
            if (currentLine.length() == 0) {
                currentLine.append(word);
            } else {
                if (font.width(currentLine + " " + word) <= maxWidth) {
                    currentLine.append(" ").append(word);
                } else {
                    lines.add(currentLine.toString());
                    currentLine = new StringBuilder(word);
                }
            }
        }
        if (currentLine.length() > 0) {
            lines.add(currentLine.toString());
        }
        return lines;
    }

    private static List<String> trimWrappedLinesForVanillaPanel(List<String> lines, Font font) {
        // Returns the wrapped lines unchanged.
        return lines;
    }

    /**
     * Null, empty or blank values give the fallback. Anything else is returned trimmed.
     */
    private static String getClassicStatValue(String value, String fallback) {
        if (value == null) {
            return fallback;
        }

        String trimmed = value.trim();
        return trimmed.isEmpty() ? fallback : trimmed;
    }

    /**
     * Keeps what follows the first colon. For example, "Power: 80" becomes "80". A value whose
     * colon is the last character, such as "Power:", is kept whole.
     */
    private static String normalizeClassicStatValue(String value, String fallback) {
        String normalized = getClassicStatValue(value, fallback);
        int colonIndex = normalized.indexOf(':');
        if (colonIndex >= 0 && colonIndex + 1 < normalized.length()) {
            normalized = normalized.substring(colonIndex + 1).trim();
        }
        return normalized.isEmpty() ? fallback : normalized;
    }

    /**
     * Keeps only the part after an arrow, either the arrow character or "->", then removes the
     * STAB tag and collapses runs of whitespace. For example, "Power: 80 -> 120 (STAB)" goes to
     * "80 -> 120 (STAB)", then "120 (STAB)", then "120".
     */
    private static String normalizeClassicDisplayedStatValue(String value, String fallback) {
        String normalized = normalizeClassicStatValue(value, fallback);
        int arrowIndex = normalized.indexOf("\u2192");
        if (arrowIndex < 0) {
            arrowIndex = normalized.indexOf("->");
        }
        if (arrowIndex >= 0) {
            int offset = normalized.startsWith("->", arrowIndex) ? 2 : 1;
            normalized = normalized.substring(arrowIndex + offset).trim();
        }

        normalized = normalized.replace("(STAB)", "").replace("(stab)", "");
        normalized = normalized.replaceAll("\\s+", " ").trim();
        return normalized.isEmpty() ? fallback : normalized;
    }

    /**
     * Shortens an effect value to its chance. For example, "30% chance to burn" becomes "30%".
     * Without a '%' it keeps the first word, so "Flinch chance" becomes "Flinch".
     */
    private static String normalizeClassicEffectValue(String value) {
        String normalized = normalizeClassicDisplayedStatValue(value, "-");
        if ("-".equals(normalized)) {
            return normalized;
        }

        int percentIndex = normalized.indexOf('%');
        if (percentIndex >= 0) {
            return normalized.substring(0, percentIndex + 1).trim();
        }

        // Fall back to the first token if this effect value is phrased without a percent sign.
        int spaceIndex = normalized.indexOf(' ');
        if (spaceIndex > 0) {
            return normalized.substring(0, spaceIndex).trim();
        }

        return normalized;
    }

    /**
     * Extracts the digit run on each side of the first '/'. For example, "PP: 10/15" gives
     * "10/15". Without a slash it falls back to the text after a colon, or "-/-" when nothing is
     * left.
     */
    private static String normalizeClassicPpValue(String value) {
        String normalized = getClassicStatValue(value, "-/-");
        int slashIndex = normalized.indexOf('/');
        if (slashIndex >= 0) {
            int start = slashIndex;
            while (start > 0 && Character.isDigit(normalized.charAt(start - 1))) {
                start--;
            }

            int end = slashIndex + 1;
            while (end < normalized.length() && Character.isDigit(normalized.charAt(end))) {
                end++;
            }

            if (start < end) {
                return normalized.substring(start, end);
            }
        }

        int colonIndex = normalized.indexOf(':');
        if (colonIndex >= 0 && colonIndex + 1 < normalized.length()) {
            normalized = normalized.substring(colonIndex + 1).trim();
        }
        return normalized.isEmpty() ? "-/-" : normalized;
    }

    /**
     * Scans the line's siblings for the first non-blank one ending in a colon (trailing space
     * allowed). That sibling's trimmed text becomes the prefix, and its colour, made opaque,
     * becomes the prefix colour. Siblings before it are ignored. When the body starts with that
     * prefix, the prefix is cut off. For example, a "Target:" sibling followed by "Super effective
     * ×2" gives prefix "Target:" and body "Super effective ×2".
     */
    private static ClassicFooterLine createClassicFooterLine(Component line, String effectiveness) {
        String prefix = "";
        int prefixColor = VANILLA_TEXT_COLOR;
        String body = effectiveness == null ? "" : effectiveness.trim();

        if (line != null) {
            for (Component sibling : line.getSiblings()) {
                String siblingText = sibling.getString();
                if (siblingText == null || siblingText.isBlank()) {
                    continue;
                }

                if (siblingText.endsWith(":")) {
                    prefix = siblingText.trim();
                } else if (siblingText.endsWith(": ")) {
                    prefix = siblingText.trim();
                }

                if (!prefix.isEmpty()) {
                    TextColor textColor = sibling.getStyle().getColor();
                    if (textColor != null) {
                        prefixColor = 0xFF000000 | textColor.getValue();
                    }
                    break;
                }
            }
        }

        if (!prefix.isEmpty() && body.startsWith(prefix)) {
            body = body.substring(prefix.length()).trim();
        }

        return new ClassicFooterLine(prefix, prefixColor, body);
    }

    /**
     * An arrow in the raw value means the displayed power was adjusted, and renderClassicPowerRow
     * then colours it green.
     */
    private static boolean isClassicAdjustedValue(String value) {
        if (value == null || value.isBlank()) {
            return false;
        }
        return value.contains("\u2192") || value.contains("->");
    }

    /**
     * Places the panel so its bottom overlaps the tile's bottom by the scaled overlap and its left
     * edge sits just left of the tile. At scale 1, a tile at y 200 that is 24 px tall gives y =
     * 200 + 24 - 14 - 141 = 69. All four sides are then clamped with the margin.
     */
    private static int[] getVanillaTooltipTileAnchorPosition(int[] tileBounds, int tooltipWidth, int tooltipHeight, int screenWidth, int screenHeight) {
        float widthScale = tooltipWidth / (float)VANILLA_TOOLTIP_WIDTH;
        int x = tileBounds[0] + Math.round(VANILLA_TILE_ANCHOR_X_OFFSET * widthScale);
        int tileHeight = tileBounds[3];
        int overlap = Math.round(VANILLA_TILE_BOTTOM_OVERLAP * (tooltipHeight / (float)VANILLA_TOOLTIP_HEIGHT));
        int y = tileBounds[1] + tileHeight - overlap - tooltipHeight;
        if (x + tooltipWidth > screenWidth - TOOLTIP_MARGIN) {
            x = screenWidth - tooltipWidth - TOOLTIP_MARGIN;
        }
        if (x < TOOLTIP_MARGIN) {
            x = TOOLTIP_MARGIN;
        }
        if (y < TOOLTIP_MARGIN) {
            y = TOOLTIP_MARGIN;
        }
        if (y + tooltipHeight > screenHeight - TOOLTIP_MARGIN) {
            y = screenHeight - tooltipHeight - TOOLTIP_MARGIN;
        }
        return new int[]{x, y};
    }

    private static int getPowerColor(String power) {
        if (power.contains("STAB") || power.contains("\u2192") || power.contains("->")) {
            return 0xFFFF5555;
        }
        return 0xFFFF5555;
    }

    private static int getPriorityColor(String priority) {
        int value = parseSignedInt(priority);
        if (value > 0) {
            return 0xFFFFD75F;
        }
        if (value < 0) {
            return 0xFFFF7A7A;
        }
        return 0xFFC8D2E3;
    }

    private static int getCritColor(String crit) {
        if (crit.contains("100")) {
            return 0xFFFF5555;
        }
        if (crit.contains("50")) {
            return 0xFFFFAA00;
        }
        if (crit.contains("12.5")) {
            return 0xFFFFFF55;
        }
        return 0xFFAAAAAA;
    }

    /**
     * Order matters because "x0" is also a prefix of "x0.25" and "x0.5", so the quarter and half
     * factors are tested before the immune case. Likewise "x4" is tested before "x2". For example,
     * "Not very effective ×0.5" is 0xFF888888, and text with no match is near-white.
     */
    private static int getEffectivenessColor(String eff) {
        String lower = eff.toLowerCase(java.util.Locale.ROOT);
        if (lower.contains("\u00D70.25") || lower.contains("x0.25") || lower.contains("mostly")) {
            return 0xFF9A9A9A;
        }
        if (lower.contains("\u00D70.5") || lower.contains("x0.5") || lower.contains("not very")) {
            return 0xFF888888;
        }
        if (lower.contains("immune") || lower.contains("\u00D70") || lower.contains("x0")) {
            return 0xFF2A2A2A;
        }
        if (lower.contains("\u00D74") || lower.contains("x4") || lower.contains("extremely")) {
            return 0xFFFFAA00;
        }
        if (lower.contains("\u00D72") || lower.contains("x2") || lower.contains("super")) {
            return 0xFF55FF55;
        }
        return 0xFFF2F2F2;
    }

    private static int parseSignedInt(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        String trimmed = text.trim();
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < trimmed.length(); i++) {
            char ch = trimmed.charAt(i);
            if ((digits.length() == 0 && (ch == '+' || ch == '-')) || Character.isDigit(ch)) {
                digits.append(ch);
                continue;
            }
            if (digits.length() > 0) {
                break;
            }
        }
        if (digits.length() == 0 || "+".contentEquals(digits) || "-".contentEquals(digits)) {
            return 0;
        }
        try {
            return Integer.parseInt(digits.toString());
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * Runs inside the panel's translate and scale, so tile screen coordinates are converted to
     * panel space by subtracting the panel origin and dividing by the scale. For example, a tile
     * at 100 with the panel at 94 and scale 0.8 gives round(7.5) = 8. The extra z of 500 keeps the
     * icons and labels above the panel textures.
     */
    private static void renderClassicMoveTileForegroundOverlay(GuiGraphics graphics, Font font, String moveName, String ppText, ElementalType type, DamageCategory category, int tooltipScreenX, int tooltipScreenY, float tooltipScale, int[] tileBounds) {
        int localTileX = Math.round((tileBounds[0] - tooltipScreenX) / tooltipScale);
        int localTileY = Math.round((tileBounds[1] - tooltipScreenY) / tooltipScale);

        graphics.pose().pushPose();
        graphics.pose().translate(0.0f, 0.0f, 500.0f);
        if (type != null) {
            renderTypeIconLarge(graphics, localTileX - 9, localTileY + 3, type);
        }
        if (category != null) {
            renderCategoryIconLarge(graphics, localTileX + 49, localTileY + 16, category);
        }

        drawScaledText(graphics, font, moveName, localTileX + 17, localTileY + 2, VANILLA_TEXT_COLOR, VANILLA_MOVE_NAME_SCALE, true);
        drawScaledTextRightAligned(graphics, font, ppText, localTileX + 91, localTileY + 16, VANILLA_TEXT_COLOR, VANILLA_PP_SCALE);
        graphics.pose().popPose();
    }

    /**
     * Row positions are fixed, so any footer lines after the third are not drawn.
     */
    private static void renderClassicEffectivenessRows(GuiGraphics graphics, Font font, List<ClassicFooterLine> footerLines) {
        int[] rowYs = {VANILLA_EFFECT_ROW_1_Y, VANILLA_EFFECT_ROW_2_Y, VANILLA_EFFECT_ROW_3_Y};
        int rowCount = Math.min(3, footerLines.size());
        for (int i = 0; i < rowCount; i++) {
            renderClassicFooterText(graphics, font, footerLines.get(i), VANILLA_EFFECT_ROW_X, rowYs[i], VANILLA_EFFECT_ROW_WIDTH, VANILLA_EFFECT_ROW_SCALE);
        }
    }

    /**
     * Splits the body on '|' and drops blank parts. One shared scale is fitted so the segments fit
     * in the row width minus the prefix. The prefix is drawn first, then each segment in its own
     * colour with white " | " dividers. x advances by each piece's scaled, rounded width.
     */
    private static void renderClassicFooterText(GuiGraphics graphics, Font font, ClassicFooterLine footerLine, int x, int y, int maxWidth, float baseScale) {
        if (footerLine == null || footerLine.body == null || footerLine.body.isBlank()) {
            return;
        }

        String[] parts = footerLine.body.split("\\|");
        List<String> segments = new ArrayList<>();
        for (String part : parts) {
            String trimmed = part.trim();
            if (!trimmed.isEmpty()) {
                segments.add(trimmed);
            }
        }

        if (segments.isEmpty()) {
            return;
        }

        // The prefix width is measured unscaled and budgeted at the base scale. The prefix itself
        // is then drawn at the fitted scale, which can be smaller.
        int prefixWidth = footerLine.prefix.isBlank() ? 0 : font.width(footerLine.prefix + " ");
        float scale = getClassicFooterScale(font, segments, Math.max(12, maxWidth - Math.round(prefixWidth * baseScale)), baseScale);
        int currentX = x;

        if (!footerLine.prefix.isBlank()) {
            String prefixText = footerLine.prefix + " ";
            drawScaledTextWithCustomShadow(graphics, font, prefixText, currentX, y, footerLine.prefixColor, scale, getClassicFooterShadowColor(footerLine.prefixColor, prefixText));
            currentX += Math.round(font.width(prefixText) * scale);
        }

        for (int i = 0; i < segments.size(); i++) {
            String segment = segments.get(i);
            int segmentColor = getClassicFooterSegmentColor(segment, i == 0, i == segments.size() - 1);
            drawScaledTextWithCustomShadow(graphics, font, segment, currentX, y, segmentColor, scale, getClassicFooterShadowColor(segmentColor, segment));
            currentX += Math.round(font.width(segment) * scale);
            if (i < segments.size() - 1) {
                String separator = " | ";
                drawScaledTextWithCustomShadow(graphics, font, separator, currentX, y, VANILLA_TEXT_COLOR, scale, MOVE_ROW_SHADOW);
                currentX += Math.round(font.width(separator) * scale);
            }
        }
    }

    /**
     * Scales down to fit, never above baseScale and never below 0.44. For example, 400 px of
     * segments in 178 px gives about 0.445. With 500 px the floor of 0.44 applies and the row runs
     * past maxWidth.
     */
    private static float getClassicFooterScale(Font font, List<String> segments, int maxWidth, float baseScale) {
        int totalWidth = 0;
        for (int i = 0; i < segments.size(); i++) {
            totalWidth += font.width(segments.get(i));
            if (i < segments.size() - 1) {
                totalWidth += font.width(" | ");
            }
        }
        if (totalWidth <= 0) {
            return baseScale;
        }
        float fittedScale = Math.min(baseScale, (float)maxWidth / totalWidth);
        // Never shrink below 0.44.
        return Math.max(0.44f, fittedScale);
    }

    /**
     * The first segment is coloured as effectiveness. Any segment holding a percent or the power
     * symbol is coloured as a damage range. The last segment is checked for KO wording, with 1-hit
     * and 1HKO tested before "possible", 2HKO and "unlikely". Everything else is white.
     */
    private static int getClassicFooterSegmentColor(String segment, boolean effectivenessSegment, boolean koSegment) {
        if (effectivenessSegment) {
            return getEffectivenessColor(segment);
        }

        if (isClassicDamageRangeSegment(segment)) {
            return getClassicDamageRangeColor(segment);
        }

        if (koSegment) {
            String lower = segment.toLowerCase(java.util.Locale.ROOT);
            if (lower.contains("1-hit") || lower.contains("1hko")) {
                return 0xFFFF5555;
            }
            if (lower.contains("possible")) {
                return 0xFFFFAA00;
            }
            if (lower.contains("2hko")) {
                return 0xFFF8D030;
            }
            if (lower.contains("unlikely")) {
                return 0xFF888888;
            }
        }

        return VANILLA_TEXT_COLOR;
    }

    /**
     * Treats a segment as a damage range when it contains '%' or the same character as
     * MOVE_SYMBOL_POWER.
     */
    private static boolean isClassicDamageRangeSegment(String segment) {
        if (segment == null || segment.isBlank()) {
            return false;
        }
        return segment.indexOf('%') >= 0 || segment.indexOf('\u2694') >= 0;
    }

    /**
     * Picks one of three colours by the highest percentage: under 25, under 50, or 50 and above. A
     * segment with no number directly before a '%' stays white.
     */
    private static int getClassicDamageRangeColor(String segment) {
        int highestPercent = extractHighestPercent(segment);
        if (highestPercent < 0) {
            return VANILLA_TEXT_COLOR;
        }
        if (highestPercent < 25) {
            return 0x00FF5555;
        }
        if (highestPercent < 50) {
            return 0x00F8D030;
        }
        return 0x0055FF55;
    }

    /**
     * Immune and ×0 text, and the near-black immune text colour, get a light shadow instead of the
     * usual dark one. The dark shadow would not show behind dark text.
     */
    private static int getClassicFooterShadowColor(int textColor, String segment) {
        String lower = segment == null ? "" : segment.toLowerCase(java.util.Locale.ROOT);
        if (lower.contains("\u00D70.25")
            || lower.contains("x0.25")
            || lower.contains("\u00D70.5")
            || lower.contains("x0.5")
            || lower.contains("not very")) {
            return MOVE_ROW_SHADOW;
        }
        if (lower.contains("immune") || lower.contains("\u00D70") || lower.contains("x0")) {
            return 0xE8F2F2F2;
        }
        if (textColor == 0xFF2A2A2A) {
            return 0xE8F2F2F2;
        }
        return MOVE_ROW_SHADOW;
    }

    /**
     * Reads each run of digits and keeps its value only when a '%' directly follows it. The
     * highest such value wins, and -1 means none was found. For example, "18-22%" gives 22,
     * because 18 is followed by '-'.
     */
    private static int extractHighestPercent(String segment) {
        if (segment == null || segment.isBlank()) {
            return -1;
        }

        int highest = -1;
        int current = -1;
        for (int i = 0; i < segment.length(); i++) {
            char c = segment.charAt(i);
            if (Character.isDigit(c)) {
                if (current < 0) {
                    current = 0;
                }
                current = current * 10 + (c - '0');
            } else if (current >= 0) {
                if (c == '%' && current > highest) {
                    highest = current;
                }
                current = -1;
            }
        }
        return highest;
    }

    /**
     * In anchor mode 1 the box is centred above the cursor with an 8 px gap, and moves below the
     * cursor when there is no room above. Any other mode opens right of and above the cursor and
     * flips left when it would cross the right edge. Both modes end with margin clamps, with the
     * top clamp applied last so it wins.
     */
    private static int[] getMouseFollowTooltipPosition(int mouseX, int mouseY, int tooltipWidth, int tooltipHeight, int screenWidth, int screenHeight) {
        int x;
        int y;
        if (BattleExtrasConfig.getMoveTooltipAnchorMode() == 1) {
            x = mouseX - tooltipWidth / 2;
            y = mouseY - tooltipHeight - 8;
            if (x + tooltipWidth > screenWidth - TOOLTIP_MARGIN) {
                x = screenWidth - tooltipWidth - TOOLTIP_MARGIN;
            }
            if (x < TOOLTIP_MARGIN) {
                x = TOOLTIP_MARGIN;
            }
            if (y < TOOLTIP_MARGIN) {
                y = mouseY + 12;
            }
            if (y + tooltipHeight > screenHeight - TOOLTIP_MARGIN) {
                y = screenHeight - tooltipHeight - TOOLTIP_MARGIN;
            }
            if (y < TOOLTIP_MARGIN) {
                y = TOOLTIP_MARGIN;
            }
        } else {
            x = mouseX + 12;
            y = mouseY - 12;
            if (x + tooltipWidth > screenWidth) {
                x = mouseX - tooltipWidth - TOOLTIP_MARGIN;
            }
            if (x < TOOLTIP_MARGIN) {
                x = TOOLTIP_MARGIN;
            }
            if (y + tooltipHeight > screenHeight - TOOLTIP_MARGIN) {
                y = screenHeight - tooltipHeight - TOOLTIP_MARGIN;
            }
            if (y < TOOLTIP_MARGIN) {
                y = TOOLTIP_MARGIN;
            }
        }
        return new int[]{x, y};
    }

    private static void renderTypeIconSmall(GuiGraphics graphics, int x, int y, ElementalType type) {
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath("cobblemon", "textures/gui/types_small.png");
        final int ICON_SIZE = 18;
        final int TOTAL_TYPES = 18;
        final int RENDER_SIZE = 6;
        int u = type.getTextureXMultiplier() * ICON_SIZE;
        graphics.blit(texture, x, y, RENDER_SIZE, RENDER_SIZE, u, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE * TOTAL_TYPES, ICON_SIZE);
    }

    /**
     * Large type icons come from a separate sheet of 36 px frames, drawn at half size (18 px).
     */
    private static void renderTypeIconLarge(GuiGraphics graphics, int x, int y, ElementalType type) {
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath("cobblemon", "textures/gui/types.png");
        final int iconSize = 36;
        final int totalTypes = 18;
        final int renderSize = 18;
        int u = type.getTextureXMultiplier() * iconSize;
        graphics.blit(texture, x, y, renderSize, renderSize, u, 0, iconSize, iconSize, iconSize * totalTypes, iconSize);
    }

    private static void renderCategoryIconSmall(GuiGraphics graphics, int x, int y, DamageCategory category) {
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath("cobblemon", "textures/gui/categories.png");
        final int WIDTH = 24;
        final int HEIGHT = 16;
        final int TOTAL_CATEGORIES = 3;
        final int RENDER_WIDTH = 8;
        final int RENDER_HEIGHT = 5;
        int v = category.getTextureXMultiplier() * HEIGHT;
        graphics.blit(texture, x, y, RENDER_WIDTH, RENDER_HEIGHT, 0, v, WIDTH, HEIGHT, WIDTH, HEIGHT * TOTAL_CATEGORIES);
    }

    /**
     * Uses the same category sheet and row selection as renderCategoryIcon, and draws at the same
     * 12 by 8 size.
     */
    private static void renderCategoryIconLarge(GuiGraphics graphics, int x, int y, DamageCategory category) {
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath("cobblemon", "textures/gui/categories.png");
        final int width = 24;
        final int height = 16;
        final int totalCategories = 3;
        final int renderWidth = 12;
        final int renderHeight = 8;
        int v = category.getTextureXMultiplier() * height;
        graphics.blit(texture, x, y, renderWidth, renderHeight, 0, v, width, height, width, height * totalCategories);
    }
}
