/* Stand-in for the maid mod's BedrockModel: parts by name; "head" is the head part. */
package com.github.tartaricacid.touhoulittlemaid.client.model.bedrock;

import com.github.tartaricacid.simplebedrockmodel.client.bedrock.model.BedrockPart;

import java.util.LinkedHashMap;
import java.util.Map;

public class BedrockModel<T> {
    private final Map<String, BedrockPart> modelMap = new LinkedHashMap<>();

    public Map<String, BedrockPart> getModelMap() {
        return modelMap;
    }

    public boolean hasHead() {
        return modelMap.containsKey("head");
    }

    public BedrockPart getHead() {
        return modelMap.get("head");
    }
}
