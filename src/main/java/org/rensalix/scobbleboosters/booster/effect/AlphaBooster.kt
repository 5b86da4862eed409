/*
 * Adds an alpha booster influence to three kinds of spawning: player spawns, fishing positions and
 * poke-snack spawns. Each influence is tagged with its source. Player and fishing influences carry
 * the player's id, and poke-snack influences carry null. The registered flag makes repeat calls do
 * nothing.
 */
package org.rensalix.scobbleboosters.booster.effect

import com.cobblemon.mod.common.api.spawning.spawner.FishingSpawnerFactory
import com.cobblemon.mod.common.api.spawning.spawner.PlayerSpawnerFactory
import com.cobblemon.mod.common.api.spawning.spawner.PokeSnackSpawnerFactory
import org.rensalix.scobbleboosters.booster.influence.AlphaBoosterInfluence

object AlphaBooster {
    private var registered = false

    fun register() {
        if (registered) return
        registered = true

        PlayerSpawnerFactory.influenceBuilders.add { player ->
            AlphaBoosterInfluence(player.method_5667(), "player")
        }

        FishingSpawnerFactory.positionInfluenceBuilders.add { context ->
            listOf(AlphaBoosterInfluence(context.player.method_5667(), "fishing"))
        }

        PokeSnackSpawnerFactory.influenceBuilders.add { _ ->
            AlphaBoosterInfluence(null, "poke-snack")
        }
    }
}
