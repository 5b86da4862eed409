// Stand-in for Cobblemon: the event raised after a poke snack spawned a Pokémon, written from the mod's calls.
package com.cobblemon.mod.common.api.events.pokesnack

import com.cobblemon.mod.common.block.entity.PokeSnackBlockEntity

class PokeSnackSpawnPokemonEvent(val pokeSnackBlockEntity: PokeSnackBlockEntity)
