// Stand-in for Minecraft (intermediary names): the set of enabled game features, written from the mod's calls.
package net.minecraft.server;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.class_2960;

/** The ids of the features a world has enabled. */
public final class FeatureSet {
    private final Set<class_2960> features;

    /** Host-side. */
    public FeatureSet(Set<class_2960> features) {
        this.features = Set.copyOf(new LinkedHashSet<>(features));
    }

    /** Host-side. */
    public boolean contains(class_2960 feature) {
        return features.contains(feature);
    }

    /** Host-side. */
    public Set<class_2960> features() {
        return features;
    }
}
