/*
 * Raises a ball's catch rate when a catch booster applies to the thrower, using a high-priority
 * listener on the catch-rate event. The booster is resolved for the thrower's id, or for null when
 * the thrower is not a class_3222. The rate is multiplied, capped at the configured maxCatchRate
 * (255 by default) and never lowered.
 */
package org.rensalix.scobbleboosters.booster.effect

import com.cobblemon.mod.common.api.Priority
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.pokeball.PokemonCatchRateEvent
import net.minecraft.class_3222
import org.rensalix.scobbleboosters.booster.resolver.BoosterResolver
import org.rensalix.scobbleboosters.config.BoosterConfigManager
import org.rensalix.scobbleboosters.debug.DebugManager
import java.util.Locale
import kotlin.math.max

object CatchBooster {
    private var registered = false

    fun register() {
        if (registered) return
        registered = true

        CobblemonEvents.POKEMON_CATCH_RATE.subscribe(Priority.HIGH) { event ->
            if (!BoosterConfigManager.isEnabled("catch")) return@subscribe
            val playerUuid = (event.thrower as? class_3222)?.method_5667()
            val booster = BoosterResolver.resolve("catch", playerUuid) ?: return@subscribe
            val multiplier = booster.instance.multiplier.coerceAtLeast(1.0f)
            if (multiplier <= 1.0f) return@subscribe

            val maxCatchRate = BoosterConfigManager.effectFloat("catch", "maxCatchRate", 255.0f)
                .coerceAtLeast(1.0f)
            val oldRate = event.catchRate
            val target = (oldRate * multiplier).coerceAtMost(maxCatchRate)
            // A rate of 45 with a multiplier of 2 gives 90. A rate of 300 with a cap of 255 gives
            // a target of 255, so max keeps 300.
            val newRate = max(oldRate, target)
            event.catchRate = newRate

            // The check comes first so the log text is built only when catch debugging is on.
            if (DebugManager.isEnabled("catch")) {
                DebugManager.log(
                    "catch",
                    "scope=${booster.scope.name.lowercase()} | pokemon=${event.pokemonEntity.pokemon.species.resourceIdentifier} | rate=${format(oldRate)} -> ${format(newRate)} | multiplier=${format(multiplier)}x"
                )
            }
        }
    }

    private fun format(value: Float): String = if (value % 1f == 0f) String.format(Locale.US, "%.0f", value) else String.format(Locale.US, "%.2f", value)
}
