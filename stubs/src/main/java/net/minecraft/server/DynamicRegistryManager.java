// Stand-in for Minecraft (intermediary names): the server's registry manager, written from the mod's calls.
package net.minecraft.server;

import net.minecraft.class_7225;

/**
 * The server's registries as a wrapper lookup. The registries themselves are the static ones of
 * {@code class_7923}; the mod only hands this object on to command-argument parsing.
 */
public final class DynamicRegistryManager implements class_7225.class_7874 {
    DynamicRegistryManager() {
    }
}
