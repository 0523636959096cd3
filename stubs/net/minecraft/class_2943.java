/* Stand-in for Minecraft's class_2943 (TrackedDataHandlerRegistry). */
package net.minecraft;

import java.util.Optional;
import java.util.UUID;

/**
 * Handlers here hold only a name, not Minecraft's packet codec.
 */
public final class class_2943 {
    public static final class_2941<Integer> field_13327 = new class_2941<>("int");
    public static final class_2941<Float> field_13320 = new class_2941<>("float");
    public static final class_2941<String> field_13326 = new class_2941<>("string");
    public static final class_2941<Boolean> field_13323 = new class_2941<>("boolean");
    public static final class_2941<class_2338> field_13324 = new class_2941<>("block_pos");
    public static final class_2941<Optional<UUID>> field_13313 = new class_2941<>("optional_uuid");

    private class_2943() {
    }
}
