// Stand-in for fabric-permissions-api: permission checks, written from the mod's calls.
package me.lucko.fabric.api.permissions.v0;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2172;

/**
 * Answers permission checks from grants held in memory, per entity UUID and permission node, that
 * the host sets. A source without an entity, or a node with no grant, is unset.
 */
public final class Permissions {
    private static final Map<UUID, Map<String, Boolean>> GRANTS = new ConcurrentHashMap<>();

    private Permissions() {
    }

    public static PermissionValue getPermissionValue(class_2172 source, String permission) {
        // Here only sources with an entity get an answer; the real API asks its permission-check
        // event.
        if (!(source instanceof class_2168 commandSource)) {
            return PermissionValue.UNSET;
        }
        class_1297 entity = commandSource.method_9228();
        if (entity == null) {
            return PermissionValue.UNSET;
        }
        Map<String, Boolean> nodes = GRANTS.get(entity.method_5667());
        Boolean value = nodes == null ? null : nodes.get(permission);
        if (value == null) {
            return PermissionValue.UNSET;
        }
        return value ? PermissionValue.TRUE : PermissionValue.FALSE;
    }

    /** Host-side: grants (true) or denies (false) a node to the entity with this UUID. */
    public static void set(UUID uuid, String permission, boolean value) {
        Objects.requireNonNull(permission, "permission");
        GRANTS.computeIfAbsent(Objects.requireNonNull(uuid, "uuid"), id -> new ConcurrentHashMap<>())
            .put(permission, value);
    }
}
