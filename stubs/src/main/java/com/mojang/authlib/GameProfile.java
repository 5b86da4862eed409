// Stand-in for authlib: a player's profile, written from the mod's calls.
package com.mojang.authlib;

import com.mojang.authlib.properties.PropertyMap;
import java.util.Objects;
import java.util.UUID;

/** A player's UUID and name, with properties such as skin textures. */
public final class GameProfile {
    private final UUID id;
    private final String name;
    private final PropertyMap properties = new PropertyMap();

    public GameProfile(UUID id, String name) {
        this.id = Objects.requireNonNull(id, "id");
        this.name = Objects.requireNonNull(name, "name");
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public PropertyMap getProperties() {
        return properties;
    }

    /** Equal when UUID, name and properties are equal. */
    @Override
    public boolean equals(Object o) {
        return o instanceof GameProfile other
            && id.equals(other.id) && name.equals(other.name) && properties.equals(other.properties);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        return "GameProfile[" + name + "/" + id + "]";
    }
}
