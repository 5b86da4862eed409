// Stand-in for Minecraft (intermediary names): the server's command source (ServerCommandSource), written from the mod's calls.
package net.minecraft;

import java.util.Objects;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

/**
 * Who runs a command: the server, an optional entity, a name and a permission level, and where
 * feedback and errors go (the console, or a player's chat).
 */
public class class_2168 implements class_2172 {
    private final Output output;
    private final MinecraftServer server;
    private final class_1297 entity;
    private final String name;
    private final int level;

    /** Host-side. server and entity may be null. */
    public class_2168(Output output, MinecraftServer server, class_1297 entity, String name, int level) {
        this.output = Objects.requireNonNull(output, "output");
        this.server = server;
        this.entity = entity;
        this.name = Objects.requireNonNull(name, "name");
        this.level = level;
    }

    /** The entity running the command, or null (e.g. the console). */
    public class_1297 method_9228() {
        return entity;
    }

    /** Whether this source's permission level is at least level. */
    public boolean method_9259(int level) {
        return this.level >= level;
    }

    /** The player running the command, or null when it is not a player. */
    public class_3222 method_44023() {
        return entity instanceof class_3222 player ? player : null;
    }

    /** The server. */
    public MinecraftServer method_9211() {
        return server;
    }

    /** The source's name. */
    public String method_9214() {
        return name;
    }

    /**
     * Sends feedback to this source; with broadcastToOps it is also sent to the other online
     * players of operator level 2 or more, and to the console when this source is not the console.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        class_2561 text = feedback.get();
        output.send(text, false);
        if (broadcastToOps && server != null) {
            for (class_3222 player : server.method_3760().method_14571()) {
                if (player != entity && player.method_5687(2)) {
                    // Ops get the plain text here; Minecraft sends them a gray italic [name: text]
                    // and checks the command feedback and admin-logging game rules.
                    player.method_7353(text, false);
                }
            }
            if (entity != null) {
                server.getCommandSource().output.send(text, false);
            }
        }
    }

    /** Sends an error to this source. */
    public void method_9213(class_2561 error) {
        output.send(error, true);
    }

    /** Host-side: the text wrapped in red, as errors are shown in chat. */
    public static class_2561 asError(class_2561 text) {
        return class_2561.method_43470("")
            .method_10862(class_2583.field_24360.method_27706(class_124.RED))
            .method_10852(text);
    }

    /** Host-side: where a source's feedback (error = false) and errors (error = true) go. */
    @FunctionalInterface
    public interface Output {
        void send(class_2561 text, boolean error);
    }
}
