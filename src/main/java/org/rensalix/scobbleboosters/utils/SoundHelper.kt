/*
 * Plays a registered sound to a player while throttling repeats of the same sound id for that
 * player. The last play time is kept in a map keyed by player UUID, then by id, and the reset
 * methods clear that history for one player or for everyone.
 */
package org.rensalix.scobbleboosters.utils

import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.class_7923

object SoundHelper {
    private const val DEFAULT_GAP_MS = 180L
    private val lastByPlayerAndId = mutableMapOf<java.util.UUID, MutableMap<String, Long>>()

    @JvmOverloads
    fun play(player: class_3222, id: String?, volume: Float = 1.0f, pitch: Float = 1.0f, minGapMs: Long = DEFAULT_GAP_MS) {
        if (id.isNullOrBlank()) return
        val resource = runCatching { class_2960.method_60654(id.trim()) }.getOrNull() ?: return
        val sound = class_7923.field_41172.method_10223(resource) ?: return

        val now = System.currentTimeMillis()
        val playerMap = lastByPlayerAndId.getOrPut(player.method_5667()) { mutableMapOf() }
        val last = playerMap[id] ?: 0L
        // With the default 180 ms gap, a play at 1000 followed by one at 1100 is skipped (100 <
        // 180), while one at 1200 plays; an id never played starts at 0 and passes.
        if (now - last < minGapMs) return
        playerMap[id] = now

        // Negative volume or pitch is raised to zero before playing.
        player.method_17356(sound, class_3419.field_15248, volume.coerceAtLeast(0f), pitch.coerceAtLeast(0f))
    }

    fun resetPlayer(uuid: java.util.UUID) {
        lastByPlayerAndId.remove(uuid)
    }

    fun reset() {
        lastByPlayerAndId.clear()
    }
}
