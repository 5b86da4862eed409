/*
 * Models one booster's countdown. While stopped, the time left is held in remainingMillis; while
 * running, startedAtMillis records when the run began, and elapsed time is subtracted on demand.
 * start and pause move between these two forms, and remaining reads either form without changing
 * state.
 */
package org.rensalix.scobbleboosters.data.model

import java.util.UUID

data class BoosterInstance(
    val id: String = UUID.randomUUID().toString(),
    val type: String,
    val multiplier: Float,
    val durationMillis: Long,
    var remainingMillis: Long = durationMillis,
    var startedAtMillis: Long? = null,
    val text: String = "default",
    val sound: String = "default",
    val data: String? = null,
    val activatorName: String? = null,
    val activatorUuid: UUID? = null,
    val createdAtMillis: Long = System.currentTimeMillis()
) {
    fun start(now: Long = System.currentTimeMillis()): Boolean {
        // Refuses a second start so the run's start moment is not reset, and refuses a booster
        // with no time left.
        if (remainingMillis <= 0 || startedAtMillis != null) return false
        startedAtMillis = now
        return true
    }

    fun pause(now: Long = System.currentTimeMillis()): Boolean {
        val started = startedAtMillis ?: return false
        // Banks elapsed time: 60000 left, started at 1000 and paused at 21000 gives 40000. A clock
        // that went backwards counts as zero elapsed.
        remainingMillis = (remainingMillis - (now - started).coerceAtLeast(0L)).coerceAtLeast(0L)
        startedAtMillis = null
        return true
    }

    fun remaining(now: Long = System.currentTimeMillis()): Long {
        val started = startedAtMillis
        return if (started != null) {
            (remainingMillis - (now - started).coerceAtLeast(0L)).coerceAtLeast(0L)
        } else {
            remainingMillis.coerceAtLeast(0L)
        }
    }

    fun isRunning(): Boolean = startedAtMillis != null

    fun isExpired(now: Long = System.currentTimeMillis()): Boolean = remaining(now) <= 0L

    // Stopped copy carrying the time left at the given moment.
    fun snapshot(now: Long = System.currentTimeMillis()): BoosterInstance {
        return copy(remainingMillis = remaining(now), startedAtMillis = null)
    }
}
