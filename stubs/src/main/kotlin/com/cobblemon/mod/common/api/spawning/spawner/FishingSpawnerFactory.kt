// Stand-in for Cobblemon: the spawner that spawns on a fishing bite, written from the mod's calls.
package com.cobblemon.mod.common.api.spawning.spawner

import com.cobblemon.mod.common.api.spawning.influence.SpawningInfluence
import net.minecraft.class_3222

object FishingSpawnerFactory {
    /** What a fishing spawn is made for: the player who fishes. */
    class Context(val player: class_3222)

    /** Each builder gives the influences on the positions of one fishing spawn. */
    val positionInfluenceBuilders = mutableListOf<(Context) -> List<SpawningInfluence>>()

    /** Host-side: all influences the builders give for [context], in builder order. */
    fun createPositionInfluences(context: Context): List<SpawningInfluence> =
        positionInfluenceBuilders.flatMap { it(context) }
}
