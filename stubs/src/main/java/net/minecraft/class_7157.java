// Stand-in for Minecraft (intermediary names): what command arguments may read (CommandRegistryAccess), written from the mod's calls.
package net.minecraft;

import java.util.Objects;
import net.minecraft.server.FeatureSet;

/** The registries and the enabled features that command arguments may use. */
public final class class_7157 {
    private class_7157() {
    }

    public static class_7157 method_46722(class_7225.class_7874 registries, FeatureSet features) {
        Objects.requireNonNull(registries, "registries");
        Objects.requireNonNull(features, "features");
        return new class_7157();
    }
}
