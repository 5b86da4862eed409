// Stand-in for Minecraft (intermediary names): the command manager's builder helpers (CommandManager), written from the mod's calls.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

/** Makes command-tree nodes whose source is the server's command source. */
public final class class_2170 {
    private class_2170() {
    }

    /** A node matched by the fixed word name. */
    public static LiteralArgumentBuilder<class_2168> method_9247(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** A node whose input is parsed by type and stored as argument name. */
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Host-side: where commands are being registered (handed to command registration listeners). */
    public enum RegistrationEnvironment {
        DEDICATED
    }
}
