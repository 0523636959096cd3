package com.github.QuadaNo.moreanimation.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Finds the tail chains of a model from its bone names: bones named tail or bodytail with only
 * digits after the name (case and separators ignored) chain from parent to child.
 */
public final class TailGroups {
    private TailGroups() {}

    /** One bone: its name, its parent's name ("" for a root) and whether it has cubes. */
    public record Node(String name, String parent, boolean cubes) {}

    /** One tail: its id is the name of its root joint; the chain runs from root to tip. */
    public record Group(String id, List<String> chain) {}

    /** A joint's tail and its segment index, 0 at the root. */
    public record Binding(String tailId, int segment) {}

    /**
     * Groups are in the order their roots appear in the node list. bindings maps every chain
     * joint's name to its tail and segment.
     */
    public record Layout(List<Group> groups, Map<String, Binding> bindings) {}

    private static boolean tail(String name) {
        // Lowercases and strips everything except a-z and 0-9 first. "Tail_02" becomes "tail02"
        // and matches; "TailTip" becomes "tailtip" and does not.
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "").matches("(?:tail|bodytail)[0-9]*");
    }

    private static int number(String name) {
        // Takes the trailing digits: "tail12" gives 12 and "tail" gives -1, which sorts first.
        // More than nine digits also gives -1, so parseInt cannot overflow.
        String digits = name.replaceAll("^.*?([0-9]*)$", "$1");
        return digits.isEmpty() || digits.length() > 9 ? -1 : Integer.parseInt(digits);
    }

    public static Layout build(List<Node> nodes) {
        Map<String, Node> byName = new LinkedHashMap<>();
        // When names repeat, the first node wins and later ones are ignored.
        for (Node node : nodes) byName.putIfAbsent(node.name(), node);
        Map<String, List<Node>> tails = new HashMap<>();
        for (Node node : byName.values()) {
            // Tail bones are indexed by their parent's name, so a chain can be followed downward.
            if (tail(node.name())) tails.computeIfAbsent(node.parent(), k -> new ArrayList<>()).add(node);
        }
        // Lower numbers come first, so "Tail2" continues a chain before "Tail10".
        Comparator<Node> order = Comparator.comparingInt((Node n) -> number(n.name())).thenComparing(Node::name);
        tails.values().forEach(list -> list.sort(order));
        // A joint counts when it or a bone below it has cubes, so empty tip locators are not
        // segments. Marking stops at a bone already marked, which also ends a parent cycle.
        Set<String> drawn = new HashSet<>();
        for (Node node : byName.values()) {
            if (node.cubes()) for (Node n = node; n != null && drawn.add(n.name()); n = byName.get(n.parent())) { }
        }
        List<Group> groups = new ArrayList<>();
        Map<String, Binding> bindings = new HashMap<>();
        for (Node node : byName.values()) {
            // A container never starts or joins a chain. Its tail children start chains of their
            // own.
            if (!tail(node.name()) || container(node, tails)) continue;
            Node parent = byName.get(node.parent());
            // A joint continues its parent's chain when it is the parent's first tail child; other
            // tail children branch off as tails of their own.
            if (parent != null && tail(parent.name()) && !container(parent, tails)
                    && tails.get(parent.name()).getFirst() == node) continue;
            List<String> chain = new ArrayList<>();
            Set<String> seen = new HashSet<>();
            // Follows each joint's first tail child. It stops at a container, at a joint without
            // tail children, or at a name seen before, which ends cycles.
            for (Node joint = node; joint != null && !container(joint, tails) && seen.add(joint.name());
                 joint = tails.getOrDefault(joint.name(), List.of()).stream().findFirst().orElse(null)) {
                chain.add(joint.name());
            }
            while (!chain.isEmpty() && !drawn.contains(chain.getLast())) chain.removeLast();
            if (chain.isEmpty()) continue;
            // The id is the root's name. For example, Tail -> Tail1 -> Tail2 gives id "Tail" with
            // segments 0, 1 and 2.
            groups.add(new Group(chain.getFirst(), List.copyOf(chain)));
            for (int i = 0; i < chain.size(); i++) bindings.put(chain.get(i), new Binding(chain.getFirst(), i));
        }
        // The returned lists and maps are unmodifiable.
        return new Layout(List.copyOf(groups), Map.copyOf(bindings));
    }

    /** A cubeless tail bone holding several tails is a group, not a joint. */
    private static boolean container(Node node, Map<String, List<Node>> tails) {
        // A tail bone with cubes stays a joint even with several tail children, and its first
        // child continues the chain.
        return !node.cubes() && tails.getOrDefault(node.name(), List.of()).size() > 1;
    }
}
