// Stand-in for Cobblemon: the event raised after a fishing bobber spawned a Pokémon, written from the mod's calls.
package com.cobblemon.mod.common.api.events.fishing

import com.cobblemon.mod.common.api.spawning.detail.SpawnAction

class BobberSpawnPokemonEvent(val spawnAction: SpawnAction<*>)
