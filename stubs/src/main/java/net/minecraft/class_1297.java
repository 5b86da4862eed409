// Stand-in for Minecraft (intermediary names): an entity (Entity), written from the mod's calls.
package net.minecraft;

import java.util.Objects;
import java.util.UUID;

/** Something in the world with a UUID and a name. */
public class class_1297 {
    private final UUID uuid;
    private final String name;

    public class_1297(UUID uuid, String name) {
        this.uuid = Objects.requireNonNull(uuid, "uuid");
        this.name = Objects.requireNonNull(name, "name");
    }

    /** The entity's UUID. */
    public UUID method_5667() {
        return uuid;
    }

    /** The entity's name as a new literal text. */
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    /**
     * A command source acting as this entity, at its permission level. A plain entity has no server
     * and nowhere to show messages, so what is sent to its source is dropped.
     */
    public class_2168 method_5671() {
        return new class_2168((text, error) -> { }, null, this, name, permissionLevel());
    }

    /** Whether the entity's permission level is at least level. */
    public boolean method_5687(int level) {
        return permissionLevel() >= level;
    }

    /** Host-side: the entity's permission level (0 for an entity that is not a player). */
    public int permissionLevel() {
        return 0;
    }

    /** Host-side: the name as a plain string. */
    public String getNameString() {
        return name;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + name + "/" + uuid + "]";
    }
}
