// Stand-in for Minecraft's ContainerEventHandler: a listener over child listeners. A click goes to the first child that
// takes it, which then gets the drags and the release.
package net.minecraft.client.gui.components.events;

import java.util.List;

public interface ContainerEventHandler extends GuiEventListener {
    List<? extends GuiEventListener> children();

    GuiEventListener getFocused();

    void setFocused(GuiEventListener focused);

    @Override
    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children())) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                setFocused(child);
                return true;
            }
        }
        return false;
    }

    @Override
    default boolean mouseReleased(double mouseX, double mouseY, int button) {
        GuiEventListener target = getFocused();
        // A release clears focus here, whereas the game keeps the focused child focused.
        setFocused(null);
        return target != null && target.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    default boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return getFocused() != null && getFocused().mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }
}
