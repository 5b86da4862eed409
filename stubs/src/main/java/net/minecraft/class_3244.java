// Stand-in for Minecraft (intermediary names): a player's play connection (ServerPlayNetworkHandler), written from the mod's calls.
package net.minecraft;

import java.util.Objects;

/** The connection of one player. */
public class class_3244 {
    /** The connected player. */
    public final class_3222 field_14140;

    /** Host-side. */
    public class_3244(class_3222 player) {
        this.field_14140 = Objects.requireNonNull(player, "player");
    }
}
