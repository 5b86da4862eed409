// Stand-in for Cobblemon: the properties a Pokémon is created from, written from the mod's calls.
package com.cobblemon.mod.common.api.pokemon

/** A null value leaves that property to the host's own choice. */
class PokemonProperties(
    var isAlpha: Boolean? = null,
    /** The name of an ability the Pokémon must have. */
    val ability: String? = null
) {
    fun copy(): PokemonProperties = PokemonProperties(isAlpha, ability)
}
