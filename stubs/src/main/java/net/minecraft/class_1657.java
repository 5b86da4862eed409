// Stand-in for Minecraft (intermediary names): a player (PlayerEntity), written from the mod's calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.UUID;

/**
 * A player: an inventory, the open menu, an operator level, and (host-side) a listener told of the
 * chat messages and sounds sent to it.
 */
public class class_1657 extends class_1297 {
    /** The open menu, or null when none is open. */
    public class_1703 field_7512;

    private final GameProfile profile;
    private final class_1661 inventory;
    private volatile int opLevel;
    private int lastSyncId;

    private static volatile OutputListener outputListener;

    public class_1657(UUID uuid, String name) {
        super(uuid, name);
        this.profile = new GameProfile(uuid, name);
        this.inventory = new class_1661(this);
    }

    /** Sends a chat message (or, with overlay, an action-bar message) to this player. */
    public void method_7353(class_2561 text, boolean overlay) {
        Objects.requireNonNull(text, "text");
        OutputListener listener = outputListener;
        // Without a listener the message goes nowhere; Minecraft sends it to the client.
        if (listener != null) {
            listener.onMessage(this, text, overlay);
        }
    }

    /** Plays a sound to this player only. */
    public void method_17356(SoundEvent sound, class_3419 category, float volume, float pitch) {
        PlayedSound played = new PlayedSound(Objects.requireNonNull(sound, "sound"), category, volume, pitch);
        OutputListener listener = outputListener;
        if (listener != null) {
            listener.onSound(this, played);
        }
    }

    /**
     * Opens a menu: an open one is closed first (its closed hook runs), then the factory makes the
     * new menu with a fresh sync id. Returns that sync id, or empty when the factory made none.
     */
    public OptionalInt method_17355(class_747 factory) {
        if (factory == null) {
            return OptionalInt.empty();
        }
        if (field_7512 != null) {
            method_7346();
        }
        lastSyncId = lastSyncId % 100 + 1;
        class_1703 menu = factory.createMenu(lastSyncId, inventory, this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        field_7512 = menu;
        return OptionalInt.of(lastSyncId);
    }

    /** Closes the open menu, if any: runs its closed hook, then no menu is open. */
    public void method_7346() {
        class_1703 menu = field_7512;
        if (menu == null) {
            return;
        }
        menu.method_7595(this);
        // A menu opened from inside the closed hook stays open.
        if (field_7512 == menu) {
            // Minecraft falls back to the player's own inventory menu here; this stub leaves none
            // (null).
            field_7512 = null;
        }
    }

    @Override
    public int permissionLevel() {
        return opLevel;
    }

    /** Host-side: sets the operator level (0 to 4). */
    public void setPermissionLevel(int level) {
        this.opLevel = level;
    }

    /** Host-side: the player's inventory, made with the player. */
    public class_1661 getInventory() {
        return inventory;
    }

    /** Host-side: the player's profile (UUID and name). */
    public GameProfile getGameProfile() {
        return profile;
    }

    /** Host-side: one listener told of every message and sound sent to any player (null for none). */
    public static void setOutputListener(OutputListener listener) {
        outputListener = listener;
    }

    /** Host-side: a sound as played. */
    public record PlayedSound(SoundEvent sound, class_3419 category, float volume, float pitch) {
    }

    /** Host-side: told of messages and sounds as they are sent. */
    public interface OutputListener {
        void onMessage(class_1657 player, class_2561 text, boolean overlay);

        void onSound(class_1657 player, PlayedSound sound);
    }
}
