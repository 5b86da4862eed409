// Stand-in for Cobblemon: a spawn about to happen, written from the mod's calls.
package com.cobblemon.mod.common.api.spawning.detail

import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import net.minecraft.class_1297

/** A spawn of an entity of type [T] at [spawnablePosition]. */
abstract class SpawnAction<T : class_1297>(val spawnablePosition: SpawnablePosition)

/** A Pokémon spawn; [props] describe the Pokémon the host will create. */
class PokemonSpawnAction(
    spawnablePosition: SpawnablePosition,
    props: PokemonProperties
) : SpawnAction<PokemonEntity>(spawnablePosition) {
    var props: PokemonProperties = props
        private set

    /** Replaces the properties the Pokémon will be created from. */
    fun updatePokemon(props: PokemonProperties) {
        this.props = props
    }
}
