/* Stand-in for the maid mod's ServerCustomPackLoader: the maid models the server knows (here the built-in default model). */
package com.github.tartaricacid.touhoulittlemaid.entity.info;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.Map;
import java.util.Optional;

public final class ServerCustomPackLoader {
    public static final ServerMaidModels SERVER_MAID_MODELS = new ServerMaidModels(Map.of(
            EntityMaid.DEFAULT_MODEL_ID, new MaidModelInfo("Hakurei Reimu")));

    private ServerCustomPackLoader() {
    }

    public static final class ServerMaidModels {
        private final Map<String, MaidModelInfo> models;

        private ServerMaidModels(Map<String, MaidModelInfo> models) {
            this.models = models;
        }

        public Optional<MaidModelInfo> getInfo(String modelId) {
            return Optional.ofNullable(this.models.get(modelId));
        }
    }

    public static final class MaidModelInfo {
        private final String name;

        private MaidModelInfo(String name) {
            this.name = name;
        }

        /** A literal name, or a translation key in braces (see ParseI18n). */
        public String getName() {
            return this.name;
        }
    }
}
