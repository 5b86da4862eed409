// Stand-in for Minecraft (intermediary names): a block entity, written from the mod's calls.
package net.minecraft;

import java.util.Objects;

/** Data attached to one block position of a world. */
public class BlockEntity {
    private final class_2338 pos;

    public BlockEntity(class_2338 pos) {
        this.pos = Objects.requireNonNull(pos, "pos");
    }

    /** Host-side. */
    public class_2338 getPos() {
        return pos;
    }
}
