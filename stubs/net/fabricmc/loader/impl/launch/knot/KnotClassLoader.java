/*
 * Stand-in for Fabric Loader's Knot class loader, installed as the system class loader
 * (-Djava.system.class.loader). Every class of the project's class folders (the mod, the
 * stand-ins, the tests) is defined here after passing through the Mixin transformer; libraries
 * and the loader itself come from the parent.
 */
package net.fabricmc.loader.impl.launch.knot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class KnotClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    public KnotClassLoader(ClassLoader parent) {
        super(parent);
    }

    private static boolean parentOnly(String name) {
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("jdk.")
                || name.startsWith("sun.") || name.startsWith("net.fabricmc.loader.")
                || name.startsWith("net.fabricmc.api.");
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                String path = name.replace('.', '/') + ".class";
                URL url = parentOnly(name) ? null : getParent().getResource(path);
                // Only class-folder classes are defined here; jar classes go to the parent, while
                // Fabric's Knot also defines game and mod jars itself.
                if (url == null || !"file".equals(url.getProtocol())) return getParent().loadClass(name);
                byte[] bytes;
                try (InputStream in = url.openStream()) {
                    bytes = in.readAllBytes();
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                bytes = Knot.transform(name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    /** Bytes of a class as it is on disk, for Mixin's bytecode provider. */
    InputStream original(String name) {
        return getParent().getResourceAsStream(name.replace('.', '/') + ".class");
    }
}
