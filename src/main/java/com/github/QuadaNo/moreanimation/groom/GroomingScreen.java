/*
 * Client screen for grooming, with a tool column on the right, view sliders and a rotation dial on
 * the left, and buttons for focus, flip, showing controls and ending. Mouse presses outside the
 * controls either start brushing with the brush tool or act on tails with the mouse tool.
 * Releases, widget use and tool changes all stop brushing and reset the stroke in GroomingClient.
 * The screen neither pauses the game nor draws a background, and closing it sends code 1 before
 * clearing the screen.
 */
package com.github.QuadaNo.moreanimation.groom;

import com.github.QuadaNo.moreanimation.client.ClientKeyMappings;
import com.github.QuadaNo.moreanimation.core.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_357;
import net.minecraft.class_3675;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

public final class GroomingScreen extends class_437 {
    /**
     * Set by a left press with the brush over open space, and cleared by every left release,
     * widget action and close.
     */
    public boolean brushing;
    public boolean hairFocus = true;
    /**
     * Tool slot 0 to 5: 0 is the mouse tool, 1 the brush, and the rest are resolved by item.
     */
    private int selected = 1;
    /**
     * True while the grooming key has been held since it was pressed, so the press that opened the
     * screen, or its key repeat, does not close it.
     */
    private boolean exitKeyHeld;
    private static final int VIEW_WIDTH = 142;
    private static final int VIEW_TOP = 88;
    private static final float YAW_RANGE = 45;
    private static final float PITCH_RANGE = 30;
    private float viewYaw;
    private float viewPitch;
    private GroomingRotationDial dial;
    /**
     * Static, so hidden controls stay hidden when the screen is reopened.
     */
    private static boolean controlsVisible = true;
    private final List<class_339> controls = new ArrayList<>();

    private class_2561 controlsLabel() {
        return class_2561.method_43471(controlsVisible ? "screen.moreanimation.groom.hide_controls" : "screen.moreanimation.groom.show_controls");
    }

    /**
     * Cancels any dial drag and clears focus and dragging before hiding the widgets, so a hidden
     * widget cannot keep receiving input.
     */
    private void toggleControls(final class_4185 button) {
        controlsVisible = !controlsVisible;
        if (dial != null) dial.cancelDrag();
        method_25395(null);
        method_25398(false);
        brushing = false;
        GroomingTails.release();
        GroomingClient.resetStroke();
        for (final var control : controls) {
            control.field_22764 = controlsVisible;
            control.field_22763 = controlsVisible;
        }
        button.method_25355(controlsLabel());
    }

    public void rotationRejected() {
        if (dial != null) dial.rejected();
    }

    public float viewYaw() {
        return viewYaw;
    }

    public float viewPitch() {
        return viewPitch;
    }

    public GroomingScreen() {
        super(class_2561.method_43471("screen.moreanimation.groom.title"));
    }

    /**
     * init runs again on resize, so it ends any rotation, clears input state and rebuilds the
     * controls list before adding widgets.
     */
    @Override
    protected void method_25426() {
        if (dial != null) dial.cancelDrag();
        GroomingClient.endRotation();
        method_25398(false);
        method_25395(null);
        var keyCode = KeyBindingHelper.getBoundKeyOf(ClientKeyMappings.GROOMING).method_1444();
        // If the key that opened the screen is still down, its held state blocks closing until the
        // key is released.
        exitKeyHeld = keyCode >= 0 && class_3675.method_15987(field_22787.method_22683().method_4490(), keyCode);
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.moreanimation.groom.focus"), b -> {
            hairFocus = !hairFocus;
            brushing = false;
            GroomingTails.release();
            GroomingClient.resetStroke();
        }).method_46434(10, 10, 110, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.moreanimation.groom.flip"), b -> {
            brushing = false;
            GroomingClient.flip();
        }).method_46434(125, 10, 85, 20).method_46431());
        controls.clear();
        method_37063(class_4185.method_46430(controlsLabel(), this::toggleControls).method_46434(10, 48, VIEW_WIDTH, 20).method_46431());
        controls.add(method_37063(new ViewSlider(true, VIEW_TOP)));
        controls.add(method_37063(new ViewSlider(false, VIEW_TOP + 26)));
        // Kept at least 105 above the bottom edge so it stays clear of the end button on short
        // windows; at height 240 the y is 135 rather than 143.
        dial = method_37063(new GroomingRotationDial(10, Math.min(VIEW_TOP + 55, field_22790 - 105), this));
        controls.add(dial);
        for (final var control : controls) {
            control.field_22764 = controlsVisible;
            control.field_22763 = controlsVisible;
        }
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.moreanimation.groom.end"), b -> method_25419())
                .method_46434(field_22789 / 2 - 50, field_22790 - 28, 100, 20).method_46431());
    }

    /**
     * Maps a slot to its displayed item. Slot 0 has no item and is drawn as a pointer, and slots 0
     * and 5 fall through to the default.
     */
    private class_1792 item(final int index) {
        return switch (index) {
            case 1 -> ModItems.GROOMING_BRUSH.get();
            case 2 -> class_1802.field_8884;
            case 3 -> class_1802.field_8868;
            case 4 -> class_1802.field_8858;
            default -> class_1802.field_8426;
        };
    }

    /**
     * Six slots 32 apart span 192 pixels, so subtracting 96 centres the column vertically.
     */
    private int top() {
        return field_22790 / 2 - 96;
    }

    public boolean brushSelected() {
        return selected == 1;
    }

    public boolean mouseSelected() {
        return selected == 0;
    }

    /**
     * Hit test for areas where presses must not brush: the dial when shown, the right tool strip,
     * the top and bottom 35-pixel bands, the toggle button, and the view panel when shown. &&
     * binds tighter than ||, so the first term also requires dial != null.
     */
    public boolean overTools(final double mouseX, final double mouseY) {
        return controlsVisible && dial != null && dial.method_25405(mouseX, mouseY) || mouseX > field_22789 - 58 || mouseY < 35
                || mouseY > field_22790 - 35 || mouseX >= 10 && mouseX <= 152 && mouseY >= 48 && mouseY < 68
                || controlsVisible && mouseX >= 6 && mouseX <= 156 && mouseY >= 70 && mouseY <= 138;
    }

    @Override
    public void method_25394(final class_332 graphics, final int mouseX, final int mouseY, final float partialTick) {
        graphics.method_51439(field_22793, field_22785, 10, 36, 0xffffff, true);
        if (controlsVisible) {
            graphics.method_25294(6, VIEW_TOP - 18, VIEW_WIDTH + 14, 138, 0x99303030);
            graphics.method_51439(field_22793, class_2561.method_43471("screen.moreanimation.groom.view"), 10,
                    VIEW_TOP - 14, 0xffffff, true);
        }
        for (int index = 0; index < 6; index++) {
            var slotX = field_22789 - 42;
            var slotY = top() + index * 32;
            // Slot 0 is always available; the others depend on GroomingSession.hasTool for the
            // local player.
            var has = index == 0 || GroomingSession.hasTool(field_22787.field_1724, item(index));
            graphics.method_25294(slotX - 3, slotY - 3, slotX + 23, slotY + 23, selected == index ? 0xddaacc66 : 0xbb333333);
            if (index == 0) {
                // Fifteen rows of widening bars draw a pointer glyph.
                for (int row = 0; row < 15; row++) graphics.method_25294(slotX + 4, slotY + 2 + row,
                        slotX + 5 + row / 2, slotY + 3 + row, 0xffeeeeff);
                graphics.method_25294(slotX + 8, slotY + 12, slotX + 11, slotY + 20, 0xffeeeeff);
            } else {
                graphics.method_51427(new class_1799(item(index)), slotX + 2, slotY + 2);
            }
            if (!has) graphics.method_25294(slotX, slotY, slotX + 20, slotY + 20, 0xaa222222);
            var hovered = mouseX >= slotX - 3 && mouseX < slotX + 23 && mouseY >= slotY - 3 && mouseY < slotY + 23;
            if (hovered) graphics.method_51438(field_22793,
                    class_2561.method_43471(index == 0 ? "screen.moreanimation.groom.mouse"
                            : !has ? "screen.moreanimation.groom.missing"
                            : index > 1 ? "screen.moreanimation.groom.todo" : "screen.moreanimation.groom.brush"),
                    mouseX - 110, mouseY);
        }
        graphics.method_27534(field_22793, mouseSelected() ? class_2561.method_43471("screen.moreanimation.groom.mouse") : item(selected).method_7848(),
                field_22789 / 2, field_22790 - 55, 0xdddddd);
        graphics.method_27534(field_22793, class_2561.method_43471(mouseSelected() ? "screen.moreanimation.groom.mouse_help"
                : "screen.moreanimation.groom.help"), field_22789 / 2, field_22790 - 43, 0xffffff);
        if (GroomingClient.debug) GroomingClient.drawEarDebug(graphics);
        if (GroomingClient.debug) graphics.method_51433(field_22793, "F8 · " + GroomingClient.debugPart(), 160, 52, 0x66ffcc, true);
        // Widgets are drawn last, over the custom content.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25402(final double mouseX, final double mouseY, final int button) {
        // A press handled by any widget also ends brushing, so clicking a button mid-stroke does
        // not leave a stroke open.
        if (super.method_25402(mouseX, mouseY, button)) {
            brushing = false;
            GroomingTails.release();
            GroomingClient.resetStroke();
            return true;
        }
        if (mouseX > field_22789 - 58) {
            if (button == 0) {
                // The +3 aligns the hit area with the slot frame, which starts 3 pixels above each
                // slot; with top 100 and mouseY 130 the index is floor(33 / 32) = 1.
                var index = (int) Math.floor((mouseY - top() + 3) / 32);
                if (index >= 0 && index < 6) {
                    // Selecting a slot does not require owning its tool.
                    selected = index;
                    GroomingClient.selectedTool(brushSelected());
                }
            }
            brushing = false;
            GroomingTails.release();
            GroomingClient.resetStroke();
            return true;
        }
        // Presses over tool areas, or while input is blocked, are consumed without brushing.
        if (overTools(mouseX, mouseY) || GroomingClient.inputBlocked()) return true;
        if (mouseSelected()) {
            if (button == 0) GroomingTails.begin(mouseX, mouseY);
            if (button == 1) GroomingTails.toggle(mouseX, mouseY);
        } else if (button == 0 && brushSelected()) {
            brushing = true;
        }
        return true;
    }

    @Override
    public boolean method_25406(final double mouseX, final double mouseY, final int button) {
        // Returns true whether or not a widget handled the release, and any left release ends the
        // stroke at the cursor.
        super.method_25406(mouseX, mouseY, button);
        if (button == 0) {
            brushing = false;
            GroomingTails.release(mouseX, mouseY);
            GroomingClient.resetStroke();
        }
        return true;
    }

    private final class ViewSlider extends class_357 {
        private final boolean horizontal;

        ViewSlider(final boolean horizontal, final int y) {
            super(10, y, VIEW_WIDTH, 20, class_2561.method_43473(), 0.5
                    + (horizontal ? GroomingScreen.this.viewYaw / YAW_RANGE : GroomingScreen.this.viewPitch / PITCH_RANGE) * 0.5);
            this.horizontal = horizontal;
            method_25346();
        }

        @Override
        protected void method_25346() {
            // Inverse mapping, rounded for display: a yaw slider at 0.75 shows 23, since 22.5
            // rounds up.
            var degrees = (int) Math.round((field_22753 * 2 - 1) * (horizontal ? YAW_RANGE : PITCH_RANGE));
            method_25355(class_2561.method_43469(horizontal ? "screen.moreanimation.groom.view_horizontal"
                    : "screen.moreanimation.groom.view_vertical", degrees));
        }

        @Override
        protected void method_25344() {
            GroomingScreen.this.brushing = false;
            GroomingTails.release();
            GroomingClient.resetStroke();
            if (horizontal) GroomingScreen.this.viewYaw = (float) ((field_22753 * 2 - 1) * YAW_RANGE);
            else GroomingScreen.this.viewPitch = (float) ((field_22753 * 2 - 1) * PITCH_RANGE);
        }
    }

    @Override
    public boolean method_25404(final int key, final int scanCode, final int modifiers) {
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        // Only a fresh press closes the screen. Holding the key is ignored until the release
        // handler clears exitKeyHeld.
        if (ClientKeyMappings.GROOMING.method_1417(key, scanCode)) {
            if (!exitKeyHeld) {
                exitKeyHeld = true;
                method_25419();
            }
            return true;
        }
        if (key == GLFW.GLFW_KEY_F8) {
            GroomingClient.debug = !GroomingClient.debug;
            return true;
        }
        return super.method_25404(key, scanCode, modifiers);
    }

    @Override
    public boolean method_16803(final int key, final int scanCode, final int modifiers) {
        if (ClientKeyMappings.GROOMING.method_1417(key, scanCode)) {
            exitKeyHeld = false;
            return true;
        }
        return super.method_16803(key, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
        if (dial != null) dial.cancelDrag();
        brushing = false;
        GroomingTails.release();
        GroomingClient.resetStroke();
        // Sends code 1 to GroomingClient, the same call the reload listener makes for an active
        // session.
        GroomingClient.send(1);
        field_22787.method_1507(null);
    }

    @Override
    public void method_25432() {
        if (dial != null) dial.cancelDrag();
        method_25398(false);
        method_25395(null);
    }

    @Override
    public void method_25420(final class_332 graphics, final int mouseX, final int mouseY, final float partialTick) {}

    @Override
    public boolean method_25421() {
        return false;
    }
}
