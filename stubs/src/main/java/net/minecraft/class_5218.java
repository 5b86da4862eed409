// Stand-in for Minecraft (intermediary names): a place inside a world's save folder (WorldSavePath), written from the mod's calls.
package net.minecraft;

/** A path relative to the world's save folder. */
public final class class_5218 {
    /** The world's root folder itself. */
    public static final class_5218 field_24188 = new class_5218("");

    private final String relativePath;

    private class_5218(String relativePath) {
        this.relativePath = relativePath;
    }

    /** Host-side: the path relative to the world folder ("" for the root). */
    public String relativePath() {
        return relativePath;
    }
}
