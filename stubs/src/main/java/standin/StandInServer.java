// Stand-in for a Minecraft dedicated server running the Fabric loader: it does the host's part and no
// more. It loads the mods named by fabric.mod.json on the classpath, starts the stand-in server, ticks
// it 20 times a second on its server thread and runs console lines read from standard input.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import me.lucko.fabric.api.permissions.v0.Permissions;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_3213;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Console lines: a plain line is a command run by the console; {@code join <name>}, {@code leave <name>},
 * {@code op <name>}, {@code perm <name> <node>}, {@code as <name> <command>},
 * {@code tab [as <name>] <partial command>}, {@code screen <name>}, {@code click <name> <slot> [right]},
 * {@code bars <name>} and {@code stop}.
 */
public final class StandInServer {
    private final MinecraftServer server;
    private final PrintStream out;
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final Thread thread;
    private volatile boolean running = true;

    /** Loads the mods (once, as a process would), then starts a server in runDirectory and its thread. */
    public StandInServer(Path runDirectory, PrintStream out) {
        this.out = out;
        FabricLoader.getInstance().setGameDir(runDirectory);
        loadMods();
        server = new MinecraftServer(runDirectory);
        server.setConsoleListener(line -> out.println(line.error() ? "[error] " + line.text().getString() : line.text().getString()));
        class_1657.setOutputListener(new class_1657.OutputListener() {
            @Override
            public void onMessage(class_1657 player, net.minecraft.class_2561 text, boolean overlay) {
                out.println("[to " + player.getNameString() + "] " + text.getString());
            }

            @Override
            public void onSound(class_1657 player, class_1657.PlayedSound sound) {
                out.println("[sound to " + player.getNameString() + "] " + sound.sound().id());
            }
        });
        thread = new Thread(this::loop, "Server thread");
        CompletableFuture<Void> started = new CompletableFuture<>();
        tasks.add(() -> {
            server.start();
            started.complete(null);
        });
        thread.start();
        started.join();
    }

    public static void main(String[] args) throws Exception {
        StandInServer host = new StandInServer(Path.of(""), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (host.running && (line = in.readLine()) != null) {
            host.runLine(line);
        }
        if (host.running) {
            host.runLine("stop");
        }
        System.exit(0);
    }

    private static boolean modsLoaded;

    private static synchronized void loadMods() {
        if (modsLoaded) {
            return;
        }
        modsLoaded = true;
        try {
            for (URL url : Collections.list(StandInServer.class.getClassLoader().getResources("fabric.mod.json"))) {
                JsonObject mod;
                try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mod = JsonParser.parseReader(reader).getAsJsonObject();
                }
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has("main")) {
                    continue;
                }
                // Only the main entrypoints run here, each built through its no-argument
                // constructor, and any adapter field on an entry is ignored. Fabric Loader on a
                // dedicated server also runs the server entrypoints after the main ones. It hands
                // each entry to its declared language adapter, which is how Kotlin object and
                // Class::member entries work there.
                for (JsonElement entry : entrypoints.getAsJsonArray("main")) {
                    String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                    ((ModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitialize();
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not load the mods", e);
        }
    }

    private void loop() {
        long next = System.nanoTime();
        while (running) {
            Runnable task;
            while ((task = tasks.poll()) != null) {
                task.run();
            }
            if (!running) {
                break;
            }
            server.tick();
            // Next advances by exactly 50 ms per tick and is never reset, so after a slow stretch
            // the ticks run back to back until the schedule is met again. The vanilla server
            // instead drops the backlog once it falls more than two seconds behind.
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            try {
                task = tasks.poll(Math.max(0, wait), TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                return;
            }
            if (task != null) {
                task.run();
            }
        }
    }

    /** Runs one console line on the server thread and waits until it is done. */
    public void runLine(String line) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        tasks.add(() -> {
            try {
                handle(line.stripLeading());
            } catch (RuntimeException e) {
                out.println("[error] " + e);
            } finally {
                done.complete(null);
            }
        });
        done.join();
    }

    /** The server itself, for a test that plays a part a console cannot (Cobblemon's events). */
    public MinecraftServer server() {
        return server;
    }

    public boolean isRunning() {
        return running;
    }

    private void handle(String line) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "" -> { }
            case "join" -> {
                server.connectPlayer(offlineUuid(words[1]), words[1]);
                out.println(words[1] + " joined the game");
            }
            case "leave" -> {
                server.disconnectPlayer(player(words[1]));
                out.println(words[1] + " left the game");
            }
            case "op" -> player(words[1]).setPermissionLevel(4);
            case "perm" -> Permissions.set(player(words[1]).method_5667(), words[2], true);
            case "as" -> server.executeCommand(player(words[1]).method_5671(), words[2]);
            case "tab" -> {
                boolean asPlayer = words.length == 3 && words[1].equals("as");
                String partial = line.substring(3).stripLeading();
                if (asPlayer) {
                    String[] rest = words[2].split(" ", 2);
                    out.println(String.join(" ", server.suggest(player(rest[0]).method_5671(), rest.length > 1 ? rest[1] : "")));
                } else {
                    out.println(String.join(" ", server.suggest(server.getCommandSource(), partial)));
                }
            }
            case "screen" -> printScreen(player(words[1]));
            case "click" -> {
                class_3222 player = player(words[1]);
                String[] rest = words[2].split(" ");
                class_1703 menu = player.field_7512;
                if (menu == null) {
                    out.println(words[1] + " has no open menu");
                } else {
                    menu.method_7593(Integer.parseInt(rest[0]), rest.length > 1 && rest[1].equals("right") ? 1 : 0, class_1713.PICKUP, player);
                }
            }
            case "bars" -> {
                for (class_3213 bar : class_3213.barsSeenBy(player(words[1]))) {
                    out.printf("[bar] %s (%.0f%%)%n", bar.getName().getString(), bar.getPercent() * 100);
                }
            }
            case "stop" -> {
                server.stop();
                running = false;
                out.println("Stopped");
            }
            default -> server.executeCommand(server.getCommandSource(), line);
        }
    }

    private void printScreen(class_3222 player) {
        class_1703 menu = player.field_7512;
        if (menu == null) {
            out.println(player.getNameString() + " has no open menu");
            return;
        }
        List<class_1735> slots = menu.field_7761;
        for (int i = 0; i < slots.size(); i++) {
            class_1799 stack = slots.get(i).method_7677();
            if (!stack.method_7960()) {
                out.println("[slot " + i + "] " + stack);
            }
        }
    }

    private class_3222 player(String name) {
        class_3222 player = server.method_3760().getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online");
        }
        return player;
    }

    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
