/*
 * Checks how TailGroups.build turns bones given as name, parent and a boolean flag into tail
 * groups and per-bone bindings.
 */
package com.github.QuadaNo.moreanimation.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class TailGroupsTest {
    @Test
    void numberedJointsChainFromRootToTip() {
        TailGroups.Layout layout = TailGroups.build(List.of(
                new TailGroups.Node("body", "", true),
                new TailGroups.Node("Tail", "body", true),
                new TailGroups.Node("Tail2", "Tail", true),
                new TailGroups.Node("Tail3", "Tail2", true),
                new TailGroups.Node("Tail4", "Tail3", false)));
        // Tail4, the only node with the flag false, stays out of the chain, and body is not a
        // tail.
        assertEquals(List.of(new TailGroups.Group("Tail", List.of("Tail", "Tail2", "Tail3"))), layout.groups());
        // Tail3 is bound to group Tail at index 2, its place in the chain.
        assertEquals(new TailGroups.Binding("Tail", 2), layout.bindings().get("Tail3"));
    }

    @Test
    void cubelessGroupSplitsIntoTails() {
        TailGroups.Layout layout = TailGroups.build(List.of(
                new TailGroups.Node("tails", "body", false),
                new TailGroups.Node("tail1", "tails", true),
                new TailGroups.Node("tail2", "tails", true),
                new TailGroups.Node("tail10", "tail1", true)));
        // The flag-false parent tails forms no group; each child starts its own, and tail10 joins
        // tail1, its parent.
        assertEquals(List.of(new TailGroups.Group("tail1", List.of("tail1", "tail10")),
                new TailGroups.Group("tail2", List.of("tail2"))), layout.groups());
    }
}
