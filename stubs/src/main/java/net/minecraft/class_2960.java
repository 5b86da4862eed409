// Stand-in for Minecraft (intermediary names): a namespaced id (Identifier), written from the mod's calls.
package net.minecraft;

/**
 * A "namespace:path" id. The namespace defaults to "minecraft"; the namespace may use a-z 0-9 _ - .
 * and the path the same plus '/'.
 */
public record class_2960(String namespace, String path) {
    public static final String DEFAULT_NAMESPACE = "minecraft";

    public class_2960 {
        if (namespace == null || namespace.isEmpty() || !valid(namespace, false)) {
            throw new IllegalArgumentException("Invalid namespace in id: " + namespace + ":" + path);
        }
        if (path == null || path.isEmpty() || !valid(path, true)) {
            throw new IllegalArgumentException("Invalid path in id: " + namespace + ":" + path);
        }
    }

    /** Parses "namespace:path" or "path"; null when it is not a valid id. */
    public static class_2960 method_12829(String id) {
        try {
            return method_60654(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Parses "namespace:path" or "path"; throws IllegalArgumentException when it is not a valid id. */
    public static class_2960 method_60654(String id) {
        // This stub throws IllegalArgumentException; Minecraft throws InvalidIdentifierException,
        // which is a RuntimeException but not an IllegalArgumentException.
        if (id == null) {
            throw new IllegalArgumentException("Id is null");
        }
        int colon = id.indexOf(':');
        if (colon < 0) {
            return new class_2960(DEFAULT_NAMESPACE, id);
        }
        String namespace = colon == 0 ? DEFAULT_NAMESPACE : id.substring(0, colon);
        return new class_2960(namespace, id.substring(colon + 1));
    }

    private static boolean valid(String s, boolean allowSlash) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean ok = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                || c == '_' || c == '-' || c == '.' || (allowSlash && c == '/');
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
