// Stand-in for authlib: a profile's properties by name, written from the mod's calls.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Properties grouped by name; one name may hold several properties. */
public final class PropertyMap {
    private final Map<String, List<Property>> byName = new LinkedHashMap<>();

    /** Adds property under name; returns true. */
    public synchronized boolean put(String name, Property property) {
        byName.computeIfAbsent(Objects.requireNonNull(name, "name"), key -> new ArrayList<>())
            .add(Objects.requireNonNull(property, "property"));
        return true;
    }

    private synchronized Map<String, List<Property>> snapshot() {
        Map<String, List<Property>> copy = new LinkedHashMap<>();
        byName.forEach((name, list) -> copy.put(name, List.copyOf(list)));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PropertyMap other && snapshot().equals(other.snapshot());
    }

    @Override
    public int hashCode() {
        return snapshot().hashCode();
    }
}
