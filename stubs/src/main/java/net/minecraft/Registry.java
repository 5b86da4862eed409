// Stand-in for Minecraft (intermediary names): a registry of values by id, written from the mod's calls.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Values by id, in registration order. A registry built with a default id answers an unknown id
 * with the value registered under that default id; one built without answers null.
 */
public final class Registry<T> {
    private final Map<class_2960, T> entries = new LinkedHashMap<>();
    private final class_2960 defaultId;

    /** @param defaultId the id whose value answers unknown ids, or null to answer them with null */
    public Registry(class_2960 defaultId) {
        this.defaultId = defaultId;
    }

    /** The value registered under id; for an unknown id the default value (or null without one). */
    public synchronized T method_10223(class_2960 id) {
        T value = entries.get(id);
        if (value == null && defaultId != null) {
            value = entries.get(defaultId);
        }
        return value;
    }

    /** The registered ids, in registration order (a snapshot). */
    public synchronized Set<class_2960> method_10235() {
        return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(entries.keySet()));
    }

    /** Host-side: registers value under id; an id can be registered once. */
    public synchronized <V extends T> V register(class_2960 id, V value) {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(value, "value");
        if (entries.containsKey(id)) {
            throw new IllegalStateException("Already registered: " + id);
        }
        entries.put(id, value);
        return value;
    }

    /** Host-side: whether id is registered (an unknown id is not, even when a default answers it). */
    public synchronized boolean containsId(class_2960 id) {
        return entries.containsKey(id);
    }
}
