// Stand-in for Cobblemon: the entries a spawn is picked from, written from the mod's calls.
package com.cobblemon.mod.common.api.spawning.detail

/** One thing that can spawn; open so a host can describe spawns other than Pokémon. */
open class SpawnDetail

/** A Pokémon that can spawn, with its labels (type names among them). */
class PokemonSpawnDetail(val labels: List<String>) : SpawnDetail()
