// Stand-in for Fabric API: server start and stop events, written from the mod's calls.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/** Events of a server starting and stopping. */
public final class ServerLifecycleEvents {
    /** The server has started. */
    public static final Event<ServerStarted> SERVER_STARTED = new Event<>();
    /** The server begins to stop. */
    public static final Event<ServerStopping> SERVER_STOPPING = new Event<>();
    /** The server has stopped. */
    public static final Event<ServerStopped> SERVER_STOPPED = new Event<>();

    private ServerLifecycleEvents() {
    }

    @FunctionalInterface
    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }

    @FunctionalInterface
    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }

    @FunctionalInterface
    public interface ServerStopped {
        void onServerStopped(MinecraftServer server);
    }
}
