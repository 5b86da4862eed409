// Stand-in for Minecraft (intermediary names): the server's list of online players (PlayerManager), written from the mod's calls.
package net.minecraft.server;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.class_3222;

/** The online players, in the order they joined. */
public final class PlayerManager {
    private final List<class_3222> players = new CopyOnWriteArrayList<>();

    PlayerManager() {
    }

    /** The online players (a read-only view). */
    public List<class_3222> method_14571() {
        // Minecraft hands out its own list; this view throws on any change.
        return Collections.unmodifiableList(players);
    }

    /** The online player with this UUID, or null. */
    public class_3222 method_14602(UUID uuid) {
        for (class_3222 player : players) {
            if (player.method_5667().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /** Host-side: the online player with this name (ignoring case), or null. */
    public class_3222 getPlayer(String name) {
        for (class_3222 player : players) {
            if (player.getNameString().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /** Host-side: puts a player on the online list (no events; see MinecraftServer.connectPlayer). */
    public void addPlayer(class_3222 player) {
        Objects.requireNonNull(player, "player");
        if (method_14602(player.method_5667()) != null) {
            throw new IllegalStateException("A player with UUID " + player.method_5667() + " is already online");
        }
        players.add(player);
    }

    /** Host-side: takes a player off the online list (no events); false when it was not on it. */
    public boolean removePlayer(class_3222 player) {
        return players.remove(player);
    }
}
