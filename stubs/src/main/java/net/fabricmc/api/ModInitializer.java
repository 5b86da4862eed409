// Stand-in for the Fabric loader: a mod's main entry point, written from the mod's calls.
package net.fabricmc.api;

/** Run once when the host loads the mod. */
public interface ModInitializer {
    void onInitialize();
}
