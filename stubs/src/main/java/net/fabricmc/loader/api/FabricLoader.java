// Stand-in for the Fabric loader: the loader's directories, written from the mod's calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Objects;

/** The loader: knows the game directory and the config directory inside it. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private volatile Path gameDir = Path.of("").toAbsolutePath();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The config directory: config/ in the game directory. */
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /** Host-side: sets the game directory. */
    public void setGameDir(Path gameDir) {
        this.gameDir = Objects.requireNonNull(gameDir, "gameDir").toAbsolutePath();
    }
}
