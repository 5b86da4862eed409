/*
 * Decides access to booster commands through a console shortcut, an operator-level check and named
 * permission nodes. boosterBag builds on admin.
 */
package org.rensalix.scobbleboosters.commands

import net.minecraft.class_2168
import org.rensalix.scobbleboosters.utils.PermissionsSystem

object CommandPermissions {
    private val permissions = PermissionsSystem()

    fun admin(source: class_2168): Boolean {
        if (source.method_9228() == null) {
            return true
        }

        if (source.method_9259(2)) {
            return true
        }

        return permissions.hasPermission(source, "scobbleboosters.admin")
    }

    fun boosterBag(source: class_2168): Boolean {
        // This check runs before admin, so a source with no player is refused even though admin
        // would pass a console.
        if (source.method_44023() == null) {
            return false
        }

        if (admin(source)) {
            return true
        }

        return permissions.hasPermission(source, "scobbleboosters.booster.bag")
    }
}
