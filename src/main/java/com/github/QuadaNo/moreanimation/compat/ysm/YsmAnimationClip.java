package com.github.QuadaNo.moreanimation.compat.ysm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** The bone channels of one animation of a Bedrock animation file; values are in the file's units (degrees for rotation). */
public final class YsmAnimationClip {
    public final List<Channel> channels;

    private YsmAnimationClip(List<Channel> channels) {
        this.channels = channels;
    }

    /** One key frame: the value reached at its time (pre) and the value leaving it (post). */
    private record Key(double time, float[] pre, float[] post, boolean smooth) {}

    /**
     * One animated property of one bone. The offset places it among the nine pose values: 0
     * rotation, 3 position, 6 scale.
     */
    public record Channel(String bone, int offset, List<Key> keys) {
        /** X, Y, Z at the given second; before the first key and after the last the end values hold. */
        public float[] sample(double seconds) {
            // Keys are sorted by time, as keys() takes them from a TreeMap. With keys at 0, 1 and
            // 2 and seconds 1.5, next ends at 2, so a is the key at 1 and b the key at 2.
            int next = 0;
            while (next < keys.size() && keys.get(next).time <= seconds) next++;
            // The result is cloned so callers cannot change the clip, since pre and post may share
            // one array.
            if (next == 0) return keys.getFirst().pre.clone();
            if (next == keys.size()) return keys.getLast().post.clone();
            Key a = keys.get(next - 1), b = keys.get(next);
            // Key times are distinct and a.time <= seconds < b.time, so t is in [0, 1). At a key's
            // exact time t is 0 and its post value results.
            float t = (float) ((seconds - a.time) / (b.time - a.time));
            float[] result = new float[3];
            // Catmull-Rom when either end asks for it, using the outer neighbours (or the ends
            // themselves at the clip's edges); linear otherwise.
            boolean smooth = a.smooth || b.smooth;
            float[] before = next >= 2 ? keys.get(next - 2).post : a.post;
            float[] after = next + 1 < keys.size() ? keys.get(next + 1).pre : b.pre;
            for (int i = 0; i < 3; i++) {
                float p0 = before[i], p1 = a.post[i], p2 = b.pre[i], p3 = after[i];
                // Both formulas give p1 at t 0 and p2 at t 1. Linear with p1 0, p2 10 and t 0.25
                // gives 2.5.
                result[i] = smooth
                        ? 0.5F * (2 * p1 + (p2 - p0) * t + (2 * p0 - 5 * p1 + 4 * p2 - p3) * t * t + (3 * p1 - p0 - 3 * p2 + p3) * t * t * t)
                        : p1 + (p2 - p1) * t;
            }
            return result;
        }
    }

    /** Reads the named animations of a Bedrock animation file; names missing from the file are left out. */
    public static Map<String, YsmAnimationClip> read(Reader reader, Set<String> names) {
        // The root must be a JSON object. Without "animations", every name is skipped and the map
        // is empty.
        JsonObject animations = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("animations");
        Map<String, YsmAnimationClip> clips = new HashMap<>();
        for (String name : names) {
            JsonElement animation = animations == null ? null : animations.get(name);
            if (animation == null || !animation.isJsonObject()) continue;
            List<Channel> channels = new ArrayList<>();
            JsonObject bones = animation.getAsJsonObject().getAsJsonObject("bones");
            if (bones != null) {
                for (Map.Entry<String, JsonElement> bone : bones.entrySet()) {
                    String[] properties = {"rotation", "position", "scale"};
                    for (int p = 0; p < 3; p++) {
                        JsonElement value = bone.getValue().getAsJsonObject().get(properties[p]);
                        if (value != null) channels.add(new Channel(bone.getKey(), p * 3, keys(value)));
                    }
                }
            }
            // An animation with no bones is still stored, as a clip with no channels.
            clips.put(name, new YsmAnimationClip(List.copyOf(channels)));
        }
        return Map.copyOf(clips);
    }

    /** A bare value is one key at 0; an object maps seconds to values or to pre/post pairs. */
    private static List<Key> keys(JsonElement value) {
        // An object with "vector" is one value, not a timeline, so it becomes a single key at 0.
        if (!value.isJsonObject() || value.getAsJsonObject().has("vector")) return List.of(key(0, value));
        TreeMap<Double, Key> keys = new TreeMap<>();
        for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
            // Every timeline key must parse as a number, or read throws.
            double time = Double.parseDouble(entry.getKey());
            keys.put(time, key(time, entry.getValue()));
        }
        return List.copyOf(keys.values());
    }

    private static Key key(double time, JsonElement value) {
        if (value.isJsonObject()) {
            JsonObject object = value.getAsJsonObject();
            // pre falls back to vector, then to post, and post falls back to pre, so {"post": [1,
            // 2, 3]} sets both.
            JsonElement pre = object.has("pre") ? object.get("pre") : object.has("vector") ? object.get("vector") : object.get("post");
            JsonElement post = object.has("post") ? object.get("post") : pre;
            boolean smooth = object.has("lerp_mode") && "catmullrom".equals(object.get("lerp_mode").getAsString());
            return new Key(time, vector(pre), vector(post), smooth);
        }
        float[] v = vector(value);
        return new Key(time, v, v, false);
    }

    /** A number stands for all three axes; numbers written as strings are read, other expressions count as 0. */
    private static float[] vector(JsonElement value) {
        if (!value.isJsonArray()) {
            float v = number(value);
            return new float[] {v, v, v};
        }
        JsonArray array = value.getAsJsonArray();
        return new float[] {number(array.get(0)), number(array.get(1)), number(array.get(2))};
    }

    private static float number(JsonElement value) {
        try {
            // A JSON number is read through its string form. A Molang expression or other
            // unparsable text gives 0.
            return Float.parseFloat(value.getAsString().trim());
        } catch (NumberFormatException e) {
            return 0.0F;
        }
    }
}
