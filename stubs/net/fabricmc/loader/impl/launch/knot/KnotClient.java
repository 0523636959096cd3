/* Stand-in for Fabric Loader's client main class: starts the mod, then the stand-in game. */
package net.fabricmc.loader.impl.launch.knot;

import java.lang.reflect.InvocationTargetException;

public final class KnotClient {
    private KnotClient() {
    }

    public static void main(String[] args) throws Throwable {
        // Fabric Loader's launcher creates Knot's class loader itself, but here the JVM must
        // install it.
        if (!(ClassLoader.getSystemClassLoader() instanceof KnotClassLoader)) {
            throw new IllegalStateException("start with -Djava.system.class.loader=" + KnotClassLoader.class.getName());
        }
        Knot.start();
        Class<?> game = Class.forName("net.minecraft.client.main.Main", true, ClassLoader.getSystemClassLoader());
        try {
            game.getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
