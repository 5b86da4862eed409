/*
 * Subscribes once to Cobblemon's pre-award experience event at high priority and scales each award
 * by the multiplier of the booster resolved for the Pokemon's owner. The multiplier is clamped
 * between 1 and the configured cap. The scaled amount is rounded and held within Int range, and it
 * never falls below the original award. When experience debugging is on, each change is logged.
 */
package org.rensalix.scobbleboosters.booster.effect

import com.cobblemon.mod.common.api.Priority
import com.cobblemon.mod.common.api.events.CobblemonEvents
import java.util.Locale
import kotlin.math.max
import kotlin.math.roundToInt
import org.rensalix.scobbleboosters.booster.resolver.BoosterResolver
import org.rensalix.scobbleboosters.config.BoosterConfigManager
import org.rensalix.scobbleboosters.debug.DebugManager

/** Modifies pre Cobblemon experience award events using BoosterResolver. */
object ExperienceBooster {
    /**
     * Keeps a repeated register() call from subscribing the handler twice.
     */
    private var registered = false

    fun register() {
        if (registered) return
        registered = true

        CobblemonEvents.EXPERIENCE_GAINED_EVENT_PRE.subscribe(Priority.HIGH) { event ->
            if(!BoosterConfigManager.isEnabled("experience")) {
                return@subscribe
            }

            val playerUuid = event.pokemon.ownerUUID
            // With no active experience booster for the owner, the award is left untouched.
            val booster = BoosterResolver.resolve("experience", playerUuid) ?: return@subscribe

            val maxMultiplier = BoosterConfigManager
                .effectFloat("experience", "maxMultiplier", 100.0f)
                .coerceAtLeast(1.0f)

            val requestedMultiplier = booster.instance.multiplier
            // For example, a requested 150 with a cap of 100 becomes 100, and a requested 0.5
            // becomes 1, which the next check then skips.
            val multiplier = requestedMultiplier.coerceIn(1.0f, maxMultiplier)


            if(multiplier <= 1.0f || event.experience <= 0) return@subscribe

            val oldExperience = event.experience

            // compute using Double for safety
            val scaled = oldExperience.toDouble() * multiplier
            // Capping before rounding keeps the product within Int range; for example, 33 XP at
            // 1.5x gives 49.5, which rounds to 50.
            val roundedInt = scaled.coerceAtMost(Int.MAX_VALUE.toDouble()).roundToInt()

            // never award less than the original amount
            val newExperience = max(oldExperience, roundedInt)

            event.experience = newExperience

            if (DebugManager.isEnabled("experience")) {
                DebugManager.log(
                    "experience",
                    "scope=${booster.scope.name.lowercase()} | pokemon=${event.pokemon.species.resourceIdentifier} | xp=$oldExperience -> $newExperience | multiplier=${format(multiplier)}x"
                )
            }
        }
    }

    /**
     * Whole values print without decimals, so 2.0 becomes "2" while 2.5 becomes "2.50".
     */
    private fun format(value: Float): String {
        return if (value % 1f == 0f) "%.0f".format(Locale.US, value) else "%.2f".format(Locale.US, value)
    }
}
