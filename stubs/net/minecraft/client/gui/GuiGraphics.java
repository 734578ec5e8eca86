// Stand-in for Minecraft's GuiGraphics. No renderer: every fill, text, blit, item and tooltip is recorded
// in screen coordinates (after the pose's translate and scale) so that a run can print or check what was drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    /** One recorded draw: kind is fill, gradient, text, blit, item or tooltip; alpha is the shader colour's alpha; u, v a blit's texture offset. */
    public record Op(String kind, int x, int y, int w, int h, int color, String text, ResourceLocation texture, float alpha, int u, int v) {
        @Override
        public String toString() {
            String base = String.format("%-8s x=%d y=%d", kind, x, y);
            if (w != 0 || h != 0) base += " w=" + w + " h=" + h;
            if (!kind.equals("blit") && !kind.equals("item")) base += String.format(" color=%08X", color);
            if (texture != null) base += " tex=" + texture;
            if (u != 0 || v != 0) base += " uv=" + u + "," + v;
            if (alpha < 0.999f) base += String.format(" alpha=%.2f", alpha);
            if (text != null) base += " \"" + text + "\"";
            return base;
        }
    }

    private final PoseStack pose = new PoseStack();
    private final List<Op> ops = new ArrayList<>();
    private final int width;
    private final int height;

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public List<Op> getOps() { return ops; }

    public PoseStack pose() { return pose; }

    public int guiWidth() { return width; }

    public int guiHeight() { return height; }

    public void flush() {}

    public void setColor(float r, float g, float b, float a) { RenderSystem.setShaderColor(r, g, b, a); }

    /**
     * Ignores the rectangle, unlike Minecraft, which clips later drawing to it, so draws outside
     * it are still recorded.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {}

    public void disableScissor() {}

    private void record(String kind, double x, double y, double w, double h, int color, String text, ResourceLocation texture) {
        record(kind, x, y, w, h, color, text, texture, 0, 0);
    }

    private void record(String kind, double x, double y, double w, double h, int color, String text, ResourceLocation texture, float u, float v) {
        PoseStack.Pose p = pose.last();
        ops.add(new Op(kind, (int) Math.round(p.tx + p.sx * x), (int) Math.round(p.ty + p.sy * y),
                (int) Math.round(p.sx * w), (int) Math.round(p.sy * h), color, text, texture, RenderSystem.getShaderColor()[3],
                Math.round(u), Math.round(v)));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        record("fill", Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), color, null, null);
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        record("gradient", Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), colorFrom, null, null);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        record("blit", x, y, w, h, 0, null, texture, u, v);
    }

    public void blit(ResourceLocation texture, int x, int y, int w, int h, float u, float v, int uW, int vH, int texW, int texH) {
        record("blit", x, y, w, h, 0, null, texture, u, v);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return x;
        record("text", x, y, 0, 0, color, text, null);
        return x + font.width(text);
    }

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text == null ? null : text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawCenteredString(font, text.getString(), centerX, y, color);
    }

    /**
     * Puts the box at a fixed offset from the cursor, unlike Minecraft, whose tooltip positioner
     * moves it to keep it on screen.
     */
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        record("tooltip", mouseX + 12, mouseY - 12, font.width(text) + 6, font.lineHeight + 6, 0xF0100010, text.getString(), null);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) record("item", x, y, 16, 16, 0, stack.getHoverName().getString(), null);
    }

    /** Prints the recorded draws, one a line. */
    public String dump() {
        StringBuilder out = new StringBuilder();
        for (Op op : ops) out.append("  ").append(op).append('\n');
        return out.toString();
    }
}
