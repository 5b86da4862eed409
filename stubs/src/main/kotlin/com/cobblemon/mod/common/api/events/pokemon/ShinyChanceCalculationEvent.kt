// Stand-in for Cobblemon: the event that works out a Pokémon's shiny rate, written from the mod's calls.
package com.cobblemon.mod.common.api.events.pokemon

import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_3222

/**
 * Rates are "one in N". Subscribers add functions that each take the running rate, the player (or
 * null) and the Pokémon, and return the new rate.
 */
class ShinyChanceCalculationEvent(
    /** Host-side: the rate before any function runs. */
    val baseChance: Float,
    /** Host-side: the Pokémon whose rate is worked out. */
    val pokemon: Pokemon
) {
    private val functions = mutableListOf<(Float, class_3222?, Pokemon) -> Float>()

    fun addModificationFunction(function: (Float, class_3222?, Pokemon) -> Float) {
        functions.add(function)
    }

    /** Host-side: folds the added functions, in the order they were added, over the base rate. */
    fun calculate(player: class_3222?): Float =
        functions.fold(baseChance) { rate, function -> function(rate, player, pokemon) }
}
