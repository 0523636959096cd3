/*
 * Circular dial widget for choosing a rotation angle in 5-degree steps. Pressing in the ring band
 * starts a drag through GroomingClient.beginRotation, and each move sends the snapped angle with
 * rotationTarget. Release or cancelDrag ends the drag with endRotation. While dragging, the dial
 * shows the local preview, otherwise the session's rotation, and it turns red for a while after
 * rejected is called.
 */
package com.github.QuadaNo.moreanimation.groom;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;

public final class GroomingRotationDial extends class_339 {
    private final GroomingScreen screen;
    private boolean dragging;
    private float preview;
    /**
     * Deadline on the method_658 clock until which the dial is drawn red.
     */
    private long redUntil;
    private static final int RADIUS = 25;

    GroomingRotationDial(final int x, final int y, final GroomingScreen screen) {
        super(x, y, 142, 72, class_2561.method_43471("screen.moreanimation.groom.rotation"));
        this.screen = screen;
    }

    public void cancelDrag() {
        if (dragging) {
            dragging = false;
            GroomingClient.endRotation();
        }
    }

    public void rejected() {
        redUntil = class_156.method_658() + 600;
    }

    /**
     * The dial centre sits 40 right of and 38 below the widget's top-left corner.
     */
    private int cx() {
        return method_46426() + 40;
    }

    private int cy() {
        return method_46427() + 38;
    }

    private void target(final double x, final double y) {
        // Angle is measured from straight up and runs clockwise because screen y grows downward: a
        // point right of centre gives 90, one left of centre gives -90.
        var degrees = Math.toDegrees(Math.atan2(x - cx(), cy() - y));
        // Snaps to the nearest 5 degrees, then the next line maps negatives into 0..360, so -90
        // becomes 270 and 92.4 becomes 90.
        degrees = (Math.round(degrees / 5) * 5) % 360;
        preview = (float) ((degrees + 360) % 360);
        GroomingClient.rotationTarget(preview);
    }

    @Override
    public boolean method_25402(final double x, final double y, final int button) {
        if (!field_22763 || !field_22764 || !method_25405(x, y) || button != 0) {
            return false;
        }
        var distance = Math.hypot(x - cx(), y - cy());
        // Only the ring between 13 and 37 pixels from the centre starts a drag. Other presses
        // inside the widget are still consumed, so the screen treats them as handled rather than
        // as a brush stroke.
        if (distance < 13 || distance > RADIUS + 12) return true;
        var current = GroomingClient.own();
        // A drag starts only in session phase 2 and while input is not blocked, and brushing is
        // stopped so the press is not also a stroke.
        if (current != null && current.phase() == 2 && !GroomingClient.inputBlocked()) {
            screen.brushing = false;
            dragging = true;
            GroomingClient.beginRotation();
            target(x, y);
        }
        return true;
    }

    @Override
    public boolean method_25403(final double x, final double y, final int button, final double dragX, final double dragY) {
        if (!field_22763 || !field_22764 || !dragging || button != 0) {
            return false;
        }
        target(x, y);
        return true;
    }

    @Override
    public boolean method_25406(final double x, final double y, final int button) {
        if (!field_22763 || !field_22764 || !dragging || button != 0) {
            return false;
        }
        // The release position is sent as the final target before the rotation ends.
        target(x, y);
        dragging = false;
        GroomingClient.endRotation();
        return true;
    }

    private static void line(final class_332 graphics, final int fromX, final int fromY, final int toX, final int toY, final int color) {
        // Steps along the longer axis and stamps a 2×2 square per step using integer
        // interpolation; from (0,0) to (4,2) the y values are 0, 0, 1, 1, 2. For equal endpoints
        // steps is 0 and one square is drawn.
        var steps = Math.max(Math.abs(toX - fromX), Math.abs(toY - fromY));
        for (int index = 0; index <= steps; index++) {
            var x = steps == 0 ? fromX : fromX + (toX - fromX) * index / steps;
            var y = steps == 0 ? fromY : fromY + (toY - fromY) * index / steps;
            graphics.method_25294(x, y, x + 2, y + 2, color);
        }
    }

    @Override
    protected void method_48579(final class_332 graphics, final int mouseX, final int mouseY, final float partialTick) {
        var minecraft = class_310.method_1551();
        var session = GroomingClient.own();
        var value = dragging ? preview : session == null ? 0 : session.rotation();
        var color = class_156.method_658() < redUntil ? 0xffff6666 : dragging ? 0xffffd166 : 0xff88dddd;
        graphics.method_25294(method_46426() - 4, method_46427() - 2, method_46426() + field_22758 + 4, method_46427() + field_22759, 0x99303030);
        graphics.method_51439(minecraft.field_1772, method_25369(), method_46426(), method_46427(), 0xffffff, true);
        // The ring is 72 straight segments, one per 5 degrees, using the same angle convention as
        // target.
        for (int degree = 0; degree < 360; degree += 5) {
            var first = Math.toRadians(degree);
            var second = Math.toRadians(degree + 5);
            line(graphics, cx() + (int) (Math.sin(first) * RADIUS), cy() - (int) (Math.cos(first) * RADIUS),
                    cx() + (int) (Math.sin(second) * RADIUS), cy() - (int) (Math.cos(second) * RADIUS), color);
        }
        var radians = Math.toRadians(value);
        var handleX = cx() + (int) (Math.sin(radians) * RADIUS);
        var handleY = cy() - (int) (Math.cos(radians) * RADIUS);
        line(graphics, cx(), cy(), handleX, handleY, color);
        graphics.method_25294(handleX - 3, handleY - 3, handleX + 4, handleY + 4, color);
        graphics.method_51433(minecraft.field_1772, "0", cx() - 2, cy() - RADIUS - 8, 0xffffff, false);
        graphics.method_51433(minecraft.field_1772, "90", cx() + RADIUS + 3, cy() - 4, 0xffffff, false);
        graphics.method_51433(minecraft.field_1772, "180", cx() - 8, cy() + RADIUS + 2, 0xffffff, false);
        graphics.method_51433(minecraft.field_1772, "270", cx() - RADIUS - 18, cy() - 4, 0xffffff, false);
        graphics.method_51439(minecraft.field_1772,
                class_2561.method_43469("screen.moreanimation.groom.rotation_angle", Math.round(value)),
                method_46426() + 102, cy() - 4, color, true);
    }

    @Override
    protected void method_47399(final class_6382 output) {
        method_37021(output);
    }
}
