// Stand-in for authlib: a named profile property (e.g. skin textures), written from the mod's calls.
package com.mojang.authlib.properties;

import java.util.Objects;

/** A property of a profile: a name and a value. */
public record Property(String name, String value) {
    public Property {
        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(value, "value");
    }
}
