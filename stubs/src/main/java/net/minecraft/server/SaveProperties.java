// Stand-in for Minecraft (intermediary names): a world's saved properties, written from the mod's calls.
package net.minecraft.server;

import java.util.Objects;

/** The world's saved settings; here only its enabled features. */
public final class SaveProperties {
    private volatile FeatureSet enabledFeatures;

    /** Host-side. */
    public SaveProperties(FeatureSet enabledFeatures) {
        this.enabledFeatures = Objects.requireNonNull(enabledFeatures, "enabledFeatures");
    }

    /** The features this world has enabled. */
    public FeatureSet method_45560() {
        return enabledFeatures;
    }
}
