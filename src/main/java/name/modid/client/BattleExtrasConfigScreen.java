/*
 * Builds and draws a scrollable settings screen for battle display, tooltip, control, log and
 * server options. init() sizes a centred panel, creates a StyledOptionsList and fills it through
 * buildOptions. Each row is an entry holding getter and setter lambdas over the BattleExtrasConfig
 * instance, or over ServerConfigHolder and the network service. Rows that depend on another
 * setting are chosen only while building, so setters that change such a setting call
 * rebuildOptionsListPreservingScroll to rerun init. Entry buttons are created lazily while
 * rendering and repositioned every frame. Key capture uses static state shared by keyPressed,
 * render and the keybind entries, and both Done and onClose call BattleExtrasConfig.save() before
 * returning to the parent screen.
 */
package name.modid.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import name.modid.net.payload.UpdateServerConfigPayload;
import name.modid.platform.Services;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Extends the vanilla Screen. The panel fields set in init are the only geometry shared by render,
 * drawPanel, drawHeader and the Done button, so any size change must go through init.
 */
public class BattleExtrasConfigScreen extends Screen {

    // Helper to create ARGB color: color(R, G, B, A)
    private static int color(int r, int g, int b, int a) {
        // Packs four 0..255 channels into one ARGB int with no masking, so a channel above 255
        // would spill into the next one. For example, color(20, 25, 35, 250) gives 0xFA141923.
        // Alpha values of 128 or more make the int negative, which is still the intended ARGB bit
        // pattern.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    // === Color Palette ===
    private static final int PANEL_BG = color(20, 25, 35, 250);
    private static final int HEADER_BG = color(30, 40, 60, 255);
    private static final int SECTION_BG = color(28, 35, 50, 255);
    
    private static final int BORDER_COLOR = color(50, 70, 110, 255);
    private static final int BORDER_HIGHLIGHT = color(100, 140, 200, 255);
    
    /**
     * ACCENT_COLOR fills the header accent bar and the left stripe of each section header.
     * ACCENT_GOLD colours keybind names, server cycle values and the key-capture hint.
     */
    private static final int ACCENT_COLOR = color(120, 180, 255, 255);
    private static final int ACCENT_GOLD = color(255, 200, 100, 255);
    
    private static final int TEXT_PRIMARY = color(255, 255, 255, 255);
    private static final int TEXT_SECONDARY = color(200, 220, 240, 255);
    private static final int TEXT_DIM = color(140, 160, 180, 255);
    
    /**
     * COLOR_ON and COLOR_OFF colour the status text of toggle rows and any cycle label reading ON
     * or OFF. COLOR_CLASSIC and COLOR_CUSTOM colour cycle labels reading Classic or Custom.
     */
    private static final int COLOR_ON = color(100, 255, 150, 255);
    private static final int COLOR_OFF = color(255, 100, 120, 255);
    private static final int COLOR_CLASSIC = color(120, 180, 255, 255);
    private static final int COLOR_CUSTOM = color(255, 180, 100, 255);
    
    private static final int SECTION_HEADER = color(180, 200, 255, 255);
    /**
     * A sub-option row starts SUB_OPTION_INDENT px further right, and getContentWidth also
     * subtracts SUB_OPTION_WIDTH_REDUCTION. With both at 18, a 326 px row becomes a 290 px control
     * that ends 18 px short of the row's right edge.
     */
    private static final int SUB_OPTION_INDENT = 18;
    private static final int SUB_OPTION_WIDTH_REDUCTION = SUB_OPTION_INDENT;

    /**
     * Screen shown again by both the Done button and onClose.
     */
    private final Screen parent;
    /**
     * Recreated on every init call, including each rebuild, so entries and their lazily made
     * buttons never outlive one build of the options.
     */
    private StyledOptionsList optionsList;
    /**
     * Panel rectangle computed in init and read by render, drawPanel, drawHeader and the Done
     * button placement.
     */
    private int panelX, panelY, panelWidth, panelHeight;
    
    /**
     * Keybind entry currently waiting for a key press, or null. Because it is static, it is shared
     * by every instance of this screen and survives a rebuild. It is typed as Object and checked
     * against KeybindSetter when a key arrives.
     */
    private static Object editingKeybindEntry = null;
    /**
     * Time in milliseconds when capture started. render clears the capture once more than 5000 ms
     * have passed.
     */
    private static long editStartTime = 0;

    public BattleExtrasConfigScreen(Screen parent) {
        // The translated title becomes this.title, which drawHeader draws as the heading.
        super(Component.translatable("config.cobblemon-battle-extras.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        // The panel is at most 360 px wide, with 20 px side margins and 20 px gaps above and
        // below. On a 480 by 300 screen this gives a 360 by 260 panel at x 60, y 20.
        this.panelWidth = Math.min(360, this.width - 40);
        this.panelHeight = this.height - 40;
        this.panelX = (this.width - this.panelWidth) / 2;
        this.panelY = 20;

        // The list starts 38 px below the panel top, just under the separator that drawHeader ends
        // at y + 38. It stops 45 px above the panel bottom to leave room for the Done button. With
        // the 260 px panel above, the list runs from y 58 to 235 and is 177 px tall.
        int listTop = panelY + 38;
        int listBottom = panelY + panelHeight - 45;
        int listLeft = panelX + 10;
        // 10 px inset on each side, so a 360 px panel gives a 340 px list starting at panelX + 10.
        int listWidth = panelWidth - 20;

        // Rows are 22 px high. Every entry draws its button at height - 2, which is 20 px, leaving
        // a 2 px gap between rows.
        this.optionsList = new StyledOptionsList(this.minecraft, listWidth, listBottom - listTop, listTop, 22);
        this.optionsList.setX(listLeft);

        // The lambdas built below capture this instance and edit its fields directly. Changes live
        // only in memory until BattleExtrasConfig.save() runs on Done, on onClose or in the
        // keybind handlers.
        BattleExtrasConfig config = BattleExtrasConfig.get();

        // Must follow the list creation, since buildOptions adds rows to optionsList.
        buildOptions(config);

        // Registered with addWidget rather than addRenderableWidget, so the list receives input
        // but is not drawn by super.render. render draws it itself, after the panel and before the
        // Done button.
        this.addWidget(optionsList);

        // === Footer "Done" button ===
        int buttonWidth = 100;
        // Centred in the panel, 32 px above its bottom edge. With a 360 px panel, the 100 px
        // button starts at panelX + 130.
        this.addRenderableWidget(new CobblemonStyledButton(
                panelX + (panelWidth - buttonWidth) / 2,
                panelY + panelHeight - 32,
                buttonWidth, 18,
                Component.translatable("config.cobblemon-battle-extras.done"),
                button -> {
                    // Saves the in-memory edits before switching back to the parent; onClose does
                    // the same on the Escape path.
                    BattleExtrasConfig.save();
                    this.minecraft.setScreen(parent);
                }));
    }

    private void rebuildOptionsListPreservingScroll() {
        // Read before clearWidgets and init, because init replaces optionsList and the new list
        // starts at scroll 0.
        double scroll = optionsList == null ? 0.0 : optionsList.getScrollAmount();
        // Removes the old list and the Done button first. Without this, init would register a
        // second set of widgets alongside the stale ones.
        this.clearWidgets();
        this.init();
        // Restores the offset on the new list so the view does not jump to the top after a row
        // triggers a rebuild.
        if (optionsList != null) {
            optionsList.setScrollAmount(scroll);
        }
    }

    /**
     * Converts a stored style mode (0 OFF, 1 Classic, 2 Custom) into its position in the Classic,
     * Custom, OFF display order used by the cycle rows. Out-of-range modes are clamped first, so 5
     * is read as 2 and shows Custom, and -3 is read as 0 and shows OFF.
     */
    private static int styleModeToClassicCustomOffCycle(int styleMode) {
        int clamped = Math.max(0, Math.min(2, styleMode));
        return switch (clamped) {
            // OFF=0, Classic=1, Custom=2 -> Classic, Custom, OFF
            case 1 -> 0;
            case 2 -> 1;
            default -> 2;
        };
    }

    /**
     * Inverse of the mapping above. Position 0 stores 1 (Classic), position 1 stores 2 (Custom),
     * and every other position, including 2, stores 0 (OFF). A full round of clicks from Classic
     * therefore stores 1, then 2, then 0, then 1 again.
     */
    private static int classicCustomOffCycleToStyleMode(int cycle) {
        return switch (cycle) {
            // Classic, Custom, OFF -> OFF=0, Classic=1, Custom=2
            case 0 -> 1;
            case 1 -> 2;
            default -> 0;
        };
    }

    /**
     * Adds all config entries to the options list, grouped into sections.
     */
    private void buildOptions(BattleExtrasConfig config) {
        // ============================================
        // DISPLAY - Battle HUD elements
        // ============================================
        optionsList.addSectionHeader(Component.translatable("config.cobblemon-battle-extras.section.display").getString());
        
        // Two-position row backed by one boolean. It rebuilds because the classic attachments
        // sub-toggle below is added only while custom top tiles are off.
        optionsList.addCycle(
            Component.translatable("config.cobblemon-battle-extras.display_top_tiles").getString(),
            Component.translatable("config.cobblemon-battle-extras.display_top_tiles.tooltip").getString(),
            () -> config.enableCustomTopBattleTiles ? 1 : 0,
            val -> { 
                config.enableCustomTopBattleTiles = val == 1;
                rebuildOptionsListPreservingScroll();
            },
            2,
            new String[]{"Classic", "Custom"}
        );
        // Evaluated once per build, so the sub-row appears or disappears only after the rebuild
        // triggered by the cycle above.
        if (!config.enableCustomTopBattleTiles) {
            optionsList.addSubToggle(
                Component.translatable("config.cobblemon-battle-extras.classic_attachments").getString(),
                Component.translatable("config.cobblemon-battle-extras.classic_attachments.tooltip").getString(),
                () -> config.enableClassicTopTileAttachments,
                val -> config.enableClassicTopTileAttachments = val
            );
        }
        // Folds two booleans into three positions. OFF (2) wins whenever enablePokemonCount is
        // false, whatever the custom flag holds; otherwise the custom flag picks Custom (1) or
        // Classic (0).
        optionsList.addCycle(
            Component.translatable("config.cobblemon-battle-extras.team_ball_count").getString(),
            Component.translatable("config.cobblemon-battle-extras.team_ball_count.tooltip").getString(),
            () -> {
                if (!config.enablePokemonCount) {
                    return 2;
                }
                return config.enableCustomPokemonCountUi ? 1 : 0;
            },
            val -> {
                switch (val) {
                    case 0 -> {
                        config.enablePokemonCount = true;
                        config.enableCustomPokemonCountUi = false;
                    }
                    case 1 -> {
                        config.enablePokemonCount = true;
                        config.enableCustomPokemonCountUi = true;
                    }
                    // OFF clears only enablePokemonCount and leaves enableCustomPokemonCountUi as
                    // it was. The getter still reports OFF, and the next click (position 0) sets
                    // the custom flag to false anyway.
                    default -> config.enablePokemonCount = false;
                }
            },
            3,
            new String[]{"Classic", "Custom", "OFF"}
        );
        optionsList.addToggle(
            Component.translatable("config.cobblemon-battle-extras.type_icons").getString(),
            Component.translatable("config.cobblemon-battle-extras.type_icons.tooltip").getString(),
            () -> config.enableTypeIcons,
            val -> config.enableTypeIcons = val
        );
        optionsList.addToggle(
            Component.translatable("config.cobblemon-battle-extras.screens_display").getString(),
            Component.translatable("config.cobblemon-battle-extras.screens_display.tooltip").getString(),
            () -> config.enableScreensDisplay,
            val -> config.enableScreensDisplay = val
        );
        optionsList.addToggle(
            Component.translatable("config.cobblemon-battle-extras.buff_debuff_icons").getString(),
            Component.translatable("config.cobblemon-battle-extras.buff_debuff_icons.tooltip").getString(),
            () -> config.enableVolatileStatusIcons,
            val -> config.enableVolatileStatusIcons = val
        );
                optionsList.addToggle(
            Component.translatable("config.cobblemon-battle-extras.speed_range").getString(),
            Component.translatable("config.cobblemon-battle-extras.speed_range.tooltip").getString(),
            () -> config.enableSpeedRange,
            val -> config.enableSpeedRange = val
        );
        // Uses the same three-position folding as the ball count row, over enableStatStages and
        // enableCustomEdgeStatTabs.
        optionsList.addCycle(
            Component.translatable("config.cobblemon-battle-extras.stat_stages").getString(),
            Component.translatable("config.cobblemon-battle-extras.stat_stages.tooltip").getString(),
            () -> {
                if (!config.enableStatStages) {
                    return 2;
                }
                return config.enableCustomEdgeStatTabs ? 1 : 0;
            },
            val -> {
                switch (val) {
                    case 0 -> {
                        config.enableStatStages = true;
                        config.enableCustomEdgeStatTabs = false;
                    }
                    case 1 -> {
                        config.enableStatStages = true;
                        config.enableCustomEdgeStatTabs = true;
                    }
                    // Unlike the ball count row, OFF here clears both flags, so the custom flag
                    // never stays true while stat stages are off.
                    default -> {
                        config.enableStatStages = false;
                        config.enableCustomEdgeStatTabs = false;
                    }
                }
            },
            3,
            new String[]{"Classic", "Custom", "OFF"}
        );
        optionsList.addToggle(
            Component.translatable("config.cobblemon-battle-extras.field_effects").getString(),
            Component.translatable("config.cobblemon-battle-extras.field_effects.tooltip").getString(),
            () -> config.enableWeatherTerrain,
            val -> config.enableWeatherTerrain = val
        );
        optionsList.addToggle(
            Component.translatable("config.cobblemon-battle-extras.entry_hazards").getString(),
            Component.translatable("config.cobblemon-battle-extras.entry_hazards.tooltip").getString(),
            () -> config.enableEntryHazards,
            val -> config.enableEntryHazards = val
        );
        // The turn counter uses the same folding as stat stages, and OFF likewise clears both of
        // its flags.
        optionsList.addCycle(
            Component.translatable("config.cobblemon-battle-extras.turn_counter").getString(),
            Component.translatable("config.cobblemon-battle-extras.turn_counter.tooltip").getString(),
            () -> {
                if (!config.enableTurnCounter) {
                    return 2;
                }
                return config.enableCustomTurnCounterUi ? 1 : 0;
            },
            val -> {
                switch (val) {
                    case 0 -> {
                        config.enableTurnCounter = true;
                        config.enableCustomTurnCounterUi = false;
                    }
                    case 1 -> {
                        config.enableTurnCounter = true;
                        config.enableCustomTurnCounterUi = true;
                    }
                    default -> {
                        config.enableTurnCounter = false;
                        config.enableCustomTurnCounterUi = false;
                    }
                }
            },
            3,
            new String[]{"Classic", "Custom", "OFF"}
        );
        
        // Displays Classic, Custom, OFF but stores 0 OFF, 1 Classic, 2 Custom, through the two
        // mapping helpers. For example, a stored 1 shows Classic; one click passes position 1 to
        // the setter, which stores 2 (Custom).
        optionsList.addCycle(
            Component.translatable("config.cobblemon-battle-extras.ability_popups").getString(),
            Component.translatable("config.cobblemon-battle-extras.ability_popups.tooltip").getString(),
            () -> styleModeToClassicCustomOffCycle(config.abilityPopupStyleMode),
            val -> {
                config.abilityPopupStyleMode = classicCustomOffCycleToStyleMode(val);
                // Keeps the separate enableAbilityPopups boolean in step with the mode: true for
                // Classic and Custom, false for OFF.
                config.enableAbilityPopups = config.abilityPopupStyleMode != 0;
                // Rebuild needed because the duration and centering sub-rows depend on the mode.
                rebuildOptionsListPreservingScroll();
            },
            3,
            new String[]{"Classic", "Custom", "OFF"}
        );
        if (config.abilityPopupStyleMode != 0) {
            // Steps of 0.5 between 1 and 15. With the s suffix, the value is printed with one
            // decimal, e.g. 2.5s.
            optionsList.addSubSlider(
                Component.translatable("config.cobblemon-battle-extras.popup_duration").getString(),
                Component.translatable("config.cobblemon-battle-extras.popup_duration.tooltip").getString(),
                () -> config.abilityPopupDuration,
                val -> config.abilityPopupDuration = val,
                1.0f, 15.0f, 0.5f, "s"
            );
            optionsList.addSubToggle(
                Component.translatable("config.cobblemon-battle-extras.popup_centered").getString(),
                Component.translatable("config.cobblemon-battle-extras.popup_centered.tooltip").getString(),
                () -> config.abilityPopupCentered,
                val -> config.abilityPopupCentered = val
            );
        }
        
        // Action buttons and move tiles change no row visibility, so their setters skip the
        // rebuild.
        optionsList.addCycle(
            Component.translatable("config.cobblemon-battle-extras.action_buttons").getString(),
            Component.translatable("config.cobblemon-battle-extras.action_buttons.tooltip").getString(),
            () -> config.enableCustomActionButtons ? 1 : 0,
            val -> config.enableCustomActionButtons = val == 1,
            2,
            new String[]{"Classic", "Custom"}
        );
        optionsList.addCycle(
            Component.translatable("config.cobblemon-battle-extras.move_tiles").getString(),
            Component.translatable("config.cobblemon-battle-extras.move_tiles.tooltip").getString(),
            () -> config.enableCustomMoveTiles ? 1 : 0,
            val -> config.enableCustomMoveTiles = val == 1,
            2,
            new String[]{"Classic", "Custom"}
        );
        optionsList.addToggle(
            Component.translatable("config.cobblemon-battle-extras.hide_battle_tiles").getString(),
            Component.translatable("config.cobblemon-battle-extras.hide_battle_tiles.tooltip").getString(),
            () -> config.hideBattleTiles,
            val -> config.hideBattleTiles = val
        );
        // The stored mode is used directly as the index into three translated labels: 0 default, 1
        // invisible, 2 opaque. Unless a translated label reads Classic, Custom, ON or OFF, its
        // colour comes from the fallback palette by index.
        optionsList.addCycle(
            Component.translatable("config.cobblemon-battle-extras.standby_hud_transparency").getString(),
            Component.translatable("config.cobblemon-battle-extras.standby_hud_transparency.tooltip").getString(),
            () -> config.standbyHudTransparencyMode,
            val -> config.standbyHudTransparencyMode = val,
            3,
            new String[]{
                Component.translatable("config.cobblemon-battle-extras.standby_hud_transparency.default").getString(),
                Component.translatable("config.cobblemon-battle-extras.standby_hud_transparency.invisible").getString(),
                Component.translatable("config.cobblemon-battle-extras.standby_hud_transparency.opaque").getString()
            }
        );
        optionsList.addToggle(
            Component.translatable("config.cobblemon-battle-extras.xp_gained").getString(),
            Component.translatable("config.cobblemon-battle-extras.xp_gained.tooltip").getString(),
            () -> config.enableXPGainedDisplay,
            val -> config.enableXPGainedDisplay = val
        );
        
        // Uses the stored-mode mapping like ability popups. It rebuilds because the popup style
        // sub-row below exists only while the button style is not OFF.
        optionsList.addCycle(
            Component.translatable("config.cobblemon-battle-extras.battle_speed_button_style").getString(),
            Component.translatable("config.cobblemon-battle-extras.battle_speed_button_style.tooltip").getString(),
            () -> styleModeToClassicCustomOffCycle(config.battleSpeedButtonStyleMode),
            val -> {
                config.battleSpeedButtonStyleMode = classicCustomOffCycleToStyleMode(val);
                rebuildOptionsListPreservingScroll();
            },
            3,
            new String[]{"Classic", "Custom", "OFF"}
        );
        if (config.battleSpeedButtonStyleMode != 0) {
            // The popup style is mapped the same way, but as a sub-row with no dependents it does
            // not rebuild.
            optionsList.addSubCycle(
                Component.translatable("config.cobblemon-battle-extras.battle_speed_popup_style").getString(),
                Component.translatable("config.cobblemon-battle-extras.battle_speed_popup_style.tooltip").getString(),
                () -> styleModeToClassicCustomOffCycle(config.battleSpeedPopupStyleMode),
                val -> config.battleSpeedPopupStyleMode = classicCustomOffCycleToStyleMode(val),
                3,
                new String[]{"Classic", "Custom", "OFF"}
            );
        }
        optionsList.addToggle(
            Component.translatable("config.cobblemon-battle-extras.switch_matchup_border").getString(),
            Component.translatable("config.cobblemon-battle-extras.switch_matchup_border.tooltip").getString(),
            () -> config.enableSwitchMatchupBorder,
            val -> config.enableSwitchMatchupBorder = val
        );
        optionsList.addToggle(
            Component.translatable("config.cobblemon-battle-extras.suppress_mega_showdown_hud").getString(),
            Component.translatable("config.cobblemon-battle-extras.suppress_mega_showdown_hud.tooltip").getString(),
            () -> config.suppressMegaShowdownHudElements,
            val -> config.suppressMegaShowdownHudElements = val
        );

        // Positions 0 vertical, 1 horizontal and 2 OFF are stored as they are for the player side.
        // The opponent row below works the same way on its own field.
        optionsList.addCycle(
            Component.translatable("config.cobblemon-battle-extras.party_info_slots_layout_player").getString(),
            Component.translatable("config.cobblemon-battle-extras.party_info_slots_layout_player.tooltip").getString(),
            () -> config.playerPartyInfoSlotsLayoutMode,
            val -> {
                config.playerPartyInfoSlotsLayoutMode = val;
                rebuildOptionsListPreservingScroll();
            },
            3,
            new String[]{
                Component.translatable("config.cobblemon-battle-extras.party_info_slots_layout.vertical").getString(),
                Component.translatable("config.cobblemon-battle-extras.party_info_slots_layout.horizontal").getString(),
                "OFF"
            }
        );
        optionsList.addCycle(
            Component.translatable("config.cobblemon-battle-extras.party_info_slots_layout_opponent").getString(),
            Component.translatable("config.cobblemon-battle-extras.party_info_slots_layout_opponent.tooltip").getString(),
            () -> config.opponentPartyInfoSlotsLayoutMode,
            val -> {
                config.opponentPartyInfoSlotsLayoutMode = val;
                rebuildOptionsListPreservingScroll();
            },
            3,
            new String[]{
                Component.translatable("config.cobblemon-battle-extras.party_info_slots_layout.vertical").getString(),
                Component.translatable("config.cobblemon-battle-extras.party_info_slots_layout.horizontal").getString(),
                "OFF"
            }
        );

        // ============================================
        // NAMEPLATES - In-world battle nameplates
        // ============================================
        optionsList.addSectionHeader(Component.translatable("config.cobblemon-battle-extras.section.nameplates").getString());
        // Four modes are stored directly as 0 to 3, with 0 as OFF. The rebuild adds or removes the
        // brightness slider.
        optionsList.addCycle(
            Component.translatable("config.cobblemon-battle-extras.battle_nameplates").getString(),
            Component.translatable("config.cobblemon-battle-extras.battle_nameplates.tooltip").getString(),
            () -> config.battleNameplateMode,
            val -> {
                config.battleNameplateMode = val;
                rebuildOptionsListPreservingScroll(); // Refresh to show/hide nameplate sub-options
            },
            4,
            new String[]{
                Component.translatable("config.cobblemon-battle-extras.nameplate_style.off").getString(),
                Component.translatable("config.cobblemon-battle-extras.nameplate_style.simplified").getString(),
                Component.translatable("config.cobblemon-battle-extras.nameplate_style.full").getString(),
                Component.translatable("config.cobblemon-battle-extras.nameplate_style.alternative").getString()
            }
        );
        
        // Show nameplate brightness only if nameplates are not OFF
        if (BattleExtrasConfig.getBattleNameplateMode() != 0) {
            // Brightness runs from 0 to 1 in 0.1 steps. The % suffix shows it multiplied by 100
            // and rounded, so 0.7 appears as 70%. Visibility above is read through
            // BattleExtrasConfig.getBattleNameplateMode() rather than the captured field.
            optionsList.addSubSlider(
                Component.translatable("config.cobblemon-battle-extras.nameplate_brightness").getString(),
                Component.translatable("config.cobblemon-battle-extras.nameplate_brightness.tooltip").getString(),
                () -> config.battleNameplateBrightness,
                val -> config.battleNameplateBrightness = val,
                0f, 1f, 0.1f, "%"
            );
        }

        // ============================================
        // TOOLTIPS - Move and switch hover information
        // ============================================
        optionsList.addSectionHeader(Component.translatable("config.cobblemon-battle-extras.section.tooltips").getString());
        // Here the display order matches storage (0 OFF, 1 Classic, 2 Custom), so no mapping
        // helper is needed. The rebuild updates the scale, anchor and damage range sub-rows.
        optionsList.addCycle(
            Component.translatable("config.cobblemon-battle-extras.move_tooltips").getString(),
            Component.translatable("config.cobblemon-battle-extras.move_tooltips.tooltip").getString(),
            () -> config.moveTooltipStyleMode,
            val -> {
                config.moveTooltipStyleMode = val;
                rebuildOptionsListPreservingScroll();
            },
            3,
            new String[]{"OFF", "Classic", "Custom"}
        );
        
        // Show Custom Move Tooltip sub-options only when Custom is selected
        if (config.moveTooltipStyleMode == 2) {
            // Scale and anchor apply only to Custom (2). Scale runs from 0.5 to 2.0 in 0.1 steps
            // and is printed with one decimal and an x suffix, e.g. 1.2x.
            optionsList.addSubSlider(
                Component.translatable("config.cobblemon-battle-extras.move_tooltip_scale").getString(),
                Component.translatable("config.cobblemon-battle-extras.move_tooltip_scale.tooltip").getString(),
                () -> config.moveTooltipScale,
                val -> config.moveTooltipScale = val,
                0.5f, 2.0f, 0.1f, "x"
            );
            optionsList.addSubCycle(
                Component.translatable("config.cobblemon-battle-extras.move_tooltip_anchor").getString(),
                Component.translatable("config.cobblemon-battle-extras.move_tooltip_anchor.tooltip").getString(),
                () -> config.moveTooltipAnchorMode,
                val -> config.moveTooltipAnchorMode = val,
                2,
                new String[]{
                    Component.translatable("config.cobblemon-battle-extras.move_tooltip_anchor.right").getString(),
                    Component.translatable("config.cobblemon-battle-extras.move_tooltip_anchor.above").getString()
                }
            );
        }
        
        // Damage range is offered for both Classic and Custom, so it is added whenever the mode is
        // not OFF.
        if (config.moveTooltipStyleMode != 0) {
            optionsList.addSubToggle(
                Component.translatable("config.cobblemon-battle-extras.move_damage_range").getString(),
                Component.translatable("config.cobblemon-battle-extras.move_damage_range.tooltip").getString(),
                () -> config.enableMoveDamageRange,
                val -> config.enableMoveDamageRange = val
            );
        }
        // Stored directly in the OFF, Classic, Custom order. Nothing depends on it, so there is no
        // rebuild.
        optionsList.addCycle(
            Component.translatable("config.cobblemon-battle-extras.switch_tooltips").getString(),
            Component.translatable("config.cobblemon-battle-extras.switch_tooltips.tooltip").getString(),
            () -> config.switchTooltipStyleMode,
            val -> {
                config.switchTooltipStyleMode = val;
            },
            3,
            new String[]{"OFF", "Classic", "Custom"}
        );
        optionsList.addCycle(
            Component.translatable("config.cobblemon-battle-extras.weakness_tooltip").getString(),
            Component.translatable("config.cobblemon-battle-extras.weakness_tooltip.tooltip").getString(),
            () -> config.weaknessTooltipStyleMode,
            val -> {
                config.weaknessTooltipStyleMode = val;
                // Keeps enableWeaknessTooltip in step with the mode: false only for OFF (0).
                config.enableWeaknessTooltip = val != 0;
            },
            3,
            new String[]{"OFF", "Classic", "Custom"}
        );

        // ============================================
        // CONTROLS - Keybinds, QoL, and behavior settings
        // ============================================
        optionsList.addSectionHeader(Component.translatable("config.cobblemon-battle-extras.section.controls").getString());
        // Toggling rebuilds so the B button and back-key sub-rows appear only while controller
        // navigation is on.
        optionsList.addToggle(
            Component.translatable("config.cobblemon-battle-extras.controller_nav").getString(),
            Component.translatable("config.cobblemon-battle-extras.controller_nav.tooltip").getString(),
            () -> config.enableControllerNavigation,
            val -> {
                config.enableControllerNavigation = val;
                rebuildOptionsListPreservingScroll(); // Refresh to show/hide controller sub-options
            }
        );
        if (config.enableControllerNavigation) {
            optionsList.addSubToggle(
                Component.translatable("config.cobblemon-battle-extras.b_button_reenter").getString(),
                Component.translatable("config.cobblemon-battle-extras.b_button_reenter.tooltip").getString(),
                () -> config.enableBButtonReenterBattle,
                val -> config.enableBButtonReenterBattle = val
            );
            // The key code is stored as an int, with -1 meaning no key. The row captures a key
            // through the static keybind state and is cleared with a right-click.
            optionsList.addSubKeybind(
                Component.translatable("config.cobblemon-battle-extras.battle_back_key").getString(),
                Component.translatable("config.cobblemon-battle-extras.battle_back_key.tooltip").getString(),
                () -> config.battleBackKey,
                val -> config.battleBackKey = val
            );
        }
        optionsList.addToggle(
            Component.translatable("config.cobblemon-battle-extras.instant_npc_forfeit").getString(),
            Component.translatable("config.cobblemon-battle-extras.instant_npc_forfeit.tooltip").getString(),
            () -> config.enableInstantNPCForfeit,
            val -> config.enableInstantNPCForfeit = val
        );
        optionsList.addToggle(
            Component.translatable("config.cobblemon-battle-extras.instant_wild_run").getString(),
            Component.translatable("config.cobblemon-battle-extras.instant_wild_run.tooltip").getString(),
            () -> config.enableInstantWildRun,
            val -> config.enableInstantWildRun = val
        );

        // ============================================
        // BATTLE LOG - Message logging and display settings
        // ============================================
        optionsList.addSectionHeader(Component.translatable("config.cobblemon-battle-extras.section.battle_log").getString());
        
        // Position 0 classic and position 1 enhanced map onto the boolean. The rebuild shows the
        // colouring and auto-expand sub-toggles only for the classic style.
        optionsList.addCycle(
            Component.translatable("config.cobblemon-battle-extras.log_style").getString(),
            Component.translatable("config.cobblemon-battle-extras.log_style.tooltip").getString(),
            () -> config.useEnhancedBattleLogStyle ? 1 : 0,
            val -> {
                config.useEnhancedBattleLogStyle = val == 1;
                rebuildOptionsListPreservingScroll();
            },
            2,
            new String[]{
                Component.translatable("config.cobblemon-battle-extras.log_style.classic").getString(),
                Component.translatable("config.cobblemon-battle-extras.log_style.enhanced").getString()
            }
        );
        if (!config.useEnhancedBattleLogStyle) {
            optionsList.addSubToggle(
                Component.translatable("config.cobblemon-battle-extras.log_coloring").getString(),
                Component.translatable("config.cobblemon-battle-extras.log_coloring.tooltip").getString(),
                () -> config.enableBattleLogColoring,
                val -> config.enableBattleLogColoring = val
            );
            optionsList.addSubToggle(
                Component.translatable("config.cobblemon-battle-extras.auto_expand_log").getString(),
                Component.translatable("config.cobblemon-battle-extras.auto_expand_log.tooltip").getString(),
                () -> config.enableAutoExpandLog,
                val -> config.enableAutoExpandLog = val
            );
        }
        // Rebuilds so the chat-message sub-toggle appears only while recording is on.
        optionsList.addToggle(
            Component.translatable("config.cobblemon-battle-extras.log_recording").getString(),
            Component.translatable("config.cobblemon-battle-extras.log_recording.tooltip").getString(),
            () -> config.enableBattleLogRecording,
            val -> {
                config.enableBattleLogRecording = val;
                rebuildOptionsListPreservingScroll();
            }
        );
        if (config.enableBattleLogRecording) {
            optionsList.addSubToggle(
                Component.translatable("config.cobblemon-battle-extras.log_to_chat").getString(),
                Component.translatable("config.cobblemon-battle-extras.log_to_chat.tooltip").getString(),
                () -> config.enableBattleLogChatMessages,
                val -> config.enableBattleLogChatMessages = val
            );
        }

        // ============================================
        // SERVER - Settings stored on the server
        // ============================================
        optionsList.addSectionHeader(Component.translatable("config.cobblemon-battle-extras.section.server").getString());
        // Reads its value and edit permission through ServerConfigHolder rather than the local
        // config. The setter sends an UpdateServerConfigPayload holding the new flag together with
        // the current battle speed multiplier, so the speed travels along unchanged. No
        // BattleExtrasConfig field is written here.
        optionsList.addServerToggle(
            Component.translatable("config.cobblemon-battle-extras.hide_opponent_balls").getString(),
            Component.translatable("config.cobblemon-battle-extras.hide_opponent_balls.tooltip").getString(),
            () -> ServerConfigHolder.hideOpponentPokeballTypes(),
            val -> Services.NETWORK.sendToServer(new UpdateServerConfigPayload(val, ServerConfigHolder.getBattleSpeedMultiplier())),
            () -> ServerConfigHolder.canEditServerConfig()
        );
        // Maps the current multiplier to a position by its nearest midpoint: below 1.5 is 0 (1x),
        // below 2.5 is 1 (2x), below 3.5 is 2 (3x), and anything else is 3 (4x). A multiplier of
        // 1.7, for example, shows 2x.
        optionsList.addServerCycle(
            Component.translatable("config.cobblemon-battle-extras.battle_speed").getString(),
            Component.translatable("config.cobblemon-battle-extras.battle_speed.tooltip").getString(),
            () -> {
                float speed = ServerConfigHolder.getBattleSpeedMultiplier();
                if (speed < 1.5f) {
                    return 0;
                }
                if (speed < 2.5f) {
                    return 1;
                }
                if (speed < 3.5f) {
                    return 2;
                }
                return 3;
            },
            val -> {
                // Turns the position back into 1.0 to 4.0 and sends it with the current
                // hideOpponentPokeballTypes value. From 4x, the entry passes (3 + 1) % 4 = 0,
                // which sends 1.0.
                float newSpeed = val == 0 ? 1.0f : val == 1 ? 2.0f : val == 2 ? 3.0f : 4.0f;
                Services.NETWORK.sendToServer(new UpdateServerConfigPayload(ServerConfigHolder.hideOpponentPokeballTypes(), newSpeed));
            },
            4,
            new String[]{"1x", "2x", "3x", "4x"},
            () -> ServerConfigHolder.canEditServerConfig()
        );
    }
    
    /**
     * Draw order matters: dim overlay, panel, header, list, then super.render for the Done button,
     * then tooltips so they sit over every row and button, and finally the key-capture hint.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Render background dim
        graphics.fill(0, 0, this.width, this.height, color(0, 0, 0, 180));
        
        // Draw main panel with border
        drawPanel(graphics, panelX, panelY, panelWidth, panelHeight);
        
        // Draw header
        drawHeader(graphics, panelX, panelY, panelWidth);
        
        // Render options list
        optionsList.render(graphics, mouseX, mouseY, partialTick);
        
        // Render widgets (buttons)
        super.render(graphics, mouseX, mouseY, partialTick);
        
        // Render tooltips over everything
        optionsList.renderTooltips(graphics, this.font, mouseX, mouseY);
        
        // Render editing hint
        if (editingKeybindEntry != null) {
            // Shown while any entry is capturing a key, 55 px above the panel bottom, which is 10
            // px inside the list's lower edge.
            graphics.drawCenteredString(this.font, Component.translatable("config.cobblemon-battle-extras.press_key").getString(),
                    this.width / 2, panelY + panelHeight - 55, ACCENT_GOLD);
            // Capture lapses after 5 s. The check runs only while this screen renders, and the
            // entry's label returns to its key name on the next frame because labels are refreshed
            // every render.
            if (System.currentTimeMillis() - editStartTime > 5000) {
                editingKeybindEntry = null;
            }
        }
    }
    
    /**
     * Draws a styled panel with beveled edges and glow border.
     */
    private void drawPanel(GuiGraphics graphics, int x, int y, int w, int h) {
        // Outer shadow
        graphics.fill(x - 1, y - 1, x + w + 1, y + h + 1, color(0, 0, 0, 100));
        
        // Main background
        graphics.fill(x, y, x + w, y + h, PANEL_BG);
        
        // Border layers (3D beveled look)
        graphics.fill(x, y, x + w, y + 2, BORDER_COLOR);           // Top
        // The top and left borders use BORDER_COLOR while the bottom and right use a darker shade,
        // giving a raised bevel. Each edge is 2 px thick, inside the panel rectangle.
        graphics.fill(x, y + h - 2, x + w, y + h, color(30, 40, 60, 255)); // Bottom (darker)
        graphics.fill(x, y, x + 2, y + h, BORDER_COLOR);           // Left
        graphics.fill(x + w - 2, y, x + w, y + h, color(30, 40, 60, 255)); // Right (darker)
        
        // Inner highlight
        graphics.fill(x + 2, y + 2, x + w - 2, y + 3, BORDER_HIGHLIGHT);       // Inner top
        // One-pixel inner lines just inside the 2 px border: lighter on the top and left, near
        // black on the bottom and right.
        graphics.fill(x + 2, y + 2, x + 3, y + h - 2, color(80, 110, 160, 255)); // Inner left
        graphics.fill(x + 3, y + h - 3, x + w - 2, y + h - 2, color(15, 20, 30, 255)); // Inner bottom
        graphics.fill(x + w - 3, y + 3, x + w - 2, y + h - 2, color(15, 20, 30, 255)); // Inner right
    }
    
    /**
     * Draws a styled header with title.
     */
    private void drawHeader(GuiGraphics graphics, int x, int y, int w) {
        // The header spans y + 2 to y + 36. The list in init begins at y + 38, right below the
        // separator drawn at the end of this method.
        int headerH = 34;
        
        // Header background
        graphics.fill(x + 2, y + 2, x + w - 2, y + headerH + 2, HEADER_BG);
        
        // Header bottom border and accent bar
        graphics.fill(x + 2, y + headerH - 2, x + w - 2, y + headerH + 2, color(25, 35, 50, 255));
        // The accent bar is 3 px of ACCENT_COLOR from x + 8 to x + 11, with a translucent 1 px
        // line on each side. It runs from y + 8 to 4 px above the header's bottom.
        graphics.fill(x + 7, y + 8, x + 8, y + headerH - 4, color(80, 140, 220, 150));
        graphics.fill(x + 8, y + 8, x + 11, y + headerH - 4, ACCENT_COLOR);
        graphics.fill(x + 11, y + 8, x + 12, y + headerH - 4, color(80, 140, 220, 150));
        
        // Title text with shadow
        graphics.drawString(this.font, this.title.getString(), x + 18, y + 11, TEXT_PRIMARY, true);
        
        // Subtitle
        graphics.drawString(this.font, Component.translatable("config.cobblemon-battle-extras.subtitle").getString(), x + 18, y + 23, TEXT_DIM, false);
        
        // Separator line with dark underline
        graphics.fill(x + 8, y + headerH + 2, x + w - 8, y + headerH + 3, BORDER_COLOR);
        // The separator is two 1 px lines at y + 36 and y + 37, ending 8 px inside the panel on
        // both sides.
        graphics.fill(x + 8, y + headerH + 3, x + w - 8, y + headerH + 4, color(15, 20, 30, 255));
    }
    
    /**
     * Left empty so the default screen background is not drawn; render paints its own black fill
     * at alpha 180 instead.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Disable default background
    }

    /**
     * While a key is being captured, every key press is consumed here and never reaches
     * super.keyPressed, so Escape cancels capture instead of closing the screen.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (editingKeybindEntry != null) {
            // 256 is the code getKeyName labels Escape. It ends capture without changing the
            // stored key.
            if (keyCode == 256) {
                editingKeybindEntry = null;
                return true;
            } else {
                // The captured entry is held as Object, so the KeybindSetter check decides whether
                // it can take the key. Either way, the capture is cleared afterwards.
                if (editingKeybindEntry instanceof KeybindSetter setter) {
                    setter.setKey(keyCode);
                }
                editingKeybindEntry = null;
                return true;
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Lets keyPressed hand a key code to the captured entry without knowing its concrete class.
     */
    interface KeybindSetter { void setKey(int key); }
    
    /**
     * Marks the given entry as capturing and stamps the start time for the 5 s timeout in render.
     * Only one entry can capture at a time, since this replaces any previous one.
     */
    static void startEditingKeybind(Object entry) {
        editingKeybindEntry = entry;
        editStartTime = System.currentTimeMillis();
    }
    
    /**
     * Identity comparison, so only the exact entry object passed to startEditingKeybind shows the
     * Press Key label.
     */
    static boolean isEditingKeybind(Object entry) {
        return editingKeybindEntry == entry;
    }

    /**
     * The options list gets first chance at each click, so its right-click clearing of keybinds
     * runs before the Done button sees the event.
     */
    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (optionsList.mouseClicked(mouseX, mouseY, button)) return true;
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Release, drag and scroll events are likewise offered to the list before the base Screen
     * handling.
     */
    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (optionsList.mouseReleased(mouseX, mouseY, button)) return true;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (optionsList.mouseDragged(mouseX, mouseY, button, dragX, dragY)) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (optionsList.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Also reached through the base Screen's Escape handling. It saves and returns to the parent
     * just like Done.
     */
    @Override public void onClose() {
        BattleExtrasConfig.save();
        this.minecraft.setScreen(parent);
    }

    // ========================================================================
    // Custom Styled Options List
    // ========================================================================

    private class StyledOptionsList extends ContainerObjectSelectionList<StyledOptionsList.Entry> {

        /**
         * Mirrors the entries passed to addEntry, in the same order. renderTooltips and the
         * right-click scan walk this list.
         */
        private final List<Entry> entries = new ArrayList<>();
        
        /**
         * Arguments are width, height, top y and row height; init passes 22 for the row height.
         */
        public StyledOptionsList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
            super(minecraft, width, height, y, itemHeight);
        }

        /**
         * Section headers carry an empty tooltip, which renderTooltips skips.
         */
        public void addSectionHeader(String title) {
            SectionHeaderEntry entry = new SectionHeaderEntry(title);
            entries.add(entry);
            addEntry(entry);
        }

        /**
         * Each add method builds one entry, records it in entries and registers it with the list.
         * The Sub variants pass subOption true, so the entry is indented and narrowed.
         */
        public void addToggle(String name, String tooltip, BooleanSupplier getter, BooleanConsumer setter) {
            ToggleEntry entry = new ToggleEntry(name, tooltip, getter, setter, false);
            entries.add(entry);
            addEntry(entry);
        }

        public void addSubToggle(String name, String tooltip, BooleanSupplier getter, BooleanConsumer setter) {
            ToggleEntry entry = new ToggleEntry(name, tooltip, getter, setter, true);
            entries.add(entry);
            addEntry(entry);
        }

        /**
         * Ranges other than exactly -120 to 120 are passed through as given.
         */
        public void addSlider(String name, String tooltip, FloatSupplier getter, FloatConsumer setter, float min, float max, float step, String suffix) {
            float effectiveMin = min;
            float effectiveMax = max;
            // A range of exactly -120 to 120 is widened to -300 to 300 before the entry is built,
            // so clamping and the colour gradient use the wider bounds.
            if (min == -120.0f && max == 120.0f) {
                // A -120..120 range is widened to -300..300
                effectiveMin = -300.0f;
                effectiveMax = 300.0f;
            }
            SliderEntry entry = new SliderEntry(name, tooltip, getter, setter, effectiveMin, effectiveMax, step, suffix, false);
            entries.add(entry);
            addEntry(entry);
        }

        /**
         * Same range handling as addSlider, with the entry marked as a sub-option.
         */
        public void addSubSlider(String name, String tooltip, FloatSupplier getter, FloatConsumer setter, float min, float max, float step, String suffix) {
            float effectiveMin = min;
            float effectiveMax = max;
            if (min == -120.0f && max == 120.0f) {
                effectiveMin = -300.0f;
                effectiveMax = 300.0f;
            }
            SliderEntry entry = new SliderEntry(name, tooltip, getter, setter, effectiveMin, effectiveMax, step, suffix, true);
            entries.add(entry);
            addEntry(entry);
        }

        /**
         * maxValues sets where clicks wrap around, while valueNames labels each position.
         * Positions at or beyond valueNames.length show Unknown.
         */
        public void addCycle(String name, String tooltip, IntSupplier getter, IntConsumer setter, int maxValues, String[] valueNames) {
            CycleEntry entry = new CycleEntry(name, tooltip, getter, setter, maxValues, valueNames, false);
            entries.add(entry);
            addEntry(entry);
        }

        public void addSubCycle(String name, String tooltip, IntSupplier getter, IntConsumer setter, int maxValues, String[] valueNames) {
            CycleEntry entry = new CycleEntry(name, tooltip, getter, setter, maxValues, valueNames, true);
            entries.add(entry);
            addEntry(entry);
        }

        /**
         * Key codes use -1 for no key, which is shown as a dash.
         */
        public void addKeybind(String name, String tooltip, IntSupplier getter, IntConsumer setter) {
            KeybindEntry entry = new KeybindEntry(name, tooltip, getter, setter, false);
            entries.add(entry);
            addEntry(entry);
        }

        public void addSubKeybind(String name, String tooltip, IntSupplier getter, IntConsumer setter) {
            KeybindEntry entry = new KeybindEntry(name, tooltip, getter, setter, true);
            entries.add(entry);
            addEntry(entry);
        }
        
        /** Server config toggle entry (boolean) - only editable when canEdit allows it */
        public void addServerToggle(String name, String tooltip, BooleanSupplier getter, BooleanConsumer setter, BooleanSupplier canEdit) {
            // Server rows are never indented: they pass subOption false and use the raw row
            // bounds.
            ServerToggleEntry entry = new ServerToggleEntry(name, tooltip, getter, setter, canEdit);
            entries.add(entry);
            addEntry(entry);
        }
        
        /** Server config cycle entry - only editable when canEdit allows it */
        public void addServerCycle(String name, String tooltip, IntSupplier getter, IntConsumer setter, int maxValues, String[] valueNames, BooleanSupplier canEdit) {
            ServerCycleEntry entry = new ServerCycleEntry(name, tooltip, getter, setter, maxValues, valueNames, canEdit);
            entries.add(entry);
            addEntry(entry);
        }
        
        /**
         * Rows are 14 px narrower than the list so they stop short of the scrollbar; a 340 px list
         * gives 326 px rows.
         */
        public int getRowWidth() {
            return width - 14;
        }

        /**
         * Rows start flush with the list's left edge instead of being centred.
         */
        public int getRowLeft() {
            return getX();
        }

        @Override
        protected int getScrollbarPosition() {
            // The scrollbar sits 8 px in from the list's right edge, e.g. at x + 332 for a 340 px
            // list, inside the 14 px left free by getRowWidth.
            return getX() + width - 8;
        }

        /**
         * This override and the separators one below draw nothing, so the list blends into the
         * panel drawn by the screen.
         */
        @Override
        protected void renderListBackground(GuiGraphics graphics) {
            // No background - handled by panel
        }

        @Override
        protected void renderListSeparators(GuiGraphics graphics) {
            // No separators
        }

        /**
         * Shows the tooltip of the first entry, in insertion order, that is under the mouse and
         * has non-empty text, then stops. isMouseOver relies on bounds cached during rendering, so
         * this runs after the list has rendered in the same frame.
         */
        public void renderTooltips(GuiGraphics graphics, Font font, int mouseX, int mouseY) {
            for (Entry entry : entries) {
                if (entry.isMouseOver(mouseX, mouseY)) {
                    String tooltip = entry.tooltip;
                    if (!tooltip.isEmpty()) {
                        graphics.renderTooltip(font, Component.literal(tooltip), mouseX, mouseY);
                        break;
                    }
                }
            }
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Right-click on a keybind entry clears its key
            if (button == 1) {
                for (Entry entry : entries) {
                    // Hit testing uses the entry's cached bounds with the mouse position truncated
                    // to whole pixels, so only a row drawn at its current position can match.
                    if (entry instanceof KeybindEntry keybindEntry && entry.isMouseOver((int) mouseX, (int) mouseY)) {
                        keybindEntry.setter.accept(-1);
                        // Saves immediately, as setKey does for a captured key.
                        BattleExtrasConfig.save();
                        // The button is null until the entry's first render, so the label update
                        // is skipped for a row that was never drawn.
                        if (keybindEntry.button != null) {
                            keybindEntry.button.setMessage(keybindEntry.getButtonText());
                        }
                        return true;
                    }
                }
            }
            // Any other button, or a right-click that hits no keybind row, falls through to the
            // base list handling.
            return super.mouseClicked(mouseX, mouseY, button);
        }

        // ================================================================
        // Entry Base Class
        // ================================================================

        private abstract class Entry extends ContainerObjectSelectionList.Entry<Entry> {
            /**
             * name is the visible label prefix, tooltip is the hover text (empty for none), and
             * subOption selects indentation.
             */
            protected final String name;
            protected final String tooltip;
            protected final boolean subOption;
            
            // Cached bounds for mouse detection
            protected int lastTop, lastLeft, lastWidth, lastHeight;
            
            public Entry(String name, String tooltip, boolean subOption) {
                this.name = name;
                this.tooltip = tooltip;
                this.subOption = subOption;
            }
            
            /** Stores the last rendered bounds for accurate mouse detection */
            protected void updateBounds(int top, int left, int width, int height) {
                // Called at the start of each render with the indented content rectangle, so hit
                // testing matches what was drawn rather than the full row.
                this.lastTop = top;
                this.lastLeft = left;
                this.lastWidth = width;
                this.lastHeight = height;
            }
            
            /** Checks if mouse is over this entry using last rendered bounds, while the row is still where it was rendered */
            public boolean isMouseOver(int mouseX, int mouseY) {
                // The first clause compares the cached top with where the list would now place
                // this row. After a scroll, or for a row scrolled out of view and not redrawn,
                // they differ and the check fails instead of using stale coordinates. Edges are
                // inclusive, so a point exactly on lastLeft + lastWidth or lastTop + lastHeight
                // still counts.
                return lastTop == StyledOptionsList.this.getRowTop(StyledOptionsList.this.children().indexOf(this)) &&
                       mouseX >= lastLeft && mouseX <= lastLeft + lastWidth &&
                       mouseY >= lastTop && mouseY <= lastTop + lastHeight;
            }
            
            /** Gets the left position accounting for indentation */
            protected int getContentLeft(int baseLeft) {
                // Sub-options start 18 px in; top-level rows keep the list's row left.
                return subOption ? baseLeft + SUB_OPTION_INDENT : baseLeft;
            }

            /** Gets the content width accounting for indentation (sub-options are narrower). */
            protected int getContentWidth(int baseWidth) {
                // Sub-options lose 36 px but never go below 40 px, so a 60 px row still yields a
                // 40 px control.
                if (!subOption) {
                    return baseWidth;
                }
                // Leave a consistent right margin so sub-options terminate within the list.
                return Math.max(40, baseWidth - SUB_OPTION_INDENT - SUB_OPTION_WIDTH_REDUCTION);
            }
        }

        /**
         * A non-interactive divider row with no tooltip and no children, so it takes no clicks or
         * focus.
         */
        private class SectionHeaderEntry extends Entry {
            public SectionHeaderEntry(String name) {
                super(name, "", false);
            }
            
            @Override
            public void render(GuiGraphics g, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovering, float partialTick) {
                // Draw section header background
                int hdrTop = top + 3;
                // The band is inset 3 px top and bottom within the 22 px row and extends 2 px past
                // the row on both sides. A 4 px ACCENT_COLOR stripe marks its left end.
                int hdrBot = top + height - 3;
                g.fill(left - 2, hdrTop, left + width + 2, hdrBot, color(30, 40, 55, 200));
                g.fill(left - 2, hdrTop, left + 2, hdrBot, ACCENT_COLOR);
                // Text is vertically centred for an 8 px font line: a 22 px row places it at top +
                // 7.
                g.drawString(font, "▸ " + name, left + 6, top + (height - 8) / 2, SECTION_HEADER, true);
            }
            /**
             * Empty lists keep the header out of focus handling and narration.
             */
            @Override public List<? extends net.minecraft.client.gui.components.events.GuiEventListener> children() { return List.of(); }
            @Override public List<? extends NarratableEntry> narratables() { return List.of(); }
        }

        /**
         * A full-width ON/OFF row. Its button is created on first render because its position is
         * known only then.
         */
        private class ToggleEntry extends Entry {
            private final BooleanSupplier getter;
            private final BooleanConsumer setter;
            private Button button;

            public ToggleEntry(String name, String tooltip, BooleanSupplier getter, BooleanConsumer setter, boolean subOption) {
                super(name, tooltip, subOption);
                this.getter = getter;
                this.setter = setter;
            }

            /**
             * The label is read from the getter every time, so it reflects the config even after
             * changes made elsewhere.
             */
            private Component getButtonText() {
                boolean value = getter.get();
                String status = value ? "ON" : "OFF";
                int color = value ? COLOR_ON : COLOR_OFF;
                return Component.literal(name + ": ").append(
                    Component.literal(status).withStyle(style -> style.withColor(color))
                );
            }

            @Override
            public void render(GuiGraphics g, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovering, float partialTick) {
                int actualLeft = getContentLeft(left);
                int actualWidth = getContentWidth(width);
                // Bounds are cached before drawing, so tooltips and clicks this frame use the
                // indented rectangle.
                updateBounds(top, actualLeft, actualWidth, height);
                // The first render builds the button with a handler that flips the value and
                // relabels it. Later renders move and resize it to the row's current position,
                // which changes with scrolling, and refresh its label.
                if (button == null) {
                    button = new CobblemonStyledButton(actualLeft, top, actualWidth, height - 2, getButtonText(), btn -> {
                        // Reads the current value and writes its negation, so the flip stays
                        // correct even if the field changed since the button was built.
                        setter.accept(!getter.get());
                        btn.setMessage(getButtonText());
                    });
                } else {
                    button.setX(actualLeft);
                    button.setY(top);
                    button.setWidth(actualWidth);
                    button.setMessage(getButtonText());
                }
                button.render(g, mouseX, mouseY, partialTick);
            }

            /**
             * Until the first render there is no button, and the entry exposes no children to
             * focus or narration.
             */
            @Override public List<? extends net.minecraft.client.gui.components.events.GuiEventListener> children() { return button != null ? List.of(button) : List.of(); }
            @Override public List<? extends NarratableEntry> narratables() { return button != null ? List.of(button) : List.of(); }
            
            /**
             * Forwards the click only when it lands on the button, returning the button's own
             * result. Clicks elsewhere in the row are not consumed.
             */
            @Override
            public boolean mouseClicked(double mouseX, double mouseY, int mouseButton) {
                if (button != null && button.isMouseOver(mouseX, mouseY)) {
                    return button.mouseClicked(mouseX, mouseY, mouseButton);
                }
                return false;
            }
        }

        /**
         * A stepper with minus and plus buttons around a display-only value button. Values change
         * by step and are clamped into min..max.
         */
        private class SliderEntry extends Entry {
            private final FloatSupplier getter;
            private final FloatConsumer setter;
            private final float min, max, step;
            private final String suffix;
            private Button minusButton, plusButton, valueButton;

            public SliderEntry(String name, String tooltip, FloatSupplier getter, FloatConsumer setter, float min, float max, float step, String suffix, boolean subOption) {
                super(name, tooltip, subOption);
                this.getter = getter;
                this.setter = setter;
                this.min = min;
                this.max = max;
                this.step = step;
                this.suffix = suffix;
            }

            private Component getValueText() {
                float value = getter.get();
                String display;
                // Formatting depends on the suffix. % multiplies by 100 and rounds (0.7 gives
                // 70%), px rounds to an integer, and any other suffix prints one decimal, e.g.
                // 2.5s, with the decimal separator following the default locale.
                if (suffix.equals("%")) {
                    display = String.valueOf(Math.round(value * 100)) + "%";
                } else if (suffix.equals("px")) {
                    display = String.valueOf(Math.round(value)) + "px";
                } else {
                    display = String.format("%.1f", value) + suffix;
                }
                
                // Color gradient based on value (min = red, max = green)
                float normalized = (value - min) / (max - min);
                // The value's position within the range drives the colour: for a duration range of
                // 1..15, a value of 4.5 gives t = 0.25 and 8 gives t = 0.5.
                int valueColor = getGradientColor(normalized);
                
                return Component.literal(name + ": ").append(
                    Component.literal(display).withStyle(style -> style.withColor(valueColor))
                );
            }
            
            private int getGradientColor(float t) {
                // Red to green gradient
                int r, g, b;
                // Below the midpoint, red stays 255 while green rises; from the midpoint on, green
                // stays 255 while red falls. t = 0.25 gives (255, 127, 80), t = 0.5 gives (255,
                // 255, 100), and t = 1 gives (0, 255, 100). Channels stay within 0..255 only while
                // t is within 0..1.
                if (t < 0.5f) {
                    // Red to yellow
                    r = 255;
                    g = (int) (t * 2 * 255);
                    b = 80;
                } else {
                    // Yellow to green
                    r = (int) ((1 - (t - 0.5f) * 2) * 255);
                    g = 255;
                    b = 100;
                }
                return color(r, g, b, 255);
            }

            @Override
            public void render(GuiGraphics g, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovering, float partialTick) {
                int actualLeft = getContentLeft(left);
                int actualWidth = getContentWidth(width);
                updateBounds(top, actualLeft, actualWidth, height);
                int btnWidth = 20;
                // Two 20 px buttons and two 2 px gaps are taken from the content width. A 290 px
                // sub-row leaves a 246 px value button, with plus starting at left + 270 and
                // ending at left + 290.
                int valueWidth = actualWidth - btnWidth * 2 - 4;

                // All three buttons are built together on first render, so checking minusButton
                // alone tells whether they exist.
                if (minusButton == null) {
                    minusButton = new CobblemonStyledButton(actualLeft, top, btnWidth, height - 2, Component.literal("-"), btn -> { 
                        // Steps down from the current getter value and clamps at min, then
                        // refreshes the value label. With min 1.0 and step 0.5, pressing minus at
                        // 1.0 leaves 1.0.
                        setter.accept(Math.max(min, getter.get() - step)); 
                        valueButton.setMessage(getValueText()); 
                    });
                    // The value button only shows text: its handler does nothing, and mouseClicked
                    // never forwards to it.
                    valueButton = new CobblemonStyledButton(actualLeft + btnWidth + 2, top, valueWidth, height - 2, getValueText(), btn -> {});
                    // Steps up and clamps at max, so with the duration at 15.0, plus leaves it at
                    // 15.0.
                    plusButton = new CobblemonStyledButton(actualLeft + btnWidth + valueWidth + 4, top, btnWidth, height - 2, Component.literal("+"), btn -> { 
                        setter.accept(Math.min(max, getter.get() + step)); 
                        valueButton.setMessage(getValueText()); 
                    });
                } else {
                    // Later frames only move the buttons and resize the value button; the minus
                    // and plus widths stay 20 px.
                    minusButton.setX(actualLeft);
                    minusButton.setY(top);
                    valueButton.setX(actualLeft + btnWidth + 2);
                    valueButton.setY(top);
                    valueButton.setWidth(valueWidth);
                    valueButton.setMessage(getValueText());
                    plusButton.setX(actualLeft + btnWidth + valueWidth + 4);
                    plusButton.setY(top);
                }

                minusButton.render(g, mouseX, mouseY, partialTick);
                valueButton.render(g, mouseX, mouseY, partialTick);
                plusButton.render(g, mouseX, mouseY, partialTick);
            }

            @Override public List<? extends net.minecraft.client.gui.components.events.GuiEventListener> children() { 
                return minusButton != null ? List.of(minusButton, valueButton, plusButton) : List.of(); 
            }
            @Override public List<? extends NarratableEntry> narratables() { 
                return minusButton != null ? List.of(minusButton, valueButton, plusButton) : List.of(); 
            }
            
            /**
             * Only minus and plus receive clicks, checked in that order.
             */
            @Override
            public boolean mouseClicked(double mouseX, double mouseY, int mouseButton) {
                if (minusButton != null && minusButton.isMouseOver(mouseX, mouseY)) {
                    return minusButton.mouseClicked(mouseX, mouseY, mouseButton);
                }
                if (plusButton != null && plusButton.isMouseOver(mouseX, mouseY)) {
                    return plusButton.mouseClicked(mouseX, mouseY, mouseButton);
                }
                return false;
            }
        }

        /**
         * A row that advances an int through 0..maxValues-1 on each click and shows the matching
         * entry of valueNames.
         */
        private class CycleEntry extends Entry {
            private final IntSupplier getter;
            private final IntConsumer setter;
            private final int maxValues;
            private final String[] valueNames;
            private Button button;

            public CycleEntry(String name, String tooltip, IntSupplier getter, IntConsumer setter, int maxValues, String[] valueNames, boolean subOption) {
                super(name, tooltip, subOption);
                this.getter = getter;
                this.setter = setter;
                this.maxValues = maxValues;
                this.valueNames = valueNames;
            }

            private Component getButtonText() {
                int value = getter.get();
                // Out-of-range values show Unknown instead of indexing past the array, e.g. a
                // stored layout mode of 7 with three names.
                String valueName = (value >= 0 && value < valueNames.length) ? valueNames[value] : "Unknown";
                
                // Color coding for different values
                int valueColor = getCycleColor(valueName, value);
                
                return Component.literal(name + ": ").append(
                    Component.literal(valueName).withStyle(style -> style.withColor(valueColor))
                );
            }
            
            private int getCycleColor(String valueName, int index) {
                // Strips formatting codes (the section sign and the character after it), then
                // trims and lowercases with ROOT so the comparison does not depend on the default
                // locale.
                String lower = valueName.replaceAll("§.", "").trim().toLowerCase(Locale.ROOT);
                // Labels reading Classic, Custom, ON or OFF, in any case, get their fixed colours
                // regardless of position.
                if (lower.equals("classic")) return COLOR_CLASSIC;
                if (lower.equals("custom")) return COLOR_CUSTOM;
                if (lower.equals("on")) return COLOR_ON;
                if (lower.equals("off")) return COLOR_OFF;
                
                // Fallback rainbow colors for other cycles
                int[] colors = {
                    color(100, 220, 255, 255),  // Cyan
                    color(255, 180, 100, 255),  // Orange
                    color(180, 255, 150, 255),  // Green
                    color(255, 150, 220, 255),  // Pink
                    color(200, 180, 255, 255),  // Purple
                };
                // Other labels pick a colour by position, cycling through five. Position 2 of the
                // nameplate row, for instance, is green unless its text matches one of the words
                // above.
                return colors[index % colors.length];
            }

            @Override
            public void render(GuiGraphics g, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovering, float partialTick) {
                int actualLeft = getContentLeft(left);
                int actualWidth = getContentWidth(width);
                // Cycle rows cache the same indented bounds as toggles.
                updateBounds(top, actualLeft, actualWidth, height);
                if (button == null) {
                    button = new CobblemonStyledButton(actualLeft, top, actualWidth, height - 2, getButtonText(), btn -> {
                        // Wraps with modulo, so from the last position the next click returns to
                        // 0: with three values, 2 becomes 0. If the setter triggers a rebuild that
                        // replaces this entry, the relabel then touches only the discarded button.
                        setter.accept((getter.get() + 1) % maxValues);
                        btn.setMessage(getButtonText());
                    });
                } else {
                    button.setX(actualLeft);
                    button.setY(top);
                    button.setWidth(actualWidth);
                    button.setMessage(getButtonText());
                }
                button.render(g, mouseX, mouseY, partialTick);
            }

            @Override public List<? extends net.minecraft.client.gui.components.events.GuiEventListener> children() { return button != null ? List.of(button) : List.of(); }
            @Override public List<? extends NarratableEntry> narratables() { return button != null ? List.of(button) : List.of(); }
            
            @Override
            public boolean mouseClicked(double mouseX, double mouseY, int mouseButton) {
                if (button != null && button.isMouseOver(mouseX, mouseY)) {
                    return button.mouseClicked(mouseX, mouseY, mouseButton);
                }
                return false;
            }
        }

        /**
         * Fields are package-private so the list's right-click handler can reach the setter and
         * button directly.
         */
        private class KeybindEntry extends Entry implements KeybindSetter {
            final IntSupplier getter;
            final IntConsumer setter;
            Button button;

            public KeybindEntry(String name, String tooltip, IntSupplier getter, IntConsumer setter, boolean subOption) {
                super(name, tooltip, subOption);
                this.getter = getter;
                this.setter = setter;
            }

            /**
             * Called by keyPressed with the captured code. It stores the code, saves right away
             * and relabels the button if it exists.
             */
            @Override public void setKey(int key) {
                setter.accept(key);
                BattleExtrasConfig.save();
                if (button != null) button.setMessage(getButtonText());
            }

            Component getButtonText() {
                // While this exact entry is capturing, the label reads Press Key. render refreshes
                // the label every frame, so it switches back once capture ends or times out.
                if (BattleExtrasConfigScreen.isEditingKeybind(this)) {
                    return Component.literal(name + ": ").append(
                        Component.literal("> Press Key <").withStyle(style -> style.withColor(ACCENT_GOLD))
                    );
                }
                int key = getter.get();
                String keyName = getKeyName(key);
                return Component.literal(name + ": ").append(
                    Component.literal(keyName).withStyle(style -> style.withColor(ACCENT_GOLD))
                );
            }

            private String getKeyName(int keyCode) {
                // -1 shows a dash. A few keys without printable names get fixed labels, matched by
                // their GLFW key codes.
                if (keyCode == -1) return "-";
                return switch (keyCode) {
                    case 32 -> "Space";
                    case 340 -> "L-Shift";
                    case 344 -> "R-Shift";
                    case 341 -> "L-Ctrl";
                    case 345 -> "R-Ctrl";
                    case 257 -> "Enter";
                    case 256 -> "Escape";
                    case 258 -> "Tab";
                    case 259 -> "Backspace";
                    default -> {
                        // GLFW returns a layout-dependent name for printable keys and null for
                        // others. A null or empty name falls back to Key followed by the code,
                        // e.g. Key 290.
                        String glfwKeyName = GLFW.glfwGetKeyName(keyCode, 0);
                        yield glfwKeyName != null && !glfwKeyName.isEmpty() ? glfwKeyName.toUpperCase() : "Key " + keyCode;
                    }
                };
            }

            @Override
            public void render(GuiGraphics g, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovering, float partialTick) {
                int actualLeft = getContentLeft(left);
                int actualWidth = getContentWidth(width);
                updateBounds(top, actualLeft, actualWidth, height);
                if (button == null) {
                    button = new CobblemonStyledButton(actualLeft, top, actualWidth, height - 2, getButtonText(), btn -> {
                        // A click only starts capture; the key itself arrives through the screen's
                        // keyPressed.
                        startEditingKeybind(this);
                    });
                } else {
                    button.setX(actualLeft);
                    button.setY(top);
                    button.setWidth(actualWidth);
                    button.setMessage(getButtonText());
                }
                button.render(g, mouseX, mouseY, partialTick);
            }

            @Override public List<? extends net.minecraft.client.gui.components.events.GuiEventListener> children() { return button != null ? List.of(button) : List.of(); }
            @Override public List<? extends NarratableEntry> narratables() { return button != null ? List.of(button) : List.of(); }
            
            @Override
            public boolean mouseClicked(double mouseX, double mouseY, int mouseButton) {
                if (button != null && button.isMouseOver(mouseX, mouseY)) {
                    // The right button clears the key here as well, returning true before the
                    // button can start capture.
                    if (mouseButton == 1) {
                        setter.accept(-1);
                        BattleExtrasConfig.save();
                        button.setMessage(getButtonText());
                        return true;
                    }
                    // Other buttons are forwarded to the button, whose handler starts capture.
                    return button.mouseClicked(mouseX, mouseY, mouseButton);
                }
                return false;
            }
        }
        
        /** Server config toggle entry (boolean) */
        private class ServerToggleEntry extends Entry {
            /**
             * Server toggle rows have no config field of their own: the getter, setter and edit
             * permission are all lambdas over ServerConfigHolder and the network service.
             */
            private final BooleanSupplier getter;
            private final BooleanConsumer setter;
            private final BooleanSupplier canEdit;
            private Button button;
            
            public ServerToggleEntry(String name, String tooltip, BooleanSupplier getter, BooleanConsumer setter, BooleanSupplier canEdit) {
                super(name, tooltip, false);
                this.getter = getter;
                this.setter = setter;
                this.canEdit = canEdit;
            }
            
            /**
             * Non-editable rows append a dim (Server) marker, telling the user why the button is
             * inactive.
             */
            private Component getButtonText() {
                boolean value = getter.get();
                boolean editable = canEdit.get();
                String status = value ? "ON" : "OFF";
                int color = value ? COLOR_ON : COLOR_OFF;
                
                Component statusComp = Component.literal(status).withStyle(style -> style.withColor(color));
                if (!editable) {
                    return Component.literal(name + ": ").append(statusComp).append(
                        Component.literal(" (Server)").withStyle(style -> style.withColor(TEXT_DIM))
                    );
                }
                return Component.literal(name + ": ").append(statusComp);
            }
            
            @Override
            public void render(GuiGraphics g, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovering, float partialTick) {
                // Uses the raw row bounds, since server rows are never sub-options.
                updateBounds(top, left, width, height);
                boolean editable = canEdit.get();
                
                // The click handler sends the flipped value but does not relabel. The label comes
                // from the getter on each later render, so it shows whatever ServerConfigHolder
                // reports at that time.
                if (button == null) {
                    button = new CobblemonStyledButton(left, top, width, height - 2, getButtonText(), btn -> {
                        // Permission is re-read at click time as well as at render, so a click
                        // sends only when canEdit is true at that moment.
                        if (canEdit.get()) {
                            setter.accept(!getter.get());
                        }
                    });
                } else {
                    button.setX(left);
                    button.setY(top);
                    button.setWidth(width);
                    button.setMessage(getButtonText());
                }
                // Re-evaluated every frame, so the button greys out or becomes active as
                // permission changes.
                button.active = editable;
                button.render(g, mouseX, mouseY, partialTick);
            }
            
            @Override public List<? extends net.minecraft.client.gui.components.events.GuiEventListener> children() { return button != null ? List.of(button) : List.of(); }
            @Override public List<? extends NarratableEntry> narratables() { return button != null ? List.of(button) : List.of(); }
            
            @Override
            public boolean mouseClicked(double mouseX, double mouseY, int mouseButton) {
                if (button != null && button.isMouseOver(mouseX, mouseY)) {
                    return button.mouseClicked(mouseX, mouseY, mouseButton);
                }
                return false;
            }
        }
        
        /** Server config cycle entry (int) */
        private class ServerCycleEntry extends Entry {
            /**
             * Like ServerToggleEntry but for an indexed value, always shown in ACCENT_GOLD instead
             * of the per-label colours used by CycleEntry.
             */
            private final IntSupplier getter;
            private final IntConsumer setter;
            private final BooleanSupplier canEdit;
            private final int maxValues;
            private final String[] valueNames;
            private Button button;
            
            public ServerCycleEntry(String name, String tooltip, IntSupplier getter, IntConsumer setter, int maxValues, String[] valueNames, BooleanSupplier canEdit) {
                super(name, tooltip, false);
                this.getter = getter;
                this.setter = setter;
                this.maxValues = maxValues;
                this.valueNames = valueNames;
                this.canEdit = canEdit;
            }
            
            private Component getButtonText() {
                int value = getter.get();
                // Out-of-range indices show Unknown. The battle speed getter returns only 0 to 3,
                // which stays within its four names.
                String valueName = (value >= 0 && value < valueNames.length) ? valueNames[value] : "Unknown";
                boolean editable = canEdit.get();
                
                Component valueComp = Component.literal(valueName).withStyle(style -> style.withColor(ACCENT_GOLD));
                if (!editable) {
                    return Component.literal(name + ": ").append(valueComp).append(
                        Component.literal(" (Server)").withStyle(style -> style.withColor(TEXT_DIM))
                    );
                }
                return Component.literal(name + ": ").append(valueComp);
            }
            
            @Override
            public void render(GuiGraphics g, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovering, float partialTick) {
                updateBounds(top, left, width, height);
                boolean editable = canEdit.get();
                
                if (button == null) {
                    button = new CobblemonStyledButton(left, top, width, height - 2, getButtonText(), btn -> {
                        if (canEdit.get()) {
                            // Sends the next position with wrap-around, e.g. 3 becomes 0. As with
                            // the toggle, the label updates on later frames from the getter.
                            setter.accept((getter.get() + 1) % maxValues);
                        }
                    });
                } else {
                    button.setX(left);
                    button.setY(top);
                    button.setWidth(width);
                    button.setMessage(getButtonText());
                }
                // The active state tracks canEdit every frame.
                button.active = editable;
                button.render(g, mouseX, mouseY, partialTick);
            }
            
            @Override public List<? extends net.minecraft.client.gui.components.events.GuiEventListener> children() { return button != null ? List.of(button) : List.of(); }
            @Override public List<? extends NarratableEntry> narratables() { return button != null ? List.of(button) : List.of(); }
            
            @Override
            public boolean mouseClicked(double mouseX, double mouseY, int mouseButton) {
                if (button != null && button.isMouseOver(mouseX, mouseY)) {
                    return button.mouseClicked(mouseX, mouseY, mouseButton);
                }
                return false;
            }
        }
    }

    /**
     * Minimal primitive functional interfaces with get and accept methods. The lambdas in
     * buildOptions and the entry fields use these rather than the java.util.function types of the
     * same names, which are not imported here.
     */
    @FunctionalInterface interface IntSupplier { int get(); }
    @FunctionalInterface interface IntConsumer { void accept(int value); }
    @FunctionalInterface interface FloatSupplier { float get(); }
    @FunctionalInterface interface FloatConsumer { void accept(float value); }
    @FunctionalInterface interface BooleanSupplier { boolean get(); }
    @FunctionalInterface interface BooleanConsumer { void accept(boolean value); }
}
