// Stand-in for Minecraft (intermediary names): the type of an item stack component, written from the mod's calls.
package net.minecraft;

import java.util.Objects;

/** A kind of data an item stack can carry, with the class its values have (see {@link class_9334}). */
public final class ComponentType<T> {
    private final String name;
    private final Class<T> valueClass;

    public ComponentType(String name, Class<T> valueClass) {
        this.name = Objects.requireNonNull(name, "name");
        this.valueClass = Objects.requireNonNull(valueClass, "valueClass");
    }

    /** Host-side: the id this type is known by, e.g. {@code minecraft:custom_name}. */
    public String name() {
        return name;
    }

    /** Host-side: the class of this type's values. */
    public Class<T> valueClass() {
        return valueClass;
    }

    /** Host-side: value checked against this type's value class. */
    public T cast(Object value) {
        return valueClass.cast(value);
    }

    @Override
    public String toString() {
        return name;
    }
}
