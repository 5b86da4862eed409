// Stand-in for Fabric API: what sends packets to one connection, written from the mod's calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Objects;
import net.minecraft.class_3244;

/** Sends packets over one player's connection (handed to join listeners). */
public final class PacketSender {
    /** Host-side. */
    public PacketSender(class_3244 handler) {
        // Unlike Fabric's, sends nothing.
        Objects.requireNonNull(handler, "handler");
    }
}
