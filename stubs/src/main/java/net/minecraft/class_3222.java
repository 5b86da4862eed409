// Stand-in for Minecraft (intermediary names): a player on the server (ServerPlayerEntity), written from the mod's calls.
package net.minecraft;

import java.util.Objects;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

/** A player connected to a server. */
public class class_3222 extends class_1657 {
    /** The server this player is on. */
    public final MinecraftServer field_13995;

    public class_3222(MinecraftServer server, UUID uuid, String name) {
        super(uuid, name);
        this.field_13995 = Objects.requireNonNull(server, "server");
    }

    /**
     * A command source acting as this player, at its operator level; feedback is sent to the
     * player's chat and errors in red.
     */
    @Override
    public class_2168 method_5671() {
        return new class_2168((text, error) -> method_7353(error ? class_2168.asError(text) : text, false),
            field_13995, this, getNameString(), permissionLevel());
    }
}
