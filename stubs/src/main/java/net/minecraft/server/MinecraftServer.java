// Stand-in for Minecraft (intermediary names): the server (MinecraftServer), written from the mod's calls.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_5218;
import net.minecraft.class_7157;

/**
 * The server: its online players, its world folder ({@code world/} in the run directory), its
 * registries and saved properties. Host-side it also holds the console (a command source whose
 * feedback and errors go to a listener), the command tree, and methods that start, tick and
 * stop it and connect and disconnect players, firing the Fabric events for each.
 */
public class MinecraftServer {
    private final Path worldDirectory;
    private final PlayerManager playerManager = new PlayerManager();
    private final DynamicRegistryManager registryManager = new DynamicRegistryManager();
    private final SaveProperties saveProperties =
        new SaveProperties(new FeatureSet(Set.of(class_2960.method_60654("minecraft:vanilla"))));
    private final class_3218 overworld;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final class_2168 console;
    private final Map<class_3222, class_3244> connections = new ConcurrentHashMap<>();
    private volatile ConsoleListener consoleListener;

    /** Host-side: a server running in runDirectory, with a random world seed. */
    public MinecraftServer(Path runDirectory) {
        this(runDirectory, new Random().nextLong());
    }

    /** Host-side: a server running in runDirectory whose world has the given seed. */
    public MinecraftServer(Path runDirectory, long seed) {
        this.worldDirectory = Objects.requireNonNull(runDirectory, "runDirectory").toAbsolutePath().resolve("world");
        this.overworld = new class_3218(seed);
        this.console = new class_2168(this::recordConsole, this, null, "Server", 4);
    }

    /** The player manager. */
    public PlayerManager method_3760() {
        return playerManager;
    }

    /** The given place inside the world's save folder. */
    public Path method_27050(class_5218 savePath) {
        return worldDirectory.resolve(savePath.relativePath()).normalize();
    }

    /** The registry manager (a {@code class_7225.class_7874}). */
    public DynamicRegistryManager method_30611() {
        return registryManager;
    }

    /** The world's saved properties. */
    public SaveProperties method_27728() {
        return saveProperties;
    }

    // ---- host-side ----

    /** Host-side. */
    public class_3218 getOverworld() {
        return overworld;
    }

    /** Host-side: the console's command source (level 4, no entity, named "Server"). */
    public class_2168 getCommandSource() {
        return console;
    }

    /** Host-side: told of each console line as it is sent (null for none). */
    public void setConsoleListener(ConsoleListener listener) {
        this.consoleListener = listener;
    }

    private void recordConsole(class_2561 text, boolean error) {
        ConsoleLine line = new ConsoleLine(text, error);
        ConsoleListener listener = consoleListener;
        if (listener != null) {
            listener.onLine(line);
        }
    }

    /** Host-side: lets the mods register their commands, then fires SERVER_STARTED. */
    public void start() {
        class_7157 access = class_7157.method_46722(registryManager, saveProperties.method_45560());
        CommandRegistrationCallback.EVENT.fire(listener ->
            listener.register(dispatcher, access, class_2170.RegistrationEnvironment.DEDICATED));
        ServerLifecycleEvents.SERVER_STARTED.fire(listener -> listener.onServerStarted(this));
    }

    /** Host-side: runs one tick (fires END_SERVER_TICK at its end). */
    public void tick() {
        ServerTickEvents.END_SERVER_TICK.fire(listener -> listener.onEndTick(this));
    }

    /** Host-side: fires SERVER_STOPPING, disconnects every player, then fires SERVER_STOPPED. */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.fire(listener -> listener.onServerStopping(this));
        for (class_3222 player : List.copyOf(playerManager.method_14571())) {
            disconnectPlayer(player);
        }
        ServerLifecycleEvents.SERVER_STOPPED.fire(listener -> listener.onServerStopped(this));
    }

    /** Host-side: a new player joins (put on the online list, then JOIN fires). */
    public class_3222 connectPlayer(UUID uuid, String name) {
        class_3222 player = new class_3222(this, uuid, name);
        connectPlayer(player);
        return player;
    }

    /** Host-side: player joins (put on the online list, then JOIN fires). */
    public void connectPlayer(class_3222 player) {
        if (player.field_13995 != this) {
            throw new IllegalArgumentException("The player belongs to another server");
        }
        playerManager.addPlayer(player);
        class_3244 handler = new class_3244(player);
        connections.put(player, handler);
        PacketSender sender = new PacketSender(handler);
        ServerPlayConnectionEvents.JOIN.fire(listener -> listener.onPlayReady(handler, sender, this));
    }

    /** Host-side: player leaves (DISCONNECT fires, then it is taken off the online list). */
    public void disconnectPlayer(class_3222 player) {
        class_3244 handler = connections.remove(player);
        if (handler == null) {
            return;
        }
        ServerPlayConnectionEvents.DISCONNECT.fire(listener -> listener.onPlayDisconnect(handler, this));
        playerManager.removePlayer(player);
    }

    /**
     * Host-side: runs a command line (a leading '/' is dropped) as source. A syntax error or a
     * failure inside the command is sent to the source as an error; returns the command's result,
     * or 0 on failure.
     */
    public int executeCommand(class_2168 source, String line) {
        String input = line.startsWith("/") ? line.substring(1) : line;
        try {
            return dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            // Brigadier's getMessage adds the position and context to the message. Minecraft sends
            // the raw message, then the context as a separate error line.
            source.method_9213(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            // Minecraft sends a translated failure message and shows the exception only on hover;
            // this stub puts the exception's toString in the text.
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command: " + e));
        }
        return 0;
    }

    /** Host-side: completions for the last (possibly empty) word of a command line, as source. */
    public List<String> suggest(class_2168 source, String line) {
        String input = line.startsWith("/") ? line.substring(1) : line;
        return dispatcher.suggest(input, source);
    }

    /** Host-side: one line of console output. */
    public record ConsoleLine(class_2561 text, boolean error) {
    }

    /** Host-side. */
    @FunctionalInterface
    public interface ConsoleListener {
        void onLine(ConsoleLine line);
    }
}
