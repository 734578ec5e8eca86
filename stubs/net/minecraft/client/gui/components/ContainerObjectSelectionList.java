// Stand-in for Minecraft's ContainerObjectSelectionList (with AbstractSelectionList folded in): a scrolling list of rows
// laid out as the game does (rows itemHeight apart from y + 4, scrolled), that draws the visible rows and hands mouse input
// to the row under the mouse, which hands it to its own widgets.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

import java.util.ArrayList;
import java.util.List;

public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> implements Renderable, ContainerEventHandler {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    public int width;
    public int height;
    private int x;
    private final int y;
    private double scrollAmount;
    private final List<E> children = new ArrayList<>();
    private GuiEventListener focused;

    public ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
        this.y = y;
        this.itemHeight = itemHeight;
    }

    public abstract static class Entry<E extends Entry<E>> implements ContainerEventHandler {
        private GuiEventListener focused;

        public abstract void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                                    int mouseX, int mouseY, boolean hovering, float partialTick);

        public abstract List<? extends GuiEventListener> children();

        public abstract List<? extends NarratableEntry> narratables();

        public GuiEventListener getFocused() { return focused; }

        public void setFocused(GuiEventListener focused) { this.focused = focused; }
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public void setX(int x) { this.x = x; }

    public int getBottom() { return y + height; }

    public List<E> children() { return children; }

    public GuiEventListener getFocused() { return focused; }

    public void setFocused(GuiEventListener focused) { this.focused = focused; }

    protected int addEntry(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    public int getRowWidth() { return 220; }

    public int getRowLeft() { return x + width / 2 - getRowWidth() / 2 + 2; }

    protected int getScrollbarPosition() { return x + width / 2 + 124; }

    protected int getRowTop(int index) { return y + 4 - (int) scrollAmount + index * itemHeight; }

    public int getMaxScroll() { return Math.max(0, children.size() * itemHeight - (height - 4)); }

    public double getScrollAmount() { return scrollAmount; }

    public void setScrollAmount(double amount) { scrollAmount = Math.max(0, Math.min(amount, getMaxScroll())); }

    protected void renderListBackground(GuiGraphics graphics) {
        graphics.fill(x, y, x + width, getBottom(), 0x80000000);
    }

    protected void renderListSeparators(GuiGraphics graphics) {
        graphics.fill(x, y - 1, x + width, y, 0x40FFFFFF);
        graphics.fill(x, getBottom(), x + width, getBottom() + 1, 0x40FFFFFF);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        E hovered = isMouseOver(mouseX, mouseY) ? getEntryAtPosition(mouseX, mouseY) : null;
        renderListBackground(graphics);
        graphics.enableScissor(x, y, x + width, getBottom());
        for (int i = 0; i < children.size(); i++) {
            int top = getRowTop(i);
            if (top + itemHeight >= y && top <= getBottom()) {
                E entry = children.get(i);
                entry.render(graphics, i, top, getRowLeft(), getRowWidth(), itemHeight - 4, mouseX, mouseY, entry == hovered, partialTick);
            }
        }
        graphics.disableScissor();
        renderListSeparators(graphics);
        int maxScroll = getMaxScroll();
        if (maxScroll > 0) {
            int barHeight = Math.max(32, height * height / (children.size() * itemHeight));
            int barTop = y + (int) (scrollAmount * (height - barHeight) / maxScroll);
            graphics.fill(getScrollbarPosition(), barTop, getScrollbarPosition() + 6, barTop + barHeight, 0xFF808080);
        }
    }

    protected E getEntryAtPosition(double mouseX, double mouseY) {
        int half = getRowWidth() / 2;
        int center = x + width / 2;
        int offset = (int) Math.floor(mouseY - y) + (int) scrollAmount - 4;
        int index = offset / itemHeight;
        return mouseX >= center - half && mouseX <= center + half && offset >= 0 && index < children.size() ? children.get(index) : null;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < getBottom();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks on the scrollbar are not treated apart in this stub and only go to the row
        // lookup, unlike the game's list, which starts a scrollbar drag when the scrollbar is
        // clicked.
        if (!isMouseOver(mouseX, mouseY)) return false;
        E entry = getEntryAtPosition(mouseX, mouseY);
        if (entry != null && entry.mouseClicked(mouseX, mouseY, button)) {
            focused = entry;
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        setScrollAmount(scrollAmount - scrollY * itemHeight / 2.0);
        return true;
    }
}
