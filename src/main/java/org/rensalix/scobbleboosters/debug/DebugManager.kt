/*
 * Gates debug logging by type id, either for every type at once or per normalized type, and copies
 * enabled messages from the server logger to in-game players allowed to see them. The server
 * reference set through setServer is only needed for chat delivery. logThrottled keeps a timestamp
 * per type/key pair to rate-limit repeated messages, and reset clears all of this state.
 */
package org.rensalix.scobbleboosters.debug

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import net.minecraft.server.MinecraftServer
import org.rensalix.scobbleboosters.SCobbleBoosters
import org.rensalix.scobbleboosters.message.MessageManager
import org.rensalix.scobbleboosters.utils.PermissionsSystem

object DebugManager {

    private val permissions = PermissionsSystem()

    @Volatile
    private var server: MinecraftServer? = null

    @Volatile
    private var allEnabled: Boolean = false

    /**
     * Holds normalized ids only, and is consulted only while allEnabled is false.
     */
    private val enabledTypes: MutableSet<String> = linkedSetOf()

    fun setServer(server: MinecraftServer?) {
        this.server = server
    }

    /**
     * Also forgets the per-type set, so the types enabled before are not kept.
     */
    fun enableAll() {
        allEnabled = true
        enabledTypes.clear()
    }

    fun disableAll() {
        allEnabled = false
        enabledTypes.clear()
    }

    fun enable(typeId: String) {
        enabledTypes.add(normalize(typeId))
    }

    fun disable(typeId: String) {
        enabledTypes.remove(normalize(typeId))
    }

    fun isEnabled(typeId: String): Boolean {
        // Ids are lowercased and trimmed first, so " Spawn " matches an enabled "spawn".
        return allEnabled || normalize(typeId) in enabledTypes
    }

    fun status(): String {
        if (allEnabled) return "ALL"
        if (enabledTypes.isEmpty()) return "OFF"
        // Sorting keeps the output stable regardless of enable order, e.g. spawn then boost gives
        // "boost, spawn".
        return enabledTypes.sorted().joinToString(", ")
    }

    fun log(typeId: String, message: String) {
        if (!isEnabled(typeId)) return

        val type = normalize(typeId)
        SCobbleBoosters.LOGGER.info("[Debug][$type] $message")

        // With no server set, the message reaches only the logger line above.
        val server = server ?: return

        for (player in server.method_3760().method_14571()) {
            val source = player.method_5671()
            // Operators (level 2) or holders of the debug permission receive the output
            val canSee = player.method_5687(2) || permissions.hasPermission(source, "scobbleboosters.debug")
            if (!canSee) continue

            val msg = MessageManager.text("debug.output", player, "type" to type, "message" to message)
            player.method_7353(msg, false)
        }
    }

    fun reset() {
        allEnabled = false
        enabledTypes.clear()
        server = null
        lastByKey.clear()
    }

    private fun normalize(value: String): String = value.lowercase(Locale.ROOT).trim()

    // Drops the message if the same type/key pair was logged less than cooldownMs ago
    fun logThrottled(typeId: String, key: String, cooldownMs: Long, message: String) {
        if (!isEnabled(typeId)) return
        val now = System.currentTimeMillis()
        val fullKey = "${normalize(typeId)}:$key"
        // A missing key counts as 0, so the first message for a pair passes for any realistic
        // cooldown.
        val last = lastByKey[fullKey] ?: 0L
        // A cooldownMs of 0 or less never drops a message while the clock moves forward.
        if (now - last < cooldownMs) return
        // The timestamp is stored before logging, so a message dropped later by log still starts a
        // new cooldown.
        lastByKey[fullKey] = now
        log(typeId, message)
    }

    private val lastByKey = ConcurrentHashMap<String, Long>()
}
