/* Stand-in for the maid mod's GeckoLib Converter: reads a geometry file. */
package com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.raw.pojo;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Converter {
    private static final Gson GSON = new Gson();

    private Converter() {
    }

    public static RawGeoModel fromInputStream(InputStream input) {
        return GSON.fromJson(new InputStreamReader(input, StandardCharsets.UTF_8), RawGeoModel.class);
    }
}
