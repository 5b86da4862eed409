// Stand-in for Cobblemon: the events other code subscribes to, written from the mod's calls.
package com.cobblemon.mod.common.api.events

import com.cobblemon.mod.common.api.events.fishing.BaitConsumedEvent
import com.cobblemon.mod.common.api.events.fishing.BobberSpawnPokemonEvent
import com.cobblemon.mod.common.api.events.pokeball.PokemonCatchRateEvent
import com.cobblemon.mod.common.api.events.pokemon.ExperienceGainedPreEvent
import com.cobblemon.mod.common.api.events.pokemon.ShinyChanceCalculationEvent
import com.cobblemon.mod.common.api.events.pokesnack.PokeSnackSpawnPokemonEvent

/**
 * Holds just these six events; Cobblemon's own object declares many more.
 */
object CobblemonEvents {
    val SHINY_CHANCE_CALCULATION = EventObservable<ShinyChanceCalculationEvent>()
    val POKEMON_CATCH_RATE = EventObservable<PokemonCatchRateEvent>()
    val EXPERIENCE_GAINED_EVENT_PRE = EventObservable<ExperienceGainedPreEvent>()
    val BOBBER_SPAWN_POKEMON_POST = EventObservable<BobberSpawnPokemonEvent>()
    val BAIT_CONSUMED = EventObservable<BaitConsumedEvent>()
    val POKE_SNACK_SPAWN_POKEMON_POST = EventObservable<PokeSnackSpawnPokemonEvent>()
}
