/*
 * Registers the snack spawn influence and counts each successful Poke Snack spawn per block entity
 * through SnackSpawnTracker. It also gives callers the snack multiplier, which is 1 when snack
 * boosters are disabled, and the configured number of extra attempts.
 */
package org.rensalix.scobbleboosters.booster.effect

import com.cobblemon.mod.common.api.Priority
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.spawning.spawner.PokeSnackSpawnerFactory
import java.util.UUID
import kotlin.jvm.JvmStatic
import org.rensalix.scobbleboosters.booster.influence.PokeSnackBoosterInfluence
import org.rensalix.scobbleboosters.booster.resolver.BoosterResolver
import org.rensalix.scobbleboosters.config.BoosterConfigManager

/** Wires snack booster influences and records successful spawns per snack block. */
object SnackBooster {
    /**
     * Keeps a repeated register() call from adding the influence or the listener twice.
     */
    private var registered = false

    fun register() {
        if(registered) return
        registered = true

        PokeSnackSpawnerFactory.influenceBuilders.add { ctx -> PokeSnackBoosterInfluence(ctx) }

        // Each post-spawn event adds one to the tracker's count for the snack block that spawned.
        CobblemonEvents.POKE_SNACK_SPAWN_POKEMON_POST.subscribe(Priority.HIGH) { event ->
            SnackSpawnTracker.markSuccess(event.pokeSnackBlockEntity)
        }
    }

    @JvmStatic
    fun multiplier(playerUuid: UUID?): Float {
        if (!BoosterConfigManager.isEnabled("snack")) return 1.0f
        return BoosterResolver.multiplier("snack", playerUuid)
    }

    @JvmStatic
    fun extraAttempts(): Int {
        // A negative config value is clamped to 0, and the default is 3.
        return BoosterConfigManager.effectInt("snack", "extraAttempts", 3).coerceAtLeast(0)
    }
}
