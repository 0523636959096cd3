/* Stand-in for Minecraft's class_4587 (PoseStack): a stack of pose and normal matrices. */
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.addLast(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    public void method_22904(double x, double y, double z) {
        method_46416((float) x, (float) y, (float) z);
    }

    public void method_46416(float x, float y, float z) {
        stack.getLast().pose.translate(x, y, z);
    }

    public void method_22905(float x, float y, float z) {
        class_4665 last = stack.getLast();
        last.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0) last.normal.scale(-1);
            return;
        }
        // Scales the normal by the plain reciprocals only, while Minecraft's PoseStack also
        // applies an inverse cube root to keep it normalized.
        last.normal.scale(1 / x, 1 / y, 1 / z);
    }

    public void method_22907(Quaternionf rotation) {
        class_4665 last = stack.getLast();
        last.pose.rotate(rotation);
        last.normal.rotate(rotation);
    }

    public void method_22903() {
        class_4665 last = stack.getLast();
        stack.addLast(new class_4665(new Matrix4f(last.pose), new Matrix3f(last.normal)));
    }

    public void method_22909() {
        stack.removeLast();
    }

    public class_4665 method_23760() {
        return stack.getLast();
    }

    /* Stand-in for class_4587.class_4665 (Pose): one pose matrix and its normal matrix. */
    public static final class class_4665 {
        final Matrix4f pose;
        final Matrix3f normal;

        class_4665(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f method_23761() {
            return pose;
        }

        public Matrix3f method_23762() {
            return normal;
        }
    }
}
