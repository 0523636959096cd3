package com.github.QuadaNo.moreanimation.client;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Face areas captured from the world render pass: the head frame and face part anchors per maid. */
public final class FaceHitProjection {
    private FaceHitProjection() {}

    /** Head frame at the bottom centre of the head, its half sizes, and the part anchors, in render space. */
    private record Face(Matrix4f head, float halfWidth, float halfHeight, Map<String, Vector3f> anchors) {}

    private static final Map<Integer, Face> FACES = new HashMap<>();

    public static void clear() {
        FACES.clear();
    }

    public static void capture(int id, Matrix4f head, float halfWidth, float halfHeight, Map<String, Vector3f> anchors) {
        // Only the world's entity pass is captured; GUI and hand renders use other transforms.
        if (!MaidSurfaceRenderSpace.worldPass()) return;
        FACES.put(id, new Face(new Matrix4f(head), halfWidth, halfHeight, Map.copyOf(anchors)));
    }

    /** Lower case without separators, so "Left_Eye" becomes "lefteye". */
    public static String normalized(String name) {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    /** "head", "leftEye", "rightEye", "leftEar", "rightEar", or "" for any other bone. */
    public static String role(String name) {
        String n = normalized(name);
        if (n.equals("head") || n.equals("mhead") || n.equals("allhead")) return "head";
        for (String part : new String[] {"eye", "ear"}) {
            String side = side(n, part);
            if (side != null) return side + Character.toUpperCase(part.charAt(0)) + part.substring(1);
        }
        return "";
    }

    private static String side(String n, String part) {
        Matcher m = Pattern.compile("(left|right|l|r)" + part + "[0-9]*|" + part + "(left|right|l|r)[0-9]*").matcher(n);
        if (!m.matches()) return null;
        return (m.group(1) != null ? m.group(1) : m.group(2)).startsWith("l") ? "left" : "right";
    }

    /** Plain eye names sort first, then other eye names, then numbered ones, then every other bone. */
    public static int eyePriority(String name) {
        String n = normalized(name);
        if (!role(n).endsWith("Eye")) return 3;
        if (n.equals("lefteye") || n.equals("righteye")) return 0;
        return n.matches(".*[0-9]") ? 2 : 1;
    }
}
