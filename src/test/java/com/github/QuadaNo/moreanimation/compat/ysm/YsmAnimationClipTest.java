/*
 * Checks that YsmAnimationClip.read keeps only the requested animations found in a JSON reader,
 * and that a channel interpolates between keyframes and holds its first or last value outside
 * them.
 */
package com.github.QuadaNo.moreanimation.compat.ysm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class YsmAnimationClipTest {
    /**
     * Head rotation has keys at 0, 1 and 2, where the 1.0 key splits into pre and post values and
     * the 2.0 key gives one component as a string; position is a bare array, so it stays constant.
     */
    private static final String FILE = """
            {"animations": {
              "a": {"bones": {"Head": {
                "rotation": {"0.0": [0, 0, 0], "1.0": {"pre": [10, 20, -30], "post": [40, 0, 0]}, "2.0": ["40", 0, 0]},
                "position": [1, 2, 3]}}},
              "b": {"bones": {}}}}
            """;

    @Test
    void channelsSampleBetweenKeysAndHoldAtTheEnds() {
        // missing is requested but absent, and b is present but not requested, so only a is
        // returned.
        Map<String, YsmAnimationClip> clips = YsmAnimationClip.read(new StringReader(FILE), Set.of("a", "missing"));
        assertEquals(Set.of("a"), clips.keySet());
        YsmAnimationClip.Channel rotation = clips.get("a").channels.stream().filter(c -> c.offset() == 0).findFirst().orElseThrow();
        YsmAnimationClip.Channel position = clips.get("a").channels.stream().filter(c -> c.offset() == 3).findFirst().orElseThrow();
        assertEquals("Head", rotation.bone());
        // At 0.5 the value is halfway from [0,0,0] to the pre value [10,20,-30], which gives
        // [5,10,-15]; after 1.0 interpolation starts from the post value, and the string "40"
        // reads as 40, so 1.5 gives [40,0,0].
        assertArrayEquals(new float[] {5, 10, -15}, rotation.sample(0.5), 1e-5F);
        assertArrayEquals(new float[] {40, 0, 0}, rotation.sample(1.5), 1e-5F);
        assertArrayEquals(new float[] {40, 0, 0}, rotation.sample(9), 1e-5F);
        assertArrayEquals(new float[] {0, 0, 0}, rotation.sample(-1), 1e-5F);
        assertArrayEquals(new float[] {1, 2, 3}, position.sample(4), 1e-5F);
    }
}
