// Stand-in for Cobblemon: the event that works out a throw's catch rate, written from the mod's calls.
package com.cobblemon.mod.common.api.events.pokeball

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import net.minecraft.class_1297

/** Subscribers may change [catchRate]; the host uses the value left after posting. */
class PokemonCatchRateEvent(
    val thrower: class_1297,
    val pokemonEntity: PokemonEntity,
    var catchRate: Float
)
