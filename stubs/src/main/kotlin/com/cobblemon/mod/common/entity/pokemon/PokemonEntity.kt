// Stand-in for Cobblemon: a Pokémon in the world, written from the mod's calls.
package com.cobblemon.mod.common.entity.pokemon

import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.UUID
import net.minecraft.class_1297

/** Named after its species id. */
class PokemonEntity(uuid: UUID, val pokemon: Pokemon) :
    class_1297(uuid, pokemon.species.resourceIdentifier.toString())
