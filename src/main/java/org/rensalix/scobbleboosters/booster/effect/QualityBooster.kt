package org.rensalix.scobbleboosters.booster.effect

import com.cobblemon.mod.common.api.spawning.spawner.FishingSpawnerFactory
import com.cobblemon.mod.common.api.spawning.spawner.PlayerSpawnerFactory
import com.cobblemon.mod.common.api.spawning.spawner.PokeSnackSpawnerFactory
import org.rensalix.scobbleboosters.booster.influence.QualityBoosterInfluence

/**
 * Wires quality boosters into Cobblemon spawning by registering custom spawner influences.
 *
 * These influences affect the Pokemon context used during spawning.
 */
object QualityBooster {
    private var registered = false

    fun register() {
        if(registered) return
        registered = true

        // Player spawns, fishing and snack spawns each get their own influence, tagged with a
        // source string.
        PlayerSpawnerFactory.influenceBuilders.add { player -> QualityBoosterInfluence(player.method_5667(), "player") }

        // Fishing takes a list of position influences, so the single influence is wrapped in
        // listOf.
        FishingSpawnerFactory.positionInfluenceBuilders.add { ctx ->
            listOf(QualityBoosterInfluence(ctx.player.method_5667(), "fishing"))
        }

        // The snack builder passes no player UUID and relies on the influence's default.
        PokeSnackSpawnerFactory.influenceBuilders.add { _ -> QualityBoosterInfluence(source = "poke-snack") }
    }
}
