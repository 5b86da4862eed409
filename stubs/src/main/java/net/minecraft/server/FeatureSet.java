// Stand-in for Minecraft (intermediary names): the set of enabled game features, written from the mod's calls.
package net.minecraft.server;

import java.util.Set;
import net.minecraft.class_2960;

/** The ids of the features a world has enabled. */
public final class FeatureSet {
    /** Host-side. */
    public FeatureSet(Set<class_2960> features) {
    }
}
