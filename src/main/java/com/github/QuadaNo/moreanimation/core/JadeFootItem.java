/*
 * Subclass that only forwards its properties to the parent constructor.
 */
package com.github.QuadaNo.moreanimation.core;

import net.minecraft.class_1792;

public class JadeFootItem extends class_1792 {
    public JadeFootItem(class_1792.class_1793 properties) { super(properties); }
}
