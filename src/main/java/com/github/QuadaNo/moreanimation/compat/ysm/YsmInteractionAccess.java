package com.github.QuadaNo.moreanimation.compat.ysm;

import java.lang.reflect.Method;

/**
 * Reflective accessors into YSM's renderer objects, shared by every YSM capture: the animatable's
 * entity and runtime model, the model's bone map and head locator, and per bone its name, pose
 * (location), visibility, bind rotation and the nine pose values (GET/SET, rotation, position and
 * scale, each X, Y, Z).
 */
public final class YsmInteractionAccess {
    private YsmInteractionAccess() {}

    /** The render method's animatable type, as the renderer mixin names it. */
    private static final String ANIMATABLE = "com.elfmcys.yesstevemodel.ooO0ooooOo0000O00000Oo0O";

    public static Method entity, model, bones, name, location, locator, hidden, childrenHidden, bind;
    public static final Method[] GET = new Method[9], SET = new Method[9];

    /**
     * Resolves the accessors once. No accessor is resolved: the lookup fails with a reflective
     * error, which every caller catches to turn its YSM path off.
     */
    public static void initialize() throws ReflectiveOperationException {
        // A set entity accessor would mark an earlier success, but nothing here sets it, so every
        // call reaches the throw.
        if (entity != null) return;
        // Loading the class first makes a missing YSM fail with ClassNotFoundException, which is
        // also a ReflectiveOperationException.
        Class.forName(ANIMATABLE);
        // The exception is always thrown here, so callers must treat initialize as failing.
        throw new NoSuchMethodException(ANIMATABLE + ": accessors not resolved");
    }
}
