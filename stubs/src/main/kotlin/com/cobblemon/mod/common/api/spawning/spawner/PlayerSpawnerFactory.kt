// Stand-in for Cobblemon: the spawner that spawns around players, written from the mod's calls.
package com.cobblemon.mod.common.api.spawning.spawner

import com.cobblemon.mod.common.api.spawning.influence.SpawningInfluence
import net.minecraft.class_3222

object PlayerSpawnerFactory {
    /** Each builder gives one influence for the player whose spawner is made. */
    val influenceBuilders = mutableListOf<(class_3222) -> SpawningInfluence>()

    /** Host-side: the influences the builders give for [player], in builder order. */
    fun createInfluences(player: class_3222): List<SpawningInfluence> = influenceBuilders.map { it(player) }
}
