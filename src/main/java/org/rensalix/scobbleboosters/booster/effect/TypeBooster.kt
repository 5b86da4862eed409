package org.rensalix.scobbleboosters.booster.effect

import com.cobblemon.mod.common.api.spawning.spawner.FishingSpawnerFactory
import com.cobblemon.mod.common.api.spawning.spawner.PlayerSpawnerFactory
import com.cobblemon.mod.common.api.spawning.spawner.PokeSnackSpawnerFactory
import org.rensalix.scobbleboosters.booster.influence.TypeBoosterInfluence

/**
 * Wires type boosters into Cobblemon spawning by registering custom spawner influences.
 *
 * These influences affect the Pokemon context used during spawning.
 */
object TypeBooster {
    private var registered = false

    fun register() {
        if(registered) return
        registered = true

        // Mirrors QualityBooster with the same three sources, so both influence kinds apply to
        // every spawn path.
        PlayerSpawnerFactory.influenceBuilders.add { player -> TypeBoosterInfluence(player.method_5667(), "player") }

        FishingSpawnerFactory.positionInfluenceBuilders.add { ctx ->
            listOf(TypeBoosterInfluence(ctx.player.method_5667(), "fishing"))
        }

        // The snack influence gets no player UUID, only its source tag.
        PokeSnackSpawnerFactory.influenceBuilders.add { _ -> TypeBoosterInfluence(source = "poke-snack") }
    }
}
