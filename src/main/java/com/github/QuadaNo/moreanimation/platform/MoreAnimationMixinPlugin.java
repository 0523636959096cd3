/*
 * Decides per mixin, by class name, whether it applies. Gecko face-anchor, YSM renderer and
 * sleep-blanket YSM mixins come in pairs: the plain one applies in a development environment and
 * the Runtime one outside it. All YSM mixins also need the yes_steve_model mod loaded with a
 * version string equal to SUPPORTED_YSM. Any other mixin applies.
 */
package com.github.QuadaNo.moreanimation.platform;

import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class MoreAnimationMixinPlugin implements IMixinConfigPlugin {
    /**
     * Matched exactly against the friendly version string, so any other yes_steve_model build
     * turns off every YSM mixin.
     */
    private static final String SUPPORTED_YSM = "2.6.5-fabric+mc1.20.1";

    @Override public void onLoad(String mixinPackage) {}
    @Override public String getRefMapperConfig() {return null;}
    @Override
    public boolean shouldApplyMixin(String target, String mixin) {
        FabricLoader loader = FabricLoader.getInstance();
        // The != picks one of each pair: in development the Runtime name yields false and the
        // plain name true, outside development the reverse.
        if (mixin.endsWith("GeckoFaceAnchorMixin") || mixin.endsWith("GeckoFaceAnchorRuntimeMixin")) {
            return mixin.endsWith("GeckoFaceAnchorRuntimeMixin") != loader.isDevelopmentEnvironment();
        }
        // Matched with contains rather than a suffix, so any name holding SleepBlanketYsm lands
        // here; the pair split uses the RuntimeMixin suffix.
        if (mixin.contains("SleepBlanketYsm")) {
            boolean supported = loader.getModContainer("yes_steve_model")
                    .map(c -> SUPPORTED_YSM.equals(c.getMetadata().getVersion().getFriendlyString()))
                    .orElse(false);
            return supported && mixin.endsWith("RuntimeMixin") != loader.isDevelopmentEnvironment();
        }
        // Needs only the exact YSM version and is not split by environment.
        if (mixin.endsWith("YsmLeanGazeMixin")) {
            return loader.getModContainer("yes_steve_model")
                    .map(c -> SUPPORTED_YSM.equals(c.getMetadata().getVersion().getFriendlyString()))
                    .orElse(false);
        }
        if (mixin.endsWith("YsmRendererMixin") || mixin.endsWith("YsmRendererRuntimeMixin")) {
            boolean supported = loader.getModContainer("yes_steve_model")
                    .map(c -> SUPPORTED_YSM.equals(c.getMetadata().getVersion().getFriendlyString()))
                    .orElse(false);
            return supported && mixin.endsWith("YsmRendererRuntimeMixin") != loader.isDevelopmentEnvironment();
        }
        return true;
    }
    @Override public void acceptTargets(Set<String> mine, Set<String> other) {}
    @Override public List<String> getMixins() {return null;}
    @Override public void preApply(String target, ClassNode node, String mixin, IMixinInfo info) {}
    @Override public void postApply(String target, ClassNode node, String mixin, IMixinInfo info) {}
}
