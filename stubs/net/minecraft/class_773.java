/* Stand-in for Minecraft's class_773 (BlockModelShaper): the model location of a block state. */
package net.minecraft;

public class class_773 {
    public static class_1091 method_3340(class_2680 state) {
        // Only the cake's bites go in the variant; Minecraft lists every property.
        return new class_1091(class_7923.field_41175.method_10221(state.method_26204()),
                state.method_26204() == class_2246.field_10183 ? "bites=" + state.method_11654(class_2272.field_10739) : "");
    }
}
