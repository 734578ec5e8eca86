// Stand-in for Blaze3D's PoseStack: a stack of 2D translate/scale transforms (z is kept, not used).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    /** x' = tx + sx * x, y' = ty + sy * y */
    public static final class Pose {
        public double tx, ty, tz, sx = 1, sy = 1;

        Pose copy() {
            Pose p = new Pose();
            p.tx = tx; p.ty = ty; p.tz = tz; p.sx = sx; p.sy = sy;
            return p;
        }
    }

    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Pose()); }

    public void pushPose() { stack.push(stack.peek().copy()); }

    public void popPose() {
        // The base pose is never popped here, unlike Blaze3D, which pops it too.
        if (stack.size() > 1) stack.pop();
    }

    public Pose last() { return stack.peek(); }

    public void translate(double x, double y, double z) {
        Pose p = stack.peek();
        p.tx += p.sx * x;
        p.ty += p.sy * y;
        p.tz += z;
    }

    public void translate(float x, float y, float z) { translate((double) x, (double) y, (double) z); }

    public void scale(float x, float y, float z) {
        Pose p = stack.peek();
        p.sx *= x;
        p.sy *= y;
    }
}
