// Stand-in for Cobblemon: lookup of the stats by type, written from the mod's calls.
package com.cobblemon.mod.common.pokemon.stat

import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.api.pokemon.stats.Stats

object CobblemonStatProvider {
    /** The stats of [type], in declaration order. */
    fun ofType(type: Stat.Type): List<Stat> = Stats.entries.filter { it.type == type }
}
