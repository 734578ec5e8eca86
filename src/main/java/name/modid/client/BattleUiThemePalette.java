/*
 * Holds the three colour themes the enhanced battle log can use and picks the active one by the
 * config's index.
 */
package name.modid.client;

import java.util.List;

public final class BattleUiThemePalette {
    public record Theme(
            int headerBgLight,
            int headerBg,
            int headerAccent,
            int headerText,
            int headerTextShadow,
            int panelBgGradient,
            int panelBgBottom,
            int borderColor,
            int borderHighlight,
            int dimText
    ) {
    }

    /**
     * ARGB colours in record order; the two panel backgrounds use alpha 0xE0, so panels are
     * slightly see-through while headers and borders are opaque.
     */
    private static final List<Theme> THEMES = List.of(
            new Theme(0xFF3A5F8F, 0xFF24406A, 0xFF5AA0E6, 0xFFFFFFFF, 0xFF10203A,
                    0xE0182638, 0xE00E1622, 0xFF3C5A80, 0xFF6A90C0, 0xFF9AA8B8),
            new Theme(0xFF3A3A4A, 0xFF24242E, 0xFF9A7AE0, 0xFFF0F0F0, 0xFF101014,
                    0xE01C1C24, 0xE0101014, 0xFF40404E, 0xFF6A6A80, 0xFF9090A0),
            new Theme(0xFF8F3A3A, 0xFF6A2424, 0xFFE65A5A, 0xFFFFFFFF, 0xFF3A1010,
                    0xE0381818, 0xE0220E0E, 0xFF803C3C, 0xFFC06A6A, 0xFFB89A9A)
    );

    private BattleUiThemePalette() {
    }

    public static int getBattleLogThemeCount() {
        return THEMES.size();
    }

    public static Theme getActiveBattleLogTheme() {
        // The config value is used directly as a list index, so it must lie between 0 and
        // getBattleLogThemeCount() − 1, or List.get throws.
        return THEMES.get(BattleExtrasConfig.getEnhancedBattleLogTheme());
    }
}
