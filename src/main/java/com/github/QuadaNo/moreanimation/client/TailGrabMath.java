/*
 * Stateless geometry helpers for picking a tail under the mouse. ray builds a world-space pick ray
 * from the cursor, and plane and triangle intersect that ray. Both reject hits behind the origin
 * or more than 12 units along it. Failure comes back as null from ray and plane and as positive
 * infinity from triangle, so callers can take the minimum of several triangle results directly.
 */
package com.github.QuadaNo.moreanimation.client;

import net.minecraft.class_243;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/** 抓尾巴交互用到的射线、平面与三角形求交等纯函数。 */
public final class TailGrabMath {

    private TailGrabMath() {
    }

    /** 一条世界空间射线；方向在构造处归一化。 */
    public record Ray(class_243 origin, class_243 direction) {
    }

    /** 从逆投影视图矩阵重建像素射线。非有限或零深度投影返回 null。 */
    public static Ray ray(Matrix4f inverseProjectionView, class_243 camera, double mouseX, double mouseY,
                          int width, int height) {
        // A zero size would divide by zero; summing the two coordinates rejects NaN or infinity in
        // either one with a single test.
        if (width <= 0 || height <= 0 || !Double.isFinite(mouseX + mouseY)) return null;
        // Maps pixels to device coordinates in [-1, 1], flipping Y because screen rows grow
        // downward: in an 800x600 window, mouse (400, 150) gives ndcX 0.0 and ndcY 0.5.
        float ndcX = (float) (mouseX / width * 2.0 - 1.0);
        float ndcY = (float) (1.0 - mouseY / height * 2.0);
        // Depths -1 and 1 give a point on the near and on the far clip plane, and the ray runs
        // from the near one toward the far one.
        class_243 near = unproject(inverseProjectionView, camera, ndcX, ndcY, -1.0F);
        class_243 far = unproject(inverseProjectionView, camera, ndcX, ndcY, 1.0F);
        // Coincident near and far points leave no direction to normalize, so the pick is
        // abandoned.
        if (near == null || far == null || far.method_1025(near) < 1.0e-12) return null;
        return new Ray(near, far.method_1020(near).method_1029());
    }

    private static class_243 unproject(Matrix4f inverse, class_243 camera, float x, float y, float z) {
        Vector4f v = inverse.transform(new Vector4f(x, y, z, 1.0F));
        // Dividing by w undoes the perspective; a w near zero would send the point toward
        // infinity.
        if (!v.isFinite() || Math.abs(v.w) < 1.0e-8) return null;
        return camera.method_1031(v.x / v.w, v.y / v.w, v.z / v.w);
    }

    /** 射线与点/法线描述的平面求交；交点在射线后方或超出 12 格时返回 null。 */
    public static class_243 plane(Ray ray, class_243 point, class_243 normal) {
        if (ray == null || point == null || normal == null) return null;
        double denominator = ray.direction().method_1026(normal);
        // A near-zero denominator means the ray runs almost parallel to the plane, so there is no
        // stable hit.
        if (!Double.isFinite(denominator) || Math.abs(denominator) < 1.0e-6) return null;
        // Because the direction is unit length, distance is measured in world units along the ray,
        // which makes the 0 to 12 window a true reach limit.
        double distance = point.method_1020(ray.origin()).method_1026(normal) / denominator;
        if (!Double.isFinite(distance) || distance < 0.0 || distance > 12.0) return null;
        return ray.origin().method_1019(ray.direction().method_1021(distance));
    }

    /** Möller–Trumbore 三角命中，返回沿射线归一化方向的有限参数；未命中为正无穷。 */
    public static double triangle(Ray ray, class_243 a, class_243 b, class_243 c) {
        if (ray == null) return Double.POSITIVE_INFINITY;
        class_243 edge1 = b.method_1020(a);
        class_243 edge2 = c.method_1020(a);
        class_243 p = ray.direction().method_1036(edge2);
        double determinant = edge1.method_1026(p);
        // A near-zero determinant means the ray is parallel to the triangle's plane.
        if (!Double.isFinite(determinant) || Math.abs(determinant) < 1.0e-10) return Double.POSITIVE_INFINITY;
        class_243 s = ray.origin().method_1020(a);
        double u = s.method_1026(p) / determinant;
        // u and v are barycentric weights; the 1e-7 slack lets a hit exactly on a shared edge
        // count for the triangles on both sides.
        if (u < -1.0e-7 || u > 1.0 + 1.0e-7) return Double.POSITIVE_INFINITY;
        class_243 q = s.method_1036(edge1);
        double v = ray.direction().method_1026(q) / determinant;
        if (v < -1.0e-7 || u + v > 1.0 + 1.0e-7) return Double.POSITIVE_INFINITY;
        double distance = edge2.method_1026(q) / determinant;
        return Double.isFinite(distance) && distance >= 0.0 && distance <= 12.0
                ? distance : Double.POSITIVE_INFINITY;
    }

    /** 安全线性插值：partialTick 限制在 [0, 1]，非有限时退回上一刻。 */
    public static float interpolate(float previous, float current, float partialTick) {
        // Example: previous 2, current 6 and partialTick 0.25 give 3; partialTick 1.5 is clamped
        // to 1 and gives 6; NaN gives 2.
        float alpha = Float.isFinite(partialTick) ? Math.max(0.0F, Math.min(1.0F, partialTick)) : 0.0F;
        return previous + (current - previous) * alpha;
    }
}
