// Stand-in for Cobblemon: the spawner that spawns around a poke snack, written from the mod's calls.
package com.cobblemon.mod.common.api.spawning.spawner

import com.cobblemon.mod.common.api.spawning.influence.SpawningInfluence
import net.minecraft.class_2338
import net.minecraft.class_3218

object PokeSnackSpawnerFactory {
    /** What a snack spawn is made for: the world and the snack block's position. */
    class Context(val world: class_3218, val pos: class_2338)

    /** Each builder gives one influence for a snack spawn. */
    val influenceBuilders = mutableListOf<(Context) -> SpawningInfluence>()

    /** Host-side: the influences the builders give for [context], in builder order. */
    fun createInfluences(context: Context): List<SpawningInfluence> = influenceBuilders.map { it(context) }
}
