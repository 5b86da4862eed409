// Stand-in for Minecraft (intermediary names): registry wrappers (RegistryWrapper), written from the mod's calls.
package net.minecraft;

/** Read access to registries. */
public interface class_7225 {

    /** Looks up registry wrappers (WrapperLookup); the server's registry manager is one. */
    interface class_7874 {
    }
}
