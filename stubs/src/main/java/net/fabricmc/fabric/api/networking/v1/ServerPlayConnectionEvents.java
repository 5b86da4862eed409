// Stand-in for Fabric API: player join and leave events, written from the mod's calls.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

/** Events of players joining and leaving the server. */
public final class ServerPlayConnectionEvents {
    /** A player has joined and is on the online list. */
    public static final Event<Join> JOIN = new Event<>();
    /** A player is leaving; still on the online list while listeners run. */
    public static final Event<Disconnect> DISCONNECT = new Event<>();

    private ServerPlayConnectionEvents() {
    }

    @FunctionalInterface
    public interface Join {
        void onPlayReady(class_3244 handler, PacketSender sender, MinecraftServer server);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(class_3244 handler, MinecraftServer server);
    }
}
