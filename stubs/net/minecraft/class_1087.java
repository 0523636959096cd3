/* Stand-in for Minecraft's class_1087 (BakedModel): quads by cull face (null for unculled quads). */
package net.minecraft;

import java.util.List;

public interface class_1087 {
    List<class_777> method_4707(class_2680 state, class_2350 cullFace, class_5819 random);
}
