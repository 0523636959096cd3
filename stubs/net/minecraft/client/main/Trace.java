/*
 * Part of the stand-in game (no Minecraft counterpart): the record of what the mod did that the
 * example prints and the tests read. Stand-ins call log(kind, text) where the game would show or
 * send something (packets, chat, bubbles, sounds, animations, files, draws).
 */
package net.minecraft.client.main;

import java.util.ArrayList;
import java.util.List;

public final class Trace {
    private static final List<String> LINES = new ArrayList<>();
    /** Whether lines are also printed; the example turns this on. */
    public static boolean print;

    private Trace() {
    }

    public static synchronized void log(String kind, String text) {
        String line = "[" + kind + "] " + text;
        LINES.add(line);
        if (print) System.out.println(line);
    }

    public static synchronized List<String> lines() {
        return List.copyOf(LINES);
    }

    /** Lines of one kind, in order. */
    public static synchronized List<String> lines(String kind) {
        String prefix = "[" + kind + "] ";
        return LINES.stream().filter(l -> l.startsWith(prefix)).map(l -> l.substring(prefix.length())).toList();
    }
}
