// Stand-in for Minecraft (intermediary names): a server world (ServerWorld), written from the mod's calls.
package net.minecraft;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/** A world: its random source and the block entities placed in it. */
public class class_3218 {
    /** The world's random source. */
    public final GameRandom field_9229;

    private final Map<class_2338, BlockEntity> blockEntities = new ConcurrentHashMap<>();

    public class_3218(long seed) {
        this.field_9229 = new GameRandom(seed);
    }

    /** The block entity at pos, or null. */
    public BlockEntity method_8321(class_2338 pos) {
        // Minecraft gives null off the server thread; this stub doesn't.
        return blockEntities.get(pos);
    }

    /** Host-side: places (or with null removes) the block entity at pos. */
    public void setBlockEntity(class_2338 pos, BlockEntity blockEntity) {
        Objects.requireNonNull(pos, "pos");
        if (blockEntity == null) {
            blockEntities.remove(pos);
        } else {
            blockEntities.put(pos, blockEntity);
        }
    }
}
