// Stand-in for LWJGL's GLFW: the input device. The host program sets which mouse buttons are held.
package org.lwjgl.glfw;

import java.util.HashSet;
import java.util.Set;

public final class GLFW {
    public static final int GLFW_RELEASE = 0;
    public static final int GLFW_PRESS = 1;
    public static final int GLFW_MOUSE_BUTTON_LEFT = 0;
    public static final int GLFW_MOUSE_BUTTON_RIGHT = 1;

    private static final Set<Integer> heldMouseButtons = new HashSet<>();

    private GLFW() {}

    public static void setMouseButtonHeld(int button, boolean held) {
        if (held) heldMouseButtons.add(button);
        else heldMouseButtons.remove(button);
    }

    /**
     * The window handle is ignored; GLFW reads that window's button state.
     */
    public static int glfwGetMouseButton(long window, int button) {
        return heldMouseButtons.contains(button) ? GLFW_PRESS : GLFW_RELEASE;
    }

    /** US layout names of the printable keys (A-Z, 0-9 and punctuation), null for the others. */
    public static String glfwGetKeyName(int key, int scancode) {
        if ((key >= 'A' && key <= 'Z') || (key >= '0' && key <= '9')) return String.valueOf((char) Character.toLowerCase(key));
        return switch (key) {
            case 39, 44, 45, 46, 47, 59, 61, 91, 92, 93, 96 -> String.valueOf((char) key);
            default -> null;
        };
    }
}
