/* Stand-in for Minecraft's class_8111 (DamageTypes): the vanilla damage type keys the host uses, and the damage_type registry. */
package net.minecraft;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Only three vanilla damage type keys are declared here; Minecraft's DamageTypes declares many
 * more.
 */
public interface class_8111 {
    class_5321<class_8110> GENERIC = key("generic");
    class_5321<class_8110> PLAYER_ATTACK = key("player_attack");
    class_5321<class_8110> MOB_ATTACK = key("mob_attack");

    private static class_5321<class_8110> key(String id) {
        return class_5321.method_29179(class_7924.field_42534, class_2960.method_60655("minecraft", id));
    }

    /** Host: a damage type registry with the vanilla types above; other ids are read from data/<ns>/damage_type/<path>.json. */
    static class_2370<class_8110> registry() {
        class_2370<class_8110> registry = new class_2370<>(class_7924.field_42534, id -> {
            String path = "data/" + id.method_12836() + "/damage_type/" + id.method_12832() + ".json";
            InputStream in = class_8111.class.getClassLoader().getResourceAsStream(path);
            if (in == null) return null;
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                // Only message_id and exhaustion are read; further fields of the game's format,
                // such as scaling, are ignored.
                return new class_8110(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat());
            } catch (java.io.IOException e) {
                throw new IllegalStateException("Cannot read " + path, e);
            }
        });
        class_2378.method_10230(registry, GENERIC.method_29177(), new class_8110("generic", 0.0F));
        class_2378.method_10230(registry, PLAYER_ATTACK.method_29177(), new class_8110("player", 0.1F));
        class_2378.method_10230(registry, MOB_ATTACK.method_29177(), new class_8110("mob", 0.1F));
        return registry;
    }
}
