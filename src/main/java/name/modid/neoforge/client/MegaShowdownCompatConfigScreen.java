/*
 * Builds a modal configuration screen that edits a MegaShowdownCompatConfig through a scrolling
 * list of section headers, ON/OFF toggles and minus/plus steppers, all drawn with custom fills
 * instead of the default widget textures. The config is loaded once in the constructor. Each row
 * holds getter and setter lambdas bound to one field, so pressing a control writes straight into
 * that object, and every frame re-reads it for display. Done calls saveAndApply before returning
 * to the parent screen, while Cancel and onClose return without saving. init lays out the panel,
 * list and buttons from the current screen size, and render paints the overlay, panel, header,
 * list and buttons in that order.
 */
package name.modid.neoforge.client;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class MegaShowdownCompatConfigScreen extends Screen {
    /**
     * Colours are packed ARGB ints built by color(); for example BORDER_COLOR = color(132, 104,
     * 24, 255) = 0xFF846818.
     */
    private static final int PANEL_BG = color(12, 18, 12, 250);
    private static final int HEADER_BG = color(20, 34, 16, 255);
    private static final int SECTION_BG = color(25, 42, 20, 255);
    private static final int BORDER_COLOR = color(132, 104, 24, 255);
    private static final int BORDER_HIGHLIGHT = color(220, 196, 92, 255);
    private static final int ACCENT_COLOR = color(110, 195, 82, 255);
    private static final int TEXT_PRIMARY = color(255, 255, 255, 255);
    private static final int TEXT_SECONDARY = color(238, 230, 184, 255);
    private static final int TEXT_DIM = color(170, 184, 148, 255);
    private static final int COLOR_ON = color(140, 255, 120, 255);
    private static final int COLOR_OFF = color(255, 130, 120, 255);
    private static final int TOGGLE_ON_BG = color(34, 76, 28, 255);
    private static final int TOGGLE_OFF_BG = color(78, 32, 28, 255);
    private static final int TOGGLE_HOVER_BG = color(62, 86, 34, 255);
    private static final int TOGGLE_BORDER = color(212, 178, 74, 255);
    private static final int STEP_BG = color(28, 66, 24, 255);
    private static final int STEP_HOVER_BG = color(48, 84, 30, 255);
    private static final int STEP_TEXT = color(238, 230, 184, 255);
    private static final int CONTROL_RIGHT_PADDING = 20;

    private final Screen parent;
    private final MegaShowdownCompatConfig config;
    /**
     * Created in init, so it is null until init has run; render and populateOptions both depend on
     * it.
     */
    private OptionsList optionsList;

    /**
     * Panel geometry is recomputed by init from the screen size and read by render, drawPanel and
     * drawHeader.
     */
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;

    public MegaShowdownCompatConfigScreen(Screen parent) {
        super(Component.literal("Mega Showdown Config"));
        this.parent = parent;
        // Loaded once per screen instance, so every toggle and stepper edits this object in memory
        // until Done saves it.
        this.config = MegaShowdownCompatConfig.load();
    }

    @Override
    protected void init() {
        super.init();
        // The panel is at most 380 wide and keeps at least a 20 px margin on each side. With an
        // 854x480 GUI, panelWidth is 380, panelX is (854 - 380) / 2 = 237 and panelHeight is 440.
        panelWidth = Math.min(380, width - 40);
        panelHeight = height - 40;
        panelX = (width - panelWidth) / 2;
        panelY = 20;

        // listTop sits 38 below the panel top, just under the header divider at y+36. listBottom
        // leaves 45 px above the panel bottom for the buttons, so in the 480-high example the list
        // spans y 58 to 415.
        int listTop = panelY + 38;
        int listBottom = panelY + panelHeight - 45;
        int listLeft = panelX + 10;
        int listWidth = panelWidth - 20;
        // Rows are 22 px high, which fits the 18 px buttons that entries place at top + 2.
        optionsList = new OptionsList(minecraft, listWidth, listBottom - listTop, listTop, 22);
        optionsList.setX(listLeft);
        populateOptions();
        // addWidget, not addRenderableWidget, registers the list only for input and focus; render
        // draws it explicitly so it lands above the panel fill.
        addWidget(optionsList);

        int buttonWidth = 100;
        // Done and Cancel sit on either side of the panel centre with a 12 px gap between them, 32
        // px above the panel bottom. In the example they span y 428 to 446.
        addRenderableWidget(new StyledButton(
            panelX + panelWidth / 2 - buttonWidth - 6,
            panelY + panelHeight - 32,
            buttonWidth,
            18,
            Component.literal("Done"),
            btn -> {
                // Saving happens before switching screens, and only on this path.
                config.saveAndApply();
                minecraft.setScreen(parent);
            }
        ));
        addRenderableWidget(new StyledButton(
            panelX + panelWidth / 2 + 6,
            panelY + panelHeight - 32,
            buttonWidth,
            18,
            Component.literal("Cancel"),
            btn -> minecraft.setScreen(parent)
        ));
    }

    /**
     * Closing the screen (for example with Escape) behaves like Cancel: the parent is restored and
     * saveAndApply is not called.
     */
    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    /**
     * Rows appear in insertion order. Each lambda pair reads and writes exactly one config field.
     */
    private void populateOptions() {
        optionsList.addSectionHeader("Battle HUD");
        optionsList.addToggle("Show Battle HUD", "Show Mega Showdown's battle HUD.", () -> config.showBattleHUD, v -> config.showBattleHUD = v);
        optionsList.addToggle("Show Stat Changes", "Show Mega Showdown stat badges.", () -> config.showStatChanges, v -> config.showStatChanges = v);
        optionsList.addToggle("Show Move Tooltips", "Show Mega Showdown move tooltips.", () -> config.showMoveTooltips, v -> config.showMoveTooltips = v);

        optionsList.addSectionHeader("Core Gimmicks");
        optionsList.addToggle("Enable Mega Evolution", "Enable Mega Evolution battles.", () -> config.mega, v -> config.mega = v);
        optionsList.addToggle("Enable Z-Moves", "Enable Z-Moves battles.", () -> config.zMoves, v -> config.zMoves = v);
        optionsList.addToggle("Enable Terastallization", "Enable Terastallization battles.", () -> config.teralization, v -> config.teralization = v);
        optionsList.addToggle("Enable Dynamax", "Enable Dynamax battles.", () -> config.dynamax, v -> config.dynamax = v);
        optionsList.addToggle("Allow Multiple Megas", "Allow multiple Mega Evolutions per battle.", () -> config.multipleMegas, v -> config.multipleMegas = v);
        optionsList.addToggle("Outside Mega Evolution", "Allow Mega Evolution outside battle.", () -> config.outSideMega, v -> config.outSideMega = v);
        optionsList.addToggle("Outside Ultra Burst", "Allow Ultra Burst outside battle.", () -> config.outSideUltraBurst, v -> config.outSideUltraBurst = v);
        optionsList.addToggle("Showdown Files Loading", "Load bundled Showdown data files.", () -> config.showdownFilesLoading, v -> config.showdownFilesLoading = v);

        optionsList.addSectionHeader("General");
        optionsList.addToggle("Tera Hats", "Show Terastallization hats.", () -> config.teraHats, v -> config.teraHats = v);
        optionsList.addToggle("Legacy Tera Effect", "Use the legacy Tera visual effect.", () -> config.legacyTeraEffect, v -> config.legacyTeraEffect = v);
        optionsList.addToggle("Dynamax Anywhere", "Allow Dynamax outside Power Spots.", () -> config.dynamaxAnywhere, v -> config.dynamaxAnywhere = v);
        optionsList.addToggle("Debug Mode", "Enable Mega Showdown debug logging.", () -> config.debugMode, v -> config.debugMode = v);

        optionsList.addSectionHeader("Values");
        // Steppers clamp only the lower end: integers floor at 0, the Dynamax scale at 0.1 and
        // drop rates at 0.0, and increments have no cap here. Float steps go through roundTenths
        // so repeated 0.1 steps do not drift; for example 0.3f + 0.1f gives 0.40000004, which
        // rounds to 0.4.
        optionsList.addNumber("Tera Shards Required", () -> String.valueOf(config.teraShardRequired),
            () -> config.teraShardRequired = Math.max(0, config.teraShardRequired - 1),
            () -> config.teraShardRequired++);
        optionsList.addNumber("Power Spot Range", () -> String.valueOf(config.powerSpotRange),
            () -> config.powerSpotRange = Math.max(0, config.powerSpotRange - 1),
            () -> config.powerSpotRange++);
        optionsList.addNumber("Dynamax Scale Factor", () -> formatFloat(config.dynamaxScaleFactor),
            () -> config.dynamaxScaleFactor = Math.max(0.1f, roundTenths(config.dynamaxScaleFactor - 0.1f)),
            () -> config.dynamaxScaleFactor = roundTenths(config.dynamaxScaleFactor + 0.1f));
        optionsList.addNumber("Tera Shard Drop Rate", () -> formatFloat(config.teraShardDropRate),
            () -> config.teraShardDropRate = Math.max(0.0f, roundTenths(config.teraShardDropRate - 0.1f)),
            () -> config.teraShardDropRate = roundTenths(config.teraShardDropRate + 0.1f));
        optionsList.addNumber("Stellar Shard Drop Rate", () -> formatFloat(config.stellarShardDropRate),
            () -> config.stellarShardDropRate = Math.max(0.0f, roundTenths(config.stellarShardDropRate - 0.1f)),
            () -> config.stellarShardDropRate = roundTenths(config.stellarShardDropRate + 0.1f));
        // Moves in steps of 20. A value of 10 decremented becomes max(0, -10) = 0 rather than -10.
        optionsList.addNumber("Liko Pendant Duration", () -> String.valueOf(config.likoPendentDuration),
            () -> config.likoPendentDuration = Math.max(0, config.likoPendentDuration - 20),
            () -> config.likoPendentDuration += 20);
        // Moves in steps of 5, clamped at 0 the same way: 3 decremented becomes 0.
        optionsList.addNumber("Min Bonding Required", () -> String.valueOf(config.minBondingRequired),
            () -> config.minBondingRequired = Math.max(0, config.minBondingRequired - 5),
            () -> config.minBondingRequired += 5);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A black fill at alpha 180 dims whatever lies behind the screen. The list is drawn after
        // the panel and header so its rows appear on top, and super.render draws the two buttons
        // last.
        graphics.fill(0, 0, width, height, color(0, 0, 0, 180));
        drawPanel(graphics, panelX, panelY, panelWidth, panelHeight);
        drawHeader(graphics, panelX, panelY, panelWidth);
        optionsList.render(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Intentional no-op: render() draws its own dimmed overlay.
    }

    /**
     * Draws a 1 px translucent shadow outside the rectangle and then the panel body. Next come 2
     * px borders, gold on the top and left and dark green on the bottom and right, plus a 1 px
     * highlight line just inside the top edge.
     */
    private void drawPanel(GuiGraphics graphics, int x, int y, int width, int height) {
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, color(0, 0, 0, 100));
        graphics.fill(x, y, x + width, y + height, PANEL_BG);
        graphics.fill(x, y, x + width, y + 2, BORDER_COLOR);
        graphics.fill(x, y + height - 2, x + width, y + height, color(18, 28, 14, 255));
        graphics.fill(x, y, x + 2, y + height, BORDER_COLOR);
        graphics.fill(x + width - 2, y, x + width, y + height, color(18, 28, 14, 255));
        graphics.fill(x + 2, y + 2, x + width - 2, y + 3, BORDER_HIGHLIGHT);
    }

    /**
     * The header band covers y+2 to y+36 inside the border. It holds a 3 px accent bar on the
     * left, the title and subtitle, and a 1 px divider at y+36 just above listTop.
     */
    private void drawHeader(GuiGraphics graphics, int x, int y, int width) {
        graphics.fill(x + 2, y + 2, x + width - 2, y + 36, HEADER_BG);
        graphics.fill(x + 8, y + 8, x + 11, y + 30, ACCENT_COLOR);
        graphics.drawString(font, "Mega Showdown Config", x + 18, y + 11, TEXT_PRIMARY, true);
        graphics.drawString(font, "Battle Extras compatibility config screen", x + 18, y + 23, TEXT_DIM, false);
        graphics.fill(x + 8, y + 36, x + width - 8, y + 37, BORDER_COLOR);
    }

    private static int color(int r, int g, int b, int a) {
        // Alpha goes in the top byte, then red, green and blue. Alpha 255 shifted left 24 sets the
        // sign bit, so opaque colours are negative ints.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static float roundTenths(float value) {
        // Rounds to the nearest tenth: 1.26f becomes round(12.6) = 13, then 13 / 10 = 1.3.
        return Math.round(value * 10.0f) / 10.0f;
    }

    private static String formatFloat(float value) {
        // Values within 0.0001 of a whole number print without a decimal, so 2.0 gives "2". Other
        // values print one decimal with Locale.ROOT so the separator is a dot, so 1.5 gives "1.5".
        if (Math.abs(value - Math.round(value)) < 0.0001f) {
            return String.format("%d", Math.round(value));
        }
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * An inner, non-static class, so rows can reach the screen's font field. Entries render in the
     * order they were added.
     */
    private final class OptionsList extends ContainerObjectSelectionList<OptionEntry> {
        OptionsList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
            super(minecraft, width, height, y, itemHeight);
        }

        void addSectionHeader(String title) {
            addEntry(new SectionHeaderEntry(title));
        }

        void addToggle(String label, String tooltip, Supplier<Boolean> getter, Consumer<Boolean> setter) {
            addEntry(new ToggleEntry(label, tooltip, getter, setter));
        }

        void addNumber(String label, Supplier<String> valueSupplier, Runnable decrement, Runnable increment) {
            addEntry(new NumberEntry(label, valueSupplier, decrement, increment));
        }

        @Override
        public int getRowWidth() {
            // Keeps rows 20 px narrower than the list, which is itself panelWidth - 20 wide.
            return width - 20;
        }

        @Override
        protected int getScrollbarPosition() {
            // Places the scrollbar 6 px in from the list's right edge, measured from its left x
            // set in init.
            return getX() + width - 6;
        }
    }

    private abstract static class OptionEntry extends ContainerObjectSelectionList.Entry<OptionEntry> {
        @Override
        public List<? extends NarratableEntry> narratables() {
            // Entries supply no narration items.
            return List.of();
        }
    }

    /**
     * Has no children, so clicks on a header row reach no widget.
     */
    private final class SectionHeaderEntry extends OptionEntry {
        private final String title;

        private SectionHeaderEntry(String title) {
            this.title = title;
        }

        @Override
        public void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                           int mouseX, int mouseY, boolean hovered, float tickDelta) {
            // The band is inset 2 px top and bottom. The accent bar runs from top+10 to
            // top+height-10, which is 2 px tall in a 22 px row.
            graphics.fill(left, top + 2, left + width, top + height - 2, SECTION_BG);
            graphics.fill(left + 4, top + 10, left + 6, top + height - 10, ACCENT_COLOR);
            graphics.drawString(font, title, left + 12, top + 5, TEXT_SECONDARY, false);
        }

        @Override
        public List<? extends GuiEventListener> children() {
            return List.of();
        }
    }

    private final class ToggleEntry extends OptionEntry {
        private final String label;
        private final Button button;

        private ToggleEntry(String label, String tooltip, Supplier<Boolean> getter, Consumer<Boolean> setter) {
            this.label = label;
            // Created at 0,0 and repositioned every frame in render, because the row's position
            // changes as the list scrolls.
            this.button = new StyledToggleButton(0, 0, 90, 18, getter, setter, tooltip);
        }

        @Override
        public void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                           int mouseX, int mouseY, boolean hovered, float tickDelta) {
            graphics.drawString(font, label, left + 4, top + 7, TEXT_PRIMARY, false);
            // Right-aligned, so the 90 px button ends 14 px short of the row's right edge.
            button.setX(left + width - 104);
            button.setY(top + 2);
            button.render(graphics, mouseX, mouseY, tickDelta);
        }

        @Override
        public List<? extends GuiEventListener> children() {
            // Returning the button lets the list route clicks and keyboard focus to it.
            return List.of(button);
        }
    }

    private final class NumberEntry extends OptionEntry {
        private final String label;
        private final Supplier<String> valueSupplier;
        private final Button minusButton;
        private final Button plusButton;

        private NumberEntry(String label, Supplier<String> valueSupplier, Runnable decrement, Runnable increment) {
            this.label = label;
            this.valueSupplier = valueSupplier;
            // Both steppers are 20x18 and get their position in render, like the toggle.
            this.minusButton = new StyledStepButton(0, 0, 20, 18, Component.literal("-"), decrement);
            this.plusButton = new StyledStepButton(0, 0, 20, 18, Component.literal("+"), increment);
        }

        @Override
        public void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                           int mouseX, int mouseY, boolean hovered, float tickDelta) {
            graphics.drawString(font, label, left + 4, top + 7, TEXT_PRIMARY, false);
            // Positions are relative to controlsRight. Plus spans -30 to -10 and minus spans -110
            // to -90. The value text is centred on -70 by subtracting half its pixel width.
            int controlsRight = left + width - 4;
            plusButton.setX(controlsRight - 30);
            plusButton.setY(top + 2);
            minusButton.setX(controlsRight - 110);
            minusButton.setY(top + 2);
            minusButton.render(graphics, mouseX, mouseY, tickDelta);
            plusButton.render(graphics, mouseX, mouseY, tickDelta);

            // Re-read every frame, so a stepper press shows at once.
            String value = valueSupplier.get();
            int valueWidth = font.width(value);
            graphics.drawString(font, value, controlsRight - 70 - (valueWidth / 2), top + 7, TEXT_SECONDARY, false);
        }

        @Override
        public List<? extends GuiEventListener> children() {
            return List.of(minusButton, plusButton);
        }
    }

    /**
     * Static nested buttons have no screen instance, so they get the font from
     * Minecraft.getInstance().
     */
    private static final class StyledButton extends Button {
        private StyledButton(int x, int y, int width, int height, Component message, OnPress onPress) {
            super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        }

        @Override
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Hover or keyboard focus switches to the header fill. The light edge runs along the
            // top and left, and the gold edge along the bottom and right.
            int fill = isHoveredOrFocused() ? HEADER_BG : SECTION_BG;
            graphics.fill(getX(), getY(), getX() + width, getY() + height, fill);
            graphics.fill(getX(), getY(), getX() + width, getY() + 1, BORDER_HIGHLIGHT);
            graphics.fill(getX(), getY() + height - 1, getX() + width, getY() + height, BORDER_COLOR);
            graphics.fill(getX(), getY(), getX() + 1, getY() + height, BORDER_HIGHLIGHT);
            graphics.fill(getX() + width - 1, getY(), getX() + width, getY() + height, BORDER_COLOR);
            graphics.drawCenteredString(Minecraft.getInstance().font, getMessage(), getX() + width / 2, getY() + 5, TEXT_PRIMARY);
        }
    }

    private static final class StyledToggleButton extends Button {
        private final Supplier<Boolean> getter;
        private final Consumer<Boolean> setter;

        private StyledToggleButton(int x, int y, int width, int height,
                                   Supplier<Boolean> getter, Consumer<Boolean> setter, String tooltip) {
            // The label is empty because renderWidget draws ON or OFF from the getter; the setter
            // receives the negated current value.
            super(x, y, width, height, Component.empty(), btn -> setter.accept(!getter.get()), DEFAULT_NARRATION);
            this.getter = getter;
            this.setter = setter;
            setTooltip(Tooltip.create(Component.literal(tooltip)));
        }

        @Override
        public void onPress() {
            // Flips the bound value directly through the getter and setter.
            setter.accept(!getter.get());
        }

        @Override
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // The state is read from the getter each frame, so the button keeps no copy of the
            // value.
            boolean enabled = getter.get();
            int fill = enabled ? TOGGLE_ON_BG : TOGGLE_OFF_BG;
            if (isHoveredOrFocused()) {
                // A hovered or focused OFF toggle uses a brighter red than TOGGLE_OFF_BG.
                fill = enabled ? TOGGLE_HOVER_BG : color(104, 42, 36, 255);
            }
            graphics.fill(getX(), getY(), getX() + width, getY() + height, fill);
            graphics.fill(getX(), getY(), getX() + width, getY() + 1, BORDER_HIGHLIGHT);
            graphics.fill(getX(), getY() + height - 1, getX() + width, getY() + height, BORDER_COLOR);
            graphics.fill(getX(), getY(), getX() + 1, getY() + height, TOGGLE_BORDER);
            graphics.fill(getX() + width - 1, getY(), getX() + width, getY() + height, TOGGLE_BORDER);
            String state = enabled ? "ON" : "OFF";
            int textColor = enabled ? COLOR_ON : COLOR_OFF;
            graphics.drawCenteredString(Minecraft.getInstance().font, state, getX() + width / 2, getY() + 5, textColor);
        }
    }

    private static final class StyledStepButton extends Button {
        private final Runnable action;

        private StyledStepButton(int x, int y, int width, int height, Component message, Runnable action) {
            super(x, y, width, height, message, btn -> action.run(), DEFAULT_NARRATION);
            this.action = action;
        }

        @Override
        public void onPress() {
            // Runs the row's decrement or increment lambda, which mutates the config field.
            action.run();
        }

        @Override
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            int fill = isHoveredOrFocused() ? STEP_HOVER_BG : STEP_BG;
            graphics.fill(getX(), getY(), getX() + width, getY() + height, fill);
            graphics.fill(getX(), getY(), getX() + width, getY() + 1, BORDER_HIGHLIGHT);
            graphics.fill(getX(), getY() + height - 1, getX() + width, getY() + height, BORDER_COLOR);
            graphics.fill(getX(), getY(), getX() + 1, getY() + height, TOGGLE_BORDER);
            graphics.fill(getX() + width - 1, getY(), getX() + width, getY() + height, TOGGLE_BORDER);
            graphics.drawCenteredString(Minecraft.getInstance().font, getMessage(), getX() + width / 2, getY() + 5, STEP_TEXT);
        }
    }
}
