/*
 * Tracks how much time one booster has left while it runs, pauses and is saved. A booster is
 * paused when expiresAtMillis is 0 and remainingDurationMillis holds the time left. It is running
 * when expiresAtMillis holds a wall-clock deadline. remainingMillis reads whichever of these
 * applies, and remainingTicks, remainingSeconds, progress and isExpired all derive from it. start
 * and pause switch between the two states. fromNbt always rebuilds a paused booster, so a loaded
 * booster needs start before it counts down.
 */
package org.rensalix.scobbleboosters.boosters

import kotlin.math.ceil
import net.minecraft.class_2487

/**
 * durationMillis defaults to durationTicks at 50 ms per tick, and the remainder defaults to the
 * full length; for example, 200 ticks gives 10000 ms.
 */
data class BoosterInstance(
    val typeId: String,
    val multiplier: Float,
    val durationTicks: Int,
    val message: String,
    val data: String? = null,
    val playerName: String? = null,
    val playerUuid: String? = null,
    val activatorName: String? = null,
    val activatorUuid: String? = null,
    val webhookMessage: String? = null,
    var durationMillis: Long = ticksToMillis(durationTicks),
    var remainingDurationMillis: Long = durationMillis,
    // 0 while paused; otherwise the wall-clock time at which the booster runs out
    private var expiresAtMillis: Long = 0L
) {
    /**
     * Rounds up, so 1 ms left still reports 1 tick.
     */
    val remainingTicks: Int
        get() = millisToTicks(remainingMillis())

    /**
     * With a deadline set, the time left shrinks with the clock and stops at 0. While paused, the
     * stored remainder is returned unchanged.
     */
    fun remainingMillis(now: Long = System.currentTimeMillis()): Long {
        return if (expiresAtMillis > 0L) {
            (expiresAtMillis - now).coerceAtLeast(0L)
        } else {
            remainingDurationMillis.coerceAtLeast(0L)
        }
    }

    fun remainingSeconds(now: Long = System.currentTimeMillis()): Int {
        // Rounds up to whole seconds: 1500 ms gives 2, and 0 ms gives 0.
        return ceil(remainingMillis(now) / 1000.0).toInt().coerceAtLeast(0)
    }

    fun progress(now: Long = System.currentTimeMillis()): Float {
        // The floor of 1 stops a zero duration from dividing by zero. For example, 2500 ms left of
        // 10000 gives 0.25.
        val total = durationMillis.coerceAtLeast(1L)
        return (remainingMillis(now).toDouble() / total.toDouble()).toFloat().coerceIn(0f, 1f)
    }

    fun start(now: Long = System.currentTimeMillis()) {
        // The 1 ms floor keeps a spent booster from being expired at the moment it starts. Calling
        // start while already running keeps the same deadline, because the time left is read from
        // that deadline.
        val remaining = remainingMillis(now).coerceAtLeast(1L)
        remainingDurationMillis = remaining
        expiresAtMillis = now + remaining
    }

    fun pause(now: Long = System.currentTimeMillis()) {
        // The time left is read from the deadline before the deadline is cleared. Clearing it
        // first would make remainingMillis return the old stored value.
        remainingDurationMillis = remainingMillis(now)
        expiresAtMillis = 0L
    }

    fun isExpired(now: Long = System.currentTimeMillis()): Boolean {
        return remainingMillis(now) <= 0L
    }

    fun writeToNbt(nbt: class_2487) {
        // Saves the time left at the moment of writing, so a running booster is stored as if it
        // were paused now.
        val remaining = remainingMillis()
        nbt.method_10582("typeId", typeId)
        nbt.method_10548("multiplier", multiplier)
        nbt.method_10569("durationTicks", durationTicks)
        nbt.method_10544("durationMillis", durationMillis)
        nbt.method_10544("remainingDurationMillis", remaining)
        // Written beside the millis value so that fromNbt can fall back to it when the millis keys
        // are absent.
        nbt.method_10569("remainingTicks", millisToTicks(remaining))
        nbt.method_10582("message", message)
        // Optional strings are written only when non-blank, so a blank value comes back from
        // fromNbt as null.
        if (!data.isNullOrBlank()) nbt.method_10582("data", data)
        if (!playerName.isNullOrBlank()) nbt.method_10582("playerName", playerName)
        if (!playerUuid.isNullOrBlank()) nbt.method_10582("playerUuid", playerUuid)
        if (!activatorName.isNullOrBlank()) nbt.method_10582("activatorName", activatorName)
        if (!activatorUuid.isNullOrBlank()) nbt.method_10582("activatorUuid", activatorUuid)
        if (!webhookMessage.isNullOrBlank()) nbt.method_10582("webhookMessage", webhookMessage)
    }

    companion object {
        /**
         * Any count below 1 tick is treated as 1, so every derived duration is at least 50 ms.
         */
        private fun ticksToMillis(ticks: Int): Long = ticks.coerceAtLeast(1) * 50L

        private fun millisToTicks(ms: Long): Int {
            // Adding 49 before dividing rounds up, so 51 ms gives 2 ticks. The cap keeps very
            // large values within Int.
            return ((ms.coerceAtLeast(0L) + 49L) / 50L).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        }

        fun fromNbt(nbt: class_2487): BoosterInstance {
            // Floored at 1, so a zero or negative count still gives a positive fallback length.
            val remainingTicks = nbt.method_10550("remainingTicks").coerceAtLeast(1)
            val durationTicks = if (nbt.method_10545("durationTicks")) nbt.method_10550("durationTicks").coerceAtLeast(1) else remainingTicks
            // Each value prefers its millis key, then its tick key, then remainingTicks, so data
            // saved with only tick counts still loads.
            val durationMillis = if (nbt.method_10545("durationMillis")) nbt.method_10537("durationMillis").coerceAtLeast(50L) else ticksToMillis(durationTicks)
            // Unlike durationMillis, which is floored at 50, the remainder may load as 0; start
            // then raises it to 1 ms.
            val remainingMillis = if (nbt.method_10545("remainingDurationMillis")) nbt.method_10537("remainingDurationMillis").coerceAtLeast(0L) else ticksToMillis(remainingTicks)
            return BoosterInstance(
                typeId = nbt.method_10558("typeId"),
                multiplier = nbt.method_10583("multiplier"),
                durationTicks = durationTicks,
                message = nbt.method_10558("message"),
                data = if (nbt.method_10545("data")) nbt.method_10558("data") else null,
                playerName = if (nbt.method_10545("playerName")) nbt.method_10558("playerName") else null,
                playerUuid = if (nbt.method_10545("playerUuid")) nbt.method_10558("playerUuid") else null,
                activatorName = if (nbt.method_10545("activatorName")) nbt.method_10558("activatorName") else null,
                activatorUuid = if (nbt.method_10545("activatorUuid")) nbt.method_10558("activatorUuid") else null,
                webhookMessage = if (nbt.method_10545("webhookMessage")) nbt.method_10558("webhookMessage") else null,
                durationMillis = durationMillis,
                remainingDurationMillis = remainingMillis,
                expiresAtMillis = 0L
            )
        }
    }
}
