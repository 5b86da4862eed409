package org.rensalix.scobbleboosters.utils

import me.lucko.fabric.api.permissions.v0.Permissions
import net.minecraft.class_2168

class PermissionsSystem {

    /**
     * @param source command source to check
     * @param permission Fabric Permission Node
     */
    fun hasPermission(source: class_2168, permission: String): Boolean {
        // Checks a Fabric permission node and returns false when the node has no set value.
        return try {
            Permissions.getPermissionValue(source, permission).orElse(false)
        } catch (e: NoClassDefFoundError) {
            false
        }
    }
}
