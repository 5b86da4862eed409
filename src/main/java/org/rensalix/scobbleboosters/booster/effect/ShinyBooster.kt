package org.rensalix.scobbleboosters.booster.effect

import com.cobblemon.mod.common.api.Priority
import com.cobblemon.mod.common.api.events.CobblemonEvents
import java.util.Locale
import org.rensalix.scobbleboosters.booster.resolver.BoosterResolver
import org.rensalix.scobbleboosters.config.BoosterConfigManager
import org.rensalix.scobbleboosters.debug.DebugManager

/**
 * Modifies Cobblemon's ShinyChanceCalculationEvent using BoosterResolver.
 *
 * Cobblemon shiny rates are expressed as 'one shiny in N'. A higher multiplier should make the shiny chance more likely,
 * so this booster divides the denominator by the multiplier.
 */
object ShinyBooster {
    private var registered = false

    fun register() {
        // Registering once matters because each subscription would add another modification
        // function per event.
        if(registered) return

        registered = true
        // LOWEST priority runs this listener after the others.
        CobblemonEvents.SHINY_CHANCE_CALCULATION.subscribe(Priority.LOWEST) { event ->
            if(!BoosterConfigManager.isEnabled("shiny")) return@subscribe

            // A null player passes a null UUID to the resolver, which decides whether any booster
            // applies.
            event.addModificationFunction { currentRate, player, _ ->
                val booster = BoosterResolver.resolve("shiny", player?.method_5667())
                    ?: return@addModificationFunction currentRate

                val multiplier = booster.instance.multiplier.coerceAtLeast(1.0f)
                val minRate = BoosterConfigManager.effectFloat("shiny", "minAllowedRate", 1.0f).coerceAtLeast(1.0f)
                // Rates are "one in N", so dividing N raises the odds; e.g. 1/8192 at 4x becomes
                // 1/2048, never below minAllowedRate (at least 1); a rate already below it is kept.
                val rate = currentRate.coerceAtLeast(1.0f)
                val newRate = (rate / multiplier).coerceAtLeast(minOf(minRate, rate))

                if (DebugManager.isEnabled("shiny")) {
                    DebugManager.log(
                        "shiny",
                        "scope=${booster.scope.name.lowercase()} | rate=1/${format(rate)} -> 1/${format(newRate)} | multiplier=${format(multiplier)}x"
                    )
                }

                // The returned value replaces the running rate handed to the next modification
                // function.
                newRate
            }
        }
    }

    private fun format(value: Float): String {
        return if (value % 1f == 0f) "%.0f".format(Locale.US, value) else "%.2f".format(Locale.US, value)
    }
}
