// Stand-in for Minecraft's MouseHandler: the cursor in window pixels, grabbed while no screen is open.
package net.minecraft.client;

public class MouseHandler {
    private double x;
    private double y;
    private boolean mouseGrabbed = true;

    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double xpos() { return x; }

    public double ypos() { return y; }

    public void grabMouse() { mouseGrabbed = true; }

    public void releaseMouse() { mouseGrabbed = false; }

    public boolean isMouseGrabbed() { return mouseGrabbed; }
}
