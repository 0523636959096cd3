/*
 * Plain holders for a mouse-button action and a key action, kept as raw int codes; the getters
 * only mirror the record accessors and nothing here interprets the numbers.
 */
package com.github.QuadaNo.moreanimation.platform.client;

public final class InputEvent {
    public static final class MouseButton {
        public record Post(int button, int action) {
            public int getButton() {
                return this.button;
            }

            public int getAction() {
                return this.action;
            }
        }
    }

    public record Key(int key, int action) {
        public int getKey() {
            return this.key;
        }

        public int getAction() {
            return this.action;
        }
    }
}
